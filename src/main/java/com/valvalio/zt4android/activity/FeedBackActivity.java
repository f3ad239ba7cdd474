/*
 * Collects a feedback message with the user's name, contact, a type chosen from four radio buttons
 * and a region picked from a server-supplied city list, then submits it. onCreate wires the views
 * and shows the current user's decrypted phone. onClick routes radio taps to adviceType and the
 * region row to getCityCode, whose success opens the choseCity popup that writes cityCode and
 * cityText. BtnClick validates the fields and sends them with adviceType and cityCode. MyHandler
 * closes the screen after a successful submit and also runs the delayed popup dismissal, while
 * onKeyDown lets back close an open popup before the screen.
 */
package com.valvalio.zt4android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.zt4android.common.ClearEditText;
import com.valvalio.zt4android.common.CommToast;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.domain.City;
import com.valvalio.zt4android.manager.UserInfo;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.utils.Java3DESUtil;
import com.valvalio.zt4android.utils.StringB;
import com.valvalio.zt4android.utils.ViewUtils;
import com.valvalio.zt4android.view_adapter.MyAdapter_City;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.ResourceWS;
import com.valvalio.zt4android.webservice.UserWS;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends CommActivity implements View.OnClickListener {

	private EditText feedbackText;
	private TextView cityText;
	private TextView telPhone;
	private ClearEditText userName, linkName;
	private RelativeLayout location;

	private RadioGroup radioGroup;

	/**
	 * Value is 200 ms, used only for the delay between a city tap and the popup closing.
	 */
	protected static final long DELAYMILLIS = 200;

	/**
	 * Value is 500 ms, the gap between the success toast and finishing the activity.
	 */
	protected static final long DURATION = 500;
	private RadioButton radioButton1, radioButton2, radioButton3,
			radioButton4;
	private RadioButton checkRadioButton;
	private PopupWindow mPopupWindow;
	/**
	 * Created with the activity and carries both the finish message and the dismissPopup runnable.
	 */
	private MyHandler myHandler = new MyHandler(this);

	/**
	 * 待发送的意见建议，意见类型，默认为10
	 */
	private String adviceType = "10";
	/**
	 * 反馈地区
	 */
	private String cityCode = "110";

	/**
	 * Holds the activity weakly, so a pending delayed message does not keep a closed activity
	 * alive. Any message that reaches handleMessage finishes the activity if it still exists.
	 * Runnables posted with postDelayed run on their own and never reach handleMessage, so
	 * dismissPopup does not finish the screen.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<FeedBackActivity> activity;

		public MyHandler(FeedBackActivity activity) {
			this.activity = new WeakReference<FeedBackActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FeedBackActivity feedBackActivity = activity.get();
			if (feedBackActivity != null) {
				feedBackActivity.finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback1);

		telPhone = (TextView) findViewById(R.id.telPhone);
		UserManager userManager = UserManager.getInstance();
		UserInfo infoUser = userManager.getUserInfo();
		// The stored phone is 3DES-encrypted and is decrypted here only for display.
		telPhone.setText(Java3DESUtil.decryptThreeDESECB(infoUser.getUserPhone()));
		userName = (ClearEditText) findViewById(R.id.user_name);
		linkName = (ClearEditText) findViewById(R.id.link_name);
		location = (RelativeLayout) findViewById(R.id.city_select);
		feedbackText = (EditText) findViewById(R.id.feedback_content);
		cityText = (TextView) findViewById(R.id.city);

		// Tapping the region row goes through onClick to getCityCode, which opens the city picker.
		location.setOnClickListener(this);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup1);

		// All four buttons share onClick, which maps each id to its own adviceType value.
		radioButton1 = (RadioButton) findViewById(R.id.radiobutton1);
		radioButton1.setOnClickListener(this);

		radioButton2 = (RadioButton) findViewById(R.id.radiobutton2);
		radioButton2.setOnClickListener(this);

		radioButton3 = (RadioButton) findViewById(R.id.radiobutton3);
		radioButton3.setOnClickListener(this);

		radioButton4 = (RadioButton) findViewById(R.id.radiobutton4);
		radioButton4.setOnClickListener(this);

		ViewUtils.setEditTextFocus(userName);
	}

	/**
	 * 意见提交
	 */
	public void BtnClick(View v) {
		// Fields are checked in the order name, contact, detail. The first blank one gets a toast
		// near the top, offset by gap_190, and nothing is sent. The request is made only when all
		// three are non-blank.
		String name = StringB.NulltoBlank(userName.getText().toString());
		String contactWay = StringB.NulltoBlank(linkName.getText()
				.toString());
		String adviceDetail = StringB.NulltoBlank(feedbackText.getText()
				.toString());

		if (StringB.isBlank(name)) {
			CommToast.showInfo(getContext(), R.string.user_name_isnull,
					Gravity.TOP, 0,
					getResources().getDimensionPixelSize(R.dimen.gap_190));
		} else if (StringB.isBlank(contactWay)) {
			CommToast.showInfo(getContext(), R.string.link_name_isnull,
					Gravity.TOP, 0,
					getResources().getDimensionPixelSize(R.dimen.gap_190));
		} else if (StringB.isBlank(adviceDetail)) {
			CommToast.showInfo(getContext(), R.string.feedback_isnull,
					Gravity.TOP, 0,
					getResources().getDimensionPixelSize(R.dimen.gap_190));
		} else {
			// cityCode and adviceType carry whatever the picker and radio buttons last set, or
			// their defaults if the user never touched them.
			UserWS.commitFeedback(this, name, contactWay, cityCode, adviceType, adviceDetail,
					new BaseResponseHandler(this, R.string.feedback_sending, false) {

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							super.onSuccess(statusCode, response);
							try {
								// On the success status, the server message is toasted and an
								// empty message is queued for DURATION (500 ms), after which
								// MyHandler finishes the activity. Status "2" shows the message
								// and keeps the screen open. Any other status shows nothing.
								if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
									CommToast.showInfo(FeedBackActivity.this,
											response.getString("msg"));
									myHandler.sendEmptyMessageDelayed(0,
											DURATION);
								} else if (response.getString("status").equals(
										"2")) {
									CommToast.showInfo(FeedBackActivity.this,
											response.getString("msg"));
								}
							} catch (JSONException e) {
								// 解析出错
								CommToast.showInfo(FeedBackActivity.this,
										getString(R.string.request_faile));
							}
						}

						// A network failure shows the generic request-failed toast and leaves the
						// typed form as it is.
						@Override
						public void onFailure(Throwable error, String content) {
							// 请求失败
							CommToast.showInfo(FeedBackActivity.this,
									getString(R.string.request_faile));
						}
					});
		}

	}

	@Override
	public void onClick(View v) {
		RadioButton currentSelectRadio = null;
		// Only radio buttons get a non-null value here; the city row passes through with null and
		// never reaches setRadioButtonChecked.
		if(v instanceof RadioButton){
			currentSelectRadio = (RadioButton) v;
		}
		// Each radio case does the same two steps with its own code: it stores adviceType, then
		// marks the tapped button.
		switch (v.getId()) {
		case R.id.city_select:
			// 反馈地区
			getCityCode();
			break;
		case R.id.radiobutton1:
			adviceType = "10";
			if(null != currentSelectRadio){
				setRadioButtonChecked(currentSelectRadio);
			}
			break;
		case R.id.radiobutton2:
			adviceType = "20";
			if(null != currentSelectRadio){
				setRadioButtonChecked(currentSelectRadio);
			}
			break;
		case R.id.radiobutton3:
			adviceType = "30";
			if(null != currentSelectRadio){
				setRadioButtonChecked(currentSelectRadio);
			}
			break;
		case R.id.radiobutton4:
			adviceType = "40";
			if(null != currentSelectRadio){
				setRadioButtonChecked(currentSelectRadio);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Keeps the four buttons exclusive by hand. All four are cleared, then the given one is set,
	 * so exactly one ends up checked whatever the previous state was.
	 */
	private void setRadioButtonChecked(RadioButton radioButton){
		radioButton1.setChecked(false);
		radioButton2.setChecked(false);
		radioButton3.setChecked(false);
		radioButton4.setChecked(false);
		radioButton.setChecked(true);
	}
	
	 /**
	  * 获取反馈地区信息
	  */
	 private void getCityCode(){
		 	// The city list is fetched again on every tap of the region row. A successful parse
		 	// opens the picker, status "2" shows the server message, and parse errors or request
		 	// failures show the generic toast.
		 	ResourceWS.getCityCode(this, new BaseResponseHandler( this, null ,false ){
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					super.onSuccess(statusCode, response);
					try {
						if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
							List<City> cities = ResourceWS.getCity(response);
							choseCity(cities);
						} else if(response.getString("status").equals("2")){
							CommToast.showInfo(FeedBackActivity.this, response.getString("msg"));
						}
					} catch (JSONException e) {
						//解析出错
						CommToast.showInfo(FeedBackActivity.this, getString(R.string.request_faile));
					}
				 
				}
				@Override
				public void onFailure(Throwable error, String content) {
					//请求失败
					CommToast.showInfo(FeedBackActivity.this, getString(R.string.request_faile));
				}
			});
	 }
	 
	 
	 /**
	  * Builds and shows a bottom popup listing the cities and marks the one matching the current
	  * region text. A tap on a row stores that city's code and name and then closes the popup.
	  */
	 private void choseCity(List<City> cities){
	  LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 
	    //获取自定义布局文件的视图
	 View customView=inflater.inflate(R.layout.feedback_select_city,null); 
	    
	    //设置自定义布局的宽高
	 LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 450);
	    // The content view gets full width and a fixed 450 px height, while the popup itself is
	    // sized full width by wrap content.
	    customView.setLayoutParams(layoutParams);
	    
	    //创建PopupWindow实例 
	 mPopupWindow = new PopupWindow(customView,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT); 
	    
	    //设置动画效果 
	    mPopupWindow.setAnimationStyle(R.style.mystyle); 
	    mPopupWindow.setOutsideTouchable(true); 
	    mPopupWindow.setFocusable(true); 
	    //显示PopupWindow 
	 mPopupWindow.showAtLocation((View) customView.findViewById(R.id.main),Gravity.BOTTOM,0,0); 
	 
	 
	 ListView lv = (ListView)customView.findViewById(R.id.listView);
		final  MyAdapter_City cityAdapter = new MyAdapter_City( this,cities);
		 lv.setAdapter(cityAdapter);
		 
		 
		 // Marks the row whose name equals the city currently shown in cityText.
		 setCurrentSelectCity(cityAdapter, cities);
		 
		 lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				System.out.println(">>>>>>> setOnItemClickListener position :"+position);
				
				//将之前已选的清空，将当前选择的选中
				List<View> views = cityAdapter.getViewList();
				// Each row view keeps a marker ImageView as its tag. Every marker is hidden, then
				// only the tapped row's marker is shown.
				for(View v : views){
					(( ImageView)v.getTag()).setVisibility(View.GONE);
				}
				((ImageView)view.getTag()).setVisibility(View.VISIBLE);
				// position indexes cities directly, so the adapter must list the cities in the
				// same order as the list.
				cityCode =  cities.get(position).getCityCode();
				cityText.setText(cities.get(position).getCityName());
				// The close is delayed by DELAYMILLIS, so the new marker is visible before the
				// popup goes away.
				myHandler.postDelayed(dismissPopup, DELAYMILLIS);
				
			}
		 });
		 
	 }
	 
	 /**
	  * Checks isShowing because back may already have closed the popup before this delayed
	  * runnable fires.
	  */
	 Runnable dismissPopup = new Runnable() {

			@Override
			public void run() {
				if(mPopupWindow != null && mPopupWindow.isShowing())
					mPopupWindow.dismiss();
			}
		}; 
	 
	 /**
	  * Compares names, not codes. With cities A, B, C and cityText showing B, position 1 is
	  * marked. A later match overwrites an earlier one, and if nothing matches,
	  * setCurrentSelectPosition is never called.
	  */
	 private void setCurrentSelectCity(MyAdapter_City adapter, List<City> cities){
		 String currentCityName = cityText.getText().toString();
		 
		 for(int i=0; i<cities.size();i++){
			 City c = cities.get(i);
			 if(currentCityName.equals(c.getCityName())){
				 adapter.setCurrentSelectPosition(i);
			 }
		 }
	 }

	 
	/**
	 * Back while the popup is showing only closes the popup and the event is consumed. In every
	 * other case the default key handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    boolean result = false;  
	    if (keyCode == KeyEvent.KEYCODE_BACK 
	        && event.getAction() == KeyEvent.ACTION_DOWN  
	            && mPopupWindow != null && mPopupWindow.isShowing()) {  
	    	mPopupWindow.dismiss();
	        result = true;  
	    } else {  
	        result = super.onKeyDown(keyCode, event);  
	    }  
	    return result;  
	}
	 
}
