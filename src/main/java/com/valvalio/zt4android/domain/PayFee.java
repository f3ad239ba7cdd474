/*
 * Plain holder for a payment's id and tn strings, filled and read through setters and getters
 * without checks.
 */
package com.valvalio.zt4android.domain;

/**
 * 支付申请结果
 */
public class PayFee {
	//支付流水
	private String payId;
	//银联交易流水号
	private String tn;

	public String getPayId() {
		return payId;
	}

	public void setPayId(String payId) {
		this.payId = payId;
	}

	public String getTn() {
		return tn;
	}

	public void setTn(String tn) {
		this.tn = tn;
	}

}
