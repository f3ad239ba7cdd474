/*
 * Builds the home screen: an auto-advancing image flow, a grid of service items, two package
 * banners that open a web view, and a user area that leads to login or the sliding menu. Grid taps
 * go through onItemClick, which sends logged-out users to login when an item needs it and
 * otherwise lets ToDetail pick a screen by service name and operation type. A local login
 * broadcast, registered while the view exists, reloads the balance flag and rebuilds the grid.
 * ImageTimerTask and autoGalleryHandler advance a gallery by one position per run, with the
 * selection change made on the handler's thread.
 */
package com.valvalio.zt4android.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.valvalio.zt4android.activity.LoginActivity;
import com.valvalio.zt4android.activity.MainActivity;
import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.activity.SurplusActivity;
import com.valvalio.zt4android.activity.WebViewActivity;
import com.valvalio.zt4android.common.CircleFlowIndicator;
import com.valvalio.zt4android.common.HomeGallery;
import com.valvalio.zt4android.common.HomeGridView;
import com.valvalio.zt4android.common.ViewFlow;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.domain.ServiceItem;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.utils.ViewUtils;
import com.valvalio.zt4android.view_adapter.MyAdapter_AdFlow;
import com.valvalio.zt4android.view_adapter.MyAdapter_HomeGridView;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.ResourceWS;

import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener {
	private ViewFlow viewFlow;
	public static final String TAG_WebView = "WebView";
	private HomeGridView home_grideView;
	private List<ServiceItem> grid_list;
	private MyAdapter_HomeGridView adapter;	//定义一个适配器
	private ImageView cdmaPkgIV;
	private ImageView wcdmaPkgIV;
	private ImageView hisTouchView;//touch view in history
	private LocalBroadcastManager localBroadcastManager;	//定义一个通知对象
	private BroadcastReceiver serviceBroadcastReceiver;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 此方法在onCreate之后被调用，用于创建当前页面的视图。
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.home, null);
		return v;
	}

	/**
	 * 调用此方法时，当前视图中的所有子组件已经初始化完毕，可以对其中的各组件进行初始化或设置属性， 如果没有对应的组件可以忽略。
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 初始化各种组件
		init();
		// 初始化home各种数据
		initData();
		
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		serviceBroadcastReceiver = new LoginBroadcastReceiver();
		// The receiver is registered every time a view is created and unregistered when the view is
		// destroyed.
		localBroadcastManager.registerReceiver(serviceBroadcastReceiver, new IntentFilter("action_login_success"));
	}

	/**
	 * Views are found through the hosting activity rather than the view passed to onViewCreated,
	 * so these ids must exist in the activity's hierarchy when this runs.
	 */
	private void init() {

		/**
		 * 设置首页展示动态图片
		 */
		viewFlow = (ViewFlow) getActivity().findViewById(R.id.home_gallery);// 动态加载图片
		viewFlow.setAdapter(new MyAdapter_AdFlow(getActivity()));

		CircleFlowIndicator indic = (CircleFlowIndicator) getActivity()
				.findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(4500);
		viewFlow.startAutoFlowTimer(); // 启动自动播放

		// 将服务内容显示在网格中
		home_grideView = (HomeGridView) getActivity().findViewById(
				R.id.home_gridview);
		
		ImageView imageView = (ImageView) getActivity()
				.findViewById(R.id.user_area);
		// 用户区域点击：未登录时跳转登录，否则显示侧滑菜单
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null current phone is treated as logged out; otherwise the static sliding menu
				// on MainActivity is opened.
				if (UserManager.getInstance().getCurrentUserPhone() == null) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else {
					MainActivity.mSlidingMenu.showMenu(true);
				}
				
			}
		});
		ViewUtils.addGridViewTouchAlpha(home_grideView, R.id.imageItem);
		
		// CDMA、WCDMA套餐图片定义
		cdmaPkgIV  = (ImageView) getActivity().findViewById(R.id.cdma_pkg);
		wcdmaPkgIV = (ImageView) getActivity().findViewById(R.id.wcdma_pkg);
		
		ViewUtils.addViewTouchAlpha(cdmaPkgIV, cdmaPkgIV);
		ViewUtils.addViewTouchAlpha(wcdmaPkgIV, wcdmaPkgIV);
		
		cdmaPkgIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent();       
				 // Both banners open WebViewActivity with a page path and a title extra; only
				 // those two values differ between them.
				 intent.putExtra("path", "adv/te_adv_index.html");
				 intent.putExtra("title", "CDMA-2000套餐");
			     intent.setClass(getActivity(), WebViewActivity.class); 
			     startActivity(intent); 
			}
		});
		
		wcdmaPkgIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent();       
				 intent.putExtra("path", "adv/un_adv_index.html");
				 intent.putExtra("title", "WCDMA套餐");
			     intent.setClass(getActivity(), WebViewActivity.class); 
			     startActivity(intent);
			}
		});
	}
	
	// 初始化数据
	private void initData() {
		if (grid_list != null) {
			grid_list = null;
		}
		// The old adapter is detached before the list is fetched again, so each call rebuilds the
		// grid from whatever UserManager now returns, e.g. after a login changes the service
		// items.
		home_grideView.setAdapter(null);
		// 获取到服务列表的内容信息(默认首页的项)
		grid_list = UserManager.getInstance().getCommServiceItems();
		adapter = new MyAdapter_HomeGridView(getActivity(), grid_list);
		home_grideView.setAdapter(adapter);
		home_grideView.setOnItemClickListener(this);
	}

	/**
	 * 获取用户账户余额信息
	 */
	private void loadAcctBalance() {
		
		// Only the login receiver calls this; the flag is stored in UserManager on every
		// successful reply, and the grid is redrawn only when it is "Y". Failures, other statuses
		// and JSON errors are ignored without feedback.
		ResourceWS.getAcctBalance(getActivity(), 
				new BaseResponseHandler(getActivity(), null, false) {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						try {
							if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
								String flag = response.getString("flag");
								UserManager.getInstance().setBalanceFlag(flag);
								if("Y".equals(flag)){
									adapter.notifyDataSetChanged();
								}
							} else if (response.getString("status").equals("2")) {
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
			}
		});
		
	}

	/**
	 * 此方法在视图被移除时调用
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onViewCreated, so each created view has one registered
		// receiver that goes away with it.
		localBroadcastManager.unregisterReceiver(serviceBroadcastReceiver);
	}

	public List<String> urls;
	
	private int positon=0;

	private Thread timeThread = null;
	public boolean timeFlag = true;
	// ----定时切换图片---------
	public HomeGallery images_ga;
	private boolean isExit = false;

	int gallerypisition = 0;

	private boolean mReflow = false;// 当前是否被覆盖

	/*
	 * 此方法在每次切换到此页面时被调用
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Redrawing the grid on every resume picks up changes, such as the balance flag, made
		// while another screen was in front.
		timeFlag = false;
		// 刷新页面余量查询图标

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/*
	 * 此方法在每次切换离开此页面时被调用
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 定时器类
	 * 
	 * 
	 */
	public class ImageTimerTask extends TimerTask {
		/**
		 * While this is false, run() stays in the synchronized loop: it sleeps 100 ms, waits on
		 * this task's monitor until notified, then checks again.
		 */
		public volatile boolean timeCondition = true;

		@Override
		public void run() {

			synchronized (this) {
				while (!timeCondition) {
					try {
						Thread.sleep(100);
						wait();
					} catch (InterruptedException e) {
						Thread.interrupted();
					}
				}
			}

			try {
				// Example: with item 2 selected, pos 3 is sent; any exception, such as a null
				// gallery, is printed and that run does nothing more.
				gallerypisition = images_ga.getSelectedItemPosition() + 1;
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("pos", gallerypisition);
				msg.setData(data);
				msg.what = 1;
				autoGalleryHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	// 按定时器发来的位置切换图库的选中项
	final Handler autoGalleryHandler = new Handler() {

		// The no-argument Handler is bound to the looper of the thread that constructs the
		// fragment, so setSelection runs there instead of on the timer thread; only what 1 is
		// acted on.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				images_ga.setSelection(msg.getData().getInt("pos"));
				break;
			default:
				break;
			}
		}
	};
	
	// 记录当前点击的位置
	private int cur_pos = 0;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 获取当前点击的项，从List里获取
		ServiceItem item = grid_list.get(position);
		// Login is demanded only when the item requires it and no phone is known; the clicked
		// position is then kept in cur_pos.
		if (item.isNeedLogin() && UserManager.getInstance().getCurrentUserPhone() == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			cur_pos = position;
		} else {
				// 跳转到相应的业务详情
			    ToDetail(position);
		}
	}
	
	/**
	 * Branch order decides the target: "GB专区" fires an intent whose action is operContent; "余量查询"
	 * opens the web view only when selfTag is "1" and otherwise falls through to SurplusActivity,
	 * since the webview branch excludes that name; other webview items open WebViewActivity;
	 * "创富梦工场" and "网上商城" reach their own branches only when operType is not "webview"; remaining
	 * "activity" items fire an action intent, and anything else does nothing.
	 */
	private void ToDetail(int pos) {
		ServiceItem item = grid_list.get(pos);
		String operType = item.getOperType();  //获取内部类型信息
		// getUserInfo() is called for every item, not only for the branch that uses selfTag.
		String selfTag  = UserManager.getInstance().getUserInfo().getSelfTag();
		
		if(item.getServName().equals("GB专区")){
			Intent intent = new Intent();
			intent.setAction(item.getOperContent());
		     startActivity(intent);
		} else if(item.getServName().equals("余量查询") && selfTag!=null && selfTag.equals("1")){
			 // 跳转到余量查询
			 Intent intent = new Intent();       
			 intent.putExtra("path", item.getOperContent());  
		     intent.putExtra("title", item.getServName());    
		     intent.setClass(getActivity(), WebViewActivity.class); 
		     startActivity(intent); 
		}else if(!item.getServName().equals("余量查询") && "webview".equals(operType)){ 	     // 内部浏览器
		     Intent intent = new Intent();       
		     intent.putExtra("path", item.getOperContent()); 
		     intent.putExtra("title", item.getServName());    
		     intent.setClass(getActivity(), WebViewActivity.class); 
		     startActivity(intent); 
		}else if(item.getServName().equals("余量查询")){
			Intent intent = new Intent();
			intent.setClass(getActivity(), SurplusActivity.class);
		     startActivity(intent);
		}else if (item.getServName().equals("创富梦工场")) {
			// 跳转到创富梦工场
			 Intent intent = new Intent();       
			 intent.putExtra("path", item.getOperContent());  
		     intent.putExtra("title", item.getServName());    
		     intent.setClass(getActivity(), WebViewActivity.class); 
		     startActivity(intent); 
		}else if (item.getServName().equals("网上商城")) {
			// 跳转到网上商城
			 Intent intent = new Intent();       
			 intent.putExtra("path", item.getOperContent());  
		     intent.putExtra("title", item.getServName());    
		     intent.setClass(getActivity(), WebViewActivity.class); 
		     startActivity(intent); 
		}else if ("activity".equals(operType)) { // 内部Activity
			Intent intent = new Intent();
			intent.setAction(item.getOperContent()); 
		    startActivity(intent);
		} 
	}
	
	/**
	 * 定义登录广播接收类
	 */
	private class LoginBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println(">>>>>>>>>>>>>>>> HomeFragment receiver <<<<<<<<<<<<<<<<<<");
			// The balance is requested before the grid is rebuilt; its success callback notifies
			// whichever adapter the field holds when it runs.
			loadAcctBalance();	
			initData();
		}
		
	}

}
