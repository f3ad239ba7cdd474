/*
 * Holds one detail line with fee, start time, summed flow and network type, all as unparsed
 * strings. The four-argument constructor assigns them in that order. Every argument is a String,
 * so swapped values still compile without warning.
 */
package com.valvalio.zt4android.domain;

public class NetFlowDetail {
	private String fee;
	private String beginTime;
	private String sumFlow;
	private String netType;

	public NetFlowDetail() {
	}

	public NetFlowDetail(String fee, String beginTime, String sumFlow,
			String netType) {
		super();
		this.fee = fee;
		this.beginTime = beginTime;
		this.sumFlow = sumFlow;
		this.netType = netType;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getSumFlow() {
		return sumFlow;
	}

	public void setSumFlow(String sumFlow) {
		this.sumFlow = sumFlow;
	}

	public String getNetType() {
		return netType;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

}
