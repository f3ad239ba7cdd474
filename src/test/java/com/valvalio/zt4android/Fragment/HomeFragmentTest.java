/*
 * Drives the home screen's service grid inside a real MainActivity. Tests click grid entries by
 * label and check which screen the resulting intent opens, depending on login state. Later tests
 * send the app's login broadcast. A destroyed home screen must keep its old adapter, while a live
 * one shows the arrears warning once the balance answer arrives. setUp resets the CRM server for
 * each test.
 */
package com.valvalio.zt4android.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.valvalio.zt4android.CrmTestSupport;
import com.valvalio.zt4android.activity.LoginActivity;
import com.valvalio.zt4android.activity.MainActivity;
import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.activity.SplashActivity;

/**
 * 首页：服务网格的跳转、登录后的欠费提示
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		CrmTestSupport.start();
	}

	private GridView homeGrid() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs work the activity posted during setup, so the grid has its adapter before it is
		// read.
		ShadowLooper.idleMainLooper();
		return (GridView) main.findViewById(R.id.home_gridview);
	}

	/** 点击网格中名为name的一项，返回启动的界面 */
	private Intent click(GridView grid, String name) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// A fresh row is inflated for each position just to read its label; the same row and
			// position are then passed to performItemClick.
			View item = grid.getAdapter().getView(i, null, grid);
			if (name.equals(((android.widget.TextView) item.findViewById(R.id.itemCon)).getText().toString())) {
				grid.performItemClick(item, i, 0);
				// Taken from the application shadow, so the intent is consumed and a later call
				// sees only the next start.
				return shadowOf(app).getNextStartedActivity();
			}
		}
		throw new AssertionError("网格中没有 " + name);
	}

	@Test
	public void itemNeedingLoginSendsLoggedOutUserToLogin() {
		Intent next = click(homeGrid(), "余量互转");
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void itemStartsTheScreenItsActionNames() throws Exception {
		CrmTestSupport.loginAs("17000000001", "123456");
		Intent next = click(homeGrid(), "欠费查询");
		// The intent is resolved through the package manager rather than read from its component,
		// so this holds whether the grid names the screen by action or by class.
		assertEquals("com.valvalio.zt4android.activity.ArrearageActivity",
				app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
	}

	@Test
	public void gbAreaStartsTheGbScreen() throws Exception {
		CrmTestSupport.loginAs("17000000002", "000002");
		Intent next = click(homeGrid(), "GB专区");
		assertEquals("com.valvalio.zt4android.activity.GBExchangeDetailActivity",
				app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
	}

	@Test
	public void closedHomeIgnoresALaterLogin() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		GridView grid = (GridView) controller.get().findViewById(R.id.home_gridview);
		ListAdapter shown = grid.getAdapter();
		// The home screen is torn down before the login broadcast, so only a receiver left on the
		// dead screen could replace the adapter.
		controller.pause().stop().destroy();
		CrmTestSupport.loginAs("17000000002", "000002");
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(SplashActivity.ACTION_LOGIN_SUCCESS));
		ShadowLooper.idleMainLooper();
		// The same adapter object means the broadcast changed nothing on the closed screen.
		assertSame(shown, grid.getAdapter());
	}

	@Test
	public void loginShowsTheArrearsBadge() throws Exception {
		GridView grid = homeGrid();
		CrmTestSupport.loginAs("17000000002", "000002");
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(SplashActivity.ACTION_LOGIN_SUCCESS));
		// The balance flag is set by an asynchronous query after the broadcast; for this customer
		// it becomes "Y".
		CrmTestSupport.waitFor(() -> "Y".equals(com.valvalio.zt4android.manager.UserManager.getInstance().getBalanceFlag()));
		// Position 2 is expected to hold the arrears entry, which the next assertion checks by
		// label before looking at its warning icon.
		View arrears = grid.getAdapter().getView(2, null, grid);
		assertEquals("欠费查询", ((android.widget.TextView) arrears.findViewById(R.id.itemCon)).getText().toString());
		assertEquals(View.VISIBLE, arrears.findViewById(R.id.warning).getVisibility());
	}
}
