/*
 * Helpers shared by the Robolectric tests. They point the app at a local CRM server and reset its
 * data, and log a customer in the same way the app does after login. They also wait on
 * asynchronous answers by pumping the main looper, and read the latest toast text.
 */
package com.valvalio.zt4android;

import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;

import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.crm.CrmServer;
import com.valvalio.zt4android.domain.UserVO;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.utils.Java3DESUtil;

/**
 * 测试辅助: 启动CRM替身服务，等待异步应答
 */
public class CrmTestSupport {

	/**
	 * 启动(每个类加载器一次)并重置CRM替身，把 crm.url 与 shop.url 指向它
	 */
	public static void start() throws Exception {
		// The returned port goes into both base URLs, so requests from the app under test reach
		// this server.
		int port = CrmServer.start(0);
		System.setProperty("crm.url", "http://127.0.0.1:" + port + "/MVNO-CRM-HBH/");
		System.setProperty("shop.url", "http://127.0.0.1:" + port);
		CrmServer.reset();
	}

	/**
	 * 空转主线程Looper直到条件成立，10秒超时则测试失败
	 */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		// 按次数计时(Robolectric下的系统时钟是假的)
		for (int i = 0; !cond.call(); i++) {
			// 500 rounds with a 20 ms sleep each make up the limit; the looper idling adds to it.
			if (i == 500) {
				throw new AssertionError("等待超时");
			}
			ShadowLooper.idleMainLooper();
			// The sleep lets background threads post their answers before the next idle pass.
			Thread.sleep(20);
		}
	}

	/**
	 * 以替身数据中的客户登录(与登录成功后应用所做的相同: UserManager.initLogin)
	 */
	public static void loginAs(String phone, String password) throws Exception {
		JsonNode c = CrmServer.customer(phone);
		// Phone and password are stored 3DES-encrypted, as the user object expects; path() makes
		// missing JSON fields read as empty strings.
		UserVO user = new UserVO(Java3DESUtil.encryptThreeDESECB(phone),
				Java3DESUtil.encryptThreeDESECB(password), c.path("providerSign").asText());
		user.setGbTag(c.path("gbTag").asText());
		user.setSelfTag(c.path("selfTag").asText());
		UserManager.getInstance().initLogin(user);
	}

	/**
	 * 最近一条CommToast提示的文字，还没有提示时为null
	 */
	public static String toastText() {
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}
}
