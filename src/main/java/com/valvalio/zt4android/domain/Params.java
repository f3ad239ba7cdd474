/*
 * Pairs a present amount with a resource type code, both stored as strings. The empty constructor
 * leaves both null until their setters are called.
 */
package com.valvalio.zt4android.domain;

public class Params {
	private String presentAmount;
	private String resType;

	public Params() {
		
	}
	
	public Params(String presentAmount, String resType) {
		super();
		this.presentAmount = presentAmount;
		this.resType = resType;
	}

	public String getPresentAmount() {
		return presentAmount;
	}

	public void setPresentAmount(String presentAmount) {
		this.presentAmount = presentAmount;
	}

	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

}
