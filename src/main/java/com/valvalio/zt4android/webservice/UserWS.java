/*
 * Static helpers, one per server endpoint, that each fill RequestParams and pass the path and
 * handler to WSClient.getJson. Most values go through Java3DESUtil.encryptThreeDESECB before being
 * added. The login variants and a few phone fields send values unchanged. Several helpers take the
 * phone and password from UserManager's current UserInfo rather than from arguments. Any exception
 * while building or sending is printed and swallowed. The RequestHandle-returning helpers then
 * return null, and the void helpers return nothing. When an exception occurs before getJson, no
 * request is sent.
 */
package com.valvalio.zt4android.webservice;

import android.content.Context;

import com.valvalio.zt4android.manager.UserInfo;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.utils.Java3DESUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class UserWS {
	/**
	 * Logs in with the phone number and password stored in the current UserInfo, sent as
	 * "userCode" and "password" to "login".
	 */
	public static RequestHandle userLogin(Context context,
			BaseResponseHandler ihandler) {
		RequestHandle req = null;
		try {
			UserManager userManager = UserManager.getInstance();
			UserInfo infoUser = userManager.getUserInfo();
			RequestParams parms = new RequestParams();
			parms.put("userCode", infoUser.getUserPhone());
			parms.put("password", infoUser.getPassword());
			req = WSClient.getJson(context, "login", parms, ihandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return req;
	}

	/**
	 * typeInfo "DYNAMIC" selects the dynamic-password endpoint with "telPhone". Any other value,
	 * including null, sends exactly the same request as the two-argument userLogin.
	 */
	public static RequestHandle userLogin(Context context,
			BaseResponseHandler ihandler, String typeInfo) {
		RequestHandle req = null;
		try {
			UserManager userManager = UserManager.getInstance();
			UserInfo infoUser = userManager.getUserInfo();
			RequestParams parms = new RequestParams();
			// Constant-first equals keeps a null typeInfo from throwing.
			if ("DYNAMIC".equals(typeInfo)) {
				parms.put("telPhone", infoUser.getUserPhone());
				parms.put("password", infoUser.getPassword());
				req = WSClient.getJson(context, "dynamicPasswordLogin", parms,
						ihandler);
			} else {
				parms.put("userCode", infoUser.getUserPhone());
				parms.put("password", infoUser.getPassword());
				req = WSClient.getJson(context, "login", parms, ihandler);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return req;
	}

	/**
	 * Both staff number and password are encrypted; if either encryption throws, nothing is sent
	 * and null is returned.
	 */
	public static RequestHandle operLogin(Context context, String userId,
			String pwd, BaseResponseHandler ihandler) {
		RequestHandle req = null;
		try {
			RequestParams parms = new RequestParams();
			parms.put("staffNo", Java3DESUtil.encryptThreeDESECB(userId));
			parms.put("staffPasswd", Java3DESUtil.encryptThreeDESECB(pwd));
			req = WSClient.getJson(context, "operLogin", parms, ihandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return req;
	}

	/**
	 * Hits the same "login" path as the other userLogin overloads but names the fields "userId"
	 * and "pwd", using the caller's values instead of the stored UserInfo.
	 */
	public static RequestHandle userLogin(Context context, String userId,
			String pwd, BaseResponseHandler ihandler) {
		RequestHandle req = null;
		try {
			RequestParams parms = new RequestParams();
			parms.put("userId", userId);
			parms.put("pwd", pwd);
			req = WSClient.getJson(context, "login", parms, ihandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return req;
	}

	/**
	 * Returns nothing, so callers get no RequestHandle to cancel; results arrive only through
	 * ihandler.
	 */
	public static void getDynamicPwd(Context context, String telPhone,
			BaseResponseHandler ihandler) {
		try {
			RequestParams parms = new RequestParams();
			parms.put("telPhone", telPhone);
			WSClient.getJson(context, "sendDynamicPasswordSMS", parms, ihandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same endpoint as getDynamicPwd, with an added encrypted "type" value while "telPhone" stays
	 * unencrypted.
	 */
	public static void getDynamicFpwd(Context context, String telPhone,
			String type, BaseResponseHandler ihandler) {
		try {
			RequestParams parms = new RequestParams();
			parms.put("telPhone", telPhone);
			parms.put("type", Java3DESUtil.encryptThreeDESECB(type));
			WSClient.getJson(context, "sendDynamicPasswordSMS", parms, ihandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 查询来电显示
	public static RequestHandle selectphoneshow(Context context,
			String serviceNum, BaseResponseHandler ihandler) {
		RequestHandle req = null;
		try {
			RequestParams parms = new RequestParams();
			// The service number is the only parameter, encrypted before it is added.
			parms.put("serviceNum", Java3DESUtil.encryptThreeDESECB(serviceNum));
			req = WSClient.getJson(context, "callerIdDisplay", parms, ihandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return req;
	}

	// 开通来电显示
	public static RequestHandle updatephoneshow(Context context,
			String serviceNum, BaseResponseHandler ihandler) {
		RequestHandle req = null;
		try {
			RequestParams parms = new RequestParams();
			parms.put("serviceNum", Java3DESUtil.encryptThreeDESECB(serviceNum));
			req = WSClient
					.getJson(context, "callerIdDisplayOpen", parms, ihandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return req;
	}

	// 查询4G升级资格
	public static RequestHandle updatefourg(Context context, String serviceNum,
			BaseResponseHandler ihandler) {
		RequestHandle req = null;
		try {
			RequestParams parms = new RequestParams();
			// The path prefix "chargecard/" is shared with the flow-switch and 4G-change helpers
			// below.
			parms.put("serviceNum", Java3DESUtil.encryptThreeDESECB(serviceNum));
			req = WSClient.getJson(context, "chargecard/checkServiceNumFor4G",
					parms, ihandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return req;
	}

	// 查询流量开关状态
	public static RequestHandle FlowOpenSelect(Context context,
			String serviceNum, BaseResponseHandler ihandler) {
		RequestHandle req = null;
		try {
			RequestParams parms = new RequestParams();
			parms.put("serviceNum", Java3DESUtil.encryptThreeDESECB(serviceNum));
			req = WSClient.getJson(context, "chargecard/flowSwitchQuery", parms,
					ihandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return req;
	}

	// 4G升级
	public static RequestHandle changefourg(Context context, String serviceNum,
			BaseResponseHandler ihandler) {
		RequestHandle req = null;
		try {
			RequestParams parms = new RequestParams();
			parms.put("serviceNum", Java3DESUtil.encryptThreeDESECB(serviceNum));
			req = WSClient.getJson(context, "chargecard/change4G", parms,
					ihandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return req;
	}

	// 打开或关闭流量开关
	public static RequestHandle changeflow(Context context, String serviceNum,
			String opertype, BaseResponseHandler ihandler) {
		RequestHandle req = null;
		try {
			RequestParams parms = new RequestParams();
			parms.put("serviceNum", Java3DESUtil.encryptThreeDESECB(serviceNum));
			// opertype is passed through as given after encryption; its accepted values are
			// decided by the server.
			parms.put("opertype", Java3DESUtil.encryptThreeDESECB(opertype));
			req = WSClient.getJson(context,
					"chargecard/flowSwitchOpenAndClose", parms, ihandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return req;
	}

	// 实名服务登录
	public static RequestHandle agentlogin(Context context, String serviceNum,
			String password, String operateType, BaseResponseHandler ihandler) {
		RequestHandle req = null;
		try {
			RequestParams parms = new RequestParams();
			// All three inputs are encrypted in the order serviceNum, password, operateType; a
			// failure at any step skips the request.
			parms.put("serviceNum", Java3DESUtil.encryptThreeDESECB(serviceNum));
			parms.put("password", Java3DESUtil.encryptThreeDESECB(password));
			parms.put("operateType",
					Java3DESUtil.encryptThreeDESECB(operateType));
			req = WSClient.getJson(context, "realname/realNameService", parms,
					ihandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return req;
	}

	// 短信验证码校验
	public static void verifyCode(Context context, String telPhone,
			String intputCode, BaseResponseHandler ihandler) {
		try {
			RequestParams parms = new RequestParams();
			// Unlike getDynamicPwd, the phone number here is encrypted, and the user's input code
			// is sent under "password".
			parms.put("telPhone", Java3DESUtil.encryptThreeDESECB(telPhone));
			parms.put("password", Java3DESUtil.encryptThreeDESECB(intputCode));
			WSClient.getJson(context, "verifyCode", parms, ihandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 动态密码二次验证密码
	public static void denamicVerifyCode(Context context, String telPhone,
			String dynamicCode, BaseResponseHandler ihandler) {
		try {
			RequestParams parms = new RequestParams();
			parms.put("telPhone", Java3DESUtil.encryptThreeDESECB(telPhone));
			// The typed dynamic code goes in "userInputDynamicVerifyCode" alongside the encrypted
			// phone number.
			parms.put("userInputDynamicVerifyCode",Java3DESUtil.encryptThreeDESECB(dynamicCode));
			WSClient.getJson(context, "dynamicVerifyCode", parms, ihandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The phone comes from the current UserInfo and is sent unencrypted, while the five
	 * caller-supplied feedback fields are each encrypted.
	 */
	public static RequestHandle commitFeedback(Context context,
			String realName, String contactType, String cityCode,
			String adviceType, String adviceDesc, BaseResponseHandler ihandler) {
		RequestHandle req = null;
		try {
			UserManager userManager = UserManager.getInstance();
			UserInfo infoUser = userManager.getUserInfo();
			RequestParams parms = new RequestParams();
			parms.put("telPhone", infoUser.getUserPhone());
			parms.put("name", Java3DESUtil.encryptThreeDESECB(realName));
			parms.put("contactWay",
					Java3DESUtil.encryptThreeDESECB(contactType));
			parms.put("cityCode",
					Java3DESUtil.encryptThreeDESECB(cityCode));
			parms.put("adviceType",
					Java3DESUtil.encryptThreeDESECB(adviceType));
			parms.put("adviceDetail",
					Java3DESUtil.encryptThreeDESECB(adviceDesc));
			req = WSClient.getJson(context, "feedback/saveAdvice", parms,
					ihandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return req;
	}

	// 修改密码
	public static RequestHandle changePassword(Context context, String oldPwd,
			String newPwd, BaseResponseHandler ihandler) {
		RequestHandle req = null;
		try {
			UserManager userManager = UserManager.getInstance();
			UserInfo infoUser = userManager.getUserInfo();
			RequestParams parms = new RequestParams();
			// The account is identified by the stored phone number, and only the old and new
			// passwords come from the caller.
			parms.put("userCode", infoUser.getUserPhone());
			parms.put("oldPassword",
					Java3DESUtil.encryptThreeDESECB(oldPwd));
			parms.put("newPassword",
					Java3DESUtil.encryptThreeDESECB(newPwd));
			req = WSClient.getJson(context, "password/upPassword", parms,
					ihandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return req;
	}

	// 自动修改密码
	public static RequestHandle changeAutoPassword(Context context,
			String oldPwd, String staffId, String staffPasswd,
			String initFlag, String updateTime, BaseResponseHandler ihandler) {
		RequestHandle req = null;
		try {
			UserManager userManager = UserManager.getInstance();
			UserInfo infoUser = userManager.getUserInfo();
			RequestParams parms = new RequestParams();
			// Builds the request from the stored phone number plus five encrypted caller values,
			// including the staff credentials, an init flag and an update time, all passed through
			// unchanged apart from encryption.
			parms.put("userCode", infoUser.getUserPhone());
			parms.put("oldPwd", Java3DESUtil.encryptThreeDESECB(oldPwd));
			parms.put("staffId", Java3DESUtil.encryptThreeDESECB(staffId));
			parms.put("staffPasswd",
					Java3DESUtil.encryptThreeDESECB(staffPasswd));
			parms.put("initFlag", Java3DESUtil.encryptThreeDESECB(initFlag));
			parms.put("updateTime",
					Java3DESUtil.encryptThreeDESECB(updateTime));
			req = WSClient.getJson(context, "password/modifyPwd", parms,
					ihandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return req;
	}

	// 核对手机号和PUK码
	public static RequestHandle checkPhoneNum(Context context,
			String serviceNum, String pukPwd, BaseResponseHandler ihandler) {
		RequestHandle req = null;
		try {
			RequestParams parms = new RequestParams();
			// operId, applyChlId and fromType are fixed literals encrypted on every call; only
			// serviceNum and pukNum vary with the caller's input.
			parms.put("operId", Java3DESUtil.encryptThreeDESECB("1234"));
			parms.put("applyChlId", Java3DESUtil.encryptThreeDESECB("12"));
			parms.put("fromType", Java3DESUtil.encryptThreeDESECB("4"));
			parms.put("serviceNum", Java3DESUtil.encryptThreeDESECB(serviceNum));
			parms.put("pukNum", Java3DESUtil.encryptThreeDESECB(pukPwd));
			req = WSClient
					.getJson(context, "returnFile/elbhUserArchChk", parms, ihandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return req;
	}

	// 开户
	public static RequestHandle OpenArchive(Context context,
			String serviceNum, String pukPwd, String custName, String certNum,
			String certAddress, String frontPhoto, String backPhoto,
			String networkProtocolPhoto, String isSubsLdxs,BaseResponseHandler ihandler) {
		RequestHandle req = null;
		try {
			RequestParams parms = new RequestParams();
			// Every one of the nine caller strings, photo fields included, is encrypted the same
			// way before being added, so a large photo string passes through the cipher in full.
			parms.put("serviceNum", Java3DESUtil.encryptThreeDESECB(serviceNum));
			parms.put("pukNum", Java3DESUtil.encryptThreeDESECB(pukPwd));
			parms.put("custName", Java3DESUtil.encryptThreeDESECB(custName));
			parms.put("certNum", Java3DESUtil.encryptThreeDESECB(certNum));
			parms.put("certAddress",
					Java3DESUtil.encryptThreeDESECB(certAddress));
			parms.put("frontPhoto",
					Java3DESUtil.encryptThreeDESECB(frontPhoto));
			parms.put("backPhoto",
					Java3DESUtil.encryptThreeDESECB(backPhoto));
			parms.put("networkProtocolPhoto", Java3DESUtil.encryptThreeDESECB(networkProtocolPhoto));
			parms.put("isSubsLdxs", Java3DESUtil.encryptThreeDESECB(isSubsLdxs));
			req = WSClient.getJson(context, "returnFile/elbhpreOpenArchive",
					parms, ihandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return req;
	}

	// 保存设备回传信息
	public static RequestHandle saveBackInfo(Context context,
			String deviceMarkAddr, String osVersionInfo, String deviceModel,
			String simSerial, String netType, String imei,
			String svCode, String loginMobile, String gpsPosition,
			String collectMobile, BaseResponseHandler ihandler) {
		RequestHandle req = null;
		try {
			RequestParams parms = new RequestParams();
			// Ten device and location fields are each encrypted and sent to
			// "realname/saveBackInfo"; if any one of them fails to encrypt, none of them is sent.
			parms.put("deviceMarkAddr",
					Java3DESUtil.encryptThreeDESECB(deviceMarkAddr));
			parms.put("osVersionInfo",
					Java3DESUtil.encryptThreeDESECB(osVersionInfo));
			parms.put("deviceModel",
					Java3DESUtil.encryptThreeDESECB(deviceModel));
			parms.put("simSerial", Java3DESUtil.encryptThreeDESECB(simSerial));
			parms.put("netType", Java3DESUtil.encryptThreeDESECB(netType));
			parms.put("imei", Java3DESUtil.encryptThreeDESECB(imei));
			parms.put("svCode", Java3DESUtil.encryptThreeDESECB(svCode));
			parms.put("loginMobile", Java3DESUtil.encryptThreeDESECB(loginMobile));
			parms.put("gpsPosition", Java3DESUtil.encryptThreeDESECB(gpsPosition));
			parms.put("collectMobile", Java3DESUtil.encryptThreeDESECB(collectMobile));
			req = WSClient.getJson(context, "realname/saveBackInfo", parms,
					ihandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return req;
	}
}
