/*
 * Shows a paged list of value-added service records for one of three months, chosen with three
 * radio buttons. initView labels the table header and works out a yyyyMM key for each button;
 * onCreate then loads page 1 for the first key. Each successful page is appended to allList and
 * shown through one adapter. A pull on the list asks for the next page by raising currentPage
 * first, and pageFailed lowers it again if that page does not arrive. Picking a month calls
 * resetCover before loading, and responses for a month no longer selected are dropped. searchClick
 * opens a PickerTimeDialog over detail_index from the last successful response.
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
import com.valvalio.zt4android.domain.ValueAddSerDetail;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.utils.DateUtils;
import com.valvalio.zt4android.view_adapter.MyAdapter_ValueAddedDetail;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.ResourceWS;
import com.valvalio.zt4android.wheelview.PickerTimeDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Function: 增值业务明细
 */
public class ValueAddSerDetailActivity extends CommActivity implements View.OnClickListener{
	
	private RefreshListView lv_content;
	/**
	 * One-based number of the last page requested for currentmonth; resetCover puts it back to 1.
	 */
	private int currentPage = 1;
	private TextView tv_serviceType,tv_productName,tv_orderTime,tv_fees;
	private RadioGroup rg_month;
	private RadioButton firstMonth, secondMonth, thirdMonth;

	private String firstMonthStr, secondMonthStr, thirdMonthStr,currentmonth;
	/**
	 * True only while later pages are loaded by a pull. It skips the handler's default onStart,
	 * and it lets pageFailed roll the page counter back.
	 */
	private boolean isRefresh = false;
	/**
	 * Rows of the selected month from every page loaded so far, in arrival order; the adapter is
	 * built over this same list object.
	 */
	private List<Object> allList = new ArrayList<Object>();
	// 列表索引
	private SparseArray<Integer> detail_index;
	private MyAdapter_ValueAddedDetail myadapter;
	/**
	 * Created when the activity is, on the main thread, so runnables posted to it run on the main
	 * looper after the current call returns.
	 */
	Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_valueadded_service_detail);
		initView();
		// 当前请求的月份
		currentmonth = firstMonthStr;
		loadData(firstMonthStr, currentPage);
	}
	
	private void initView(){
		lv_content = (RefreshListView) findViewById(R.id.lv_content);
		// 初始化 标题部分
		tv_serviceType = (TextView) findViewById(R.id.detaile_table_head).findViewById(R.id.tv_col_one);
		tv_productName = (TextView) findViewById(R.id.detaile_table_head).findViewById(R.id.tv_col_two);
		tv_orderTime = (TextView) findViewById(R.id.detaile_table_head).findViewById(R.id.tv_col_three);
		tv_fees = (TextView) findViewById(R.id.detaile_table_head).findViewById(R.id.tv_col_four);
		tv_serviceType.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 100));
		tv_productName.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 100));
		tv_orderTime.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,
				100));
		tv_fees.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 100));
		tv_serviceType.setText(getResources().getString(R.string.detail_valueadded_service_product_name));
		tv_productName.setText(getResources().getString(R.string.detail_valueadded_sp_name));
		tv_orderTime.setText(getResources().getString(R.string.detail_valueadded_service_order_time));
		//动态加载计费单位
		String gb = UserManager.getInstance().getUserInfo().getGbTag();
		if(C.UserType.GB_USER_TYPE.equals(gb)){
			tv_fees.setText(getResources().getString(R.string.gb_fee_string));
		}else{
			tv_fees.setText(getResources().getString(R.string.detail_valueadded_service_cost));
		}
		
		// 初始化 头部 月份部分
		rg_month = (RadioGroup) findViewById(R.id.detail_head_rg);
		firstMonth = (RadioButton) findViewById(R.id.first_month);
		secondMonth = (RadioButton) findViewById(R.id.second_month);
		thirdMonth = (RadioButton) findViewById(R.id.third_month);

		firstMonth.setOnClickListener(this);
		secondMonth.setOnClickListener(this);
		thirdMonth.setOnClickListener(this);

		// 初始化按钮上的显示
		// 当前月份
		firstMonth.setText(DateUtils.getMonthStr(System.currentTimeMillis(), null, 0));
		secondMonth.setText(DateUtils.getMonthStr(System.currentTimeMillis(), null, -1));
		thirdMonth.setText(DateUtils.getMonthStr(System.currentTimeMillis(), null, -2));

		// 按钮上月份标示
		firstMonthStr = DateUtils.getMonthStr(System.currentTimeMillis(), "yyyyMM", 0);
		secondMonthStr = DateUtils.getMonthStr(System.currentTimeMillis(), "yyyyMM", -1);
		thirdMonthStr = DateUtils.getMonthStr(System.currentTimeMillis(), "yyyyMM", -2);
	}
	
	/**
	 * @Function: 按月份分页请求明细数据
	 */
	private void loadData(final String date, int pageNum){
		// date is final so every callback knows which month the request was for, even after the
		// user has picked another.
		ResourceWS.getDetail(getContext(), "search/valueAddedServiceUDRSearchByCycle", date, pageNum,
			new BaseResponseHandler(this, null, true) {
				@Override
				public void onStart() {
					if(!ValueAddSerDetailActivity.this.isRefresh){
						super.onStart();
					}
				}
				
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					super.onSuccess(statusCode, response);
					// The answer for a month left meanwhile is dropped.
					if (!date.equals(currentmonth)) {
						return;
					}
					try {
						if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
							List<Object> detailList = ResourceWS.getDetailList(
									ValueAddSerDetail.class, response);
							// Replaced on every successful response, so the picker always uses the
							// index from the most recent page.
							detail_index = ResourceWS.getDetailIndex(response);
							// When the list is null, allList is left as it is, but the adapter and
							// index are cleared, so the screen shows nothing for this month.
							if (null != detailList) {
								pushArrayList(detailList);
								setData(allList);
							} else {
								// 清空 索引
								detail_index = null;
								// 清空adapter
								lv_content.setAdapter(null);
								CommToast.showInfo(getContext(), R.string.detail_result_null);
							}
						} else if (response.getString("status").equals("2")) {
							// The list is emptied only when no page has been shown yet, so a
							// failure on a later page keeps the earlier rows visible.
							if (lv_content != null
									&& allList.size() == 0) {
								lv_content.setAdapter(null);
							}
							// 清空 索引
							detail_index = null;
							CommToast.showInfo(getContext(), response.getString("msg"));
							pageFailed(date);
						}
					} catch (JSONException e) {
						CommToast.showInfo(getContext(), getString(R.string.request_faile));
						pageFailed(date);
					}

				}

				@Override
				public void onFailure(Throwable error, String content) {
					CommToast.showInfo(getContext(), getString(R.string.request_faile));
					pageFailed(date);
				}
			});
	}

	/**
	 * @Function: 本月的下一页没有取到时页码退回，下次上拉重取，列表结束加载状态
	 */
	private void pageFailed(String date) {
		// Rolls back only for a pull on the month still selected. For example, with currentPage at
		// 3 a failure sets it to 2 and passes 3 as the next page, so the next pull asks for page 3
		// again.
		if (isRefresh && date.equals(currentmonth)) {
			currentPage--;
			lv_content.onRefreshComplete(currentPage + 1, ResourceWS.getTotalPage());
		}
	}
	
	/**
	 * Appends in response order, so the rows of page n follow those of page n-1.
	 */
	private void pushArrayList(List<Object> list){
		for (Object obj : list) {
			allList.add(obj);
		}
	}
	
	/**
	 * @Function: 显示数据并设置分页刷新
	 */
	private void setData(List<Object> allList){
		// Built once per month selection; resetCover sets it to null so the next month gets a
		// fresh adapter over the cleared allList.
		if(null == myadapter){
			myadapter = new MyAdapter_ValueAddedDetail(this, allList);
			lv_content.setAdapter(myadapter);
		}
		//listview的刷新
		if (ResourceWS.getTotalPage() != 0 && ResourceWS.getTotalPage() != 1) {
			lv_content.setonRefreshListener(new RefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Equal means the last page is already loaded. The complete call is posted to
					// the handler so it runs after onRefresh has returned.
					if(currentPage == ResourceWS.getTotalPage()){
						CommToast.showInfo(getContext(), "已是最后一页！");
						handler.post(new Runnable() {
							@Override
							public void run() {
								lv_content.onRefreshComplete(currentPage , ResourceWS.getTotalPage());
							}
						});
					}else{
						isRefresh =true;
						// currentPage is incremented before the request, so the counter already
						// points at the page being fetched; pageFailed puts it back.
						loadData(currentmonth,++currentPage);
					}	
				}

			});
			myadapter.notifyDataSetChanged();
			// The first argument is the next page, capped at the total. With currentPage 2 of 5 it
			// is 3; with currentPage 5 of 5 it stays 5.
			lv_content.onRefreshComplete((currentPage < ResourceWS.getTotalPage())?(currentPage+1):ResourceWS.getTotalPage(), ResourceWS.getTotalPage());
		}
	}
	
	/**
	 * @Function: 按所选月份打开日期选择
	 */
	public void searchClick(View v) {
		// The three cases differ only in the key they read. The month number is taken from
		// characters 4 to 5 of the key and lowered by one for the picker, so a key ending in "07"
		// gives 6. The picker opens only when a successful response has set detail_index.
		switch (rg_month.getCheckedRadioButtonId()) {
		case R.id.first_month:

			int month_cur = Integer.valueOf(firstMonthStr.substring(4, 6));
			if (null != detail_index) {
				new PickerTimeDialog(this).setSelectMonth(month_cur - 1)
						.showDateTimePicker(lv_content, detail_index);
			} else {
				CommToast.showInfo(getContext(), getResources().getString(R.string.detail_no_result_search));
			}
			break;
		case R.id.second_month:
			int month_sec = Integer.valueOf(secondMonthStr.substring(4, 6));
			if (null != detail_index) {
				new PickerTimeDialog(this).setSelectMonth(month_sec - 1)
						.showDateTimePicker(lv_content, detail_index);
			} else {
				CommToast.showInfo(getContext(), getResources().getString(R.string.detail_no_result_search));
			}
			break;
		case R.id.third_month:
			int month_th = Integer.valueOf(thirdMonthStr.substring(4, 6));
			if (null != detail_index) {
				new PickerTimeDialog(this).setSelectMonth(month_th - 1)
						.showDateTimePicker(lv_content, detail_index);
			} else {
				CommToast.showInfo(getContext(), getResources().getString(R.string.detail_no_result_search));
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each month button clears all paging state before loading, so the loadData call reads
		// currentPage as 1 and the new month as currentmonth.
		switch (v.getId()) {
		case R.id.first_month:
			resetCover(firstMonthStr);
			loadData(firstMonthStr, currentPage);
			break;
		case R.id.second_month:
			resetCover(secondMonthStr);
			loadData(secondMonthStr, currentPage);
			break;
		case R.id.third_month:
			// When the third label equals this fixed text, the list is emptied and a dialog is
			// shown. No request is made and the paging state is left as it was.
			if (thirdMonth.getText().toString().equals("2014年04月")) {
				if (lv_content != null) {
					lv_content.setAdapter(null);
				}
				CommAlertDialog.showInfoDialog(getContext(), getString(R.string.detail_result_false), null, true, null);
			} else {
				resetCover(thirdMonthStr);
				loadData(thirdMonthStr, currentPage);
			}
			break;
		}
		
	}
	
	/**
	 * @Function:Clear
	 */
	private void resetCover(String selectMonth){
		// Must run before loadData for the new month. Afterwards, a late response for the old
		// month fails the currentmonth check and is ignored.
		myadapter = null;
		allList.clear();
		currentPage = 1;
		isRefresh = false;
		currentmonth = selectMonth;
	}
	
}
