package com.valvalio.zt4android.manager;

/**
 * 当前用户信息(号码、密码为3DES密文)
 */
public class UserInfo {
	private String userPhone;
	private String password;
	private String providerSign;
	private String selfTag;
	private String gbTag;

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

}
