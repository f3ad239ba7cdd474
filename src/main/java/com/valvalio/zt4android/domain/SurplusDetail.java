/*
 * Holds display data for one resource entry: name, an int count, unit, resource type name and
 * code, alarm type, and two more ints, normalAnim and checkedDrawable. Only the default
 * constructor exists, so ints start at 0 and strings at null until their setters run. Nothing here
 * checks or links the values.
 */
package com.valvalio.zt4android.domain;

public class SurplusDetail {
	private String name;
	private int num;
	private String unit;
	private String resTypeName;
	private String alarmType;
	private int normalAnim;
	private String resType;
	private int checkedDrawable;

	public int getCheckedDrawable() {
		return checkedDrawable;
	}
	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public void setCheckedDrawable(int checkedDrawable) {
		this.checkedDrawable = checkedDrawable;
	}

	public int getNormalAnim() {
		return normalAnim;
	}

	public void setNormalAnim(int normalAnim) {
		this.normalAnim = normalAnim;
	}

	public String getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(String alarmType) {
		this.alarmType = alarmType;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getResTypeName() {
		return resTypeName;
	}

	public void setResTypeName(String resTypeName) {
		this.resTypeName = resTypeName;
	}
	
	
}
