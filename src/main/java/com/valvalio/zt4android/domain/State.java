/*
 * Product record whose fields are all fixed by the eight-argument constructor, except
 * operationType, which alone has a setter. Implementing Serializable lets instances be placed in
 * Intent extras or Bundles.
 */
package com.valvalio.zt4android.domain;

import java.io.Serializable;

/**
 * 可选包产品
 */
public class State implements Serializable {
	/**
	 * A fixed UID keeps already serialized instances readable after compatible class changes.
	 */
	private static final long serialVersionUID = 1L;
	//产品类型
	private String productType;
	//产品描述
	private String productDesc;
	//生效方式
	private String activeMode;
	//操作类型
	private String operationType;
	//产品状态 1:已订购
	private String productStatus;
	//生效时间
	private String activeTime;
	//产品名称
	private String productName;
	//产品编码
	private String productId;

	/**
	 * All eight parameters are Strings, so callers must keep this exact order; the compiler cannot
	 * catch a swap.
	 */
	public State(String productType, String productDesc, String activeMode,
			String operationType, String productStatus, String activeTime,
			String productName, String productId) {
		super();
		this.productType = productType;
		this.productDesc = productDesc;
		this.activeMode = activeMode;
		this.operationType = operationType;
		this.productStatus = productStatus;
		this.activeTime = activeTime;
		this.productName = productName;
		this.productId = productId;
	}

	public String getProductType() {
		return productType;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public String getActiveMode() {
		return activeMode;
	}

	public String getOperationType() {
		return operationType;
	}

	/**
	 * The only field that can change after construction.
	 */
	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public String getProductStatus() {
		return productStatus;
	}

	public String getActiveTime() {
		return activeTime;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductId() {
		return productId;
	}

}
