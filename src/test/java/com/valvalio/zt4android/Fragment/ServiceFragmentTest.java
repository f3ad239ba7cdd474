/*
 * Tests the services tab for a logged-in customer: its balance line and its weather header. The
 * header uses a saved city, or a city named by the location client, and stays empty when the
 * located city has no known ID. AsyncTask work runs inline, so weather lookups finish during the
 * calls that start them.
 */
package com.valvalio.zt4android.Fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Application;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.magicmod.mmweather.config.Preferences;
import com.valvalio.zt4android.CrmTestSupport;
import com.valvalio.zt4android.activity.MainActivity;
import com.valvalio.zt4android.activity.R;

/**
 * 服务标签：账户信息与天气栏(保存的城市、定位到的城市、查不到的城市)
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceFragmentTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		CrmTestSupport.start();
		CrmTestSupport.loginAs("17000000001", "123456");
		// 天气查询在调用处同步完成，结果照常回到主线程
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	@After
	public void tearDown() {
		// Otherwise the located-city property would carry into later tests in the same JVM.
		System.clearProperty(LocationClient.CITY_KEY);
	}

	private void openServicesTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// The tab builds its header when shown; idling runs the work it posted.
		main.findViewById(R.id.rbtn_three).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheSavedCitysWeatherAndTheAccount() throws Exception {
		// The saved ID and name are what the header uses when no located city is set.
		Preferences.setCityID(app, "101020100");
		Preferences.setCityName(app, "上海");
		openServicesTab();
		// The balance line fills in after the account query returns, so it marks when the tab has
		// loaded.
		CrmTestSupport.waitFor(() -> text(R.id.ser_yver).length() > 0);
		assertEquals("账户余额 : ", text(R.id.ser_yver));
		assertEquals("上海", text(R.id.city));
		assertEquals("28°", text(R.id.temperature));
		ImageView icon = (ImageView) main.findViewById(R.id.weather_icon);
		assertEquals(R.drawable.weather_26, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void looksUpSavesAndShowsTheLocatedCity() {
		System.setProperty(LocationClient.CITY_KEY, "广州");
		openServicesTab();
		// A second idle lets the location result and the lookup's posted result reach the views.
		ShadowLooper.idleMainLooper();
		assertEquals("广州", text(R.id.city));
		// The located name is mapped to an ID, and both are saved to preferences.
		assertEquals("101280101", Preferences.getCityID(app));
		assertEquals("广州", Preferences.getCityName(app));
	}

	@Test
	public void unknownCityLeavesTheHeader() {
		System.setProperty(LocationClient.CITY_KEY, "拉萨");
		openServicesTab();
		ShadowLooper.idleMainLooper();
		// With no ID found, the city header stays empty and the saved name is blank.
		assertEquals("", text(R.id.city));
		assertEquals("", Preferences.getCityName(app));
	}
}
