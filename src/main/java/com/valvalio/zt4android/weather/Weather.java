/*
 * Gets weather for a typed place name through a shared WeatherEngine. Call getWeatherEngin first,
 * because it stores the activity and engine that every later step reads; without it the background
 * tasks have no engine and the dialogs have no context. WeatherLocation resolves the name to
 * LocationResults off the main thread. It then either applies the single match or shows a dialog
 * so the user can pick one. Each chosen place goes to WeatherUpdate, which fetches its weather,
 * saves the city id and name only when the fetch succeeds, and reports the result to the caller's
 * callback on the main thread.
 */
package com.valvalio.zt4android.weather;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.baidu.location.LocationClient;
import com.magicmod.mmweather.config.Preferences;
import com.magicmod.mmweather.engine.WeatherEngine;
import com.magicmod.mmweather.engine.WeatherInfo;
import com.magicmod.mmweather.engine.WeatherProvider.LocationResult;

import java.util.HashSet;
import java.util.List;

/**
 * Process-wide singleton whose fields are overwritten by each getWeatherEngin call, so the most
 * recent activity owns the dialogs and finish calls.
 */
public class Weather {
	// 接口声明
	public interface WeatherEnginCallBack {
		/**
		 * Receives the fetched weather, or null when no city matched or the fetch returned
		 * nothing; every call made from this class passes isRefresh as true.
		 */
		public void UpdateWeather(WeatherInfo mCurrentInfo, boolean isRefresh);
	}

	// 天气API对象
	private static Weather weather;
	/**
	 * Set only by getWeatherEngin and read inside both background tasks.
	 */
	private WeatherEngine mWeatherEngine;
	private FragmentActivity mContext;
	//定位API
	private LocationClient mLocationClient;
	
	//类的单例
	public static Weather instance() {
		// Created on the first call and reused afterwards, so state from earlier callers persists
		// between screens.
		if (weather == null)
			weather = new Weather();
		return weather;
	}
	
	//获取本地天气引擎
	public WeatherEngine getWeatherEngin(FragmentActivity activity) {
		mContext = activity;
		mWeatherEngine = WeatherEngine.getinstance(activity.getApplication());
		return mWeatherEngine;
	}
	
	//根据定位获取本地城市天气
	public void WeatherLocation(final String location, final boolean exitAppWhenFail, final WeatherEnginCallBack callBack) {
		// doInBackground runs the provider lookup off the main thread, and onPostExecute then runs
		// on the main thread, where showing dialogs and finishing the activity are allowed.
		AsyncTask<Void, Void, List<LocationResult>> getLocationTask = new AsyncTask<Void, Void, List<LocationResult>>() {
			@Override
			protected List<LocationResult> doInBackground(Void... v) {
				return mWeatherEngine.getWeatherProvider().getLocations(location);
			}

			@Override
			protected void onPostExecute(final List<LocationResult> results) {
				// A null list and an empty list are handled the same way, as "no such city".
				if (results != null && !results.isEmpty()) {
					// With two or more matches the user must choose one, so no weather is fetched
					// until the dialog gets a click.
					if (results.size() > 1) {
						handleResultDisambiguation(results,callBack); // 歧义消除
					} else {
						applyLocation(results.get(0),callBack);
					}
				} else {
					// 查不到城市：没有天气
					if (exitAppWhenFail) {
						// The activity is finished before the callback runs, so the callback still
						// fires once with null even when the app is closing.
						mContext.finish();
					}
					callBack.UpdateWeather(null, true);
				}
			}
		};
		getLocationTask.execute();
	}

	private void handleResultDisambiguation(final List<LocationResult> results,final WeatherEnginCallBack callBack) {
		CharSequence[] items = buildItemList(results);
		// A checked index of -1 starts the list with nothing selected; picking a row applies that
		// result by the same index used to build the labels, then closes the dialog.
		new AlertDialog.Builder(mContext).setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						applyLocation(results.get(which),callBack);
						dialog.dismiss();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							// Cancelling only closes the dialog, so in that case the callback is
							// never invoked.
							@Override
							public void onClick(DialogInterface dialog,int which) {}
						}).setTitle("请输入城市名称").show();
	}

	/**
	 * Builds one label per result in list order. Country is added when any countryId differs from
	 * the first one. A postal code is added when two results share the same country and city.
	 * Example: [Springfield/US, Springfield/US, Paris/FR] sets both flags, giving labels like
	 * "62701 Springfield (US)".
	 */
	private CharSequence[] buildItemList(List<LocationResult> results) {
		// 预判展示方式：是否需要显示国家和邮编
		boolean showCountry = false;
		boolean showPostal = false;
		String firstCountryId = results.get(0).countryId;
		HashSet<String> postalIds = new HashSet<String>();

		for (LocationResult r : results) {
			if (!TextUtils.equals(r.countryId, firstCountryId)) {
				showCountry = true;
			}
			// The "##" separator keeps countryId and city distinct in the key, so two results with
			// the same pair count as a duplicate.
			final String postalId = r.countryId + "##" + r.city;
			if (postalIds.contains(postalId)) {
				showPostal = true;
			}
			postalIds.add(postalId);
			// Once both flags are set, scanning further cannot change the result, so the loop
			// stops early.
			if (showPostal && showCountry) {
				break; // 两个都需要就行了
			}
		}

		final int N = results.size();
		CharSequence[] items = new CharSequence[N];
		for (int i = 0; i < N; i++) {
			LocationResult r = results.get(i);
			StringBuilder sb = new StringBuilder();
			// The postal prefix is skipped for entries without one, even when postal display is
			// on.
			if (showPostal && r.postal != null) {
				sb.append(r.postal).append(" ");
			}
			sb.append(r.city);
			if (showCountry) {
				// Falls back to the raw countryId when no country name is present.
				String country = r.country != null ? r.country : r.countryId;
				sb.append(" (").append(country).append(")");
			}
			items[i] = sb.toString();
		}
		return items;
	}

	/**
	 * Reads the metric or imperial choice from Preferences at the moment of selection.
	 */
	private void applyLocation(LocationResult location,WeatherEnginCallBack callBack) {
		// 按用户选择的城市更新天气
		WeatherUpdate(location,Preferences.isMetric(mContext),callBack);
	}
	
	//更新天气
	public void WeatherUpdate(final LocationResult result, final boolean isMeric,final WeatherEnginCallBack callBack) {
		AsyncTask<Void, Void, WeatherInfo> updateTask = new AsyncTask<Void, Void, WeatherInfo>() {
			@Override
			protected WeatherInfo doInBackground(Void... v) {
				WeatherInfo w = null;
				// A null result skips the fetch, so the callback receives null.
				if (result != null) {
					//更新天气数据
					w = mWeatherEngine.getWeatherProvider().getWeatherInfo(result.id, result.city, isMeric);
				}
				// Saving only on a non-null fetch keeps the previously stored city when a lookup
				// fails.
				if (w != null) {
					// 写入用户选择城市缓存
					Preferences.setCityID(mContext, result.id);
					Preferences.setCityName(mContext, result.city);
				}
				return w;
			}
			
			@Override
			protected void onPostExecute(WeatherInfo w) {
				callBack.UpdateWeather(w,true);
			}
		};
		updateTask.execute();
	}
}
