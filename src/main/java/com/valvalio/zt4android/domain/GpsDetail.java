/*
 * Holds one detail line with fee, totalGps, start time and service type. Each is stored as a
 * string as given, so no format or numeric check happens here. The four-argument constructor takes
 * them in that order, and the empty one leaves all four null.
 */
package com.valvalio.zt4android.domain;

public class GpsDetail {
	private String fee;          
	private String totalGps;
	private String beginTime;
	private String serviceType;
	
	public GpsDetail() {

	}

	public GpsDetail(String fee, String totalGps, String beginTime,
			String serviceType) {
		super();
		this.fee = fee;
		this.totalGps = totalGps;
		this.beginTime = beginTime;
		this.serviceType = serviceType;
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

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getTotalGps() {
		return totalGps;
	}

	public void setTotalGps(String totalGps) {
		this.totalGps = totalGps;
	}
	
	
}
