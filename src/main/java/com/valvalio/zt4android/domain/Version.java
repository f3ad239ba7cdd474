/*
 * Server version record of three strings, for the version code, update tag and package URL, set
 * and read without checks.
 */
package com.valvalio.zt4android.domain;

/**
 * 服务器上的版本信息
 */
public class Version {
	//版本号
	private String version_code;
	//更新标识 0:强制更新 1:可选更新
	private String update_tag;
	//安装包地址
	private String apk_url;

	public String getVersion_code() {
		return version_code;
	}

	public void setVersion_code(String version_code) {
		this.version_code = version_code;
	}

	/**
	 * A String, so checks against the tag values need equals rather than a numeric comparison.
	 */
	public String getUpdate_tag() {
		return update_tag;
	}

	public void setUpdate_tag(String update_tag) {
		this.update_tag = update_tag;
	}

	public String getApk_url() {
		return apk_url;
	}

	public void setApk_url(String apk_url) {
		this.apk_url = apk_url;
	}

}
