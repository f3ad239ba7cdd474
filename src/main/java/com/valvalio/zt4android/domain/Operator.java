/*
 * Keeps an operator id and channel id, and offers a shared instance that the synchronized
 * getInstance creates on first call. The constructors remain public, so other instances can exist
 * beside the shared one, which starts with both ids null.
 */
package com.valvalio.zt4android.domain;

public class Operator {
	private String operId;
	private String chnlId;

	private static Operator instance = null;

	public static synchronized Operator getInstance() {
		if (instance == null) {
			instance = new Operator();
		}

		return instance;
	}

	public Operator() {

	}

	public Operator(String operId, String chnlId) {
		super();
		this.operId = operId;
		this.chnlId = chnlId;
	}

	public String getOperId() {
		return operId;
	}

	public void setOperId(String operId) {
		this.operId = operId;
	}

	public String getChnlId() {
		return chnlId;
	}

	public void setChnlId(String chnlId) {
		this.chnlId = chnlId;
	}

}
