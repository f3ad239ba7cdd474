/*
 * Holds one entry of an account balance query as plain strings: the remaining amount, unit name,
 * product name, a second product name field and the resource type code. Values come from the
 * five-argument constructor or the setters, and nothing is parsed or checked here.
 */
package com.valvalio.zt4android.domain;

//《账户余额查询》
public class AccountBalance {
	private String availableAmount;//剩余可用资源数量
	private String unitTypeText;//资源单位名称
	private String productName_cryptonym;
	private String ratableResourceID;//剩余可用资源类型编码
	private String productName;

	public AccountBalance() {
		super();
	}

	public String getAvailableAmount() {
		return availableAmount;
	}

	public void setAvailableAmount(String availableAmount) {
		this.availableAmount = availableAmount;
	}

	public String getUnitTypeText() {
		return unitTypeText;
	}

	public void setUnitTypeText(String unitTypeText) {
		this.unitTypeText = unitTypeText;
	}

	public String getProductName_cryptonym() {
		return productName_cryptonym;
	}

	public void setProductName_cryptonym(String productName_cryptonym) {
		this.productName_cryptonym = productName_cryptonym;
	}

	public String getRatableResourceID() {
		return ratableResourceID;
	}

	public void setRatableResourceID(String ratableResourceID) {
		this.ratableResourceID = ratableResourceID;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * Arguments are assigned in parameter order. Every parameter is a String, so two swapped
	 * values still compile and land in each other's fields.
	 */
	public AccountBalance(String availableAmount, String unitTypeText,
			String productName_cryptonym, String ratableResourceID,
			String productName) {
		super();
		this.availableAmount = availableAmount;
		this.unitTypeText = unitTypeText;
		this.productName_cryptonym = productName_cryptonym;
		this.ratableResourceID = ratableResourceID;
		this.productName = productName;
	}

}
