/*
 * Shows paged SMS usage records for one of three months: the current month and the two before it.
 * onCreate builds the month buttons and the yyyyMM strings in initView, then loads page 1 of the
 * current month. Each month click clears the per-month state in resetCover and reloads from page
 * 1. Pulling the list asks loadSms for the next page. Replies are appended to allList and shown
 * through setData, and the total page count is read back from ResourceWS after each reply.
 * currentmonth is the shared key: replies for any other month are dropped, and pageFailed only
 * rolls back pages of that month.
 */
package com.valvalio.zt4android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.common.CommToast;
import com.valvalio.zt4android.common.RefreshListView;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.db.UserDao;
import com.valvalio.zt4android.domain.SmsDetail;
import com.valvalio.zt4android.domain.UserVO;
import com.valvalio.zt4android.manager.SharedPreferencesManager;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.utils.DateUtils;
import com.valvalio.zt4android.view_adapter.SmsAdapter;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.ResourceWS;
import com.valvalio.zt4android.wheelview.PickerTimeDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsDetailActivity extends CommActivity {

    /**
     * The yyyyMM month whose records are on screen. Each reply's own month is compared with it, so
     * a late reply for a month the user has left changes nothing.
     */
    private String currentmonth;
	private String firstMonthStr;
	private String secondMonthStr;
	private String thirdMonthStr;
	private Button firstMonth;
	private Button secondMonth;
	private Button thirdMonth;
	/**
	 * Record index from the most recent successful reply. It is replaced on each one and stays
	 * null until the first, and SearchClick refuses to open the picker while it is null.
	 */
	private SparseArray<Integer> detail_index;
	/**
	 * One-based page last requested. The pull-up listener raises it before the request, and
	 * pageFailed lowers it again when that request brings nothing.
	 */
	private int currentPage = 1;
	private SmsAdapter adapter;
	private RefreshListView msgListView;
	/**
	 * True once a pull-up load has started for the current month. It makes the reply handler skip
	 * the base onStart, and pageFailed acts only while it is set.
	 */
	private boolean isRefresh = false;
	/**
	 * Records of every page loaded so far for the current month, in arrival order; setData hands
	 * this list to the adapter.
	 */
	private List<Object> allList = new ArrayList<Object>();
	/**
	 * Id of the last month button clicked. It stays 0 until the first click, and SearchClick
	 * treats 0 as the first month.
	 */
	int currentMonthId;
	private int[] MONTH_IDS = new int[] { R.id.first_month, R.id.second_month,
			R.id.third_month };
	/**
	 * Used to post the end of a refresh so it runs after onRefresh has returned.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_detail);
		initView();
		// Must be set before the first load: otherwise the reply's month would not equal
		// currentmonth and would be dropped.
		currentmonth = firstMonthStr;
		loadSms(firstMonthStr, currentPage);
	}

	/**
	 * 初始化变量
	 */
	private void initView() {
		// The heading text depends on whether the current user's gb tag equals the GB user type.
		String gb = UserManager.getInstance().getCurrentUser().getGbTag();
		TextView textView = (TextView) findViewById(R.id.cost);
		if (C.UserType.GB_USER_TYPE.equals(gb)) {
			textView.setText(getResources().getString(R.string.gb_fee_string));
		} else {
			textView.setText(getResources().getString(R.string.sms_fee_string));
		}
		thirdMonth = (Button) findViewById(R.id.third_month);
		thirdMonth.setOnClickListener(clickListener);
		secondMonth = (Button) findViewById(R.id.second_month);
		secondMonth.setOnClickListener(clickListener);
		firstMonth = (Button) findViewById(R.id.first_month);
		// The first month starts highlighted to match the load that onCreate makes for it.
		firstMonth.setBackgroundResource(R.color.detail_head_bg_pressed);

		firstMonth.setOnClickListener(clickListener);
		LinearLayout sms_header = (LinearLayout)findViewById(R.id.message_header);
		TextView numLabel = (TextView) sms_header.findViewById(R.id.transport_type);
		numLabel.setText(getResources().getString(R.string.sms_type_string));

		// 得到listView对象
		msgListView = (RefreshListView) findViewById(R.id.message_listView);
		// Button labels use the helper's default format, while the strings below use yyyyMM for
		// requests. In both, offsets 0, -1 and -2 give this month and the two before it.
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

	/**
	 * 加载数据
	 */

	public void loadSms(String month, int currentPage) {
		ResourceWS.getDetail(getContext(), "search/smsUDRSearchByCycle", month,
				currentPage, new BaseResponseHandler(this,null, true) {
					@Override
					public void onStart() {
						// During a pull-up load the base handler's start behaviour is skipped.
						if (!isRefresh) {
							super.onStart();
						}
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						// 已切换到别的月份时丢弃应答
						if (!month.equals(currentmonth)) {
							return;
						}
						try {
							// On success the page's records are parsed with the index that
							// SearchClick later needs. A null list leaves allList and the adapter
							// untouched.
							if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
								List<Object> detailList = ResourceWS
										.getDetailList(SmsDetail.class,
												response);
								detail_index = ResourceWS
										.getDetailIndex(response);
								if (detailList != null) {
									pushArrayList(detailList);
									setData(allList);
								}

							} else if (response.getString("status").equals("2")) {
								// Status "2" clears the list only when nothing has been loaded for
								// this month yet; pages already shown stay on screen.
								if (msgListView != null && allList.size() == 0) {
									msgListView.setAdapter(null);
								}
								CommToast.showInfo(getContext(),
										R.string.detail_result_null);
								pageFailed(month);
							}
						} catch (JSONException e) {
							CommToast
									.showInfo(
											getContext(),
											getString(R.string.request_faile));
							pageFailed(month);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommToast.showInfo(getContext(),
								getString(R.string.request_faile));
						pageFailed(month);
					}

				});
	}

	/**
	 * 本月的下一页没有取到：页码退回，下次上拉重取，列表结束加载状态
	 */
	private void pageFailed(String month) {
		// Example: the user is on page 2 of 5 and pulls up, so page 3 is requested and fails.
		// currentPage falls back to 2, and the list is told 3 of 5, so the next pull asks for page
		// 3 again.
		if (isRefresh && month.equals(currentmonth)) {
			currentPage--;
			msgListView.onRefreshComplete(currentPage + 1, ResourceWS.getTotalPage());
		}
	}

	/**
	 * 加载adapter并实现接口
	 */
	private void setData(List<Object> detailList) {
		// resetCover nulls the adapter, so a new one is built once per month selection and later
		// pages only refresh it.
		if (adapter == null) {
			adapter = new SmsAdapter(this, detailList);
			msgListView.setAdapter(adapter);
		}

		// With 0 or 1 total pages no pull-up listener is installed and the list's refresh state is
		// left alone.
		if (ResourceWS.getTotalPage() == 0 || ResourceWS.getTotalPage() == 1) {

			return;
		}

		// The listener is set again after every reply, replacing the earlier one; it reads
		// currentPage when it fires.
		msgListView
				.setonRefreshListener(new RefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// On the last page no request is made, and only the refresh state is
						// closed.
						if (currentPage == ResourceWS.getTotalPage()) {
							CommToast.showInfo(getContext(), "已是最后一页！");
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									msgListView.onRefreshComplete(currentPage, ResourceWS.getTotalPage());
								}
							});
							return;
						}

						isRefresh = true;
						// Pre-increment so the requested page and currentPage agree, e.g. 2
						// becomes 3 and page 3 is asked for.
						loadSms(currentmonth, ++currentPage);
					}

				});
		adapter.notifyDataSetChanged();
		// Tells the list the next page and the total: on page 2 of 5 it passes 3 and 5, and on
		// page 5 of 5 it passes 5 and 5.
		msgListView
				.onRefreshComplete(
						currentPage < ResourceWS.getTotalPage() ? currentPage + 1
								: ResourceWS.getTotalPage(), ResourceWS
								.getTotalPage());

	}

	/**
	 * 加入集合
	 */
	private void pushArrayList(List<Object> list) {
		// Appends in order; records repeated across pages are kept twice.
		for (Object obj : list) {
			allList.add(obj);
		}
	}

	/**
	 * 搜索
	 */
	public void SearchClick(View v) {
		if (currentMonthId == 0) {
			currentMonthId = R.id.first_month;
		}
		switch (currentMonthId) {
		case R.id.first_month:
			// Characters 4 to 6 of the yyyyMM string are the month. For "…07" this gives 7, and
			// the picker receives 6.
			int month_cur = Integer.valueOf(firstMonthStr.substring(4, 6));
			if (detail_index != null) {
				new PickerTimeDialog(SmsDetailActivity.this)
						.setSelectMonth(--month_cur).showDateTimePicker(
								msgListView, detail_index);
			} else {
				CommToast.showInfo(getContext(),
						getResources().getString(R.string.detail_no_result_search));
			}
			break;
		case R.id.second_month:
			int month_sec = Integer.valueOf(secondMonthStr.substring(4, 6));
			if (detail_index != null) {
				new PickerTimeDialog(SmsDetailActivity.this)
						.setSelectMonth(--month_sec).showDateTimePicker(
								msgListView, detail_index);
			} else {
				CommToast.showInfo(getContext(),
						getResources().getString(R.string.detail_no_result_search));
			}
			break;
		case R.id.third_month:
			int month_th = Integer.valueOf(thirdMonthStr.substring(4, 6));
			if (detail_index != null) {
				new PickerTimeDialog(SmsDetailActivity.this)
						.setSelectMonth(--month_th).showDateTimePicker(
								msgListView, detail_index);
			} else {
				CommToast.showInfo(getContext(),
						getResources().getString(R.string.detail_no_result_search));
			}
			break;
		default:
			break;
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Saved for SearchClick so the picker opens on the month last chosen.
			currentMonthId = v.getId();
			switch (v.getId()) {
			case R.id.first_month:
				// resetCover runs before loadSms so the request uses page 1 and currentmonth
				// already matches the reply.
				resetCover(firstMonthStr);
				loadSms(firstMonthStr, currentPage);
				setSelectBackGroundIDSColor(R.id.first_month);

				System.out.println("firstMonthStr :" + firstMonthStr);
				break;
			case R.id.second_month:
				resetCover(secondMonthStr);
				loadSms(secondMonthStr, currentPage);
				setSelectBackGroundIDSColor(R.id.second_month);
				System.out.println("secondMonthStr :" + secondMonthStr);
				break;
			case R.id.third_month:
				setSelectBackGroundIDSColor(R.id.third_month);
				// When the third button's label equals this fixed text, the list is emptied and an
				// info dialog is shown instead of a request. resetCover is not called on this
				// branch, so currentmonth keeps the earlier month.
				if (thirdMonth.getText().toString().equals("2014年04月")) {
					if (msgListView != null) {
						msgListView.setAdapter(null);
					}
					CommAlertDialog.showInfoDialog(getContext(),
							getString(R.string.detail_result_false), null, true, null);
				
				} else {
					resetCover(thirdMonthStr);
					loadSms(thirdMonthStr, currentPage);
				}
				System.out.println("thirdMonthStr :" + thirdMonthStr);
				break;
			}
		}
	};

	private void resetCover(String selectMonth) {
		// A null adapter makes setData build and attach a fresh one for the new month's records.
		adapter = null;
		allList.clear();
		currentPage = 1;
		isRefresh = false;
		currentmonth = selectMonth;
	}

	private void setSelectBackGroundIDSColor(int ID) {
		// All three buttons get the normal background first, so only the given one ends up
		// highlighted.
		for (int id : MONTH_IDS) {
			findViewById(id).setBackgroundResource(R.color.detail_head_bg);
		}
		(findViewById(ID)).setBackgroundResource(R.color.detail_head_bg_pressed);
	}

	@SuppressWarnings("unused")
	private String getUserType() {
		// Reads the provider sign of the stored current user through UserDao; the annotation marks
		// it as not called here.
		SharedPreferencesManager sp = SharedPreferencesManager.getInstance();
		UserDao udao = new UserDao();
		UserVO user = udao.query(sp.getCurrentUserPhone());
		return user.getProviderSign();
	}
}
