/*
 * Walks the app from SplashActivity to MainActivity under Robolectric against the local CRM
 * server, printing the visible text of each screen reached. If the splash shows a dialog, or
 * starts nothing within its wait, the run prints that and stops. When a user ends up logged in, it
 * also opens the services tab and the right panel. show idles the looper and collects text
 * depth-first through texts.
 */
package com.valvalio.zt4android;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvalio.zt4android.activity.MainActivity;
import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.activity.SplashActivity;
import com.valvalio.zt4android.common.ViewFlow;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.view_adapter.MyAdapter_AdFlow;

/**
 * 启动命令(不属于 mvn test，见 README)：启动CRM替身，在 Robolectric 下从启动页走到主界面，
 * 打印到达的每个界面所显示的内容。系统属性 start.user=手机号/服务密码 表示该用户上次已登录。
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void start() throws Exception {
		CrmTestSupport.start();
		System.out.println("CRM替身: " + System.getProperty("crm.url"));
		String user = System.getProperty("start.user", "");
		// The value is "phone/password"; for example, "17000000001/123456" splits into the phone
		// and the service password.
		if (user.contains("/")) {
			CrmTestSupport.loginAs(user.split("/")[0], user.split("/")[1]);
			UserManager.init(app); // 重新启动：只剩上次保存的用户
		}

		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show("启动页 SplashActivity", splash.getWindow().getDecorView());
		// Runs up to 100 rounds, each sleeping 50 ms and advancing the looper 100 ms, so the
		// splash's delays and network answers can complete; peek leaves the started intent for the
		// read below.
		for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// A showing dialog means the splash stopped to ask something, so its text is printed
			// and the run ends.
			if (dialog != null && dialog.isShowing()) {
				show("启动页的对话框", dialog.getWindow().getDecorView());
				return;
			}
		}
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next == null) {
			System.out.println("启动页没有打开下一个界面");
			return;
		}
		// MainActivity is built from the splash's own intent, so any extras it passed are kept.
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Twenty rounds of 50 ms with looper idling give automatic login time to answer.
		for (int i = 0; i < 20; i++) { // 等自动登录等应答
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		MyAdapter_AdFlow banner = (MyAdapter_AdFlow) ((ViewFlow) main.findViewById(R.id.home_gallery)).getAdapter();
		System.out.println("登录用户: " + (UserManager.getInstance().getCurrentUserPhone() == null ? "未登录" : "已登录"));
		System.out.println("轮播图: " + banner.getBannerCount() + " 张");
		show("主界面 MainActivity 首页", main.findViewById(R.id.main));
		if (UserManager.getInstance().getCurrentUserPhone() != null) {
			main.findViewById(R.id.rbtn_three).performClick();
			ShadowLooper.idleMainLooper();
			// The city header fills in once the weather lookup finishes.
			CrmTestSupport.waitFor(() -> ((TextView) main.findViewById(R.id.city)).length() > 0);
			show("主界面 服务标签", main.findViewById(R.id.main));
			main.findViewById(R.id.user_area).performClick();
			// Waits until the panel's name field holds at least two characters.
			CrmTestSupport.waitFor(() -> ((TextView) main.findViewById(R.id.user_name)).length() > 1);
			show("右侧面板", main.findViewById(R.id.main_right_fragment));
		}
	}

	/** 打印一个界面中所有显示着的文字 */
	private static void show(String screen, View root) {
		ShadowLooper.idleMainLooper();
		StringBuilder sb = new StringBuilder();
		texts(root, sb);
		System.out.println("== " + screen + " ==\n" + sb);
	}

	private static void texts(View v, StringBuilder sb) {
		// A view that is not VISIBLE, including INVISIBLE, is skipped together with its whole
		// subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews are left out; buttons and edit fields with text are printed too, being
		// TextView subclasses.
		if (v instanceof TextView && ((TextView) v).length() > 0) {
			sb.append("  ").append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
