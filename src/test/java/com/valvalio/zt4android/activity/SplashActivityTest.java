/*
 * Drives the splash screen through its start-up paths. These are a saved user logged in after the
 * banner sync, a default password sent to change it, forced and optional updates, a missing
 * version record, and a start retried when the network returns. The main looper is idled by hand,
 * one second at a time, so the splash delay and any posted work run. The next screen is read from
 * the application's queue of started activities. Server data such as the version record is set
 * through CrmServer before the activity is built.
 */
package com.valvalio.zt4android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.valvalio.zt4android.CrmTestSupport;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.crm.CrmServer;
import com.valvalio.zt4android.manager.SharedPreferencesManager;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.utils.Java3DESUtil;

/**
 * 启动页：版本检查、轮播图同步、自动登录、进入主界面
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * Started activities and the connectivity service are both read through this application's
	 * shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		CrmTestSupport.start();
	}

	/** 空转主线程(连同启动页的1秒延时)，直到启动了下一个界面 */
	private Intent nextScreen() throws Exception {
		// Each poll moves the main looper one second ahead, so the delay passes in steps while
		// background replies are awaited.
		CrmTestSupport.waitFor(() -> {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			// peek leaves the intent queued, so the get below still returns it.
			return shadowOf(app).peekNextStartedActivity() != null;
		});
		return shadowOf(app).getNextStartedActivity();
	}

	private Dialog dialogShown() throws Exception {
		// The dialog must still be showing, not only created.
		CrmTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void startSyncsBannerLogsSavedUserInAndShowsHome() throws Exception {
		CrmTestSupport.loginAs("17000000001", "123456");
		UserManager.init(app); // 重新启动：只剩上次保存的用户
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The banner version saved in preferences becomes "1" once the sync has finished, so the
		// image file checked below is expected to be written by then.
		CrmTestSupport.waitFor(() -> "1".equals(SharedPreferencesManager.getInstance().getBannerVersion()));
		assertTrue(new File(C.MVNO_ROOT_PATH + C.BANNER_ROOT_PATH, "mvno_banner_3.png").length() > 0);
		Intent next = nextScreen();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// MainActivity is built from the very intent that the splash screen started.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		CrmTestSupport.waitFor(() -> UserManager.getInstance().getCurrentUserPhone() != null);
		// The stored phone is 3DES-encrypted, so it is decrypted before it is compared with the
		// plain number.
		assertEquals("17000000001", Java3DESUtil.decryptThreeDESECB(UserManager.getInstance().getCurrentUserPhone()));
		// Runs whatever is still queued on the main looper before the grid is read.
		ShadowLooper.idleMainLooper();
		android.widget.GridView grid = (android.widget.GridView) main.findViewById(R.id.home_gridview);
		assertEquals(9, grid.getAdapter().getCount());
		TextView first = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.itemCon);
		assertEquals("余量查询", first.getText().toString());
	}

	@Test
	public void savedUserWithDefaultPasswordIsSentToChangeIt() throws Exception {
		CrmTestSupport.loginAs("17000000002", "000002");
		UserManager.init(app);
		// autoLogin is called directly, so the only wait is for the next started activity.
		Robolectric.buildActivity(SplashActivity.class).setup().get().autoLogin();
		CrmTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(DynamicVerificationActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forcedUpdateStopsOnItsDialog() throws Exception {
		// Update tag "0" marks the update as forced, as setVersion's own comment says.
		CrmServer.setVersion("2", "0");
		Robolectric.buildActivity(SplashActivity.class).setup();
		Dialog dialog = dialogShown();
		assertEquals(app.getString(R.string.version_must_update),
				((TextView) dialog.findViewById(R.id.dialogInfoText)).getText().toString());
		// Five idle seconds pass, well beyond the one-second delay, yet no screen starts, so the
		// forced dialog halts the start.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertNull(shadowOf(app).getNextStartedActivity());
		dialog.findViewById(R.id.alert_dialog_confirm).performClick();
		// Confirming starts an ACTION_VIEW intent for the APK address. CrmServer builds that
		// address from the Host header and its context path.
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().endsWith("zt4android.apk"));
	}

	@Test
	public void optionalUpdateCanWaitAndStartGoesOn() throws Exception {
		// Update tag "1" makes the update optional.
		CrmServer.setVersion("2", "1");
		Robolectric.buildActivity(SplashActivity.class).setup();
		Dialog dialog = dialogShown();
		assertEquals(app.getString(R.string.version_not_must_update),
				((TextView) dialog.findViewById(R.id.dialogInfoText)).getText().toString());
		// The wait button dismisses the dialog, and the start then goes on to the home screen.
		dialog.findViewById(R.id.alert_dialog_confirm_btn).performClick();
		assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
	}

	@Test
	public void startGoesOnWithoutAVersionRecord() throws Exception {
		// With a null version code, CrmServer answers the version query with status 2, and the
		// start must still reach the home screen.
		CrmServer.setVersion(null, "1");
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
	}

	@Test
	public void connectionBackRetriesTheStart() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Keeps the current active network info so it can be restored later.
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		// With no active network, the splash screen shows its network-disabled dialog instead of
		// starting.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(app.getString(R.string.network_disable),
				((TextView) dialogShown().findViewById(R.id.dialogInfoText)).getText().toString());

		shadowOf(cm).setActiveNetworkInfo(wifi);
		// The screen is expected to retry on this connectivity broadcast and now find the restored
		// network.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
	}
}
