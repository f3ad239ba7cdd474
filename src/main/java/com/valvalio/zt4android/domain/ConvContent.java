/*
 * Carries the text for one resource conversion: name, value and unit for the side converted out
 * and for the side converted in. On a fresh instance every field except convOutName starts as an
 * empty string.
 */
package com.valvalio.zt4android.domain;

public class ConvContent {
	/**
	 * Unlike the other fields, this one has no initializer, so getConvOutName returns null until
	 * it is set.
	 */
	String convOutName; //转出资源类型
	String convOutVal="";  //转出资源值
	String convOutUnit=""; //转出资源单位
	String convInName="";  //转入资源类型
	String convInVal="";   //转入资源值
	String convInUnit="";  //转入资源单位
	
	public String getConvOutName() {
		return convOutName;
	}
	public void setConvOutName(String convOutName) {
		this.convOutName = convOutName;
	}
	public String getConvOutVal() {
		return convOutVal;
	}
	public void setConvOutVal(String convOutVal) {
		this.convOutVal = convOutVal;
	}
	public String getConvInVal() {
		return convInVal;
	}
	public void setConvInVal(String convInVal) {
		this.convInVal = convInVal;
	}
	public String getConvOutUnit() {
		return convOutUnit;
	}
	public void setConvOutUnit(String convOutUnit) {
		this.convOutUnit = convOutUnit;
	}
	public String getConvInName() {
		return convInName;
	}
	public void setConvInName(String convInName) {
		this.convInName = convInName;
	}
	public String getConvInUnit() {
		return convInUnit;
	}
	public void setConvInUnit(String convInUnit) {
		this.convInUnit = convInUnit;
	}
	
}
