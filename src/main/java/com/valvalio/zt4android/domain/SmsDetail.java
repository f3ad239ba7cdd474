/*
 * Holds one message detail line: fee, the other party's number, send time and type, all as strings
 * passed through unchanged. The constructor takes them in that order, and the no-argument form
 * leaves each field null.
 */
package com.valvalio.zt4android.domain;

public class SmsDetail {
	private String fee;
	private String otherPhoneNum;
	private String sendTime;
	private String smsType;
	public SmsDetail() {
	}

	public SmsDetail(String fee, String otherPhoneNum, String sendTime,
			String smsType) {
		super();
		this.fee = fee;
		this.otherPhoneNum = otherPhoneNum;
		this.sendTime = sendTime;
		this.smsType = smsType;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getOtherPhoneNum() {
		return otherPhoneNum;
	}

	public void setOtherPhoneNum(String otherPhoneNum) {
		this.otherPhoneNum = otherPhoneNum;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getSmsType() {
		return smsType;
	}

	public void setSmsType(String smsType) {
		this.smsType = smsType;
	}

}
