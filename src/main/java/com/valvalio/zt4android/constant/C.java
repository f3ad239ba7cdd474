/*
 * Holds the app's shared constants: the server base address and relative endpoint paths for web
 * service calls, response keys and status codes, user type codes, banner storage paths and file
 * naming, web view titles and addresses, date and regex patterns, database settings and integer
 * screen codes. Nearly every member is static final; compile-time constants are inlined by Java
 * into the classes that read them, so callers must be recompiled after a change. MVNO_ROOT_PATH is
 * computed from Environment once, when the class is first loaded. The two version fields are not
 * final, so any code can reassign them at runtime.
 */
package com.valvalio.zt4android.constant;

import android.os.Environment;

import java.io.File;

public class C {
	public static final String CHECK_LDXS = "ifCallerID";//查询是否来电显示接口
	/**
	 * The three verification states are distinct strings "0", "1" and "2", so a status is matched
	 * by string equality, and any other value matches none of them.
	 */
	public static final String HAVE_VERIFIED = "1";//已实名认证
	public static final String FAILED_VERIFY = "2";//实名认证失败
	public static final String UN_VERIFY = "0";//未实名认证
	/**
	 * 客户端平台标识
	 */
	public static final String MODE = "00";
	/**
	 * 手机厂家号码：手机厂家标识+号码
	 */
	public static final String phoneNum = "10037";
	/**
	 * 用于记录或标识
	 */
	public static final String TAG = "mvno";
	/**
	 * 程序是否Debug
	 */
	public static final boolean DEBUG = false;
	/**
	 * 客户端类型
	 */
	public static final String PLATFROM_TAG = "1";
	/**
	 * 各环境基本地址
	 * 
	 */
	 public static final String BASE_URL =
	 "http://www.mvno.example:19210/MVNO-CRM-HBH/";
	/**
	 * Ends with an open query parameter, so the address is only complete once a caller appends the
	 * parameter's value; it carries its own host instead of using BASE_URL.
	 */
	public static final String LAOQIANWANG_PATH = "http://mall.example/activity/actCouponl?developId=";
	/**
	 * A non-static inner class, yet its members are compile-time constant strings, so they are
	 * read as C.UserType.NAME without any instance. Carrier codes are "0", "1" and "2"; each GB
	 * variant appends an underscore and GB_USER_TYPE, e.g. TELECOM_USER gives "1_1" and
	 * COMMON_USER gives "common_1". GB_USER_TYPE and TELECOM_USER hold the same "1", so a bare
	 * value cannot tell them apart without knowing which field it came from.
	 */
	public class UserType {
		/**
		 * 处理保存用户属性时使用,如果是国百行业用户,则使用此值计算
		 */
		public static final String GB_USER_TYPE = "1";
		/**
		 * 普通联通用户
		 */
		public static final String UNICOM_USER = "0";
		/**
		 * 普通电信用户
		 */
		public static final String TELECOM_USER = "1";
		/**
		 * 普通移动用户
		 */
		public static final String CMCOM_USER = "2";
		/**
		 * 联通国百用户
		 */
		public static final String UNICOM_GB_USER = UNICOM_USER + "_"
				+ GB_USER_TYPE;
		/**
		 * 电信国百用户
		 */
		public static final String TELECOM_GB_USER = TELECOM_USER + "_"
				+ GB_USER_TYPE;
		/**
		 * 移动国百用户
		 */
		public static final String CMCOM_GB_USER = CMCOM_USER + "_"
				+ GB_USER_TYPE;
		/**
		 * 普通用户
		 */
		public static final String COMMON_USER = "common";
		/**
		 * 普通国百用户
		 */
		public static final String COMMON_GB_USER = COMMON_USER + "_"
				+ GB_USER_TYPE;
	}
	/**
	 * 请求webservice的请求超时时间
	 */
	public static final int webviewtimeout = 20;
	/**
	 * 记录系统版本号
	 */
	public static String SYS_APP_VERSION_NAME = "";
	/**
	 * 记录系统版本编号
	 */
	public static int SYS_APP_VERSION_CODE = 0;
	/**
	 * 本地存储图片父目录
	 */
	public static final String MVNO_ROOT_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * 本地存储图片文件夹
	 */
	public static final String BANNER_ROOT_PATH = File.separator + "mvno"
			+ File.separator + "banner" + File.separator;

	/**
	 * 本地下载图片临时缓存文件夹
	 */
	public static final String BANNER_TMP_PATH = File.separator + "mvno"
			+ File.separator + "tmp" + File.separator;
	/**
	 * Banner files are named FILE_PREFIX + a 1-based index + FILE_SUFFIX, e.g. the first download
	 * becomes mvno_banner_1.png; BannerUpdateController.hasNativeBanner only counts files matching
	 * both ends, so changing either constant hides banners saved earlier.
	 */
	public static final String FILE_SUFFIX = ".png";

	public static final String FILE_PREFIX = "mvno_banner_";

	public static final String SERVICE_TYPE_ACTIVITY = "activity";
	/**
	 * webview专用
	 */
	public static final String SERVICE_TYPE_WEBVIEW = "webview";

	public static final String WEBVIEW_TITLE_XSDL = "捞钱网";
	// 线上商城
	public static final String WEBVIEW_ONLINE_URL_WSSC = "http://mall.example";
	public static final String WEBVIEW_TITLE_WSSC = "网上商城";
	/**
	 * webview商城地址
	 */
	public static final String WEBVIEW_SHOP_URL_WSSC = "http://mall.example";
	/**
	 * webview商城之CDMA-2000;
	 */
	public static final String WEBVIEW_TITLE_CMDA2000 = "CDMA-2000套餐";

	public static final String LAOQIANWANG_TITLE = "捞钱网捞优惠";

	
	/**
	 * A relative page path with no host and no leading slash, so it only becomes an address once
	 * joined to a base that ends in a slash; WEBVIEW_URL_WCDMA below has the same form.
	 */
	public static final String WEBVIEW_URL_CMDA2000 = "adv/te_adv_index.html";
	
	/**
	 * webview商城之WCDMA套餐
	 */
	public static final String WEBVIEW_TITLE_WCDMA = "WCDMA套餐";
	
	public static final String WEBVIEW_URL_WCDMA = "adv/un_adv_index.html";
	/**
	 * ----------------- webservice方式
	 * ---------------------------------------------
	 */

	/**
	 * webservice返回状态码key值
	 */
	public static final String WS_RSP_CODE = "status";

	/**
	 * webservice返回编码key值
	 */
	public static final String WS_RSP_MSG = "msg";

	/**
	 * webservice返回状态码，1正确
	 */
	public static final String WS_RSP_STATUS_SUCCESS = "1";

	/**
	 * webservice返回状态码，2
	 */
	public static final String WS_RSP_STATUS_SUCCESS_NULL = "2";

	/**
	 * webservice返回状态码，-1要求重新登录
	 */
	public static final String WS_RSP_STATUS_TOKEN = "-1";

	/**
	 * 检查会话
	 */
	public static final String WS_CHECK_SESSION = "checkSession";

	/**
	 * 本地登录
	 */
	public static final String WS_OPER_LOGIN = "operLogin";

	/**
	 * 本地用户登录
	 */
	public static final String WS_USER_LOGIN = "login";

	/**
	 * Endpoint values here are relative paths with no leading slash, so appending one to BASE_URL,
	 * which ends in a slash, yields exactly one slash between them, e.g.
	 * .../MVNO-CRM-HBH/realname/realNameService.
	 */
	public static final String WS_AGENT_LOGIN = "realname/realNameService";

	/**
	 * 动态密码登录
	 */
	public static final String WS_DYNAMIC_LOGIN = "dynamicPasswordLogin";

	/**
	 * 发送动态密码
	 */
	public static final String WS_DYNAMIC_PWD = "sendDynamicPasswordSMS";

	/**
	 * 获取动态验证码
	 */
	public static final String WS_DENAMIC_VERIFY_CODE = "dynamicVerifyCode";

	/**
	 * 校验验证码
	 */
	public static final String WS_VERIFY_CODE = "verifyCode";

	/**
	 * 账户余额查询
	 */
	public static final String WS_QIAN_FEI = "search/acctBalance";

	/**
	 * 套餐剩余查询
	 */
	public static final String WS_SURPLUS_QUERY = "search/initComboMarginSearchPage";

	/**
	 * 个人信息查询
	 */
	public static final String WS_USER_AREA = "search/initPersonalAreaSearch";

	/**
	 * 余额和账单详情
	 */
	public static final String WS_ACCOUNT_BALANCE = "search/getAccountBalanceAndAccountsSearch";

	/**
	 * 语音详单
	 */
	public static final String WS_DETAIL_VOICE = "search/voiceUDRSearchByCycle";

	/**
	 * 短信详单
	 */
	public static final String WS_DETAIL_SMS = "search/smsUDRSearchByCycle";

	/**
	 * GPRS详单
	 */
	public static final String WS_DETAIL_GPS = "search/netDataUDRSearchByCycle";

	/**
	 * 增值详单
	 */
	public static final String WS_DETAIL_VALUE_ADDED_SERVICE = "search/valueAddedServiceUDRSearchByCycle";

	/**
	 * Shares the final segment payApply with WS_RECHARGE_APPLY but sits under a different section,
	 * so the two constants address different endpoints.
	 */
	public static final String WS_ALIPAY_APPLY = "unionpay/payApply";

	/**
	 * 充值卡充值
	 */
	public static final String WS_PAYCARD_APPLY = "chargecard/recharge";

	/**
	 * Together with WS_SELECT_FLOW below, one path changes the flow switch state and the other
	 * queries it; both sit under the chargecard section.
	 */
	public static final String WS_SELECT_CHANGE = "chargecard/flowSwitchOpenAndClose";

	public static final String WS_SELECT_FLOW = "chargecard/flowSwitchQuery";

	/**
	 * WS_UPDATE_FOURG below is the separate check endpoint for the same 4G feature, under the same
	 * section.
	 */
	public static final String WS_CHANGE_FOURG = "chargecard/change4G";

	public static final String WS_UPDATE_FOURG = "chargecard/checkServiceNumFor4G";

	/**
	 * 保存反馈
	 */
	public static final String WS_USER_FEEDBACK = "feedback/saveAdvice";

	/**
	 * 获取城市编码
	 */
	public static final String WS_CITY_CODE = "feedback/getCity";

	/**
	 * 查询捐流量可捐额度
	 */
	public static final String WS_DONATION_QUERY = "resources/resSourcePresentSearch";

	/**
	 * 捐流量
	 */
	public static final String WS_DONATION_SUBMIT = "resources/resSourcePresentExecute";

	/**
	 * 查询流量互转可捐额度
	 */
	public static final String WS_CONVERSION_QUERY = "resources/resSourceConvertSearch";

	/**
	 * 流量互转
	 */
	public static final String WS_CONVERSION_SUBMIT = "resources/resSourceConvertExecute";
	/**
	 * 第一步查询身份验证信息
	 */
	public static final String WS_CHECK_elbhUserArchChk = "returnFile/elbhUserArchChk";
	/**
	 * 第一步父返档保留用户信息查询 *
	 * */
	public static final String WS_CHECK_elbhUserArchChk1 = "returnFile/elbhpreOpenArchive";
	/**
	 * 第一步id和名字验证返档接口
	 */
	public static final String WS_VERIFY_CUST_INFO = "returnFile/custIdVerification";

	/**
	 * 第二步（保留用户1-5的信息）
	 */
	public static final String WS_SAVE_BACK_INFO = "realname/saveBackInfo";
	/**
	 * 第三步身份验证接口
	 */
	public static final String WS_VALIDATE_INFO = "returnFile/validateInfo";

	/**
	 * 第三步上传图片接口
	 */
	public static final String WS_UPLOAD_PIC = "returnFile/uploadPic";

	/**
	 * 第三步提交返档用户信息
	 */
	public static final String WS_SUBMIT_USER_INFO = "returnFile/finishReturnFile";

	/**
	 * 父返档预开接口
	 */
	public static final String WS_OpenArchive = "returnFile/elbhpreOpenArchive";

	/**
	 * 返档记录查询
	 */
	public static final String WS_FD_RECORD = "returnFile/returnFileHis";
	/**
	 * 查询是否选择订购主分类下套餐
	 */
	public static final String WS_SELECTOF_NUM = "products/queryProductTimes";
	/**
	 * 查询可选包价格包订购以及可以取消包活取消记录查询
	 */
	public static final String WS_OPTIONAL_ORDER = "products/changeProduct";
	/**
	 * 总销售信息查询
	 */
	public static final String WS_OPTIONAL_PACKAGE = "products/listSubProducts";
	/**
	 * 查询是否来电显示接口
	 */
	public static final String WS_PHONE_SHOW = "callerIdDisplay";
	/**
	 * 修改是否来电显示接口
	 */
	public static final String WS_PHONE_SHOWUPDATE = "callerIdDisplayOpen";
	/**
	 * 修改台状密码
	 */
	public static final String WS_USER_CHANGE_PASSWORD = "password/upPassword";
	/**
	 * 自动修改台服密码
	 */
	public static final String WS_AUTO_CHANGE_PASSWORD = "password/modifyPwd";
	/**
	 * 校验客户端版本是否最新
	 */
	public static final String WS_UPDATE_VERSION = "app/versionMassege";
	/**
	 * 手机客户端检查banner更新接口
	 */
	public static final String WS_BANNER_UPDATE = "searchPitPath/picUrls";

	/**
	 * 充值申请
	 */
	public static final String WS_RECHARGE_APPLY = "pay/payApply";

	/**
	 * 客户端下载
	 */
	public static final String WS_APK_DOWNLOAD = "app/download";

	/**
	 * 微信支付接口
	 */
	public static final String WS_WEIXIN_APPLY = "pay/unionPayApply";

	/**
	 * -----------------------------------------------------------
	 * -----------
	 * ------------------以下为mobile------------------------------
	 * -----------------------------------------------------------
	 * -------------
	 */
	/*********************** 用户注册 ******************************************** */
	public final static String MD_REGISTER = "register";
	/*********************** 用户登录 ******************************************** */
	public final static String MD_LOGIN = "login";
	/*********************** 忘记密码 ******************************************** */
	public final static String MD_FPWD = "mdfpwd";
	/*********************** 修改密码 ******************************************** */
	public final static String MD_MDFPWD = "mdfpwd";
	/*********************** 获取验证码 ******************************************** */
	public final static String MD_VerifyCode = "dynamicVerifyCode";

	/**
	 * Kept as a string so the leading zero of the two-character code survives.
	 */
	public static final String ID_CARD = "01";

	/**
	 * Patterns use java.text.SimpleDateFormat letters: this one yields a four-digit year, 年, a
	 * two-digit month and 月, while DEF_MONTH_FMT_N yields six digits, the year followed by the
	 * zero-padded month.
	 */
	public static final String DEF_MONTH_FMT = "yyyy年MM月";
	public static final String DEF_MONTH_FMT_N = "yyyyMM";
	public static final String CHARSET_UTF8 = "UTF-8";
	/**
	 * Database name, paired with SQLITE_DB_VERSION below, which starts at 1.
	 */
	public static final String SQLITE_DB_NAME = "ZT4Android";
	/**
	 * 正则格式
	 */
	public static final String EXP_NUM = "[^0-9]";
	/**
	 * Matches exactly eleven digits beginning with 170: 17012345678 passes, while a ten-digit
	 * number or one starting with 171 fails.
	 */
	public static final String PHONE_REGEX = "^(170)\\d{8}$";
	/**
	 * Accepts 15 digits, 18 digits, or 17 digits followed by a digit, X or x; an all-digit
	 * 18-character string matches both the second and third alternatives. For example 17 digits
	 * followed by X passes, but 16 digits fail, as does 17 digits followed by any letter other
	 * than X or x.
	 */
	public static final String ID_REGEX = "^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$";
	/**
	 * sqlite db version
	 */
	public static final int SQLITE_DB_VERSION = 1;

	/** 动态密码获取间隔 */
	public static final int DYNAMIC_SENT_INTERVAL = 60;
	/**
	 * Plain int codes named after screen transitions and a data-loaded event; the values 10 to 13
	 * and 21 are all distinct, so a receiver can tell them apart with equality checks.
	 */
	public final static int HomeToLogin = 10;
	public final static int ServiceToLogin = 11;
	public final static int RechargeHintToMain = 12;
	public final static int RechargeToRechargeHint=13;
	public final static int DonaGetDataSuc=21;
}
