package com.valvalio.zt4android.domain;

import android.util.SparseArray;

/**
 * Has only public fields. books is null until assigned, and its SparseArray keys are ints.
 */
public class SurplusSearch {
	/**
	 * 套餐余量表，key为套餐id
	 */
	public SparseArray<SurplusBook> books;
	/**
	 * 资源类型
	 */
	public String resType;
	/**
	 * 剩余可转换资源(可用余量)
	 */
	public String resBalanceAmount; //CurrentSurplus
	/**
	 * 资源单位
	 */
	public String resUnitName; //ResUnitName
	/**
	 * 已使用资源服务量
	 */
	public String resUsedAmount; //serviceusedamt
	public String subjectId;	//SubjectId
	/*
	 * 套餐次余量（开头）
	 */
	public String balanceContent;
}
