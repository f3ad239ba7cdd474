/*
 * Base for screens with a right-hand sliding menu that hosts a RightFragment. Subclasses pass a
 * title resource to the constructor and must call initSlidingMenu to build the menu. The menu's
 * open listener reloads the fragment's user area when the logged-in phone has changed or isRefresh
 * allows it, using static state shared by every instance. While the menu is open the back key goes
 * to showMenu(false); otherwise two presses within two seconds finish the activity and end the
 * process.
 */
package com.valvalio.zt4android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;

import com.valvalio.zt4android.Fragment.RightFragment;
import com.valvalio.zt4android.common.CommToast;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.sliding.BaseSlidingFragmentActivity;
import com.valvalio.zt4android.sliding.SlidingMenu;

/**
 * 带右侧滑菜单（右气泡）的基类，控制右气泡的刷新
 * */
public class BaseActivity extends BaseSlidingFragmentActivity {
	/**
	 * Phone of the user whose data the menu last loaded; because it is static, a change of user is
	 * detected across all screens.
	 */
	public static String currentUser = "";
	/**
	 * Public so any code can force the next menu opening to reload; isRefresh clears it once it
	 * has been used.
	 */
	public static boolean refresh = false;// 控制右气泡是否刷新
	private static long lastFreshTime = 0;//上一次判断刷新的时间
	//侧滑菜单是否已打开
	private boolean opened = false;
	public static SlidingMenu mSlidingMenu;//页面侧滑控件
	private FragmentManager fragmentManager;//右气泡fragment的替换者
	private FragmentTransaction mFragementTransaction;//右气泡fragment事务
	private int mTitleRes;
	private RightFragment mFrag;
	private static final String TAG = "right";//右气泡的tag
	
	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);
	}
	private long touchTime = 0;
	//点击手机返回按钮退出应用
	private static final long EXIT_INTERVAL_TIME = 2000;
	//如果右气泡开启就关闭右气泡如果关闭就退出系统
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (opened) {
				mSlidingMenu.showMenu(false);
				flag = super.onKeyUp(keyCode, event);
			} else {
				long curTime = System.currentTimeMillis();
				// The first press shows the exit toast and records its time; e.g. presses at 10000
				// ms and 11500 ms are 1500 ms apart, under 2000, so the second one exits.
				if (curTime - touchTime >= EXIT_INTERVAL_TIME) {
					showMsg();
					touchTime = curTime;
				} else {
					finish();
					System.exit(0);
				}
			}
		} else {
			flag = true;
		}
		return flag;
	}
	private void showMsg() {
		CommToast.showInfo(this, R.string.exist, Gravity.BOTTOM, 0, getResources().getDimensionPixelSize(R.dimen.gap_50)).setIcon(0, null);
	}
	/**
	 * 创建侧滑菜单fragment
	 */
	public void initSlidingMenu() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// With a 1080-pixel width, the shadow below is 27 pixels and 154 pixels of the main page
		// stay visible when the menu is out (1080/40 and 1080/7 in integer division).
		int mScreenWidth = dm.widthPixels;
		setBehindContentView(R.layout.main_right_layout);// 右气泡
		// 实例化SlidingMenu对象，准备侧滑操作
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragementTransaction = fragmentManager
				.beginTransaction();
		mFrag = new RightFragment();
		mFragementTransaction.add(R.id.main_right_fragment, mFrag);
				mFragementTransaction.commit();
		mSlidingMenu = getSlidingMenu();
		// 设置侧滑模式
		mSlidingMenu.setMode(SlidingMenu.RIGHT);//只保留右气泡
		// 设置阴影图片的宽度
		mSlidingMenu.setShadowWidth(mScreenWidth / 40);
		// SlidingMenu划出时主页面显示的剩余宽度
		mSlidingMenu.setBehindOffset(mScreenWidth / 7);
		// 渐入渐出效果的比例，为0为不使用
		mSlidingMenu.setFadeDegree(0.35f);
		// 设置主页面的触摸模式
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// 设置阴影图片
		mSlidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		// 设置阴影图片的宽度
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		// 设置SlidingMenu出现和关闭的渐入效果
		mSlidingMenu.setFadeEnabled(true);
		// 设置SlidingMenu出现和关闭的渐入渐出比例比例
		mSlidingMenu.setBehindScrollScale(0.333f);
		// 打开侧滑菜单时发生的一些操作
		mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				System.out.println(">>>>>>>>>>>>>>>>>>> open <<<<<<<<<<<<<<<<<<<<");
				// A logged-out fragment is only cleared; otherwise a new phone number clears and
				// reloads, and the same user reloads only when isRefresh allows.
				if (mFrag != null) {
					if(!mFrag.isLoggedOut()){
						if(!currentUser.equals(UserManager.getInstance().getCurrentUserPhone())){
							currentUser = UserManager.getInstance().getCurrentUserPhone();
							mFrag.setNullContent();
							mFrag.loadUserArea();
						}else if(isRefresh()){
							mFrag.loadUserArea();
						}
					}else{
						mFrag.setNullContent();
					}
				}
				// Set even when nothing reloads, so that onKeyUp knows the menu is showing.
				opened = true;
			}
		});
		// 关闭侧滑菜单时发生的一些操作
		mSlidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				System.out.println(">>>>>>>>>>>>>>>>>>> close <<<<<<<<<<<<<<<<<<<<");
				opened = false;
			}
		});
	}
	
	/**
	 * 判断是否需要刷新
	 * @return
	 * 如果refresh被置为true就直接刷新右气泡
	 * 如果距上一次判断超过15分钟就刷新右气泡
	 */
	public boolean isRefresh(){
		// Every check overwrites lastFreshTime, so only the time since the previous call counts:
		// the first call (lastFreshTime 0) returns false, a call 20 minutes later true, one 5
		// minutes after that false.
		boolean flag = true;
		if (refresh) {
			refresh = false;
		} else {
			long currentTime = System.currentTimeMillis();
			long differTime = currentTime - lastFreshTime;
			lastFreshTime = currentTime;
			if (differTime == currentTime) {
				flag = false;
			} else if (0 <= differTime && differTime < EXCEED_FRESHED_TIME) {
				flag = false;
			}
		}
		return flag;
	}
	/**
	 * Fifteen minutes in milliseconds, 900000.
	 */
	private static final long EXCEED_FRESHED_TIME = 15 * 60 * 1000;
}
