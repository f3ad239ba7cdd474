/*
 * Describes one resource by type code, name, unit name and an int amount. It is built empty or
 * through the four-argument constructor. When resAllowAmount is never set it reads 0, which cannot
 * be told apart from a real zero.
 */
package com.valvalio.zt4android.domain;

public class ResSurpluse {
	private String resType;//资源类型编码
	private String resName;//资源名称
	private String resUnitName;//单位名称
	private int resAllowAmount ;//描述资源该类型的可转换资源
	
	public ResSurpluse(){
		
	}
	public ResSurpluse(String resType, String resName, String resUnitName,
			int resAllowAmount) {
		super();
		this.resType = resType;
		this.resName = resName;
		this.resUnitName = resUnitName;
		this.resAllowAmount = resAllowAmount;
	}
	public String getResType() {
		return resType;
	}
	public void setResType(String resType) {
		this.resType = resType;
	}
	public String getResName() {
		return resName;
	}
	public void setResName(String resName) {
		this.resName = resName;
	}
	public String getResUnitName() {
		return resUnitName;
	}
	public void setResUnitName(String resUnitName) {
		this.resUnitName = resUnitName;
	}
	public int getResAllowAmount() {
		return resAllowAmount;
	}
	public void setResAllowAmount(int resAllowAmount) {
		this.resAllowAmount = resAllowAmount;
	}

}
