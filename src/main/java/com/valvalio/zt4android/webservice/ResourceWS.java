/*
 * Builds the app's HTTP requests to the server and turns the JSON replies into domain objects,
 * lists and maps for the screens. Request methods fill a RequestParams with the current user's
 * phone from UserManager or with caller values, run most values through
 * Java3DESUtil.encryptThreeDESECB, and pass the request to WSClient with a BaseResponseHandler, so
 * the reply arrives through that handler rather than as a return value. Parsing methods take the
 * JSON the handler receives and return lists, SparseArrays or maps. Static state links some calls:
 * getDetailList stores the page count that getTotalPage returns, setOpertor fills the Operator
 * singleton that submitUserInfo sends, and getOptionalChild rebuilds oldProductIds.
 */
package com.valvalio.zt4android.webservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;

import com.valvalio.zt4android.activity.FeedBackActivity;
import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.domain.City;
import com.valvalio.zt4android.domain.ConversionRule;
import com.valvalio.zt4android.domain.Operator;
import com.valvalio.zt4android.domain.ResSurpluse;
import com.valvalio.zt4android.domain.State;
import com.valvalio.zt4android.domain.SurplusBook;
import com.valvalio.zt4android.domain.SurplusDetail;
import com.valvalio.zt4android.domain.SurplusSearch;
import com.valvalio.zt4android.manager.Agent;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.utils.Java3DESUtil;
import com.valvalio.zt4android.utils.JsonUtils;
import com.valvalio.zt4android.utils.StringB;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, and totalPage and oldProductIds are shared by every caller, so the most
 * recent parse decides what they hold.
 */
@SuppressLint("UseSparseArrays")
public class ResourceWS {
	/**
	 * Passed to WSClient only by getVersion, getOptional and submitOptional; the other requests
	 * use WSClient overloads without a timeout argument.
	 */
	private final static int TIMEOUT = 5000;
	/**
	 * Written only by getDetailList when the reply's count is above zero, so after an empty reply
	 * getTotalPage still returns the previous count (0 before any parse).
	 */
	private static int totalPage;

	//获取资源当前抵扣记录
	public static RequestHandle getDetail(Context context, String url, String month, int currentPage, BaseResponseHandler responseHandler) {
		// Month and page are encrypted, while telPhone is sent as UserManager returns it; any
		// exception while building or sending is printed and null is returned instead of a handle,
		// so callers must check for null, as with the other senders below that return a handle.
		try {
			RequestParams params = new RequestParams();
			params.put("telPhone", UserManager.getInstance().getCurrentUserPhone());
			params.put("cycle", Java3DESUtil.encryptThreeDESECB(month));
			params.put("page", Java3DESUtil.encryptThreeDESECB(String.valueOf(currentPage)));
			return WSClient.getJson(context, url, params, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	//获取索引
	public static SparseArray<Integer> getDetailIndex(JSONObject response) {
		// Stays null if the reply has no "result" object, because getJSONObject throws before the
		// map is created; a result without dayIndex gives an empty map instead.
		SparseArray<Integer> indexMap = null;
		try {
			JSONObject result = response.getJSONObject("result");
			indexMap = new SparseArray<Integer>();
			JSONObject dayIndex = result.optJSONObject("dayIndex");
			if (dayIndex != null) {
				// Each key is a day number as text and its value an index, e.g. {"12":4} stores 4
				// under key 12; a non-numeric value becomes 0 through optInt, while a non-numeric
				// key makes parseInt throw and the entries added so far are returned.
				Iterator<String> iter = dayIndex.keys();
				while (iter.hasNext()) {
					String day = iter.next();
					int index = dayIndex.optInt(day, 0);
					indexMap.put(Integer.parseInt(day), index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return indexMap;
	}

	@SuppressWarnings("rawtypes")
	public static List<Object> getDetailList(Class clz, JSONObject response) {
		// Null means no rows: result missing, count absent or not above 0, or rows absent.
		List<Object> rowsList = null;
		try {
			JSONObject result = response.getJSONObject("result");
			int count = result.optInt("count", 0);
			if (count > 0) {
				JSONArray rows = result.optJSONArray("rows");
				// Updated before rows is checked, so a reply with a positive count but no rows
				// array still changes the value getTotalPage returns.
				totalPage = result.optInt("totalPage");
				if (rows != null) {
					rowsList = new LinkedList<Object>();
					// Each row becomes an instance of clz through JsonUtils; if one row fails, the
					// exception ends the loop and the rows converted so far are returned.
					for (int i = 0; i < rows.length(); i++) {
						JSONObject object = (JSONObject) rows.get(i);
						Object beanObject = JsonUtils.toJavaBean(clz, object);
						rowsList.add(beanObject);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowsList;
	}

	public static int getTotalPage() {
		return totalPage;
	}

	@SuppressWarnings("rawtypes")
	public static List<Object> getFDRecordList(Class clz, JSONObject response) {
		List<Object> rowsList = null;
		try {
			// A missing returnFileHis makes getJSONArray throw, and the list is only created on
			// the first element, so both a missing and an empty array give null.
			JSONArray recordArray = response
					.getJSONArray("returnFileHis");
			for (int i = 0; i < recordArray.length(); i++) {
				if (rowsList == null) {
					rowsList = new LinkedList<Object>();
				}
				JSONObject object = (JSONObject) recordArray.get(i);
				Object beanObject = JsonUtils.toJavaBean(clz, object);
				rowsList.add(beanObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowsList;

	}

	public static List<Object> getAccountList(Class clz,
			JSONObject response) {
		List<Object> rowsList = null;
		try {
			// Unlike getFDRecordList, an empty resultRows array gives an empty list and only a
			// missing one gives null; there is no count check and totalPage is left alone.
			JSONArray rows = response.optJSONArray("resultRows");
			if (rows != null) {
				rowsList = new LinkedList<Object>();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject object = (JSONObject) rows.get(i);
					Object beanObject = JsonUtils.toJavaBean(clz, object);
					rowsList.add(beanObject);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowsList;
	}

	/**
	 * Unlike the request-sending getDetail, this overload maps the whole response object, not a
	 * nested field, to clz and returns null if the conversion throws.
	 */
	@SuppressWarnings("rawtypes")
	public static Object getDetail(Class clz, JSONObject response) {
		Object o = null;
		try {
			o = JsonUtils.toJavaBean(clz, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}

	public static RequestHandle getConversion(Context context,
			BaseResponseHandler responseHandler) {
		try {
			RequestParams params = new RequestParams();
			params.put("telPhone", UserManager.getInstance()
					.getCurrentUserPhone());
			// Sends only the unencrypted phone to a fixed endpoint.
			return WSClient.getJson(context,
					"resources/resSourceConvertSearch", params, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static RequestHandle SelectNum(Context context, String productId,
			BaseResponseHandler responseHandler) {
		try {
			RequestParams params = new RequestParams();
			// productId is encrypted, the phone is not.
			params.put("productId", Java3DESUtil.encryptThreeDESECB(productId));
			params.put("telPhone", UserManager.getInstance()
					.getCurrentUserPhone());
			return WSClient.getJson(context, "products/queryProductTimes",
					params, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static RequestHandle commitConversion(Context context,
			Object jsonObj, BaseResponseHandler responseHandler) {
		try {
			RequestParams params = new RequestParams();
			params.put("telPhone", UserManager.getInstance()
					.getCurrentUserPhone());
			// The object is serialized by JsonUtils and wrapped in brackets so the server receives
			// a one-element JSON array, e.g. {"a":1} becomes [{"a":1}], and that text is encrypted
			// as a whole.
			params.put("resPresentList",
					Java3DESUtil.encryptThreeDESECB("[" + JsonUtils.toJSON(jsonObj).toString() + "]"));
			return WSClient.getJson(context,
					"resources/resSourceConvertExecute", params,
					responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static RequestHandle getDonation(Context context, String url,
			BaseResponseHandler responseHandler) {
		try {
			RequestParams params = new RequestParams();
			params.put("telPhone", UserManager.getInstance()
					.getCurrentUserPhone());
			// The caller picks the endpoint, so this phone-only request can serve several screens.
			return WSClient.getJson(context, url, params, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static SparseArray<ResSurpluse> getDonaDetails(Context context,
			JSONArray resList) throws Exception {
		// Only the first three entries of resList are read; later entries are ignored, and missing
		// ones, for which optJSONObject returns null, are skipped.
		SparseArray<ResSurpluse> donaDetails = new SparseArray<ResSurpluse>();
		JSONObject resSur1 = resList.optJSONObject(0);
		JSONObject resSur2 = resList.optJSONObject(1);
		JSONObject resSur3 = resList.optJSONObject(2);
		SparseArray<Integer> resAmount = new SparseArray<Integer>();
		// resType must be present and numeric text, or getString or parseInt throws out of the
		// method; if two entries share a resType, the later amount replaces the earlier one.
		if (resSur1 != null)
			resAmount.put(Integer.parseInt(resSur1.getString("resType")),
					resSur1.optInt("resAllowAmount", 0));
		if (resSur2 != null)
			resAmount.put(Integer.parseInt(resSur2.getString("resType")),
					resSur2.optInt("resAllowAmount", 0));
		if (resSur3 != null)
			resAmount.put(Integer.parseInt(resSur3.getString("resType")),
					resSur3.optInt("resAllowAmount", 0));
		// The same three resource types are always produced whatever the reply holds, and a type
		// absent from resAmount gets 0 through get(key, 0); e.g.
		// [{"resType":"10","resAllowAmount":30}] gives res2 30 and res1 and res3 0, and an entry
		// with resType "20" is stored but never read.
		int resTypeSms = 50;
		ResSurpluse res1 = new ResSurpluse();
		res1.setResName(context.getString(R.string.surpluse_sms));
		res1.setResType(String.valueOf(resTypeSms));
		res1.setResUnitName(context.getString(R.string.sms_unit));
		res1.setResAllowAmount(resAmount.get(resTypeSms, 0));

		int resTypeVoice = 10;
		ResSurpluse res2 = new ResSurpluse();
		res2.setResName(context.getString(R.string.surpluse_voice));
		res2.setResType(String.valueOf(resTypeVoice));
		res2.setResUnitName(context.getString(R.string.voice_unit));
		res2.setResAllowAmount(resAmount.get(resTypeVoice, 0));

		int resTypeGps = 60;
		ResSurpluse res3 = new ResSurpluse();
		res3.setResName(context.getString(R.string.surpluse_gps));
		res3.setResType(String.valueOf(resTypeGps));
		res3.setResUnitName(context.getString(R.string.gps_unit));
		res3.setResAllowAmount(resAmount.get(resTypeGps, 0));

		// Keyed by layout view ids so the caller can find the entry for a given view.
		donaDetails.put(R.id.layout11, res1);
		donaDetails.put(R.id.layout12, res2);
		donaDetails.put(R.id.layout21, res3);
		return donaDetails;
	}



	public static RequestHandle submitDonation(Context context, String url,
			String phonenum, JSONArray json,
			BaseResponseHandler responseHandler) {
		try {
			RequestParams params = new RequestParams();
			params.put("telPhone", UserManager.getInstance()
					.getCurrentUserPhone());
			// The recipient's phone and the list are encrypted; json is sent as given, with no
			// wrapping brackets as commitConversion adds.
			params.put("oppoTelPhone", Java3DESUtil.encryptThreeDESECB(phonenum));
			params.put("resPresentList",
					Java3DESUtil.encryptThreeDESECB(json.toString()));
			return WSClient.getJson(context, url, params, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 装载剩余量说明
	 * 
	 * @param context
	 * @param resList
	 */
	public static SparseArray<SurplusDetail> getConversionDetails(
			Context context, JSONArray resList) throws Exception {
		// Uses the same lookup of at most three entries as getDonaDetails, with the same parse
		// errors thrown out of the method; it differs only in building SurplusDetail objects that
		// carry drawable and animation resources.
		SparseArray<SurplusDetail> surpluseDetails = new SparseArray<SurplusDetail>();
		JSONObject res1 = resList.optJSONObject(0);
		JSONObject res2 = resList.optJSONObject(1);
		JSONObject res3 = resList.optJSONObject(2);
		SparseArray<Integer> resAmount = new SparseArray<Integer>();
		if (res1 != null)
			resAmount.put(Integer.parseInt(res1.getString("resType")),
					res1.optInt("resAllowAmount", 0));
		if (res2 != null)
			resAmount.put(Integer.parseInt(res2.getString("resType")),
					res2.optInt("resAllowAmount", 0));
		if (res3 != null)
			resAmount.put(Integer.parseInt(res3.getString("resType")),
					res3.optInt("resAllowAmount", 0));

		// 第一条信息（短信）
		int resTypeSms = 50;
		SurplusDetail firstRes = new SurplusDetail();
		// Each of the three types gets its own check drawable and animation: green here, red and
		// yellow for the next two.
		firstRes.setCheckedDrawable(R.drawable.surpluse_check_green);
		firstRes.setNormalAnim(R.anim.conversion_green);
		firstRes.setName(context.getString(R.string.surpluse_sms));
		firstRes.setUnit(context.getString(R.string.sms_unit));
		firstRes.setResType(String.valueOf(resTypeSms));
		firstRes.setResTypeName(context.getString(R.string.conversion_sms));
		firstRes.setNum(resAmount.get(resTypeSms, 0));

		// 第二条信息（通话时长）
		int resTypeVoice = 10;
		SurplusDetail secondRes = new SurplusDetail();
		secondRes.setCheckedDrawable(R.drawable.surpluse_check_red);
		secondRes.setNormalAnim(R.anim.conversion_red);
		secondRes.setName(context.getString(R.string.surpluse_voice));
		secondRes.setUnit(context.getString(R.string.voice_unit));
		secondRes.setResType(String.valueOf(resTypeVoice));
		secondRes.setResTypeName(context.getString(R.string.conversion_voice));
		secondRes.setNum(resAmount.get(resTypeVoice, 0));

		// 第三条信息（gps）
		int resTypeGps = 60;
		SurplusDetail thirdRes = new SurplusDetail();
		thirdRes.setCheckedDrawable(R.drawable.surpluse_check_yellow);
		thirdRes.setNormalAnim(R.anim.conversion_yellow);
		thirdRes.setName(context.getString(R.string.surpluse_gps));
		thirdRes.setUnit(context.getString(R.string.gps_unit));
		thirdRes.setResType(String.valueOf(resTypeGps));
		thirdRes.setResTypeName(context.getString(R.string.conversion_gps));
		thirdRes.setNum(resAmount.get(resTypeGps, 0));

		// Uses the same three layout ids as getDonaDetails, so both maps address the same views.
		surpluseDetails.put(R.id.layout11, firstRes);
		surpluseDetails.put(R.id.layout12, secondRes);
		surpluseDetails.put(R.id.layout21, thirdRes);
		return surpluseDetails;
	}

	/**
	 * 装入转换规则
	 * 
	 * @param convertRuleList
	 */
	public static Map<String, ConversionRule> getConversionRules(
			JSONArray convertRuleList) throws Exception {
		Map<String, ConversionRule> conversionRules = new HashMap<String, ConversionRule>();
		for (int i = 0; i < convertRuleList.length(); ++i) {
			JSONObject ruleJson = convertRuleList.getJSONObject(i);
			// The key is outResType followed by inResType as text, e.g. out "50" and in "10" give
			// "5010"; a later rule with the same pair replaces the earlier one, and a missing
			// field or non-integer amount throws out of the method.
			conversionRules
					.put(ruleJson.getString("outResType")
							+ ruleJson.getString("inResType"),
							new ConversionRule(ruleJson.getString("ruleId"),
									ruleJson.getString("outResType"), ruleJson
											.getInt("outUnitAmount"), ruleJson
											.getString("inResType"), ruleJson
											.getInt("inUnitAmount")));
		}
		return conversionRules;
	}

	public static RequestHandle weixinpay(Context context, String telPhone,
			String payFee, BaseResponseHandler responseHandler) {
		try {
			// Every value is encrypted, including the fixed ones, which are sent as they stand;
			// alipay sends different payMethod and requestSource values, adds payChlId and
			// payOrgId, and uses another endpoint.
			RequestParams params = new RequestParams();
			params.put("telPhone", Java3DESUtil.encryptThreeDESECB(telPhone));
			params.put("payFee", Java3DESUtil.encryptThreeDESECB(payFee));
			params.put("payMethod", Java3DESUtil.encryptThreeDESECB("4"));
			params.put("requestSource", Java3DESUtil.encryptThreeDESECB("4"));
			params.put("payChannel", Java3DESUtil.encryptThreeDESECB("12"));
			params.put("spbillCreateIp", Java3DESUtil.encryptThreeDESECB("127.0.0.1"));
			return WSClient.getJson(context, "pay/unionPayApply", params,
					responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static RequestHandle paycard(Context context,
			String serial_num, String amount, String cardnum1, String cardnum2,
			BaseResponseHandler responseHandler) {
		try {
			RequestParams params = new RequestParams();
			// All four card values are encrypted before sending.
			params.put("serial_num", Java3DESUtil.encryptThreeDESECB(serial_num));
			params.put("amount", Java3DESUtil.encryptThreeDESECB(amount));
			params.put("cardnum1", Java3DESUtil.encryptThreeDESECB(cardnum1));
			params.put("cardnum2", Java3DESUtil.encryptThreeDESECB(cardnum2));
			return WSClient.getJson(context, "chargecard/recharge", params,
					responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 支付宝支付
	public static RequestHandle alipay(Context context, String telPhone,
			String payFee, BaseResponseHandler responseHandler) {
		try {
			// Takes the phone as a parameter and encrypts it, unlike the senders that read it from
			// UserManager.
			RequestParams params = new RequestParams();
			params.put("telPhone", Java3DESUtil.encryptThreeDESECB(telPhone));
			params.put("payFee", Java3DESUtil.encryptThreeDESECB(payFee));
			params.put("payMethod", Java3DESUtil.encryptThreeDESECB("5"));
			params.put("requestSource", Java3DESUtil.encryptThreeDESECB("6"));
			params.put("payChannel", Java3DESUtil.encryptThreeDESECB("12"));
			params.put("spbillCreateIp", Java3DESUtil.encryptThreeDESECB("127.0.0.1"));
			params.put("payChlId", Java3DESUtil.encryptThreeDESECB("1000012"));
			params.put("payOrgId", Java3DESUtil.encryptThreeDESECB("ZFBPAY"));
			return WSClient.getJson(context, "unionpay/payApply", params,
					responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 获取流水号
	public static RequestHandle getFlowNum(Context context, String url,
			String pay, String telPhone, BaseResponseHandler responseHandler) {
		try {
			RequestParams params = new RequestParams();
			// Both values are encrypted, and the endpoint comes from the caller.
			params.put("telPhone", Java3DESUtil.encryptThreeDESECB(telPhone));
			params.put("payFee", Java3DESUtil.encryptThreeDESECB(pay));
			return WSClient.getJson(context, url, params, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 获取剩余量
	public static void getSurplus(Context context,
			BaseResponseHandler responseHandler) {
		try {
			// Returns nothing, so the caller gets no handle for this request; errors while
			// building it are only printed.
			RequestParams params = new RequestParams();
			params.put("telPhone", UserManager.getInstance()
					.getCurrentUserPhone());
			WSClient.getJson(context, "search/initComboMarginSearchPage",
					params, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void getUserArea(Context context,
			BaseResponseHandler responseHandler) {
		try {
			RequestParams params = new RequestParams();
			params.put("telPhone", UserManager.getInstance()
					.getCurrentUserPhone());
			// Same phone-only pattern as getSurplus, against another fixed endpoint.
			WSClient.getJson(context, "search/initPersonalAreaSearch", params,
					responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void getAcctBalance(Context context,
			BaseResponseHandler responseHandler) {
		// No try block, unlike its neighbours, so an exception while building or sending reaches
		// the caller.
		RequestParams params = new RequestParams();
		params.put("telPhone", UserManager.getInstance()
				.getCurrentUserPhone());
		WSClient.getJson(context, "search/acctBalance", params,
				responseHandler);

	}

	/**
	 * Same conversion as the getDetail overload that maps a whole response to clz.
	 */
	@SuppressWarnings("rawtypes")
	public static Object getCurrentUserArea(Class clz,
			JSONObject response) {
		Object o = null;
		try {
			o = JsonUtils.toJavaBean(clz, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * Must run before submitUserInfo, which reads operId and chnlId back from the Operator
	 * singleton.
	 */
	public static void setOpertor(JSONObject response) {
		Operator operator = Operator.getInstance();
		try {
			// operId is stored before chnlId is read, so a reply missing only chnlId leaves the
			// new operId with the previous chnlId.
			operator.setOperId(response.getString("operId"));
			operator.setChnlId(response.getString("chnlId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据身份证号获取附加信息
	 * 
	 * @param context
	 * @param operId
	 * @param phone_num
	 * @param certType
	 * @param certNum
	 * @param responseHandler
	 */
	public static void checkUserInfo(Context context, String operId,
			String phone_num, String certType, String certNum,
			BaseResponseHandler responseHandler) {
		try {
			RequestParams params = new RequestParams();
			// All four values are encrypted, including the operId the caller passes.
			params.put("telPhone", Java3DESUtil.encryptThreeDESECB(phone_num));
			params.put("certType", Java3DESUtil.encryptThreeDESECB(certType));
			params.put("certNum", Java3DESUtil.encryptThreeDESECB(certNum));
			params.put("operId", Java3DESUtil.encryptThreeDESECB(operId));
			WSClient.getJson(context, "returnFile/validateInfo", params,
					responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 实名认证
	 * 
	 * @param context
	 * @param certNum
	 * @param certType
	 * @param certName
	 * @param responseHandler
	 */
	public static void verifyCustInfo(Context context, String certNum,
			String certType, String certName,
			BaseResponseHandler responseHandler) {
		try {
			RequestParams params = new RequestParams();
			// Sends no phone, only the three encrypted certificate values.
			params.put("certNum", Java3DESUtil.encryptThreeDESECB(certNum));
			params.put("certType", Java3DESUtil.encryptThreeDESECB(certType));
			params.put("certName", Java3DESUtil.encryptThreeDESECB(certName));
			WSClient.getJson(context, "returnFile/custIdVerification", params,
					responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 申请返档流程
	 * 
	 * @param context
	 * @param responseHandler
	 */
	public static void submitUserInfo(Context context,
			BaseResponseHandler responseHandler) {
		try {
			RequestParams params = new RequestParams();
			// Every value comes from shared state rather than parameters: Agent entries stored
			// earlier under keys such as "phone", "name" and "ifront", and the Operator values set
			// by setOpertor, so both must be filled before this call.
			params.put("telPhone",
					Java3DESUtil.encryptThreeDESECB(Agent.get("phone")));
			params.put("channelId", Java3DESUtil.encryptThreeDESECB(Operator
					.getInstance().getChnlId()));
			params.put("operId", Java3DESUtil.encryptThreeDESECB(Operator
					.getInstance().getOperId()));
			params.put("custName",
					Java3DESUtil.encryptThreeDESECB(Agent.get("name")));
			params.put("certType",
					Java3DESUtil.encryptThreeDESECB(Agent.get("type")));
			params.put("certNum",
					Java3DESUtil.encryptThreeDESECB(Agent.get("number")));
			params.put("certAddress",
					Java3DESUtil.encryptThreeDESECB(Agent.get("address")));
			params.put("frontPhotoPath",
					Java3DESUtil.encryptThreeDESECB(Agent.get("ifront")));
			params.put("backPhotoPath",
					Java3DESUtil.encryptThreeDESECB(Agent.get("iback")));
			params.put("networkProtocolPhotoPath",
					Java3DESUtil.encryptThreeDESECB(Agent.get("inet")));
			params.put("isSubsLdxs",
					Java3DESUtil.encryptThreeDESECB(Agent.get("isSubsLdxs")));
			WSClient.getJson(context, "returnFile/finishReturnFile", params,
					responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 上传照片(证件正反面)
	public static void uploadPhotos(Context context, String telPhone,
			String frontPhoto, String backPhoto, String networkProtocolPhoto,
			BaseResponseHandler responseHandler) {
		try {
			RequestParams params = new RequestParams();
			// Only the phone is encrypted; the three images are attached as File values, so loopj
			// sends them as multipart parts.
			params.put("telPhone", Java3DESUtil.encryptThreeDESECB(telPhone));
			// loopj's put(String, File) throws FileNotFoundException when the file does not exist,
			// which lands in the catch below before any request is sent.
			params.put("frontPhoto", new File(frontPhoto));
			params.put("backPhoto", new File(backPhoto));
			params.put("networkProtocolPhoto", new File(networkProtocolPhoto));
			WSClient.getJson(context, "returnFile/uploadPic", params,
					responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the other senders, a failure here is also passed to the handler with an empty
			// message, so the caller is told even though no request went out.
			responseHandler.onFailure(e, "");
		}
	}

	@SuppressWarnings("rawtypes")
	public static SparseArray<SurplusSearch> getSurplusDetail(
			JSONObject resultData) throws Exception {
		SparseArray<SurplusSearch> surplusList = new SparseArray<SurplusSearch>();
		// One SurplusSearch is built per key of resultData and stored under 0, 1, 2 in the order
		// keys() yields them, not under the key name.
		Iterator types = resultData.keys();
		int i = 0;
		String type;
		JSONObject surplusJson;
		SurplusSearch surplusBean;
		SparseArray<SurplusBook> bookList;
		SurplusBook book;
		JSONArray bookArray;
		JSONObject bookJson;
		while (types.hasNext()) {
			type = (String) types.next();
			surplusJson = resultData.getJSONObject(type);
			surplusBean = new SurplusSearch();
			// These five fields are required, so a missing one throws out of the method; the
			// reply's usedAmount fills resUsedAmount.
			surplusBean.resType = surplusJson.getString("resType");
			surplusBean.balanceContent = surplusJson.getString("balanceContent");
			surplusBean.resUsedAmount = surplusJson.getString("usedAmount");
			surplusBean.resUnitName = surplusJson.getString("resUnitName");
			surplusBean.subjectId = surplusJson.getString("subjectId");
			// balanceAmount defaults to "0" and is then passed through StringB.toNormalNum; each
			// book's balance below is handled the same way.
			surplusBean.resBalanceAmount = surplusJson.optString(
					"balanceAmount", "0");
			surplusBean.resBalanceAmount = StringB
					.toNormalNum(surplusBean.resBalanceAmount);
			bookArray = surplusJson.optJSONArray("resBooks");
			// books is set only when resBooks has at least one element; otherwise it keeps what
			// SurplusSearch starts with.
			if (bookArray != null && bookArray.length() > 0) {
				bookList = new SparseArray<SurplusBook>();
				for (int j = 0; j < bookArray.length(); j++) {
					bookJson = bookArray.getJSONObject(j);
					book = new SurplusBook();
					book.usedAmount = bookJson.optString("usedAmount",
							"0");
					// Missing book fields fall back to defaults: "0" for amounts, "无" for useType,
					// and empty text from optString for unitName and bookName.
					book.useType = bookJson.optString("useType", "无");
					book.unitName = bookJson.optString("unitName");
					book.balanceAmount = bookJson.optString("balanceAmount",
							"0");
					book.balanceAmount = StringB
							.toNormalNum(book.balanceAmount);
					book.bookName = bookJson.optString("bookName");
					// Books are keyed by their position in resBooks.
					bookList.put(j, book);
				}
				surplusBean.books = bookList;
			}
			surplusList.put(i, surplusBean);
			i++;
		}
		return surplusList;
	}

	/**
	 * 获取最新版本号
	 * 
	 * @param context
	 * @param url
	 * @param responseHandler
	 */
	public static RequestHandle getVersion(Context context, String url,
			BaseResponseHandler responseHandler) {
		// Sends no parameters and uses TIMEOUT; the caller supplies the full url.
		return WSClient.getJson(context, url, TIMEOUT, null, responseHandler);
	}

	/**
	 * 查询返档记录
	 * 
	 * @param context
	 * @param params
	 * @param responseHandler
	 */
	public static RequestHandle getFDRecords(Context context,
			RequestParams params, BaseResponseHandler responseHandler) {
		try {
			// The caller builds params, including any encryption.
			return WSClient.getJson(context, "returnFile/returnFileHis", params,
					responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void getCityCode(FeedBackActivity feedBackActivity,
								   BaseResponseHandler responseHandler) {
		try {
			// Takes the activity as its Context and sends no parameters.
			WSClient.getJson(feedBackActivity, "feedback/getCity", null,
					responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static List<City> getCity(JSONObject response) {
		List<City> cities = null;
		try {

			// The list exists before parsing, so a missing cityList gives an empty list and a bad
			// entry ends the loop with the cities read so far.
			cities = new ArrayList<City>();
			// cityList holds the array as JSON text, so it is read as a string and parsed a second
			// time.
			String cityList = response.getString("cityList");
			JSONArray jsonArray = new JSONArray(cityList);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				String cityName = object.getString("cityName");
				String cityCode = object.getString("cityCode");
				City city = new City(cityName, cityCode);
				cities.add(city);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cities;

	}


	public static RequestHandle getOptional(Context context, String url,
			BaseResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("telPhone", UserManager.getInstance().getCurrentUserPhone());
		// Phone-only request like getDonation, but with TIMEOUT passed to WSClient.
		return WSClient
				.getJson(context, url, TIMEOUT, params, responseHandler);
	}

	public static RequestHandle submitOptional(Context context, String url,
			String productId, String operationType, String activeMode,
			String oldProductId, BaseResponseHandler responseHandler) {
		// A failure while filling the object is only printed and the request is still sent with
		// the fields added so far; org.json's put with a null value removes the key, so a null
		// oldProductId is left out.
		JSONObject subsProductJson = new JSONObject();
		try {
			subsProductJson.put("productId", productId);
			subsProductJson.put("operationType", operationType);
			subsProductJson.put("activeMode", activeMode);
			subsProductJson.put("oldProductId", oldProductId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("telPhone", UserManager.getInstance().getCurrentUserPhone());
		// The whole product object is encrypted as one string, while telPhone is sent as
		// UserManager returns it.
		params.put("subsProductJson",
				Java3DESUtil.encryptThreeDESECB(subsProductJson.toString()));
		return WSClient
				.getJson(context, url, TIMEOUT, params, responseHandler);
	}

	public static List<String> getOptionalGroup(JSONObject response) {
		// Names are read in the fixed order DXDJB, LLDJB, YYDJB, JYDJB, the order getOptionalChild
		// uses, so index i in both results refers to the same group; a missing group ends reading
		// and returns the names before it.
		List<String> rowsList = new ArrayList<String>();
		try {
			JSONObject jsonObject = response.getJSONObject("data");
			String dxName = jsonObject.getJSONObject("DXDJB").getString("name");
			rowsList.add(dxName);
			String llName = jsonObject.getJSONObject("LLDJB").getString("name");
			rowsList.add(llName);
			String yyName = jsonObject.getJSONObject("YYDJB").getString("name");
			rowsList.add(yyName);
			String jyName = jsonObject.getJSONObject("JYDJB").getString("name");
			rowsList.add(jyName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rowsList;
	}

	public static List<List<State>> getOptionalChild(Class clz,
			JSONObject response) {
		
		// Cleared first so oldProductIds reflects only this reply, since getState adds to it while
		// each entry is parsed.
		clearOldProductId();
		List<List<State>> childList = new ArrayList<List<State>>();

		try {

			JSONObject jsonObject = response.getJSONObject("data");
			JSONObject dxObj = jsonObject.getJSONObject("DXDJB");
			JSONArray dxList = dxObj.getJSONArray("list");
			List<State> dxStateList = new ArrayList<State>();
			for (int i = 0; i < dxList.length(); i++) {
				State state = getState(dxList, i,"DXDJB");
				dxStateList.add(state);
			}
			// Each group's list is appended in the same order as getOptionalGroup's names, e.g.
			// index 0 holds the DXDJB states.
			childList.add(dxStateList);

			JSONObject llObj = jsonObject.getJSONObject("LLDJB");
			JSONArray llList = llObj.getJSONArray("list");
			List<State> llStateList = new ArrayList<State>();
			for (int i = 0; i < llList.length(); i++) {
				State state = getState(llList, i,"LLDJB");
				llStateList.add(state);
			}
			childList.add(llStateList);

			JSONObject yyObj = jsonObject.getJSONObject("YYDJB");
			JSONArray yyList = yyObj.getJSONArray("list");
			List<State> yyStateList = new ArrayList<State>();
			for (int i = 0; i < yyList.length(); i++) {
				State state = getState(yyList, i,"YYDJB");
				yyStateList.add(state);
			}
			childList.add(yyStateList);

			JSONObject jyObj = jsonObject.getJSONObject("JYDJB");
			JSONArray jyList = jyObj.getJSONArray("list");
			List<State> jyStateList = new ArrayList<State>();
			for (int i = 0; i < jyList.length(); i++) {
				State state = getState(jyList, i,"JYDJB");
				jyStateList.add(state);
			}
			childList.add(jyStateList);

			
			// Prints each recorded group and product id to standard output; skipped if parsing
			// failed earlier.
			printOldProductIds();
		} catch (JSONException e) {
			// On a missing group or field, the lists finished so far are returned and
			// oldProductIds holds only the entries parsed before the failure.
			e.printStackTrace();
		}

		return childList;
	}

	/**
	 * Every field is read with getString, so a missing one throws and ends the whole
	 * getOptionalChild parse.
	 */
	private static State getState(JSONArray list, int index, String productType) throws JSONException {
		JSONObject object = list.getJSONObject(index);
		String productDesc = object.getString("productDesc");
		String activeMode = object.getString("activeMode");
		String operationType = object.getString("operationType");
		String productStatus = object.getString("productStatus");
		String activeTime = object.getString("activeTime");
		String productName = object.getString("productName");
		String productId = object.getString("productId");
	
		// A product with status "1" in any group except JYDJB is recorded as that group's old
		// product id; if several in one group qualify, the last parsed wins, e.g. DXDJB entries
		// "A" then "B", both with status "1", leave "B".
		if("1".equals(productStatus)&&!"JYDJB".equals(productType)){
			oldProductIds.put(productType, productId);
		}
		State state = new State(productType,productDesc, activeMode,
				operationType, productStatus, activeTime, productName,
				productId);
		return state;
	}
	
	
	static void printOldProductIds(){
		// Order of output follows the HashMap's key set and is not fixed.
		Set<String> set = oldProductIds.keySet();
		Iterator<String> iterator = set.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			System.out.println(">>>>>>>>>>>>> +++ :"+key + ":"
					+ oldProductIds.get(key));
		}
		
	}
	
	/**
	 * Public and mutable: keys are group names, values product ids; rebuilt by getOptionalChild
	 * and emptied by clearOldProductId.
	 */
	public static  Map<String ,String> oldProductIds =new HashMap<String,String>();

	public static void clearOldProductId() {
		// Empties the shared map for every reader, not only for getOptionalChild.
		oldProductIds.clear();
	}
	
	public static void getAuthor(Context context,
			BaseResponseHandler callback) {
		RequestParams params = new RequestParams();
		params.put("telPhone", UserManager.getInstance()
				.getCurrentUserPhone());
		// The server base comes from the system property named by WSClient.CRM_URL_KEY, with a
		// built-in default, and "checkSession" is appended directly, so a configured base must end
		// with a slash.
		WSClient.getAuthor(context,
				System.getProperty(WSClient.CRM_URL_KEY, "http://crm-server.example:19210/MVNO-CRM-HBH/") + "checkSession",
				params, callback);
	}


}
