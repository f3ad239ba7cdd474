/*
 * Holds one call detail line: fee, the other party's number, start time, voiceTime and call type,
 * all stored as strings as given. The five-argument constructor assigns them in that order, and
 * the no-argument one leaves each field null for the setters. Nothing is parsed here, so voiceTime
 * keeps whatever format its source supplied.
 */
package com.valvalio.zt4android.domain;

public class VoiceDetail {
	private String fee;
	private String otherPhoneNum;
	private String beginTime;
	private String voiceTime;
	private String callType;
	public VoiceDetail() {
		
	}

	public VoiceDetail(String fee, String otherPhoneNum, String beginTime,
			String voiceTime, String callType) {
		super();
		this.fee = fee;
		this.otherPhoneNum = otherPhoneNum;
		this.beginTime = beginTime;
		this.voiceTime = voiceTime;
		this.callType = callType;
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

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(String voiceTime) {
		this.voiceTime = voiceTime;
	}

	public String getCallType() {
		return callType;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}
	
	
}
