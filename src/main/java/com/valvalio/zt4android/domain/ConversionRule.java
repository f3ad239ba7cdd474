/*
 * Describes one resource conversion rule. It holds the rule code, the resource type and unit count
 * before and after conversion, display names for both types and units, and the available amount of
 * the source resource. The five-argument constructor fills only the codes and unit counts. Names,
 * units and outSurpluse stay null or 0 until their setters run.
 */
package com.valvalio.zt4android.domain;

/**
 * 可转换的资源
 *
 */
public class ConversionRule {
	//转换规则编码	
	private String ruleId;	
	//转换前资源编码	
	private String outResType;	
	//转换前单位数	
	private int outUnitAmount ;	
	//转换后资源编码	
	private String inResType;	
	//转换后单位数	
	private int inUnitAmount ;
	//转换前资源名称
	private String outResTypeName ;
	//转换后资源名称
	private String inResTypeName ;
	//转换前资源可用量
	private int outSurpluse ;
	//转换前资源单位名称
	private String outUnitName ;
	//转换后资源单位名称
	private String inUnitName ;
	
	/**
	 * Leaves every String field null and every int field 0.
	 */
	public ConversionRule(){
		
	}
	/**
	 * Example: new ConversionRule("r1", "A", 10, "B", 1) sets the two codes and counts, but
	 * getOutResTypeName() still returns null and getOutSurpluse() returns 0.
	 */
	public ConversionRule(String ruleId, String outResType,int outUnitAmount, String inResType,int inUnitAmount) {
		super();
		this.ruleId = ruleId;
		this.outResType = outResType;
		this.outUnitAmount = outUnitAmount;
		this.inResType = inResType;
		this.inUnitAmount = inUnitAmount;
	}
	public int getOutUnitAmount() {
		return outUnitAmount;
	}
	public void setOutUnitAmount(int outUnitAmount) {
		this.outUnitAmount = outUnitAmount;
	}
	public int getInUnitAmount() {
		return inUnitAmount;
	}
	public void setInUnitAmount(int inUnitAmount) {
		this.inUnitAmount = inUnitAmount;
	}
	public String getRuleId() {
		return ruleId;
	}
	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}
	public String getOutResType() {
		return outResType;
	}
	public void setOutResType(String outResType) {
		this.outResType = outResType;
	}
	public String getInResType() {
		return inResType;
	}
	public void setInResType(String inResType) {
		this.inResType = inResType;
	}
	public String getOutResTypeName() {
		return outResTypeName;
	}
	public void setOutResTypeName(String outResTypeName) {
		this.outResTypeName = outResTypeName;
	}
	public String getInResTypeName() {
		return inResTypeName;
	}
	public void setInResTypeName(String inResTypeName) {
		this.inResTypeName = inResTypeName;
	}
	public int getOutSurpluse() {
		return outSurpluse;
	}
	public void setOutSurpluse(int outSurpluse) {
		this.outSurpluse = outSurpluse;
	}
	public String getOutUnitName() {
		return outUnitName;
	}
	public void setOutUnitName(String outUnitName) {
		this.outUnitName = outUnitName;
	}
	public String getInUnitName() {
		return inUnitName;
	}
	public void setInUnitName(String inUnitName) {
		this.inUnitName = inUnitName;
	}
	/**
	 * Prints only the five fields the constructor sets. Display names, unit names and outSurpluse
	 * are left out.
	 */
	@Override
	public String toString() {
		return "ConversionRule [ruleId=" + ruleId + ", outResType="
				+ outResType + ", outUnitAmount=" + outUnitAmount
				+ ", inResType=" + inResType + ", inUnitAmount=" + inUnitAmount
				+ "]";
	}
	
	

}
