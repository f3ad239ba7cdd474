/*
 * Login record of six string fields, all null until set. The three-argument constructor fills
 * phone, password and providerSign, while selfTag, gbTag and openId are set only through setters.
 */
package com.valvalio.zt4android.domain;

/**
 * 登录用户(号码、密码为3DES密文)
 */
public class UserVO {
	private String userPhone;
	private String password;
	private String providerSign;
	private String selfTag;
	private String gbTag;
	private String openId;

	/**
	 * Leaves every field null, for callers that fill the record through setters.
	 */
	public UserVO() {

	}

	/**
	 * Values are stored as given; nothing here encrypts or checks them.
	 */
	public UserVO(String userPhone, String password, String providerSign) {
		super();
		this.userPhone = userPhone;
		this.password = password;
		this.providerSign = providerSign;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getProviderSign() {
		return providerSign;
	}

	public void setProviderSign(String providerSign) {
		this.providerSign = providerSign;
	}

	public String getSelfTag() {
		return selfTag;
	}

	public void setSelfTag(String selfTag) {
		this.selfTag = selfTag;
	}

	public String getGbTag() {
		return gbTag;
	}

	public void setGbTag(String gbTag) {
		this.gbTag = gbTag;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

}
