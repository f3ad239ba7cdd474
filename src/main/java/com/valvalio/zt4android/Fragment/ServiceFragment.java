/*
 * Builds the home service screen from three independent sources: a grid of service items taken
 * from UserManager, a header of account balances fetched from a web service, and a weather panel.
 * The weather panel uses the stored city, or otherwise a city found through Baidu location.
 * onViewCreated wires all three, and a local "action_login_success" broadcast reloads the grid.
 * onResume repeats the weather and balance requests only when SvcHeadRefreshUtil's tag reads "Y".
 * Both weather paths, stored city and located city, end in updateWeatherView, and every network or
 * location callback first checks isAdded before touching views.
 */
package com.valvalio.zt4android.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.activity.SurplusActivity;
import com.valvalio.zt4android.activity.WebViewActivity;
import com.valvalio.zt4android.common.CommToast;
import com.valvalio.zt4android.common.HomeGridView;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.domain.AccountBalance;
import com.valvalio.zt4android.domain.ServiceItem;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.utils.SvcHeadRefreshUtil;
import com.valvalio.zt4android.utils.ViewUtils;
import com.valvalio.zt4android.view_adapter.MyAdapter_HomeGridView;
import com.valvalio.zt4android.weather.Weather;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.ResourceWS;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.magicmod.mmweather.config.Preferences;
import com.magicmod.mmweather.engine.WeatherEngine;
import com.magicmod.mmweather.engine.WeatherInfo;
import com.magicmod.mmweather.engine.WeatherProvider;
import com.magicmod.mmweather.engine.WeatherResProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private HomeGridView service_grideView;
	private ImageView weather_icon;
	private TextView city;
	private TextView temperature;
	private BroadcastReceiver serviceBroadcastReceiver;
	private LocalBroadcastManager localBroadcastManager;
	private MyAdapter_HomeGridView adapter;
	private List<ServiceItem> grid_list;
	private TextView ser_yver;
	private TextView ser_jine;
	private TextView ser_yuan;
	private TextView ser_duanxin_shengyv;
	private TextView ser_duanxin_tiaoshu;
	private TextView ser_duanxin_tiao;
	private LinearLayout viewContainer;
	private RelativeLayout weather_layout;
	// baidu map
	private LocationClient mLocationClient;
	private boolean mLocationInit;
	// weather
	private WeatherEngine mWeatherEngine;
	/**
	 * Radius value that makes MyLocationListener ask for a new fix instead of using the result.
	 */
	private static float RADIUS_CODE = 0.0f;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.service_main, null);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.service_grideView = (HomeGridView) view
				.findViewById(R.id.service_gridview);

		// The engine and location client must exist before updateWeatherInfo, because it may call
		// getLocaton, which uses mLocationClient; initView must run before getCountBalance, whose
		// reply writes into the header views.
		mWeatherEngine = Weather.instance().getWeatherEngin(getActivity());
		mLocationClient = new LocationClient(getActivity());
		mLocationClient.registerLocationListener(new MyLocationListener());
		initView(view);
		initdata();
		updateWeatherInfo();
		getCountBalance();
		ViewUtils.addGridViewTouchAlpha(service_grideView, R.id.imageItem);
		// The receiver is registered here and unregistered in onDestroyView, so each view has
		// exactly one.
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		serviceBroadcastReceiver = new LoginBroadcastReceiver();
		localBroadcastManager.registerReceiver(serviceBroadcastReceiver,
				new IntentFilter("action_login_success"));
	}

	private void initView(View view) {
		weather_icon = (ImageView) view.findViewById(R.id.weather_icon);
		city = (TextView) view.findViewById(R.id.city);
		temperature = (TextView) view.findViewById(R.id.temperature);
		ser_yver = (TextView) view.findViewById(R.id.ser_yver);
		ser_jine = (TextView) view.findViewById(R.id.ser_jine);
		ser_yuan = (TextView) view.findViewById(R.id.ser_yuan);
		viewContainer = (LinearLayout) view
				.findViewById(R.id.ser_container_view);
		weather_layout = (RelativeLayout) view.findViewById(R.id.weather_lay);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * The last list element is the main account shown in the fixed header, and every earlier
	 * element gets its own inflated ser_header_zd row; e.g. with three balances, index 2 fills the
	 * header and indexes 0 and 1 become rows. The list must hold at least one element.
	 */
	private void setAccountView(List<Object> account) {
		AccountBalance balance = (AccountBalance) account.get(account.size() - 1);
		ser_yver.setText(balance.getProductName_cryptonym() + " : ");
		ser_jine.setText(balance.getAvailableAmount());
		ser_yuan.setText(balance.getUnitTypeText());
		// Clearing first keeps repeated balance refreshes from stacking duplicate rows.
		viewContainer.removeAllViews();
		for (int i = 0; i < account.size() - 1; i++) {
			AccountBalance bala = (AccountBalance) account.get(i);
			View balanceView = View.inflate(getActivity(),
					R.layout.ser_header_zd, null);

			// These fields are overwritten on each pass, so after the loop they refer only to the
			// last row's views.
			ser_duanxin_shengyv = (TextView) balanceView
					.findViewById(R.id.ser_duanxin_shengyv);
			ser_duanxin_tiaoshu = (TextView) balanceView
					.findViewById(R.id.ser_duanxin_tiaoshu);
			ser_duanxin_tiao = (TextView) balanceView
					.findViewById(R.id.ser_duanxin_tiao);

			ser_duanxin_shengyv.setText(bala.getProductName_cryptonym() + " :"
					+ " ");
			ser_duanxin_tiaoshu.setText(bala.getAvailableAmount());
			ser_duanxin_tiao.setText(bala.getUnitTypeText());
			// Rows whose product name is null are filled but never added to the container.
			if (bala.getProductName_cryptonym() != null) {
				viewContainer.addView(balanceView);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// grid_list is the same list given to the adapter in initdata, so the clicked position
		// indexes it directly.
		ServiceItem item = grid_list.get(position);
		String operType = item.getOperType();
		String selfTag = UserManager.getInstance().getUserInfo().getSelfTag();
		// Branch order matters: "余量查询" opens the web page only when selfTag is "1" and otherwise
		// falls through to SurplusActivity, while any other item with operType "webview" opens its
		// operContent page. "activity" items fire an implicit intent whose action is operContent,
		// and any other operType does nothing.
		if (item.getServName().equals("余量查询")&&(selfTag!=null&&selfTag.equals("1"))) {
			// 调用webServer控件,参数传入地址
			Intent intent = new Intent();
			intent.putExtra("path", item.getOperContent());
			intent.putExtra("title", item.getServName());
			intent.setClass(getActivity(), WebViewActivity.class);
			startActivity(intent);
		} else if((!item.getServName().equals("余量查询"))&&"webview".equals(operType)) {
			// 调用webServer控件,参数传入地址
			Intent intent = new Intent();
			intent.putExtra("path", item.getOperContent());
			intent.putExtra("title", item.getServName());
			intent.setClass(getActivity(), WebViewActivity.class);
			startActivity(intent);
		} else if(item.getServName().equals("余量查询")){
			Intent intent = new Intent();
			intent.setClass(getActivity(), SurplusActivity.class);
			startActivity(intent);
		}else if ("activity".equals(operType)) {
			Intent intent = new Intent();
			intent.setAction(item.getOperContent());
			startActivity(intent);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the location client that getLocaton may have started, since its results would only
		// update views that are now gone.
		localBroadcastManager.unregisterReceiver(serviceBroadcastReceiver);
		mLocationClient.stop();
	}

	private class LoginBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out
					.println(">>>>>>>>>>>>>>>> ServiceFragment receiver <<<<<<<<<<<<<<<<<<");
			// Reloads the grid after a login so the service items reflect the newly logged-in
			// user.
			initdata();
		}
	}

	protected void initdata() {
		if (grid_list != null) {
			grid_list = null;
		}
		if (adapter != null) {
			adapter = null;
		}

		// A fresh adapter is built on every call, so the grid always shows what UserManager
		// currently returns.
		grid_list = UserManager.getInstance().getServiceItems();
		adapter = new MyAdapter_HomeGridView(getActivity(), grid_list);
		this.service_grideView.setAdapter(adapter);
		this.service_grideView.setOnItemClickListener(this);
	}

	public void getCountBalance() {
		// Only a status equal to C.WS_RSP_STATUS_SUCCESS fills the header; status "2" and any
		// other status leave it unchanged. A malformed reply or a network failure shows the
		// request_faile toast.
		ResourceWS.getDonation(getActivity(),
				"search/getAccountBalanceAndAccountsSearch",
				new BaseResponseHandler(getActivity(), null, false) {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						// The screen may have been left before the answer came.
						if (!isAdded()) {
							return;
						}
						try {
							if (response.getString("status")
									.equals(C.WS_RSP_STATUS_SUCCESS)) {
								List<Object> account = ResourceWS
										.getAccountList(AccountBalance.class,
												response);
								setAccountView(account);
							} else if (response.getString("status").equals(
									"2")) {
							}
						} catch (JSONException e) {
							CommToast.showInfo(getActivity(),
									getString(R.string.request_faile));
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (!isAdded()) {
							return;
						}
						CommToast.showInfo(getActivity(),
								getString(R.string.request_faile));
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		
		
		
		
	}

	// baidu location data
	public class MyLocationListener implements BDLocationListener {

		// 定位半径为0时重新定位，网络定位成功时按城市更新天气
		@Override
		public void onReceiveLocation(BDLocation location) {

			// The listener is registered once per location client (in onViewCreated), so a retry
			// adds no listener.
			if (location.getRadius() == RADIUS_CODE) {
				getLocaton();
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				showCitySelectDialog(location.getCity(), false);
			}

		}

		@Override
		public void onReceivePoi(BDLocation location) {
		}
	}

	/**
	 * Both stored values must be empty strings to trigger a location lookup; if either is set,
	 * weather is requested for the stored city with the stored metric setting.
	 */
	private void updateWeatherInfo() {
		WeatherProvider.LocationResult result = new WeatherProvider.LocationResult();
		result.id = Preferences.getCityID(getActivity());
		result.city = Preferences.getCityName(getActivity());
		if ("".equals(result.id) && "".equals(result.city)) {
			getLocaton();
		} else {
			Weather.instance().WeatherUpdate(result,
					Preferences.isMetric(getActivity()),
					new Weather.WeatherEnginCallBack() {
						@Override
						public void UpdateWeather(WeatherInfo info,
								boolean refreshFragment) {
							updateWeatherView(info, refreshFragment);
						}
					});
		}
	}

	/**
	 * setLocationOption decides mLocationInit, so the client is started only when its options were
	 * applied, and a location request is sent only if the client reports it is running.
	 */
	private void getLocaton() {
		setLocationOption();
		if (mLocationInit) { // 如果开启正常就开始启动百度服务
			mLocationClient.start();
		}
		if (mLocationClient.isStarted()) { // 判断是否启动正常
			mLocationClient.requestLocation();
		}
	}

	private void setLocationOption() {
		try {
			// Address information is requested because onReceiveLocation passes location.getCity()
			// on to the weather lookup.
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
			option.setCoorType("gcj02");// 国测局坐标系

			option.setNeedDeviceDirect(false);// 设置是否需要设备方向结果
			option.setIsNeedAddress(true);// 设置是否需要地址信息，默认为无地址
			mLocationClient.setLocOption(option);
			mLocationInit = true;
		} catch (Exception e) {
			e.printStackTrace();
			mLocationInit = false;
		}
	}

	private void updateWeatherView(WeatherInfo weatherInfo,
			boolean refreshFragment) {
		// Nothing is shown once the screen has been left.
		if (weatherInfo != null && isAdded()) {
			WeatherProvider provider = mWeatherEngine.getWeatherProvider();
			WeatherResProvider res = provider.getWeatherResProvider();
			ArrayList<WeatherInfo.DayForecast> days = weatherInfo
					.getDayForecast();
			WeatherInfo.DayForecast today = res.getPreFixedWeatherInfo(
					getActivity(), days.get(0));
			city.setText(today.getCity());
			temperature.setText(today.getTemperature().substring(0, 3));

			Resources resources = getResources();
			Drawable d = resources.getDrawable(res.getWeatherIconResId(
					getActivity(), today.getConditionCode(), null));
			weather_icon.setImageDrawable(d);
		}
	}

	protected void showCitySelectDialog(String cityName,
			boolean existIfDenyselectDialog) {
		// The network-located city name and the flag go to Weather.WeatherLocation, whose result
		// is drawn by the same updateWeatherView as the stored-city path.
		Weather.instance().WeatherLocation(cityName, existIfDenyselectDialog,
				new Weather.WeatherEnginCallBack() {
					@Override
					public void UpdateWeather(WeatherInfo info,
							boolean refreshFragment) {
						updateWeatherView(info, refreshFragment);
					}
				});

	}

	public void onResume() {
		super.onResume();

		// The tag is reset to "N" on every resume, so a single "Y" produces exactly one weather
		// and balance refresh.
		if (SvcHeadRefreshUtil.getRefreshTag().equals("Y")) {
			this.updateWeatherInfo();
			this.getCountBalance();
		}

		SvcHeadRefreshUtil.setRefreshTag("N");
	}

}
