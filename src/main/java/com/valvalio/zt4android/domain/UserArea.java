/*
 * Holds a customer's account and identity details as strings: charge sum, city name and code,
 * recharge sum, certificate type and number, product name, phone number and customer name. The
 * nine-argument constructor assigns them in that order. Since all nine parameters are Strings, a
 * swap between any two still compiles. The empty constructor leaves every field null for the
 * setters to fill.
 */
package com.valvalio.zt4android.domain;

public class UserArea {
	private String acctSumOfCharge;
	private String cityName;
	private String cityCode;
	private String rechargeSum;
	private String certType;
	private String certNum;
	private String productName;
	private String telphone;
	private String custName;
	public UserArea(){
		
	}
	/**
	 * Example: passing cityCode where cityName belongs compiles and stores each value in the
	 * other's field, and nothing here catches it.
	 */
	public UserArea(String acctSumOfCharge, String cityName, String cityCode,
			String rechargeSum, String certType, String certNum,
			String productName, String telphone, String custName) {
		super();
		this.acctSumOfCharge = acctSumOfCharge;
		this.cityName = cityName;
		this.cityCode = cityCode;
		this.rechargeSum = rechargeSum;
		this.certType = certType;
		this.certNum = certNum;
		this.productName = productName;
		this.telphone = telphone;
		this.custName = custName;
	}
	public String getAcctSumOfCharge() {
		return acctSumOfCharge;
	}
	public void setAcctSumOfCharge(String acctSumOfCharge) {
		this.acctSumOfCharge = acctSumOfCharge;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getCityCode() {
		return cityCode;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public String getRechargeSum() {
		return rechargeSum;
	}
	public void setRechargeSum(String rechargeSum) {
		this.rechargeSum = rechargeSum;
	}
	public String getCertType() {
		return certType;
	}
	public void setCertType(String certType) {
		this.certType = certType;
	}
	public String getCertNum() {
		return certNum;
	}
	public void setCertNum(String certNum) {
		this.certNum = certNum;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getTelphone() {
		return telphone;
	}
	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}
	public String getCustName() {
		return custName;
	}
	public void setCustName(String custName) {
		this.custName = custName;
	}

}
