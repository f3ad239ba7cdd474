/*
 * Plain holder of public string fields, read and written directly: book name, remaining and used
 * amounts, unit name and use type.
 */
package com.valvalio.zt4android.domain;

public class SurplusBook {
	/**
	 * 套餐名称
	 */
	public String bookName;
	/**
	 * 可用余量
	 */
	public String balanceAmount;
	public String usedAmount;
	public String unitName;
	public String useType;
}
