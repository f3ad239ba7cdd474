/*
 * Checks UserManager's stored login. A login survives UserManager.init, which rebuilds the manager
 * from saved data with phone, password and provider sign intact but no current user. A user who
 * has logged out can log in again. Phone and password are 3DES-encrypted before they are handed to
 * UserManager.
 */
package com.valvalio.zt4android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.valvalio.zt4android.domain.UserVO;
import com.valvalio.zt4android.utils.Java3DESUtil;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

	@Test
	public void loginIsStoredAndRestoredOnTheNextStart() throws Exception {
		String phone = Java3DESUtil.encryptThreeDESECB("13800000001");
		String password = Java3DESUtil.encryptThreeDESECB("123456");
		// The third UserVO argument is the provider sign, which is read back later with
		// getProviderSign.
		UserManager.getInstance().initLogin(new UserVO(phone, password, "1"));
		assertEquals(phone, UserManager.getInstance().getCurrentUserPhone());

		// 重新启动：从偏好与数据库恢复用户资料，但仍需重新登录
		UserManager.init(RuntimeEnvironment.getApplication());
		// init replaces the instance, so the manager is fetched again instead of reusing the
		// earlier one.
		UserManager restarted = UserManager.getInstance();
		assertEquals(phone, restarted.getUserInfo().getUserPhone());
		assertEquals(password, restarted.getUserInfo().getPassword());
		assertEquals("1", restarted.getUserInfo().getProviderSign());
		// The restored data fills getUserInfo only, and getCurrentUser stays null until a new
		// login.
		assertNull(restarted.getCurrentUser());
	}

	@Test
	public void userLogsInAgainAfterLoggingOut() throws Exception {
		String phone = Java3DESUtil.encryptThreeDESECB("13800000001");
		UserVO user = new UserVO(phone, Java3DESUtil.encryptThreeDESECB("123456"), "1");
		UserManager.getInstance().initLogin(user);
		UserManager.getInstance().logout();
		assertNull(UserManager.getInstance().getCurrentUser());

		// Logging in again after a logout sets the current user once more.
		UserManager.getInstance().initLogin(user);
		assertEquals(phone, UserManager.getInstance().getCurrentUser().getUserPhone());
	}
}
