/*
 * Mutable menu entry with an icon id, a name, an operation type, operation content and a login
 * flag, all set through setters without checks.
 */
package com.valvalio.zt4android.domain;

/**
 * 服务菜单项
 */
public class ServiceItem {
	//图标
	private int iconId;
	//服务名称
	private String servName;
	//操作类型
	private String operType;
	//操作内容
	private String operContent;
	//是否需要登录
	private boolean needLogin;

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public String getServName() {
		return servName;
	}

	public void setServName(String servName) {
		this.servName = servName;
	}

	public String getOperType() {
		return operType;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}

	public String getOperContent() {
		return operContent;
	}

	public void setOperContent(String operContent) {
		this.operContent = operContent;
	}

	/**
	 * False until setNeedLogin(true) is called, since the boolean field defaults to false; iconId
	 * likewise stays 0 until it is set.
	 */
	public boolean isNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(boolean needLogin) {
		this.needLogin = needLogin;
	}

}
