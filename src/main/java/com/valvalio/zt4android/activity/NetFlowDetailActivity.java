/*
 * Shows the data-usage detail records of one of three months (this month, last month and the month
 * before), fetched page by page from the "search/netDataUDRSearchByCycle" service and added to one
 * growing list. initView sets the month button labels and the yyyyMM keys, and onCreate loads page
 * 1 of the current month. A month button calls resetCover, which clears the loaded rows and the
 * page count and sets currentmonth, and then calls loadNetFlow. Each successful response is
 * appended to allList, and setData adds pull-to-load for later pages when more than one page
 * exists. The field currentmonth is shared state: responses for any other month are ignored, and
 * detail_index from the last response that is kept feeds the date picker opened by SearchClick.
 */
package com.valvalio.zt4android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.common.CommToast;
import com.valvalio.zt4android.common.RefreshListView;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.domain.NetFlowDetail;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.utils.DateUtils;
import com.valvalio.zt4android.view_adapter.MyAdapter_NetFlowAdapter;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.ResourceWS;
import com.valvalio.zt4android.wheelview.PickerTimeDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 流量明细
public class NetFlowDetailActivity extends CommActivity {
	/**
	 * These yyyyMM keys are sent to the service and parsed by SearchClick; initView fills them, so
	 * it must run before the first load.
	 */
	private String firstMonthStr;// 本月yyyyMM
	private String secondMonthStr;// 上月yyyyMM
	private String thirdMonthStr;// 上上月yyyyMM
	/**
	 * Month whose rows are on screen; resetCover sets it, and loadNetFlow callbacks compare their
	 * own month against it.
	 */
	private String currentmonth;
	/**
	 * The three month buttons; setSelectBackGroundIDSColor gives all of them the normal background
	 * before it highlights one.
	 */
	private int[] MONTH_IDS = new int[] { R.id.first_month, R.id.second_month,
			R.id.third_month };
	private Button thirdMonth;
	private Button secondMonth;
	private Button firstMonth;
	private RefreshListView msgListView;
	/**
	 * Last page requested for currentmonth, starting at 1; it is raised before a next-page request
	 * and lowered again by pageFailed.
	 */
	private int currentPage = 1;

	/**
	 * True once the user has pulled for a further page; it hides the loading dialog and lets
	 * pageFailed roll the page back, and resetCover clears it.
	 */
	private boolean isRefresh = false;
	MyAdapter_NetFlowAdapter adapter;
	/**
	 * Rows of every page loaded so far for currentmonth; the adapter is built over this same list,
	 * so appended rows show after notifyDataSetChanged.
	 */
	private List<Object> allList = new ArrayList<Object>();

	/**
	 * Taken from each successful response; it stays null until one arrives, and SearchClick opens
	 * the picker only when it is non-null.
	 */
	private SparseArray<Integer> detail_index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_net_detail);
		initView();
		// initView has just set firstMonthStr, so this call must come after it.
		currentmonth = firstMonthStr;
		loadNetFlow(firstMonthStr, currentPage);
	}

	private void initView() {
		// 流量：国别的判断
		String gbTag = UserManager.getInstance().getUserInfo().getGbTag();
		TextView netTextView = (TextView) findViewById(R.id.net_fee);
		if (C.UserType.GB_USER_TYPE.equals(gbTag)) {
			netTextView.setText(getResources().getString(R.string.gb_fee_string));
		} else {
			netTextView.setText(getResources().getString(R.string.net_fee_string));
		}
		thirdMonth = (Button) findViewById(R.id.third_month);
		thirdMonth.setOnClickListener(clickListener);
		secondMonth = (Button) findViewById(R.id.second_month);
		secondMonth.setOnClickListener(clickListener);
		firstMonth = (Button) findViewById(R.id.first_month);
		firstMonth.setBackgroundResource(R.color.detail_head_bg_pressed);
		firstMonth.setOnClickListener(clickListener);
		msgListView = (RefreshListView) findViewById(R.id.message_listView);
		// The labels use a null pattern with month offsets 0, -1 and -2; the same offsets with
		// "yyyyMM" give the keys below.
		firstMonth.setText(DateUtils.getMonthStr(System.currentTimeMillis(),
				null, 0));
		secondMonth.setText(DateUtils.getMonthStr(System.currentTimeMillis(),
				null, -1));
		thirdMonth.setText(DateUtils.getMonthStr(System.currentTimeMillis(),
				null, -2));
		firstMonthStr = DateUtils.getMonthStr(System.currentTimeMillis(),
				"yyyyMM", 0);
		secondMonthStr = DateUtils.getMonthStr(System.currentTimeMillis(),
				"yyyyMM", -1);
		thirdMonthStr = DateUtils.getMonthStr(System.currentTimeMillis(),
				"yyyyMM", -2);
	}

	public void loadNetFlow(String currentMonth, int currentPage) {

		// The callbacks capture the currentMonth argument, so a late answer can be checked against
		// the month shown now.
		ResourceWS.getDetail(getContext(), "search/netDataUDRSearchByCycle",
				currentMonth, currentPage,
				new BaseResponseHandler(this, null, true) {
					@Override
					public void onStart() {
						// 下拉加载更多时不显示加载框
						if (!isRefresh) {
							super.onStart();
						}
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						// The answer for a month left meanwhile is dropped.
						if (!currentMonth.equals(currentmonth)) {
							return;
						}
						try {
							// On success the rows are appended, or a null list empties the view
							// and shows a no-result toast. Status "2" shows the server message,
							// clears the view only if nothing was loaded, and rolls the page back.
							// Any other status does nothing.
							if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
								List<Object> list = ResourceWS.getDetailList(
										NetFlowDetail.class, response);
								detail_index = ResourceWS
										.getDetailIndex(response);
								if(list!=null){
								pushArrayList(list);
								// The whole accumulated list is passed, not only the new page.
								setData(allList);
								} else {
									if (msgListView != null) {
										msgListView.setAdapter(null);
									}
									CommToast
											.showInfo(getContext(),
													R.string.detail_result_null);
								}
							} else if (response.getString("status").equals("2")) {
								if (msgListView != null
										&& allList.size() == 0) {
									msgListView.setAdapter(null);
								}
								CommToast.showInfo(NetFlowDetailActivity.this,
										response.getString("msg"));
								pageFailed(currentMonth);
							}
						}

						catch (JSONException e) {
							// A response without the expected fields counts as a failed page.
							CommToast.showInfo(getContext(),
									getString(R.string.request_faile));
							pageFailed(currentMonth);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommToast.showInfo(getContext(),
								getString(R.string.request_faile));
						pageFailed(currentMonth);
					}
				});

	}

	/**
	 * A next page of this month that did not load is asked for again on the next pull, and the
	 * list leaves its loading state.
	 */
	private void pageFailed(String month) {
		// Only a pulled next page of the month still shown is rolled back. Example: on page 2 a
		// pull sets currentPage to 3; if that fails it returns to 2 and the list is told the next
		// page is 3.
		if (isRefresh && month.equals(currentmonth)) {
			currentPage--;
			msgListView.onRefreshComplete(currentPage + 1, ResourceWS.getTotalPage());
		}
	}

	private void pushArrayList(List<Object> list) {
		for (Object object : list) {
			allList.add(object);
		}

	}

	private void setData(final List<Object> list) {
		// resetCover nulls the adapter, so one adapter is built per month over allList; later
		// pages only notify it.
		if (adapter == null) {
			adapter = new MyAdapter_NetFlowAdapter(
					NetFlowDetailActivity.this, list);
			msgListView.setAdapter(adapter);

		}

		// With 0 or 1 total pages no refresh listener is set, because there is nothing further to
		// load.
		if (ResourceWS.getTotalPage() == 0) {

		} else if (ResourceWS.getTotalPage() == 1) {

		} else {

			msgListView
					.setonRefreshListener(new RefreshListView.OnRefreshListener() {

						@Override
						public void onRefresh() {
							// Example: with 3 total pages and currentPage 3, a pull shows the
							// last-page toast and only ends the loading state; at page 2 it asks
							// for page 3.
							if (currentPage == ResourceWS.getTotalPage()) {
								CommToast.showInfo(getContext(), "已是最后一页！");
								// Posting defers the completion call to a later pass of the main
								// message loop.
								handler.post(new Runnable() {
									@Override
									public void run() {
										msgListView.onRefreshComplete(
												currentPage,
												ResourceWS.getTotalPage());
									}
								});
							} else {
								isRefresh = true;
								// The page number is incremented before the request is sent; a
								// failed request puts it back (pageFailed).
								loadNetFlow(currentmonth, ++currentPage);
							}
						}
					});
			adapter.notifyDataSetChanged();
			// The list is told the next page number: currentPage + 1 while pages remain, otherwise
			// the total. Example: page 1 of 3 gives 2, and page 3 of 3 gives 3.
			msgListView.onRefreshComplete(
					currentPage < ResourceWS.getTotalPage() ? currentPage + 1
							: ResourceWS.getTotalPage(),
					ResourceWS.getTotalPage());

		}

	}

	Handler handler = new Handler();

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Remembered so that SearchClick opens the picker for the month chosen last.
			currentMonthId = v.getId();
			switch (v.getId()) {
			case R.id.first_month:
				// 是本月
				resetCover(firstMonthStr);
				// currentPage was just reset to 1 by resetCover.
				loadNetFlow(firstMonthStr, currentPage);
				setSelectBackGroundIDSColor(R.id.first_month);
				System.out.println("firstMonthStr :" + firstMonthStr);
				break;
			case R.id.second_month:
				// 是上个月
				resetCover(secondMonthStr);
				loadNetFlow(secondMonthStr, currentPage);
				setSelectBackGroundIDSColor(R.id.second_month);
				System.out.println("secondMonthStr :" + secondMonthStr);
				break;
			case R.id.third_month:
				// 上上个月
				setSelectBackGroundIDSColor(R.id.third_month);
				// For this one label no request is made: the list is emptied and a dialog shown,
				// and resetCover is not called, so currentmonth stays as before.
				if(thirdMonth.getText().toString().equals("2014年04月")){
					if(msgListView != null){
						msgListView.setAdapter(null);
					}
					CommAlertDialog.showInfoDialog(
							getContext(), getString(R.string.detail_result_false), null,true,
							null);
				}else{
					resetCover(thirdMonthStr);
					loadNetFlow(thirdMonthStr, currentPage);
				}
				
				System.out.println("thirdMonthStr :" + thirdMonthStr);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Stays 0 until a month button is clicked, and SearchClick treats 0 as the current month.
	 */
	int currentMonthId;

	public void SearchClick(View view) {
		
		if(currentMonthId == 0){
			currentMonthId = R.id.first_month;
		}
		
		switch (currentMonthId) {
		case R.id.first_month:
			// 如果是本月
			int month_cur = Integer.valueOf(firstMonthStr.substring(4, 6));
			if (detail_index != null) {
				new PickerTimeDialog(NetFlowDetailActivity.this)
						.setSelectMonth(month_cur - 1).showDateTimePicker(
								msgListView, detail_index);
			} else {
				CommToast.showInfo(getContext(),
						getResources()
								.getString(R.string.detail_no_result_search));
			}
			break;
		case R.id.second_month:
			// 如果是上个月
			int month_sec = Integer.valueOf(secondMonthStr.substring(4, 6));
			if (detail_index != null) {
				new PickerTimeDialog(NetFlowDetailActivity.this)
						.setSelectMonth(month_sec - 1).showDateTimePicker(
								msgListView, detail_index);
			} else {
				CommToast.showInfo(getContext(),
						getResources()
								.getString(R.string.detail_no_result_search));

			}
			break;
		case R.id.third_month:
			// 如果是上上个月
			int month_th = Integer.valueOf(thirdMonthStr.substring(4, 6));
			if (detail_index != null) {
				new PickerTimeDialog(NetFlowDetailActivity.this)
						.setSelectMonth(month_th - 1).showDateTimePicker(
								msgListView, detail_index);
			} else {
				CommToast.showInfo(getContext(),
						getResources()
								.getString(R.string.detail_no_result_search));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Must run before loadNetFlow for a new month so the page count restarts and the rows of the old
	 * month are not mixed in.
	 */
	private void resetCover(String monStr) {
		// A null adapter makes the next setData build a new one over the emptied list.
		adapter = null;
		isRefresh = false;
		allList.clear();
		currentPage = 1;
		currentmonth = monStr;

	}

	private void setSelectBackGroundIDSColor(int id) {
		for (int mid : MONTH_IDS) {
			findViewById(mid).setBackgroundResource(R.color.detail_head_bg);
		}
		findViewById(id).setBackgroundResource(R.color.detail_head_bg_pressed);
	}

}
