/*
 * Shows a paged table of voice call records for one of three billing months: the current month and
 * the two before it. Each month button resets the shared paging state (allList, currentPage,
 * isRefresh, currentmonth) and then calls loadVoice for page 1. loadVoice's response handler
 * appends the rows to allList and hands them to setData, which binds the adapter once and wires
 * pull-up paging on the RefreshListView. Pull-up requests the next page through loadVoice again,
 * and pageFailed rolls the page counter back when that request fails. SearchClick opens a time
 * picker over the list, using the day index from the last successful response.
 */
package com.valvalio.zt4android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.common.CommToast;
import com.valvalio.zt4android.common.RefreshListView;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.domain.VoiceDetail;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.utils.DateUtils;
import com.valvalio.zt4android.view_adapter.MyAdapter_VoiceDetail;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.ResourceWS;
import com.valvalio.zt4android.wheelview.PickerTimeDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceDetailActivity extends CommActivity implements View.OnClickListener {
	/**
	 * Created once per month and bound to allList itself, so rows appended later show up after
	 * notifyDataSetChanged; resetCover nulls it so the next setData builds a fresh one.
	 */
	private MyAdapter_VoiceDetail voiceadapter;
	private RefreshListView lv_table_con;
	private RadioGroup radioGroup;
	private RadioButton firstMonth, secondMonth, thirdMonth;
	/**
	 * The three *MonthStr fields are "yyyyMM" request keys; currentmonth is the month whose
	 * responses are still wanted.
	 */
	private String firstMonthStr, secondMonthStr, thirdMonthStr, currentmonth;
	private TextView tv_call_type, tv_startstop, tv_voice_dur, tv_phonenum,
			tv_fees;
	/**
	 * Index from the last successful response; SearchClick needs it non-null before it can open
	 * the picker.
	 */
	private SparseArray<Integer> detail_index;
	/**
	 * Last page requested for currentmonth, counting from 1.
	 */
	private int currentPage = 1;
	/**
	 * True once a pull-up paging request has been made; it suppresses the handler's default
	 * onStart and lets pageFailed roll back.
	 */
	private boolean isRefresh = false;
	/**
	 * Accumulates the rows of every loaded page of the current month.
	 */
	private List<Object> allList = new ArrayList<Object>();

	/**
	 * Used to post the end-of-refresh call to the message queue instead of making it inside the
	 * onRefresh callback.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_detail);
		lv_table_con = (RefreshListView) findViewById(R.id.lv_content);
		tv_call_type = (TextView) findViewById(R.id.detaile_table_head)
				.findViewById(R.id.tv_col_one);
		tv_startstop = (TextView) findViewById(R.id.detaile_table_head)
				.findViewById(R.id.tv_col_two);
		tv_voice_dur = (TextView) findViewById(R.id.detaile_table_head)
				.findViewById(R.id.tv_col_three);
		tv_phonenum = (TextView) findViewById(R.id.detaile_table_head)
				.findViewById(R.id.tv_col_four);
		tv_fees = (TextView) findViewById(R.id.detaile_table_head)
				.findViewById(R.id.tv_col_five);
		// Layout weights 100, 88, 100, 80 and 92 size the five header columns.
		tv_call_type.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 100));
		tv_startstop.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 88));
		tv_voice_dur.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 100));
		tv_phonenum.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 80));
		tv_fees.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 92));
		tv_call_type
				.setText(getResources().getString(R.string.detail_voice_call_type));
		tv_startstop
				.setText(getResources().getString(R.string.detail_voice_startstop));
		tv_voice_dur
				.setText(getResources().getString(R.string.detail_voice_duration));
		tv_phonenum.setText(getResources().getString(R.string.detail_voice_phoneNo));
		// The fee column caption depends on the user's GB tag.
		String gb = UserManager.getInstance().getUserInfo().getGbTag();
		if (C.UserType.GB_USER_TYPE.equals(gb)) {
			tv_fees.setText(getResources().getString(R.string.gb_fee_string));
		} else {
			tv_fees.setText(getResources().getString(R.string.detail_voice_cost));
		}
		firstMonth = (RadioButton) findViewById(R.id.first_month);
		secondMonth = (RadioButton) findViewById(R.id.second_month);
		thirdMonth = (RadioButton) findViewById(R.id.third_month);
		firstMonth.setOnClickListener(this);
		secondMonth.setOnClickListener(this);
		thirdMonth.setOnClickListener(this);
		// Offsets 0, -1 and -2 give this month and the two before it: labels here, and "yyyyMM"
		// keys for requests below.
		firstMonth.setText(DateUtils.getMonthStr(System.currentTimeMillis(),
				null, 0));
		secondMonth.setText(DateUtils
				.getMonthStr(System.currentTimeMillis(), null, -1));
		thirdMonth.setText(DateUtils.getMonthStr(System.currentTimeMillis(),
				null, -2));

		firstMonthStr = DateUtils.getMonthStr(System.currentTimeMillis(),
				"yyyyMM", 0);
		secondMonthStr = DateUtils.getMonthStr(System.currentTimeMillis(),
				"yyyyMM", -1);
		thirdMonthStr = DateUtils.getMonthStr(System.currentTimeMillis(),
				"yyyyMM", -2);
		radioGroup = (RadioGroup) findViewById(R.id.detail_head_btn_group);
		// Must be set before the first load, or onSuccess would drop the response as belonging to
		// another month.
		currentmonth = firstMonthStr;
		loadVoice(firstMonthStr, currentPage);

	}

	/**
	 * Requests one page of records for monthSelected; every outcome is handled in the anonymous
	 * handler, and failures go through pageFailed.
	 */
	public void loadVoice(String monthSelected, int currentPage) {

		ResourceWS.getDetail(getContext(), "search/voiceUDRSearchByCycle",
				monthSelected, currentPage, new BaseResponseHandler(this, null,
						true) {
					public void onStart() {
						// During pull-up paging the default start behaviour of BaseResponseHandler
						// is skipped.
						if (isRefresh == false)
							super.onStart();
					}

					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						// 已切换到别的月份时丢弃应答
						if (!monthSelected.equals(currentmonth)) {
							return;
						}

						try {
							// On success the rows are parsed as VoiceDetail and detail_index is
							// replaced. A null list clears the adapter and shows a "no result"
							// toast.
							if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
								List<Object> detailList = ResourceWS
										.getDetailList(VoiceDetail.class,
												response);

								detail_index = ResourceWS
										.getDetailIndex(response);
								if (detailList != null) {
									pushArrayList(detailList);
									setData(allList);
								} else {
									lv_table_con.setAdapter(null);
									CommToast.showInfo(VoiceDetailActivity.this.getContext(),
											R.string.detail_result_null);
								}
							} else if (response.getString("status").equals("2")) {
								// Status "2" clears the list only when nothing has been loaded
								// yet, so rows from earlier pages stay visible.
								if (lv_table_con != null
										&& allList.size() == 0)
									lv_table_con.setAdapter(null);

								CommToast.showInfo(
										VoiceDetailActivity.this,
										response.getString("msg"));
								pageFailed(monthSelected);
							}

						} catch (JSONException e) {
							CommToast.showInfo(
									VoiceDetailActivity.this.getContext(),
									getString(R.string.request_faile));
							pageFailed(monthSelected);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommToast.showInfo(VoiceDetailActivity.this.getContext(),
								getString(R.string.request_faile));
						pageFailed(monthSelected);
					}
				});

	}

	/**
	 * 本月的下一页没有取到：页码退回，下次上拉重取，列表结束加载状态
	 */
	private void pageFailed(String month) {
		if (isRefresh && month.equals(currentmonth)) {
			currentPage--;
			lv_table_con.onRefreshComplete(currentPage + 1, ResourceWS.getTotalPage());
		}
	}

	private void pushArrayList(List<Object> list) {
		for (Object obj : list) {
			allList.add(obj);
		}
	}

	/**
	 * The paging listener and the notify are set up only when the total page count is neither 0
	 * nor 1; in that case the new adapter already holds the rows.
	 */
	private void setData(List<Object> detailList) {
		if (voiceadapter == null) {
			voiceadapter = new MyAdapter_VoiceDetail(this, detailList);
			lv_table_con.setAdapter(voiceadapter);
		}

		if (ResourceWS.getTotalPage() != 0 && ResourceWS.getTotalPage() != 1) {
			lv_table_con
					.setonRefreshListener(new RefreshListView.OnRefreshListener() {
						@Override
						public void onRefresh() {
							//如果当前页等于总页数，则不再获取下一页数据
							if (currentPage == ResourceWS.getTotalPage()) {
								CommToast.showInfo(getContext(), "已是最后一页！");
								handler.post(new Runnable() {
									@Override
									public void run() {
										//传入当前页数和总页数，结束下拉刷新
										lv_table_con
												.onRefreshComplete(
														currentPage,
														ResourceWS.getTotalPage());
									};
								});

							} else {
								isRefresh = true;
								// The pre-increment stores the new page number before the request,
								// which lets pageFailed undo it.
								loadVoice(currentmonth, ++currentPage);
							}
						}
					});

			voiceadapter.notifyDataSetChanged();
			//传入当前页数和总页数，结束下拉刷新
			lv_table_con
					.onRefreshComplete(
							currentPage < ResourceWS.getTotalPage() ? (currentPage + 1)
									: ResourceWS.getTotalPage(),
							ResourceWS.getTotalPage());
		}
	}

	/**
	 * 时间选择器
	 * 
	 * @param v
	 */
	public void SearchClick(View v) {
		CommToast.dismiss();

		Integer.valueOf(firstMonthStr.substring(0, 4));
		int month_cur, month_sec, month_th;

		// Nothing happens when no month button is checked.
		switch (radioGroup.getCheckedRadioButtonId()) {
		case R.id.first_month:
			// Characters 4–6 of "yyyyMM" are the month digits; "07" becomes 7, and setSelectMonth
			// receives 6.
			month_cur = Integer.valueOf(firstMonthStr.substring(4, 6));
			if (detail_index != null) {
				PickerTimeDialog timeDialog = new PickerTimeDialog(this);
				timeDialog.setSelectMonth(month_cur - 1).showDateTimePicker(
						lv_table_con, detail_index);
			} else
				CommToast.showInfo(getContext(),
						getResources().getString(R.string.detail_no_result_search));
			break;
		case R.id.second_month:
			month_sec = Integer.valueOf(secondMonthStr.substring(4, 6));
			if (detail_index != null) {
				PickerTimeDialog timeDialog = new PickerTimeDialog(this);
				timeDialog.setSelectMonth(month_sec - 1).showDateTimePicker(
						lv_table_con, detail_index);
			} else
				CommToast.showInfo(getContext(),
						getResources().getString(R.string.detail_no_result_search));
			break;
		case R.id.third_month:
			month_th = Integer.valueOf(thirdMonthStr.substring(4, 6));
			if (detail_index != null) {
				PickerTimeDialog timeDialog = new PickerTimeDialog(this);
				timeDialog.setSelectMonth(month_th - 1).showDateTimePicker(
						lv_table_con, detail_index);
			} else
				CommToast.showInfo(getContext(),
						getResources().getString(R.string.detail_no_result_search));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// resetCover sets currentPage to 1 before loadVoice reads it, so each month switch starts
		// at page 1.
		switch (v.getId()) {
		case R.id.first_month:
			resetCover(firstMonthStr);
			loadVoice(firstMonthStr, currentPage);
			break;
		case R.id.second_month:
			resetCover(secondMonthStr);
			loadVoice(secondMonthStr, currentPage);
			break;
		case R.id.third_month:
			// For one fixed label on the third button, the list is emptied and a dialog is shown
			// instead of a request; it returns before resetCover, so currentmonth keeps its
			// previous value.
			if (thirdMonth.getText().toString().equals("2014年04月")) {
				if (lv_table_con != null)
					lv_table_con.setAdapter(null);
				CommAlertDialog.showInfoDialog(getContext(),
						getString(R.string.detail_result_false),
						null, true, null);
				return;
			}
			resetCover(thirdMonthStr);
			loadVoice(thirdMonthStr, currentPage);
			break;
		}
	}

	/**
	 * Clears the paging state for a newly chosen month; updating currentmonth also makes in-flight
	 * responses for the previous month get discarded.
	 */
	private void resetCover(String selectMonth) {
		voiceadapter = null;
		allList.clear();
		currentPage = 1;
		isRefresh = false;
		currentmonth = selectMonth;
	}
}
