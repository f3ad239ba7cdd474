/*
 * Holds the logged-in user's state and wires the other managers together. init() must run first.
 * It stores the singleton; reset() then rebuilds SharedPreferencesManager and DBOpenManager, loads
 * the common service list and, if a phone is stored, copies that user's database record into
 * userInfo. initLogin() and initGomeOnlineLogin() record the new user in preferences, rerun
 * reset() so the user database follows, and load that user's service list. logout() clears both
 * the stored user and the cached one.
 */
package com.valvalio.zt4android.manager;

import android.content.Context;

import com.valvalio.zt4android.activity.BaseActivity;
import com.valvalio.zt4android.constant.C.UserType;
import com.valvalio.zt4android.db.UserDao;
import com.valvalio.zt4android.domain.ServiceItem;
import com.valvalio.zt4android.domain.UserVO;
import com.valvalio.zt4android.utils.Java3DESUtil;
import com.valvalio.zt4android.utils.LoadUserRight;

import java.util.List;

import org.json.JSONObject;

public class UserManager {
	private static UserManager instance;
	
	private String currentUserPhone;//登录用户号码
	private UserInfo userInfo;//登录用户信息
	private String accountBalance;//余额
	private String balanceFlag;//欠费级别
	private String balanceTelPhone;//余额查询手机号（已登陆用户手机号）
	
	private Context context;
	private List<ServiceItem> serviceItems;
	private List<ServiceItem> commServiceItems;
	private UserDao userDao;//登录用户数据库操作
	private String spUserPhone;
	
	/**
	 * Null until init() runs.
	 */
	public static UserManager getInstance() {
		return instance;
	}
	
	public static void init(Context context) {
		instance = new UserManager(context);
		// The instance is assigned before reset() because SharedPreferencesManager and
		// DBOpenManager call getInstance() during reset(). "0" is the gbTag used to load the
		// common service list at startup.
		instance.reset(true,"0");
	}
	
	private UserManager(Context context) {
		this.context = context;
		
		userInfo = new UserInfo();
	}

	/**
	 * 初始化管理器
	 */
	private void reset(boolean load,String gbTag) {
		// SharedPreferencesManager is reset first because DBOpenManager.reset() reads the current
		// user phone from it to choose the user database.
		SharedPreferencesManager.reset();
		DBOpenManager.reset();
		
		userDao = new UserDao();
		
		//加载通用服务权限
		commServiceItems = LoadUserRight.getServiceList(UserType.COMMON_USER, gbTag, context);
		System.out.println(">>>>>>>>>>>>>>> commServiceItems size:" + commServiceItems.size());
		if (load) {
			//重用户偏好数据里取出当前登录用户的手机号码
			SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();
			// spUserPhone is kept, but currentUserPhone is not set here. As a result
			// getCurrentUser() returns null after startup, even when userInfo has been filled.
			spUserPhone = sharedPreferencesManager.getCurrentUserPhone();
			
			if (spUserPhone != null) {
				UserVO userVO = getUserVOByUserPhone(spUserPhone);
				
				if (userVO != null) {
					setData(userVO);
				}
			}
			
		}
	}
	
	public Context getContext() {
		return context;
	}
	
	public String getCurrentUserPhone() {
		return currentUserPhone;
	}
	
	public void setCurrentUserPhone(String currentUserPhone) {
		this.currentUserPhone = currentUserPhone;
	}
	
	public UserInfo getUserInfo(){
		if(null == userInfo){
			userInfo = new UserInfo();
		}
		return userInfo;
	}

	public String getAccountBalance() {
		return accountBalance;
	}
	
	public void setAccountBalance(String balance){
		this.accountBalance = balance;
	}

	public String getBalanceFlag() {
		return balanceFlag;
	}

	public void setBalanceFlag(String balanceFlag) {
		this.balanceFlag = balanceFlag;
	}
	
	public String getBalanceTelPhone() {
		return balanceTelPhone;
	}

	public void setBalanceTelPhone(String balanceTelPhone) {
		this.balanceTelPhone = balanceTelPhone;
	}
	
	/**
	 * Returns userInfo only after initLogin() or initGomeOnlineLogin() sets currentUserPhone;
	 * after logout() it returns null again.
	 */
	public UserInfo getCurrentUser() {
		if (currentUserPhone != null) {
			return userInfo;
		}

		return null;
	}
	
	/**
	 * Copies into the existing userInfo object, so references handed out earlier see the new
	 * values.
	 */
	public void setData(UserVO userVO) {
		userInfo.setUserPhone(userVO.getUserPhone());
		userInfo.setPassword(userVO.getPassword());
		userInfo.setProviderSign(userVO.getProviderSign());
		userInfo.setSelfTag(userVO.getSelfTag());
		userInfo.setGbTag(userVO.getGbTag());
	}

	/**
	 * 登录验证成功后，初始化本地数据
	 */
	public void initLogin(UserVO userVO) throws Exception {
		//记录登录用户
		SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();
		sharedPreferencesManager.edit();

		sharedPreferencesManager.setCurrentUserPhone(userVO.getUserPhone());// 该方法更新成员变量

		// Committed before reset() below. reset() builds a new SharedPreferencesManager that
		// reloads the phone, which lets DBOpenManager open this user's database.
		sharedPreferencesManager.commit();
		
		currentUserPhone = userVO.getUserPhone();//记录当前登录用户
		saveOrUpdateUserVO(userVO);//保存或者更新登录用户
		// Passing false skips reloading userInfo from the database, since saveOrUpdateUserVO() has
		// just filled it.
		reset(false,userVO.getGbTag());//清空成员变量的缓存
		
		//获取服务列表
		serviceItems = LoadUserRight.getServiceList(userVO.getProviderSign(),userVO.getGbTag(), context);
	}

	/**
	 * 运营商帐号授权登录成功后，初始化本地数据(授权只带回openId，以它记录登录用户)
	 */
	public void initGomeOnlineLogin(UserVO userVO) throws Exception {
		//记录登录用户(与号码一样存密文)
		String userId = Java3DESUtil.encryptThreeDESECB(userVO.getOpenId());
		SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();
		sharedPreferencesManager.edit();

		// The encrypted openId takes the place of the phone, so DBOpenManager passes the decrypted
		// openId to its user database helper.
		sharedPreferencesManager.setCurrentUserPhone(userId);

		sharedPreferencesManager.commit();
		
		currentUserPhone = userId;//记录当前登录用户
		userInfo = new UserInfo();//授权用户没有号码和密码
		reset(false,userVO.getGbTag());//清空成员变量的缓存
		
		//获取服务列表(无运营商标志，用通用服务)
		serviceItems = LoadUserRight.getServiceList(UserType.COMMON_USER,userVO.getGbTag(), context);
	}

	/**
	 * 用户登出
	 */
	public void logout() {
		SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();

		sharedPreferencesManager.setCurrentUserPhone(null);//更新配置文件
		sharedPreferencesManager.setRememberPassWord(true);//退出时默认选中记住密码
		
		currentUserPhone = null;
		// userInfo is emptied, not nulled, so setData() at the next login can fill it.
		userInfo = new UserInfo();
		BaseActivity.currentUser = "";
	}
	

	public UserVO getUserVOByUserPhone(String userPhone) {
		return userDao.query(userPhone);
	}
	
	/**
	 * optString() yields "" for a missing key, so absent fields become empty strings, never null.
	 */
	public static UserVO convert2UserVO(JSONObject userData, String userPhone) {
		UserVO userVO = new UserVO();
		userVO.setUserPhone(userPhone);
		userVO.setPassword(userData.optString("status"));
		userVO.setProviderSign(userData.optString("providerSign"));
		userVO.setGbTag(userData.optString("gbTag"));
		return userVO;
	}
	
	/**
	 * 插入或更新user数据
	 */
	public void saveOrUpdateUserVO(UserVO userData) {
		// An existing record gets only the new password and provider sign, and its stored gbTag is
		// kept. setData() then uses the incoming values, including their gbTag.
		UserVO userVO = userDao.query(userData.getUserPhone());
		
		//如果用户数据存在
		if (userVO != null) {
			userVO.setPassword(userData.getPassword());
			userVO.setProviderSign(userData.getProviderSign());
			userDao.update(userVO);
		}
		//如果用户数据不存在
		else {
			userDao.insert(userData);
		}
		setData(userData);
	}

	public List<ServiceItem> getServiceItems() {
		return serviceItems;
	}
	
	public List<ServiceItem> getCommServiceItems(){
		return commServiceItems;
	}
}
