/*
 * Fills a side panel with the current user's account details. After the view is created, initView
 * binds the text views and loginLoad checks UserManager for a phone number. Without one it shows
 * placeholder text and makes the whole panel open LoginActivity on click; with one it asks
 * ResourceWS for the user area. The async answer either fills the fields through showUserArea or
 * shows a toast for status "2"; a parse error or request failure shows a toast and sets
 * BaseActivity.refresh. Both callbacks return early once the fragment is no longer added.
 */
package com.valvalio.zt4android.Fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvalio.zt4android.activity.BaseActivity;
import com.valvalio.zt4android.activity.LoginActivity;
import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.common.CommToast;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.domain.UserArea;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.ResourceWS;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 右边菜单栏Fragment
 */
public class RightFragment extends BaseFragment {
    //所属主页
    private final static String MAIN = "com.valvalio.zt4android.activity.MainActivity";
    //所属登陆
    private final static String LOGIN = "com.valvalio.zt4android.activity.LoginActivity";
    // 进度条
    private ProgressBar progressBar;
    //您好
    private TextView yong_hu;
    //用户手机号
    private TextView user_phone_number;
    //用户本期账户余额
    private TextView current_month_amount;
    //用户名
    private TextView user_name;
    //用户证件类型
    private TextView user_credentials_type;
    //用户证件号码
    private TextView user_credentials_number;
    //用户已定业务
    private TextView already_order;
    //用户上期账单
    private TextView upper_bill;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing the container with attachToRoot false lets the layout's parameters resolve
        // against it while the fragment manager does the attaching.
        View contactsLayout = inflater.inflate(R.layout.right_sliding, container, false);
        return contactsLayout;

    }


    private void initView(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.processBar);
        yong_hu = (TextView) view.findViewById(R.id.yong_hu);
        user_phone_number = (TextView) view.findViewById(R.id.user_phone_number);
        current_month_amount = (TextView) view.findViewById(R.id.current_month_amount);
        user_name = (TextView) view.findViewById(R.id.user_name);
        user_credentials_type = (TextView) view.findViewById(R.id.user_credentials_type);
        user_credentials_number = (TextView) view.findViewById(R.id.user_credentials_number);
        already_order = (TextView) view.findViewById(R.id.already_order);
        upper_bill = (TextView) view.findViewById(R.id.upper_bill);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView has to come first, because both branches of loginLoad write to the views it
        // looks up.
        initView(view);
        loginLoad(view);
    }

    //根据登录状态显示未登录内容或加载用户信息，登录状态由isLoggedOut()判断
    private void loginLoad(View view) {
        // isLoggedOut() returns true when no user is logged in, so this branch handles the
        // logged-out state.
        if (isLoggedOut()) {
            //未登录时显示未登录问候，点击跳转登录
            yong_hu.setText(getResources().getString(R.string.hello_no_login));
            // The listener checks the phone again at click time, so a tap after a login has
            // happened does not open the login screen.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phone = UserManager.getInstance().getCurrentUserPhone();
                    if (phone == null) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }

                }
            });
            //如果未登录时将信息位置显示为空
            setNullContent();
        }
        //否则已经登陆了就进行加载操作;
        else {
            loadUserArea();
        }
    }


    //当前用户手机号为null说明未登录，此时返回true
    public boolean isLoggedOut() {
        if (UserManager.getInstance().getCurrentUserPhone() != null) {
            return false;
        }
        return true;
    }

    //已经登陆了就通过接口加载用户信息;
    public void loadUserArea() {
        // The logged-in greeting is set before the request, so it shows while the data loads.
        yong_hu.setText(getResources().getString(R.string.hello_user));
        ResourceWS.getUserArea(getActivity(), new BaseResponseHandler(getActivity(), null, false) {
            @Override
            public void onStart() {
                // The progress bar stays visible for the whole request and is hidden by either
                // callback.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // The bar is hidden before the isAdded check, so it is hidden even when the rest
                // of this callback is skipped.
                progressBar.setVisibility(View.INVISIBLE);
                // The screen may have been left before the answer came.
                if (!isAdded()) {
                    return;
                }

                try {
                    // Only the success status fills the panel; status "2" gets a no-info toast,
                    // and any other status leaves the fields as they were. A missing status key
                    // throws JSONException and lands in the catch below.
                    if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
                        UserArea user= (UserArea) ResourceWS.getCurrentUserArea(UserArea.class, response);
                        showUserArea(user);
                    } else if (response.getString("status").equals("2")) {
                        CommToast.showInfo(getActivity(), getResources().getString(R.string.no_user_info));
                    }
                } catch (JSONException e) {
                    CommToast.showInfo(getActivity(), getString(R.string.request_faile));

                    // The shared BaseActivity.refresh flag is set on both the parse-error path and
                    // the request-failure path.
                    BaseActivity.refresh = true;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Here the isAdded check comes first, so a fragment that is no longer added skips
                // both the toast, which needs getActivity, and the bar change.
                if (!isAdded()) {
                    return;
                }
                CommToast.showInfo(getActivity(), getString(R.string.request_faile));
                progressBar.setVisibility(View.GONE);
                BaseActivity.refresh = true;
            }
        });

    }


    private void showUserArea(UserArea area) {

        yong_hu.setText(getResources().getString(R.string.hello_user));

        user_phone_number.setText(area.getTelphone());

        // Amounts are shown as the raw value followed by the R.string.user_yuan unit text, for
        // example "12.5" then that unit.
        current_month_amount.setText(area.getAcctSumOfCharge()+getResources().getString(R.string.user_yuan));
        // A cert type equal to the text "null" is replaced by the line placeholder also used when
        // logged out; any other value, even empty, is shown as given.
        if(!"null".equals(area.getCertType())){
            user_credentials_type.setText(area.getCertType());
        }else{
            user_credentials_type.setText(getResources().getString(R.string.line));
        }
        Log.i("gome",area.getCertType());
        user_credentials_number.setText(area.getCertNum());

        already_order.setText(area.getProductName());

        user_name.setText(area.getCustName());

        upper_bill.setText(area.getRechargeSum()+getResources().getString(R.string.user_yuan));

    }


    //未登录时把所有信息置为默认的占位内容
    public void setNullContent() {

        // The logged-out placeholders are an empty phone, the yuan text for both amounts, and the
        // line text for every other field.
        yong_hu.setText(getResources().getString(R.string.hello_no_login));

        user_phone_number.setText("");

        current_month_amount.setText(getResources().getString(R.string.yuan));

        user_credentials_type.setText(getResources().getString(R.string.line));

        user_credentials_number.setText(getResources().getString(R.string.line));

        already_order.setText(getResources().getString(R.string.line));

        user_name.setText(getResources().getString(R.string.line));

        upper_bill.setText(getResources().getString(R.string.yuan));
    }

    @Override
    public void onResume() {
        super.onResume();
        // These lifecycle overrides call super and then only print a marker to standard output.
        System.out.println(">>>>>>>>>>>>>>> onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println(">>>>>>>>>>>>>>> onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        System.out.println(">>>>>>>>>>>>>>> onDetach");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        System.out.println(">>>>>>>>>>>>>>> onAttach");
    }

    /**
     * 获取当前显示的activity：
     */
    @SuppressWarnings("deprecation")
    private String getCurrentScreenActivity() {
        int maxTasks = 1;
        ActivityManager activityManager = (ActivityManager) this.getActivity().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // With maxTasks 1 the list holds at most one task, and since the list is ordered most
        // recent first, index 0 is the foreground task.
        List runningTasks = activityManager.getRunningTasks(maxTasks);
        ActivityManager.RunningTaskInfo currentActivity = (ActivityManager.RunningTaskInfo) runningTasks.get(0);
        // topActivity is the component at the top of that task, and only its class name is
        // returned.
        String activityName = currentActivity.topActivity.getClassName();
        //只判断当前界面属于哪一个activity
        System.out.println(">>>>>>>>>>>>>>> activityName :" + activityName);
        return activityName;
    }

}
