/*
 * Display record of provider, product, order time and fee, all kept as strings behind plain
 * setters and getters.
 */
package com.valvalio.zt4android.domain;

/**
 * 增值业务明细
 */
public class ValueAddSerDetail {
	//服务提供商
	private String providerName;
	//业务名称
	private String productName;
	//订购时间
	private String orderTime;
	//费用
	private String fee;

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	/**
	 * The fee stays a String here, so any number parsing or formatting falls to the caller.
	 */
	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

}
