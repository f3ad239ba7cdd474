/*
 * Extracts the resultStatus and result fields from a raw payment reply of the form
 * key={value};...; rawResult must not be null.
 */
package com.valvalio.zt4android.activity.alipay;

/**
 * 支付宝支付结果：解析 PayTask.pay 返回的 resultStatus={..};memo={..};result={..}
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	/**
	 * 取出 key={值} 中的值，没有该项时为 null
	 */
	private static String getValue(String rawResult, String key) {
		String prefix = key + "={";
		int start = rawResult.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		// For "resultStatus={9000};memo={};result={ok}", resultStatus ends at the first "};"
		// giving 9000, while result, the last field, has no "};" after it and falls back to the
		// final "}", giving ok.
		int end = rawResult.indexOf("};", start);
		if (end < 0) {
			end = rawResult.lastIndexOf("}");
		}
		return rawResult.substring(start, end);
	}

	/**
	 * @return 支付状态码，如 9000 成功、8000 确认中、6001 取消
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	/**
	 * @return 支付结果串
	 */
	public String getResult() {
		return result;
	}
}
