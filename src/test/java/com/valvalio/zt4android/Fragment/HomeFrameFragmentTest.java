/*
 * Exercises the bottom tabs of MainActivity's frame fragment. The services tab sends a logged-out
 * user to the login screen, and logging out from the settings tab clears the user. After
 * recreation, the tab fragments are found again by tag with only home shown. Each test starts with
 * a reset CRM server.
 */
package com.valvalio.zt4android.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.valvalio.zt4android.CrmTestSupport;
import com.valvalio.zt4android.activity.LoginActivity;
import com.valvalio.zt4android.activity.MainActivity;
import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.manager.UserManager;

/**
 * 主界面的标签：服务标签要求登录，设置标签退出登录
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFrameFragmentTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		CrmTestSupport.start();
	}

	@Test
	public void servicesTabAsksLoggedOutUserToLogIn() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// Only a touch-down is delivered, not a full click, so the tab must react to the press
		// itself.
		main.findViewById(R.id.rbtn_three).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsTabLogsTheUserOut() throws Exception {
		CrmTestSupport.loginAs("17000000001", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.rbtn_four).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.logout_lay).performClick();
		// In this dialog the button with the cancel id is the one that confirms logout, as the
		// assertions below show.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_cancel).performClick();
		assertNull(UserManager.getInstance().getCurrentUserPhone());
		// Once no user is stored, the settings header shows the need-login text.
		assertEquals(app.getString(R.string.setting_need_login),
				((TextView) main.findViewById(R.id.login_text)).getText().toString());
	}

	@Test
	public void recreatedScreenShowsHomeAloneAndTheRestoredSettingsTab() throws Exception {
		CrmTestSupport.loginAs("17000000001", "123456");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		controller.get().findViewById(R.id.rbtn_four).performClick();
		ShadowLooper.idleMainLooper();
		// 旋转屏幕：标签页随框架页恢复
		controller.recreate();
		ShadowLooper.idleMainLooper();
		MainActivity main = controller.get();
		// The first top-level fragment is the frame, and the tabs live in its child fragment
		// manager, so they are looked up there by tag.
		FragmentManager tabs = main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
		assertFalse(tabs.findFragmentByTag(HomeFrameFragment.TAG_HOME).isHidden());
		// Settings was open before recreation, but afterwards home is shown and settings exists
		// but is hidden.
		assertTrue(tabs.findFragmentByTag(HomeFrameFragment.TAG_SETTING).isHidden());

		main.findViewById(R.id.rbtn_four).performClick();
		ShadowLooper.idleMainLooper();
		// The same tags now report settings shown and home hidden, so the click switches the
		// restored fragments.
		assertFalse(tabs.findFragmentByTag(HomeFrameFragment.TAG_SETTING).isHidden());
		assertTrue(tabs.findFragmentByTag(HomeFrameFragment.TAG_HOME).isHidden());
	}
}
