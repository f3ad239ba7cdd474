/*
 * Holds one record with a service number, creation time and description, all kept as strings
 * exactly as given. It is built empty and filled through setters, or filled at once with the
 * three-argument constructor.
 */
package com.valvalio.zt4android.domain;

public class FDRecordDetail {
	private String serviceNum;
	private String createTime;
	private String archDesc;

	public FDRecordDetail() {

	}

	public FDRecordDetail(String serviceNum, String createTime,
			String archDesc) {
		super();
		this.serviceNum = serviceNum;
		this.createTime = createTime;
		this.archDesc = archDesc;
	}

	public String getServiceNum() {
		return serviceNum;
	}

	public void setServiceNum(String serviceNum) {
		this.serviceNum = serviceNum;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getArchDesc() {
		return archDesc;
	}

	public void setArchDesc(String archDesc) {
		this.archDesc = archDesc;
	}
	
}
