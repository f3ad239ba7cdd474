/*
 * Shows feedback records for a start–end date range, fetched one page at a time from a web service
 * and rendered through FDRecordsAdapter. onViewCreated finds the views, sets both dates to today
 * and loads page one. The date pickers reload page one after a valid range change, and reaching
 * the bottom of the idle list requests the next page, which is appended. The fields pageNo,
 * pageCount, pageSearch, pageLoading and mLastItem carry paging state between the scroll listener,
 * prepareReqParams and the response handler, and onFinish clears pageLoading. Every request value
 * is 3DES-encrypted before sending.
 */
package com.valvalio.zt4android.Fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.zt4android.activity.FeedBackRecordActivity;
import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.common.CommNavigation;
import com.valvalio.zt4android.common.CommToast;
import com.valvalio.zt4android.common.NomalDatepickerDialog;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.domain.FDRecordDetail;
import com.valvalio.zt4android.domain.Operator;
import com.valvalio.zt4android.utils.DateUtils;
import com.valvalio.zt4android.utils.Java3DESUtil;
import com.valvalio.zt4android.view_adapter.FDRecordsAdapter;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.ResourceWS;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FDJLFragment extends BaseFragment implements AbsListView.OnScrollListener {
    /**
     * All stored date strings use this pattern, and the substring offsets below rely on it: in
     * "2014年07月29日" the year sits at 0–4, the month at 5–7 and the day at 8–10.
     */
    public static final String DAY_PATTERN = "yyyy年MM月dd日";
    private static final int pageSize = 10;// 每页返回的记录数
    /**
     * Total page count from the last response; it defaults to 1 when the server omits it.
     */
    private int pageCount = 1;
    /**
     * Page number the server last returned; the next page request is derived from it.
     */
    private int pageNo = 1;
    /**
     * One-shot flag set by the scroll listener and consumed and cleared by prepareReqParams.
     */
    private boolean pageSearch = false;
    private boolean pageLoading = false;// 下一页请求未返回时不再请求

    private RelativeLayout beginLT, endLT;
    private TextView beginTV, endTV, fdmsgTV;
    private String endTime, startTime, curDayStr;

    private ListView msgListView;
    private FDRecordsAdapter fdAdapter;
    private SimpleDateFormat dateFormater;
    private FeedBackRecordActivity mMainActivity;

    private int falseArchiveNum;
    private int successArchiveNum;
    /**
     * Index just past the last visible row, written by onScroll; it is compared with the adapter
     * count to detect the bottom and reused in setData as the scroll position to restore.
     */
    private int mLastItem = 1;
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View contactsLayout = inflater.inflate(R.layout.fan_dang_ji_lu,
                container, false);
        // The host must be FeedBackRecordActivity, or this cast throws ClassCastException.
        mMainActivity = (FeedBackRecordActivity) getActivity();
        return contactsLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because the response handler writes to the views and reads
        // startTime and endTime that it sets up.
        initView(view);
        loadRecords();// 加载当前日期的反邓记录
    }

    /**
     * Creates the formatter lazily and reuses it for every parse in dateAllowed.
     */
    public SimpleDateFormat getDFInstance() {
        if (dateFormater == null) {
            dateFormater = new SimpleDateFormat(DAY_PATTERN);
        }
        return dateFormater;
    }

    private void initView(View view) {

        CommNavigation.setLeftBtnVisiable(mMainActivity).setVisibility(
                View.VISIBLE);
        // Views are looked up through the activity, so the ids are resolved across the activity's
        // whole view hierarchy, not only this fragment's view.
        beginTV = (TextView) getActivity().findViewById(R.id.fd_begin_time);
        endTV = (TextView) getActivity().findViewById(R.id.fd_end_time);
        beginLT = (RelativeLayout) getActivity().findViewById(R.id.begin_time_lay);
        endLT = (RelativeLayout) getActivity().findViewById(R.id.end_time_lay);
        fdmsgTV = (TextView) getActivity().findViewById(R.id.fd_msg);
        msgListView = (ListView) getActivity().findViewById(R.id.agend_record_listView);

        // The adapter starts without a list and is attached to the ListView only in setData.
        fdAdapter = new FDRecordsAdapter(getActivity(), null);
        msgListView.setOnScrollListener(this);

        curDayStr = DateUtils.getDataStr(DAY_PATTERN);// 获取当前日期
        // 设置默认的初始时间为 开始时间、结束时间都为当天
        beginTV.setText(curDayStr);
        endTV.setText(curDayStr);
        startTime = curDayStr;// 当天
        endTime = curDayStr;// 当天
        beginLT.setOnClickListener(btimeOnclick);
        endLT.setOnClickListener(etimeOnclick);
    }

    // 开始时间datePicker事件监听
    private View.OnClickListener btimeOnclick = new View.OnClickListener() {

        @Override
       
        public void onClick(View arg0) {
            // Turns the stored start date back into picker fields, with the month made zero-based:
            // "2014年07月29日" gives 2014, 6, 29.
            int year = Integer.valueOf(startTime.substring(0, 4));
            int monthOfYear = Integer.valueOf(startTime.substring(5, 7)) - 1;
            int dayOfMonth = Integer.valueOf(startTime.substring(8, 10));
            new NomalDatepickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                int monthOfYear, int dayOfMonth) {
                            // Rebuilds the DAY_PATTERN string, adding the month back: picker month
                            // 6 becomes "07".
                            String tmpTime = String.format("%1$04d年%2$02d月%3$02d日", year,
                                    monthOfYear + 1, dayOfMonth);
                            // An invalid range shows a toast inside dateAllowed and leaves
                            // startTime unchanged with no reload.
                            if (dateAllowed(tmpTime, endTime)) {
                                startTime = tmpTime;
                                // pageSearch is false here, so the reload asks for page one, and
                                // setData scrolls back to the top.
                                mLastItem = 0;// 重置翻页参数
                                loadRecords();
                            }
                        }
                    }, year, monthOfYear, dayOfMonth).show();
        }
    };
    // 结束时间 dataPicker事件监听
    private View.OnClickListener etimeOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            int year = Integer.valueOf(endTime.substring(0, 4));
            int monthOfYear = Integer.valueOf(endTime.substring(5, 7)) - 1;
            int dayOfMonth = Integer.valueOf(endTime.substring(8, 10));
            new NomalDatepickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                int monthOfYear, int dayOfMonth) {
                            String tmpTime = String.format("%1$04d年%2$02d月%3$02d日", year,
                                    monthOfYear + 1, dayOfMonth);

                            // The new end date is checked against the current start date, so equal
                            // dates are accepted.
                            if (dateAllowed(startTime, tmpTime)) {
                                endTime = tmpTime;
                                mLastItem = 0;// 重置翻页参数
                                loadRecords();
                            }
                        }
                    }, year, monthOfYear, dayOfMonth).show();
        }
    };

    @Override
    public void onScroll(AbsListView view, int mFirstVisibleItem,
            int mVisibleItemCount, int mTotalItemCount) {
        // For example, first visible 4 with 6 rows visible gives 10, which equals the count of a
        // 10-row list at the bottom.
        mLastItem = mFirstVisibleItem + mVisibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int mScrollState) {
        // Pages only when the bottom row is reached, scrolling has stopped, the server reported
        // more pages and no page request is still pending.
        if (mLastItem == fdAdapter.getCount()
                && mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && pageNo < pageCount && !pageLoading) {
            pageSearch = true;
            pageLoading = true;

            loadRecords();
        }
    }

    /**
     * Builds the request from the current dates and paging state and sends it; the handler either
     * replaces or appends list data and updates the summary counts.
     */
    public void loadRecords() {
        RequestParams params = prepareReqParams();

        // 正式调用游否反邓记录接口
        ResourceWS.getFDRecords(getActivity(), params,
                new BaseResponseHandler(getActivity(), null, true) {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {

                                List<Object> detailList = ResourceWS.getFDRecordList(
                                        FDRecordDetail.class, response);

                                // Keeps the page number from before the response so the code can
                                // tell whether the server moved forward. Paging from page 1
                                // returns pageNo 2 (> 1), so rows are appended; a date change
                                // while on page 3 returns pageNo 1, so rows are replaced.
                                int tmpPNo = pageNo;
                                pageCount = response.optInt("pageCount", 1);
                                pageNo = response.optInt("pageNo", 1);
                                falseArchiveNum = response.optInt("falseArchiveNum", 0);
                                successArchiveNum = response.optInt("successArchiveNum", 0);
                                if (detailList != null) {
                                    if (tmpPNo < pageNo) {
                                        // The adapter's current list is extended in place and then
                                        // handed back to setData.
                                        List<Object> oriList = fdAdapter.getMsgList();
                                        oriList.addAll(detailList);
                                        // 翻页条件下才做merge列表数据操作
                                        setData(oriList);
                                    } else {// 非翻页下重置listview显示
                                        // listview滚动到结尾时此处也会被再次调用
                                        setData(detailList);
                                    }
                                }else{
                                    // With no records and an unchanged page number, the list is
                                    // cleared; if the page moved on but came back empty, the
                                    // display is left as it was.
                                    if(tmpPNo == pageNo){//翻页时无返回记录
                                        setData(new LinkedList<Object>());
                                    }
                                }
                            } else if (response.getString("status")
                                    .equals("2")) {
                                falseArchiveNum = 0;
                                successArchiveNum = 0;
                                if (msgListView != null) {
                                    setData(new LinkedList<Object>()); // 清空数据
                                }
                                CommToast.showInfo(getActivity(),
                                        R.string.fan_dang_result_null); // 查询结果为空
                            }
                        } catch (JSONException e) {
                            CommToast.showInfo(getActivity(),
                                    getString(R.string.request_faile));// 解析失败
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        CommToast.showInfo(getActivity(),
                                getString(R.string.request_faile));
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Clearing the flag here lets the next bottom scroll request a page again.
                        pageLoading = false;
                    }
                });

    }

    /**
     * Each value is 3DES-encrypted before being put. pageNo is put twice, and the later put
     * replaces the first one.
     */
    public RequestParams prepareReqParams() {
        final RequestParams params = new RequestParams();

        params.put("channelId",
                Java3DESUtil.encryptThreeDESECB(Operator.getInstance()
                        .getChnlId()));
        params.put("operId", Java3DESUtil.encryptThreeDESECB(Operator
                .getInstance().getOperId()));
        // 日期参数转换成通过参数
        params.put("startTime", Java3DESUtil.encryptThreeDESECB(getFormatDateString(startTime)));
        params.put("endTime", Java3DESUtil.encryptThreeDESECB(getFormatDateString(endTime)));
        params.put("pageSize", Java3DESUtil.encryptThreeDESECB(String.valueOf(pageSize)));
        params.put("pageNo", Java3DESUtil.encryptThreeDESECB(String.valueOf(pageNo)));
        // When paging with pageNo 2 of 5, page 3 is requested; on the last page the current pageNo
        // is sent again. The flag is reset so the next non-paging call starts at page one.
        if (pageSearch) {// 翻页下面直接请求之前的页面设置
            if (pageNo < pageCount) {
                params.put("pageNo",
                        Java3DESUtil.encryptThreeDESECB(String.valueOf(pageNo + 1)));
            } // 最后一页不做处理
            pageSearch = false;
        } else {// 非翻页情况下查询第一页
            params.put("pageNo", Java3DESUtil.encryptThreeDESECB("1"));
        }
        return params;
    }

    /**
     * Converts a DAY_PATTERN date to the form the service expects: "2014年07月29日" becomes
     * "2014-07-29"; the -1 and +1 on the month cancel out.
     */
    private String getFormatDateString(String dateString) {

        int year = Integer.valueOf(dateString.substring(0, 4));
        int monthOfYear = Integer.valueOf(dateString.substring(5, 7)) - 1;
        int dayOfMonth = Integer.valueOf(dateString.substring(8, 10));

        return String.format("%1$04d-%2$02d-%3$02d", year, monthOfYear + 1, dayOfMonth);
    }

    // 核心：对开始时间-结束时间进行合法性判断
    private boolean dateAllowed(String sTime, String eTime) {

        try {
            Date dateStart = getDFInstance().parse(sTime);
            Date dateEnd = getDFInstance().parse(eTime);

            // Equal dates compare as 0 and pass. If either string fails to parse, the stack trace
            // is printed and the range is still accepted.
            if (dateEnd.compareTo(dateStart) < 0) {// 结束时间不能先于开始时间
                CommToast.showInfo(getActivity(),
                        getString(R.string.fan_dang_time_select_error));
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;

    }

    /**
     * Refreshes the date labels and the summary text from the current fields, rebinds the adapter
     * and scrolls to mLastItem. After an append, that is the old bottom row, so the view stays
     * near where the user was.
     */
    private void setData(List<Object> detailList) {
        // 设置查询查询提示信息
        beginTV.setText(startTime);
        endTV.setText(endTime);
        fdmsgTV.setText(getString(R.string.fan_dang_msg, startTime, endTime, successArchiveNum,
                falseArchiveNum));

        fdAdapter.setMsgList(detailList);
        msgListView.setAdapter(fdAdapter);
        fdAdapter.notifyDataSetChanged();
        msgListView.setSelection(mLastItem);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Records this fragment's title in the activity's static tag each time it resumes.
        FeedBackRecordActivity.curFragmentTag = getString(R.string.fan_dang_ji_lu);
    }
    
    
    /**
     * 模拟测试查询数据
     */
    public void loadTestRecords() {

        try {
            // The literal holds status, page fields, archive counts and a record array under
            // returnFileHis, which ResourceWS.getFDRecordList parses.
            JSONObject response = new JSONObject(
                    "{\"totalArchiveNum\":1,\"pageCount\":1,\"returnFileHis\":[{\"operId\":1335,\"custId\":537,\"serviceNum\":\"10000000000\",\"createTime\":\"2014-07-29 18:38:16.0\",\"archDesc\":\"返档成功\",\"channelId\":\"J00C\",\"state\":\"1\",\"archId\":65,\"subsId\":1560},{\"operId\":1335,\"custId\":537,\"serviceNum\":\"10000000000\",\"createTime\":\"2014-07-29 18:38:16.0\",\"archDesc\":\"返档成功\",\"channelId\":\"J00C\",\"state\":\"1\",\"archId\":65,\"subsId\":1560},{\"operId\":1335,\"custId\":537,\"serviceNum\":\"10000000000\",\"createTime\":\"2014-07-29 18:38:16.0\",\"archDesc\":\"返档成功\",\"channelId\":\"J00C\",\"state\":\"1\",\"archId\":65,\"subsId\":1560},{\"operId\":1335,\"custId\":537,\"serviceNum\":\"10000000000\",\"createTime\":\"2014-07-29 18:38:16.0\",\"archDesc\":\"返档成功\",\"channelId\":\"J00C\",\"state\":\"1\",\"archId\":65,\"subsId\":1560},{\"operId\":1335,\"custId\":537,\"serviceNum\":\"10000000000\",\"createTime\":\"2014-07-29 18:38:16.0\",\"archDesc\":\"返档成功\",\"channelId\":\"J00C\",\"state\":\"1\",\"archId\":65,\"subsId\":1560},{\"operId\":1335,\"custId\":537,\"serviceNum\":\"10000000000\",\"createTime\":\"2014-07-29 18:38:16.0\",\"archDesc\":\"返档成功\",\"channelId\":\"J00C\",\"state\":\"1\",\"archId\":65,\"subsId\":1560},{\"operId\":1335,\"custId\":537,\"serviceNum\":\"10000000000\",\"createTime\":\"2014-07-29 18:38:16.0\",\"archDesc\":\"返档成功\",\"channelId\":\"J00C\",\"state\":\"1\",\"archId\":65,\"subsId\":1560},{\"operId\":1335,\"custId\":537,\"serviceNum\":\"10000000000\",\"createTime\":\"2014-07-29 18:38:16.0\",\"archDesc\":\"返档成功\",\"channelId\":\"J00C\",\"state\":\"1\",\"archId\":65,\"subsId\":1560},{\"operId\":1335,\"custId\":537,\"serviceNum\":\"10000000000\",\"createTime\":\"2014-07-29 18:38:16.0\",\"archDesc\":\"返档成功\",\"channelId\":\"J00C\",\"state\":\"1\",\"archId\":65,\"subsId\":1560},{\"operId\":1335,\"custId\":537,\"serviceNum\":\"10000000000\",\"createTime\":\"2014-07-29 18:38:16.0\",\"archDesc\":\"返档成功\",\"channelId\":\"J00C\",\"state\":\"1\",\"archId\":65,\"subsId\":1560},{\"operId\":1335,\"custId\":537,\"serviceNum\":\"10000000000\",\"createTime\":\"2014-07-29 18:38:16.0\",\"archDesc\":\"返档成功\",\"channelId\":\"J00C\",\"state\":\"1\",\"archId\":65,\"subsId\":1560},{\"operId\":1335,\"custId\":537,\"serviceNum\":\"10000000000\",\"createTime\":\"2014-07-29 18:38:16.0\",\"archDesc\":\"返档成功\",\"channelId\":\"J00C\",\"state\":\"1\",\"archId\":65,\"subsId\":1560}],\"count\":1,\"status\":\"1\",\"pageNo\":1,\"falseArchiveNum\":0,\"successArchiveNum\":1,\"success\":true,\"msg\":\"操作成功\"}");
            if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {

                List<Object> detailList = ResourceWS.getFDRecordList(FDRecordDetail.class, response);

                if (detailList != null) {
                    setData(detailList);
                }
            } else if (response.getString("status").equals("2")) {
                // The empty-result case here detaches the adapter instead of setting an empty
                // list.
                if (msgListView != null) {
                    msgListView.setAdapter(null);
                }
                CommToast.showInfo(getActivity(), R.string.detail_result_null); // 查询结果为空
            }

        } catch (JSONException e) {
            CommToast.showInfo(getActivity(), getString(R.string.request_faile));
        }
    }
}
