/*
 * Shows how much of each account balance remains, as one collapsible card per entry. onCreate adds
 * a navigation bar and starts an asynchronous request through getData, and the whole card list is
 * built later in initView once the response arrives. Each card is a coloured head strip and a
 * hidden content panel. The panel holds a text band and two pie views: a used-versus-remaining
 * "total" pie and a per-book "detail" pie, only one shown at a time. Every view and chart for a
 * card is stored in SparseArray fields under the card's position, which the click listeners, the
 * chart-selection listener and the local broadcast receiver use to find the views they switch.
 */
package com.valvalio.zt4android.activity;

import static com.valvalio.zt4android.utils.ViewUtils.LayoutParamsType.MATCH_MATCH;
import static com.valvalio.zt4android.utils.ViewUtils.LayoutParamsType.MATCH_WRAP;
import static com.valvalio.zt4android.utils.ViewUtils.LayoutParamsType.WRAP_WRAP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.common.CommNavigation;
import com.valvalio.zt4android.common.OnDialogClickListener;
import com.valvalio.zt4android.domain.SurplusBook;
import com.valvalio.zt4android.domain.SurplusSearch;
import com.valvalio.zt4android.utils.ResourceUtil;
import com.valvalio.zt4android.utils.StringB;
import com.valvalio.zt4android.utils.ViewUtils;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.ResourceWS;
import com.github.mikephil.charting.ColorTemplate;
import com.github.mikephil.charting.OnChartValueSelectedListener;
import com.github.mikephil.charting.PieChart;
import com.github.mikephil.charting.TPieTouchListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SurplusActivity extends CommActivity {

	/**
	 * Action of the local broadcast this activity listens for; PieCenterClickReceiver reads an int
	 * "position" extra from it and swaps that card between its total and detail pie.
	 */
	public static final String PIE_CHART_CLICK = "pie_chart_click";
	private LocalBroadcastManager localBroadcastManager;
	private BroadcastReceiver serviceBroadcastReceiver;

	/**
	 * Label strings loaded from resources in initView; they stay null until the response has been
	 * handled, so nothing that builds text may run before that.
	 */
	protected String _surpluse;
	protected String _used;
	protected String _unknown;
	private LinearLayout main_layout;
	/**
	 * Parsed response keyed by the service's keys; the card builders receive positions 0..n-1 from
	 * initView's loop and use them as the key in every per-card array below.
	 */
	protected SparseArray<SurplusSearch> surplusList;
	/**
	 * Per-card lookups keyed by position, filled in createSurplusItem and the chart builders. A
	 * card skipped for zero amounts leaves no entry in the view arrays, so listeners only see
	 * built cards.
	 */
	protected SparseArray<LinearLayout> headLayoutList = new SparseArray<LinearLayout>();
	protected SparseArray<LinearLayout> contentLayoutList = new SparseArray<LinearLayout>();
	protected SparseArray<LinearLayout> pieLayoutList = new SparseArray<LinearLayout>();
	protected SparseArray<LinearLayout> detailPieList = new SparseArray<LinearLayout>();
	protected SparseArray<LinearLayout> totalPieList = new SparseArray<LinearLayout>();
	protected SparseArray<PieChart> detailPieChart = new SparseArray<PieChart>();
	protected SparseArray<PieChart> totalPieChart = new SparseArray<PieChart>();
	/**
	 * Slice colours for the detail pie (pieColorList, set in setBgColor) and the total pie
	 * (tPieColorList, set in createTotalPieChartLayout); each must be stored before its chart is
	 * created because the chart reads it by position.
	 */
	protected SparseArray<ColorTemplate> pieColorList = new SparseArray<ColorTemplate>();
	protected SparseArray<ColorTemplate> tPieColorList = new SparseArray<ColorTemplate>();
	protected SparseArray<LinearLayout> pieDescLayoutList = new SparseArray<LinearLayout>();
	protected SparseArray<TextView> descTypeTVList = new SparseArray<TextView>();
	protected SparseArray<TextView> descUsedTVList = new SparseArray<TextView>();
	protected SparseArray<TextView> descRestTVList = new SparseArray<TextView>();

	/**
	 * Built once in initView and handed to views on every card, so one instance is shared by many
	 * views and a change to it would move all of them.
	 */
	private LinearLayout.LayoutParams contentLayoutParams;
	private LinearLayout.LayoutParams headLayoutParams;
	private LinearLayout.LayoutParams textLayoutParams;
	private LinearLayout.LayoutParams pieParams;
	private LinearLayout.LayoutParams pieLayoutParams;
	private LinearLayout.LayoutParams usedTVLayoutParams;
	private LinearLayout.LayoutParams usedTVParams;
	private LinearLayout.LayoutParams restTVParams;
	private LinearLayout.LayoutParams textTVLayoutParams;
	private LinearLayout.LayoutParams textTVPrams;
	private LinearLayout.LayoutParams nameTVPrams;
	private LinearLayout.LayoutParams numTVPrams;

	private float text_size14;
	private float text_size16;
	private float text_size18;
	private float text_size20;
	private float text_size40;

	/**
	 * Height of an expanded card's content panel in pixels, derived in initView from the screen
	 * height and the card count.
	 */
	private int contentHeight;
	private int gap_10;
	private int gap_navi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The root column that every card is appended to; it exists before the request starts so
		// the response handler has somewhere to add views.
		main_layout = new LinearLayout(getContext());
		main_layout.setOrientation(LinearLayout.VERTICAL);
		main_layout.setLayoutParams(ViewUtils
				.getLinearLayoutParam(MATCH_MATCH));
		ViewUtils.setBackground(main_layout, R.color.gray_bg);
		main_layout.addView(new CommNavigation(getContext(),
				getString(R.string.surpluse_navi), true));
		// Asynchronous: the cards are added to main_layout later, from the response handler, after
		// setContentView has already shown the empty column.
		getData();
		setContentView(main_layout);

		// Registered here and removed in onDestroy with the same receiver instance; the pair must
		// stay matched or the receiver outlives the activity.
		localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
		serviceBroadcastReceiver = new PieCenterClickReceiver();
		localBroadcastManager.registerReceiver(serviceBroadcastReceiver,
				new IntentFilter(PIE_CHART_CLICK));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(serviceBroadcastReceiver);
	}

	@SuppressWarnings("unused")
	private void getTestData() {
		try {
			final String json = "{\"10\":{\"balanceContent\":\"语音\",\"usedAmount\":123,\"resUnitName\":\"分钟\",\"balanceAmount\":981,\"subjectId\":400000,\"resBooks\":[{\"usedAmount\":123,\"useType\":\"自由型\",\"unitName\":\"分钟\",\"balanceAmount\":981,\"bookName\":\"语音\"}],\"resType\":10},\"60\":{\"balanceContent\":\"流量\",\"usedAmount\":46.86,\"resUnitName\":\"M\",\"balanceAmount\":906.25,\"subjectId\":400002,\"resBooks\":[{\"usedAmount\":46.86,\"useType\":\"自由型\",\"unitName\":\"M\",\"balanceAmount\":906.25,\"bookName\":\"流量\"}],\"resType\":60},\"50\":{\"balanceContent\":\"短信\",\"usedAmount\":0,\"resUnitName\":\"条\",\"balanceAmount\":0,\"subjectId\":400001,\"resBooks\":[{\"usedAmount\":0,\"useType\":\"自由型\",\"unitName\":\"条\",\"balanceAmount\":0,\"bookName\":\"短信\"}],\"resType\":50}}";

			JSONObject test = new JSONObject(json);
			surplusList = ResourceWS.getSurplusDetail(test);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
	}

	/**
	 * Requests the balance data; every failure path shows the same info dialog, whose button
	 * closes the activity, so the user never stays on an empty screen after an error or empty
	 * result.
	 */
	private void getData() {
		ResourceWS.getSurplus(getContext(), new BaseResponseHandler(
				SurplusActivity.this, R.string.surpluse_loading, false) {

			@Override
			public void onSuccess(int code, JSONObject json) {
				super.onSuccess(code, json);

				// Only a RES_RESULT of "SUCCESS" is handled; any other value leaves the screen
				// with just the navigation bar and shows no dialog.
				if (json.optString("RES_RESULT", "").equals("SUCCESS")) {
					try {
						// initView runs inside this try as well, so an exception while building
						// cards, such as a NumberFormatException from an amount that is not a
						// number, is also caught and ends in the dialog.
						surplusList = ResourceWS.getSurplusDetail(json
								.getJSONObject("RES_DATA").getJSONObject(
										"resultData"));
						// An empty map means there is nothing to draw, so the dialog is shown
						// instead of an empty list.
						if (surplusList.size() > 0) {
							initView();
						} else {

							CommAlertDialog.showInfoDialog(
									SurplusActivity.this.getContext(),
									SurplusActivity.this
											.getString(R.string.surpluse_query_nothing),
									null, false, false,
									new OnDialogClickListener() {
										@Override
										public void onClick(View v) {
											finish();
										}
									});

						}
					} catch (Exception e) {
						CommAlertDialog
								.showInfoDialog(
										SurplusActivity.this.getContext(),
										SurplusActivity.this
												.getString(R.string.surpluse_query_nothing),
										null, false, false,
										new OnDialogClickListener() {
											@Override
											public void onClick(View v) {
												finish();
											}
										});
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {

				CommAlertDialog.showInfoDialog(SurplusActivity.this.getContext(),
						SurplusActivity.this
								.getString(R.string.surpluse_query_nothing),
						null, false, false, new OnDialogClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});

			}
		});

	}

	/**
	 * Loads sizes, labels and gaps, derives shared layout params, then builds one card per entry;
	 * it relies on surplusList being set and non-empty.
	 */
	private void initView() {
		int itemNum = surplusList.size();
		text_size14 = ResourceUtil.getXmlDef(getContext(),
				R.dimen.text_size_esmall_14);
		text_size16 = ResourceUtil.getXmlDef(getContext(),
				R.dimen.text_size_small_16);
		text_size18 = ResourceUtil.getXmlDef(getContext(),
				R.dimen.text_size_medium_18);
		text_size20 = ResourceUtil.getXmlDef(getContext(),
				R.dimen.text_size_large_20);
		text_size40 = ResourceUtil.getXmlDef(getContext(),
				R.dimen.text_size_huge_40);

		_surpluse = getString(R.string.surpluse_rest);
		_used = getString(R.string.surpluse_used);
		_unknown = getString(R.string.surpluse_type_unknown);

		gap_10 = getResources().getDimensionPixelSize(R.dimen.gap_10);
		gap_navi = getResources().getDimensionPixelSize(R.dimen.nav_height);
		// Leaves room for n-1 collapsed heads of 8*gap_10 each, minus the gap_10 each overlaps by
		// (see createSurplusItem), plus the navigation and status bars. For 3 items, gap_10 = 10,
		// screen 1920, nav 96, status 50: 1920 - 160 - 96 + 20 - 50 = 1634.
		contentHeight = ViewUtils.getDeviceHeight(getContext()) - (itemNum - 1)
				* 8 * gap_10 - gap_navi + (itemNum - 1) * gap_10
				- ViewUtils.getStatusBarHeight(getContext());
		// Pie height is the panel height less 16 gaps, leaving space below the chart for the
		// legend or the detail description.
		pieParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				contentHeight - gap_10 * 16);

		// Head strips and the text band share one height, 8*gap_10, the same figure the
		// contentHeight formula subtracts per collapsed card.
		headLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 8 * gap_10);

		// Zero width with weight 1 splits the head row evenly between the name and the number.
		nameTVPrams = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1.0f);
		nameTVPrams.setMargins(gap_10, 0, 0, 0);

		numTVPrams = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1.0f);
		numTVPrams.setMargins(gap_10, 0, 0, 0);

		contentLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, contentHeight);

		textLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 8 * gap_10);

		// Zero height with weight 1 lets the name row and the used/remaining row share the band's
		// 8*gap_10 equally.
		textTVLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1);
		textTVLayoutParams.setMargins(gap_10, gap_10, 0, 0);

		textTVPrams = ViewUtils.getLinearLayoutParam(WRAP_WRAP);

		usedTVLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1);
		usedTVLayoutParams.setMargins(0, 0, gap_10 * 2, gap_10 / 2);

		usedTVParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		usedTVParams.setMargins(0, 0, gap_10 * 2, 0);

		restTVParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		pieLayoutParams = ViewUtils.getLinearLayoutParam(MATCH_WRAP);

		// The loop index becomes the card position; a null return means the entry was skipped and
		// nothing is added.
		for (int i = 0; i < itemNum; i++) {
			LinearLayout item = createSurplusItem(i, surplusList
					.get(surplusList.keyAt(i)));
			if (item != null)
				main_layout.addView(item);
		}
	}

	/**
	 * Builds one card, or returns null when both amounts are exactly "0". The card is a head strip
	 * plus a hidden content panel; clicking the head expands it and clicking the panel's text band
	 * collapses it.
	 */
	private LinearLayout createSurplusItem(int position, SurplusSearch surplus) {
		LinearLayout view = null;
		// A plain string comparison after trim, so "0" is skipped but "0.00" or "00" still produce
		// a card.
		if (!surplus.resBalanceAmount.trim().equals("0")
				|| !surplus.resUsedAmount.trim().equals("0")) {
			view = new LinearLayout(getContext());
			LinearLayout.LayoutParams viewlayout = ViewUtils
					.getLinearLayoutParam(WRAP_WRAP);
			// Every card after the first moves up by gap_10 so it overlaps the one above, matching
			// the overlap term in contentHeight.
			if (position != 0) {
				viewlayout.setMargins(0, -gap_10, 0, 0);
			}
			view.setLayoutParams(viewlayout);
			view.setOrientation(LinearLayout.VERTICAL);

			LinearLayout headLayout = new LinearLayout(getContext());
			headLayout.setOrientation(LinearLayout.HORIZONTAL);
			headLayout.setLayoutParams(headLayoutParams);
			// Must run before createDetailPieChartLayout: it stores pieColorList for this
			// position, which initPieChart reads.
			setBgColor(position, headLayout, null);

			// Name reads as content, remaining label, then the unit in spaced brackets; it is
			// reused for both the head and the text band.
			String name = surplus.balanceContent + _surpluse + " " + "(" + " "
					+ surplus.resUnitName + " " + ")";

			TextView headName = new TextView(getContext());
			headName.setGravity(Gravity.CENTER_VERTICAL);
			headName.setTextSize(text_size18);
			headName.setTextColor(getResources().getColor(R.color.white));
			headName.setLayoutParams(nameTVPrams);
			headName.setText(name);
			headLayout.addView(headName);

			TextView headNum = new TextView(getContext());
			headNum.setGravity(Gravity.CENTER_VERTICAL);
			headNum.setTextSize(text_size40);
			headNum.setTextColor(getResources().getColor(R.color.white));
			headNum.setLayoutParams(numTVPrams);
			headNum.setText(StringB.subNum2Dot(surplus.resBalanceAmount));
			headNum.setMaxLines(1);
			headNum.setEllipsize(TextUtils.TruncateAt.END);
			headLayout.addView(headNum);

			LinearLayout contentLayout = new LinearLayout(getContext());
			contentLayout.setLayoutParams(contentLayoutParams);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			ViewUtils.setBackground(contentLayout,
					R.drawable.surpluse_dashed_bg);

			LinearLayout textLayout = new LinearLayout(getContext());
			textLayout.setOrientation(LinearLayout.VERTICAL);
			textLayout.setLayoutParams(textLayoutParams);

			// Called a second time for the text band's background; it also stores pieColorList
			// again with the same colours.
			setBgColor(position, null, textLayout);

			LinearLayout textTVLayout = new LinearLayout(getContext());
			textTVLayout.setOrientation(LinearLayout.HORIZONTAL);
			textTVLayout.setLayoutParams(textTVLayoutParams);
			textTVLayout.setGravity(Gravity.LEFT);

			TextView textname = new TextView(getContext());
			textname.setGravity(Gravity.CENTER_VERTICAL);
			textname.setTextSize(text_size18);
			textname.setTextColor(getResources().getColor(R.color.white));
			textname.setLayoutParams(textTVPrams);
			textname.setText(name);
			textTVLayout.addView(textname);
			textLayout.addView(textTVLayout);

			LinearLayout usedTVLayout = new LinearLayout(getContext());
			usedTVLayout.setOrientation(LinearLayout.HORIZONTAL);
			usedTVLayout.setLayoutParams(usedTVLayoutParams);
			usedTVLayout.setGravity(Gravity.RIGHT);

			TextView usedTV = new TextView(getContext());
			usedTV.setGravity(Gravity.CENTER_VERTICAL);
			usedTV.setTextSize(text_size20);
			usedTV.setTextColor(getResources().getColor(R.color.white));
			usedTV.setLayoutParams(usedTVParams);
			usedTV.setText(_used + " : "
					+ StringB.subNum2Dot(surplus.resUsedAmount));
			usedTV.setSingleLine(true);
			usedTV.setEllipsize(TextUtils.TruncateAt.END);
			usedTVLayout.addView(usedTV);

			TextView restTV = new TextView(getContext());
			restTV.setGravity(Gravity.CENTER_VERTICAL);
			restTV.setTextSize(text_size20);
			restTV.setTextColor(getResources().getColor(R.color.white));
			restTV.setLayoutParams(restTVParams);
			restTV.setText(_surpluse + " : "
					+ StringB.subNum2Dot(surplus.resBalanceAmount));
			restTV.setSingleLine(true);
			restTV.setEllipsize(TextUtils.TruncateAt.END);
			usedTVLayout.addView(restTV);

			textLayout.addView(usedTVLayout);

			// The detail pie starts hidden and the total pie visible; PieCenterClickReceiver swaps
			// them later.
			LinearLayout detailPieLayout = createDetailPieChartLayout(position);
			ViewUtils.hide(detailPieLayout);

			LinearLayout totalPieLayout = createTotalPieChartLayout(position);

			LinearLayout pieChartLayout = new LinearLayout(getContext());
			LinearLayout.LayoutParams pieChartLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, contentHeight);

			pieChartLayout.setLayoutParams(pieChartLayoutParams);
			pieChartLayout.setOrientation(LinearLayout.VERTICAL);
			pieChartLayout.setGravity(Gravity.CENTER_HORIZONTAL);

			pieChartLayout.addView(detailPieLayout);
			pieChartLayout.addView(totalPieLayout);

			contentLayout.addView(textLayout);
			contentLayout.addView(pieChartLayout);

			// Every panel starts collapsed; the click on position 0 below expands the first card.
			ViewUtils.hide(contentLayout);

			view.addView(headLayout);
			view.addView(contentLayout);

			// These entries are what OnHeadClickListener, OnRestClickListener and
			// PieCenterClickReceiver look up, so they must be stored before the click below runs.
			headLayoutList.put(position, headLayout);
			contentLayoutList.put(position, contentLayout);
			totalPieList.put(position, totalPieLayout);
			detailPieList.put(position, detailPieLayout);

			headLayout.setOnClickListener(new OnHeadClickListener(position));
			textLayout.setOnClickListener(new OnRestClickListener(position));

			// Expands the first card programmatically. If entry 0 was skipped for zero amounts, no
			// card starts expanded.
			if (position == 0)
				headLayout.performClick();
		}
		return view;
	}

	/**
	 * Wraps the detail pie with a description box that PieSelectedListener fills when a slice is
	 * chosen; the box starts with placeholder text.
	 */
	private LinearLayout createDetailPieChartLayout(int position) {
		LinearLayout pieLayout = new LinearLayout(getContext());
		pieLayout.setOrientation(LinearLayout.VERTICAL);
		pieLayout.setLayoutParams(pieLayoutParams);

		LinearLayout pieDescLayout = new LinearLayout(getContext());
		pieDescLayout.setOrientation(LinearLayout.VERTICAL);
		pieDescLayout.setGravity(Gravity.RIGHT);
		ViewUtils.setBackground(pieDescLayout, R.drawable.supluse_detail_bg);
		pieDescLayout
				.setLayoutParams(ViewUtils.getLinearLayoutParam(WRAP_WRAP));

		LinearLayout descTypeLayout = new LinearLayout(getContext());
		descTypeLayout.setOrientation(LinearLayout.HORIZONTAL);
		descTypeLayout.setLayoutParams(ViewUtils.getLinearLayoutParam(MATCH_WRAP));

		TextView descTypeTV = new TextView(getContext());
		descTypeTV.setGravity(Gravity.CENTER_VERTICAL);
		descTypeTV.setTextSize(text_size14);
		descTypeTV
				.setTextColor(getResources().getColor(R.color.text_black));
		descTypeTV.setPadding(gap_10, gap_10 * 3 / 2, 0, 0);
		descTypeTV.setText(_unknown);
		descTypeTV.setLayoutParams(ViewUtils.getLinearLayoutParam(WRAP_WRAP));

		descTypeLayout.addView(descTypeTV);
		pieDescLayout.addView(descTypeLayout);

		LinearLayout descRestLayout = new LinearLayout(getContext());
		descRestLayout.setOrientation(LinearLayout.HORIZONTAL);
		descRestLayout.setLayoutParams(ViewUtils.getLinearLayoutParam(WRAP_WRAP));

		TextView descUsedTV = new TextView(getContext());
		descUsedTV.setGravity(Gravity.CENTER_VERTICAL);
		descUsedTV.setTextSize(text_size16);
		descUsedTV
				.setTextColor(getResources().getColor(R.color.text_black));
		descUsedTV.setLayoutParams(restTVParams);
		descUsedTV.setText(_surpluse + " : " + 0);
		descUsedTV.setPadding(gap_10, 0, gap_10 * 2, gap_10);
		// This second call replaces restTVParams set just above, so the text view ends with its
		// own wrap-content params.
		descUsedTV.setLayoutParams(ViewUtils.getLinearLayoutParam(WRAP_WRAP));
		descRestLayout.addView(descUsedTV);

		TextView descRestTV = new TextView(getContext());
		descRestTV.setGravity(Gravity.CENTER_VERTICAL);
		descRestTV.setTextSize(text_size16);
		descRestTV
				.setTextColor(getResources().getColor(R.color.text_black));
		descRestTV.setLayoutParams(restTVParams);
		descRestTV.setText("  " + _surpluse + " : " + 0);
		descRestTV.setPadding(0, 0, gap_10, gap_10);
		descRestTV.setLayoutParams(ViewUtils.getLinearLayoutParam(WRAP_WRAP));
		descRestLayout.addView(descRestTV);

		pieDescLayout.addView(descRestLayout);

		LinearLayout pieChartLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams pieChartLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, contentHeight);

		pieChartLayout.setLayoutParams(pieChartLayoutParams);
		pieChartLayout.setOrientation(LinearLayout.VERTICAL);
		pieChartLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		// initPieChart reads pieColorList and the book list for this position, so setBgColor must
		// already have run for it.
		pieLayout.addView(initPieChart(position));

		pieChartLayout.addView(pieLayout);
		pieChartLayout.addView(pieDescLayout);

		// The description text views are kept so PieSelectedListener can rewrite them for the
		// selected book.
		pieLayoutList.put(position, pieLayout);
		pieDescLayoutList.put(position, pieDescLayout);
		descTypeTVList.put(position, descTypeTV);
		descUsedTVList.put(position, descUsedTV);
		descRestTVList.put(position, descRestTV);

		return pieChartLayout;
	}

	/**
	 * Builds the total pie with a two-row legend of used and remaining percentages.
	 */
	private LinearLayout createTotalPieChartLayout(int position) {

		SurplusSearch surplus = surplusList.get(position);
		int[] colors = ColorTemplate.UGREEN;
		// The same rule as setBgColor, so the total pie matches its card: positions
		// 0,1,2,3,4,5,6,7,8 give green, yellow, red, yellow, green, yellow, green, yellow, red.
		if ((position + 1) % 2 == 0) {
			colors = ColorTemplate.UYELLOW;
		} else if ((position + 1) % 3 == 0) {
			colors = ColorTemplate.URED;
		}
		// Stored before createTotalPieChart runs, because that method and the legend swatches
		// below read it by position.
		tPieColorList.put(position, new ColorTemplate(ColorTemplate.getColors(
				getContext(), colors)));

		// The total is remaining plus used. The two percentages describe shares of that sum. For
		// 981 remaining and 123 used the total is 1104, and the remaining share is about 88.86
		// before subNumNoDot shortens the text. A total of zero (e.g. "0.00" twice) shows 0%.
		float resAmount = Float.parseFloat(surplus.resBalanceAmount);
		float usedAmount = Float.parseFloat(surplus.resUsedAmount);
		float totalAmount = resAmount + usedAmount;

		String restProcent = StringB.subNumNoDot(String.valueOf(totalAmount == 0 ? 0 : resAmount / totalAmount * 100))
				+ "%";
		String usedProcent = StringB.subNumNoDot(String.valueOf(totalAmount == 0 ? 0 : usedAmount / totalAmount * 100))
				+ "%";

		LinearLayout pieLayout = new LinearLayout(getContext());
		pieLayout.setOrientation(LinearLayout.VERTICAL);
		pieLayout.setLayoutParams(pieLayoutParams);


		LinearLayout lengendLayout = new LinearLayout(getContext());
		lengendLayout.setOrientation(LinearLayout.VERTICAL);
		lengendLayout.setGravity(Gravity.LEFT);
		lengendLayout
				.setLayoutParams(ViewUtils.getLinearLayoutParam(MATCH_WRAP));
		LinearLayout usedLengendLayout = new LinearLayout(getContext());
		usedLengendLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lengendLayoutParams = ViewUtils
				.getLinearLayoutParam(WRAP_WRAP);
		lengendLayoutParams.setMargins(gap_10 * 2, gap_10, 0, 0);
		usedLengendLayout.setLayoutParams(lengendLayoutParams);

		TextView usedIV = new TextView(getContext());
		// Swatch colour 0 pairs with slice 0 (used) in createTotalPieChart, and colour 1 below
		// with slice 1 (remaining); the legend and chart stay in step only while that slice order
		// holds.
		usedIV.setBackgroundColor(tPieColorList.get(position).getColors()
				.get(0));
		usedIV.setHeight(gap_10 * 2);
		usedIV.setWidth(gap_10 * 2);
		usedLengendLayout.addView(usedIV);

		TextView usedTV = new TextView(getContext());
		usedTV.setGravity(Gravity.CENTER_VERTICAL);
		usedTV.setTextSize(text_size14);
		usedTV.setTextColor(getResources().getColor(R.color.text_black));
		LinearLayout.LayoutParams usedTVLayout = ViewUtils
				.getLinearLayoutParam(WRAP_WRAP);
		usedTVLayout.setMargins(gap_10, gap_10 / 5, 0, 0);
		usedTV.setLayoutParams(usedTVLayout);
		usedTV.setText(_used + " : " + usedProcent);
		usedTV.setSingleLine(true);
		usedTV.setEllipsize(TextUtils.TruncateAt.END);
		usedLengendLayout.addView(usedTV);
		lengendLayout.addView(usedLengendLayout);

		LinearLayout unuseLengendLayout = new LinearLayout(getContext());
		unuseLengendLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lengendLayoutUseParams = ViewUtils
				.getLinearLayoutParam(WRAP_WRAP);
		lengendLayoutUseParams.setMargins(gap_10 * 2, gap_10, 0, 0);
		unuseLengendLayout.setLayoutParams(lengendLayoutUseParams);

		TextView unUsedIV = new TextView(getContext());
		unUsedIV.setBackgroundColor(tPieColorList.get(position).getColors()
				.get(1));
		unUsedIV.setHeight(gap_10 * 2);
		unUsedIV.setWidth(gap_10 * 2);
		unuseLengendLayout.addView(unUsedIV);

		TextView restLengend = new TextView(getContext());
		restLengend.setGravity(Gravity.CENTER_VERTICAL);
		restLengend.setTextSize(text_size14);
		restLengend
				.setTextColor(getResources().getColor(R.color.text_black));
		// Reuses the params object of the used row, so both legend labels share one margin
		// setting.
		restLengend.setLayoutParams(usedTVLayout);
		restLengend.setText(_surpluse + " : " + restProcent);
		restLengend.setSingleLine(true);
		restLengend.setEllipsize(TextUtils.TruncateAt.END);
		unuseLengendLayout.addView(restLengend);

		lengendLayout.addView(unuseLengendLayout);

		LinearLayout totalPielayout = new LinearLayout(getContext());
		// Shares contentLayoutParams, so the total view has the same height as the content panel.
		totalPielayout.setLayoutParams(contentLayoutParams);
		totalPielayout.setOrientation(LinearLayout.VERTICAL);
		totalPielayout.setGravity(Gravity.CENTER_HORIZONTAL);

		pieLayout.addView(createTotalPieChart(position));

		totalPielayout.addView(pieLayout);
		totalPielayout.addView(lengendLayout);

		return totalPielayout;
	}

	/**
	 * Picks the card's colour family by position and applies it to whichever layout is non-null:
	 * the head gets bgWave and the text band gets bg. The detail-pie colours are stored on every
	 * call.
	 */
	private void setBgColor(int position, LinearLayout headLayout,
			LinearLayout textLayout) {
		int bgWave = R.drawable.surpluse_green;
		int bg = R.drawable.surpluse_green_wave;
		int[] colors = ColorTemplate.GREEN;
		if ((position + 1) % 2 == 0) {
			bgWave = R.drawable.surpluse_yellow;
			bg = R.drawable.surpluse_yellow_wave;
			colors = ColorTemplate.YELLOW;
		} else if ((position + 1) % 3 == 0) {
			bgWave = R.drawable.surpluse_red;
			bg = R.drawable.surpluse_red_wave;
			colors = ColorTemplate.RED;
		}
		if (headLayout != null) {
			ViewUtils.setBackground(headLayout, bgWave);
		} else {
			ViewUtils.setBackground(textLayout, bg);
		}

		pieColorList.put(position, new ColorTemplate(ColorTemplate.getColors(
				getContext(), colors)));

	}

	/**
	 * Two slices: index 0 is the absolute used amount and index 1 the absolute remaining amount.
	 * Percent values are drawn, with a fixed centre label.
	 */
	protected PieChart createTotalPieChart(int position) {
		SurplusSearch surplus = surplusList.get(position);
		SparseArray<Float> slices = new SparseArray<Float>();

		SparseArray<String> datas = new SparseArray<String>();

		// Each amount passes through subNumNoDot before parsing, so the slices use the shortened
		// figures and the legend uses the full ones; Math.abs keeps a negative amount from giving
		// a negative slice.
		float usedAmount = Math.abs(Float.parseFloat(StringB
				.subNumNoDot(surplus.resUsedAmount)));
		slices.put(0, usedAmount);
		datas.put(0, _used);

		float balanceAmount = Math.abs(Float.valueOf(StringB
				.subNumNoDot(surplus.resBalanceAmount)));
		slices.put(1, balanceAmount);
		datas.put(1, _surpluse);

		PieChart mChart = new PieChart(getContext());
		mChart.setColorTemplate(tPieColorList.get(position));
		mChart.setDrawCenterText(true);
		mChart.setDescription("");
		mChart.setDrawHoleEnabled(true);
		mChart.setDrawXValues(false);
		mChart.setDrawYValues(false);
		mChart.setUsePercentValues(true);
		mChart.setUseRealScale(true);
		mChart.setNeedInit(false);
		mChart.setCenterText("详情");
		mChart.setChartPosition(position);
		// The touch listener receives the chart itself; the chart's position is set just above,
		// and the broadcast receiver toggles cards by that same position.
		mChart.setOnTouchListener(new TPieTouchListener(mChart));
		mChart.setLayoutParams(pieParams);

		mChart.setData(datas, slices);

		totalPieChart.put(position, mChart);

		return mChart;

	}

	/**
	 * One slice per book of this entry, sized by its absolute remaining amount and labelled with
	 * its use type. Selecting a slice fills the description box through PieSelectedListener.
	 */
	protected PieChart initPieChart(int position) {
		SurplusSearch surplus = surplusList.get(position);
		SparseArray<SurplusBook> books = surplus.books;

		SparseArray<Float> slices = new SparseArray<Float>();

		SparseArray<String> datas = new SparseArray<String>();

		// Books are fetched by key i, so slice index i and book key i line up; PieSelectedListener
		// relies on that when it maps indices[0] back to a book.
		for (int i = 0; i < books.size(); i++) {
			SurplusBook book = books.get(i);

			float balanceAmount = Math.abs(Float.parseFloat(book.balanceAmount));
			slices.put(i, balanceAmount);

			datas.put(i, book.useType);
		}

		PieChart mChart = new PieChart(getContext());
		mChart.setColorTemplate(pieColorList.get(position));
		mChart.setDrawCenterText(true);
		mChart.setDescription("");
		mChart.setDrawHoleEnabled(true);
		mChart.setDrawXValues(false);
		mChart.setDrawYValues(false);
		mChart.setInitRollBack(false);
		mChart.setChartPosition(position);
		mChart.setOnChartValueSelectedListener(new PieSelectedListener(position));

		mChart.setData(datas, slices);
		mChart.setLayoutParams(pieParams);
		mChart.setCenterText(surplus.balanceContent + _surpluse);

		detailPieChart.put(position, mChart);

		return mChart;
	}

	/**
	 * Accordion behaviour: the clicked card's panel opens and its head hides, while every other
	 * card shows its head and hides its panel.
	 */
	private final class OnHeadClickListener implements View.OnClickListener {
		private int position;

		public OnHeadClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			// valueAt(i) is used on both arrays; this works because createSurplusItem always puts
			// a head and a content layout under the same key, so both arrays hold the same keys in
			// the same order.
			for (int i = 0; i < contentLayoutList.size(); i++) {
				if (position == contentLayoutList.keyAt(i)) {
					ViewUtils.show(contentLayoutList.valueAt(i));
					ViewUtils.hide(headLayoutList.valueAt(i));
				} else {
					ViewUtils.hide(contentLayoutList.valueAt(i));
					ViewUtils.show(headLayoutList.valueAt(i));
				}

			}
		}
	}

	/**
	 * Collapses this card's panel back to its head; after this click no card is expanded.
	 */
	private final class OnRestClickListener implements View.OnClickListener {
		private int position;

		public OnRestClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			ViewUtils.hide(contentLayoutList.get(position));
			ViewUtils.show(headLayoutList.get(position));
		}
	}

	
	/**
	 * Shows the description box and fills it from the book behind the first selected slice,
	 * appending the unit to each amount.
	 */
	private class PieSelectedListener implements OnChartValueSelectedListener {
		private int position;

		public PieSelectedListener(int position) {
			this.position = position;
		}

		@Override
		public void onValuesSelected(float[] values, int[] indices) {
			ViewUtils.show(pieDescLayoutList.get(position));			
			// indices[0] is used as a book key, which matches the slice numbering set up in
			// initPieChart.
			SurplusBook book = surplusList.get(position).books.get(indices[0]);
			descTypeTVList.get(position).setText(book.useType);
			descUsedTVList.get(position).setText(_used + ":" + book.usedAmount + book.unitName);
			descRestTVList.get(position).setText(_surpluse + ":" + book.balanceAmount + book.unitName);
		}

		@Override
		public void onNothingSelected() {
		}
	}
	
	/**
	 * Toggles one card between its total and detail pie; the chart that is shown is refreshed.
	 */
	private class PieCenterClickReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// -1 is the fallback for a missing extra, and such broadcasts are ignored.
			int position = arg1.getIntExtra("position", -1);
			if (position != -1) {
				// Whichever pie is visible decides the direction: a visible total pie switches to
				// detail, anything else switches back to total.
				if (ViewUtils.isShowing(totalPieList.get(position))) {
					ViewUtils.show(detailPieList.get(position));
					detailPieChart.get(position).refresh();
					ViewUtils.hide(totalPieList.get(position));
					
				} else {
					ViewUtils.hide(detailPieList.get(position));
					ViewUtils.show(totalPieList.get(position));
					totalPieChart.get(position).refresh();				
				}
			}
		}

	}
}
