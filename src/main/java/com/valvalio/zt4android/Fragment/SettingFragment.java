/*
 * Runs the settings screen, whose rows depend on whether UserManager has a current user phone.
 * showLoginState runs on every resume and switches the login text, the arrow icon and the
 * visibility of the change-password row between the logged-out and logged-in states. The click
 * handlers check that same state, sending a logged-out user to LoginActivity before the protected
 * screens. LayoutTouchListener gives rows pressed feedback, and onPause cancels pending
 * SuperToasts. All rows are found in onViewCreated, which runs before onResume, so showLoginState
 * can rely on the fields being set.
 */
package com.valvalio.zt4android.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.zt4android.activity.AgentLoginActivity;
import com.valvalio.zt4android.activity.DynamicVerificationActivity2;
import com.valvalio.zt4android.activity.FeedBackActivity;
import com.valvalio.zt4android.activity.LoginActivity;
import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.common.CommToast;
import com.valvalio.zt4android.common.OnDialogClickListener;
import com.valvalio.zt4android.domain.Operator;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.version.UpdateVersion;
import com.github.johnpersano.supertoasts.SuperToast;

public class SettingFragment extends Fragment {

	private RelativeLayout loginLayout;
	private RelativeLayout logoutLayout;
	private TextView loginTextView;
	private ImageView loginArrowIcon;
	private RelativeLayout changePasswordLayout;
	private RelativeLayout feedBackLayout;
	private RelativeLayout feedBackFdLayout;
	private RelativeLayout updateVersionLayout;
	private View changePassWordLine;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.setting, null);
		return v;
	}

	@Override
	public void onResume() {// 当切换到该菜单时，判断登录状态
		// Runs on every resume, so a login finished in LoginActivity shows up on return.
		showLoginState();
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The rows are looked up through the activity's view tree rather than the inflated view,
		// so their ids must be unique within the activity.
		loginLayout = (RelativeLayout) getActivity().findViewById(
				R.id.login_lay);
		loginTextView = (TextView) loginLayout.findViewById(R.id.login_text);
		loginArrowIcon = (ImageView) loginLayout.findViewById(R.id.arrow_icon);
		loginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserManager userManager = UserManager.getInstance();
				// The login row acts only when nobody is logged in; when logged in,
				// LayoutTouchListener also consumes its touches.
				if (userManager.getCurrentUserPhone() == null) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				}
			}

		});

		logoutLayout = (RelativeLayout) getActivity().findViewById(
				R.id.logout_lay);
		logoutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final UserManager userManager = UserManager.getInstance();
				if (userManager.getCurrentUserPhone() == null) {
					CommToast.showInfo(getActivity(), R.string.logout_toast,
							Gravity.TOP, Toast.LENGTH_SHORT, getResources()
									.getDimensionPixelSize(R.dimen.gap_150));
				} else {
					// Only the left (confirm) button is handled: it logs out, shows a toast and
					// refreshes the rows at once, without waiting for the next resume.
					CommAlertDialog.showConfirmDialog(getActivity(),
							getString(R.string.logout_title),
							getString(R.string.alert_dialog_confirm),
							getString(R.string.alert_dialog_cancel), true,
							new OnDialogClickListener() {

								@Override
								public void onLeftClick(View v) {
									userManager.logout();
									CommToast.showInfo(getActivity(),
											R.string.setting_has_login_out,
											Gravity.TOP, Toast.LENGTH_SHORT,
											getResources()
													.getDimensionPixelSize(
															R.dimen.gap_150));
									showLoginState();
								}
							});

				}
			}
		});

		changePasswordLayout = (RelativeLayout) getActivity().findViewById(
				R.id.change_password_lay);
		changePassWordLine=getActivity().findViewById(R.id.change_password_line);
		changePasswordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final UserManager userManager = UserManager.getInstance();
				// A logged-out user is sent to login rather than to the verification step for
				// changing the password.
				if (userManager.getCurrentUserPhone() == null) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else {
					Intent intent = new Intent(getActivity(),
							DynamicVerificationActivity2.class);
					startActivity(intent);
				}

			}
		});
	
		feedBackLayout = (RelativeLayout) getActivity().findViewById(
				R.id.feedback_lay);
		feedBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final UserManager userManager = UserManager.getInstance();
				if (userManager.getCurrentUserPhone() == null) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							FeedBackActivity.class);
					startActivity(intent);
				}
			}

		});
		
		feedBackFdLayout = (RelativeLayout) getActivity().findViewById(
				R.id.feedback_fd);
		feedBackFdLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Operator operator = Operator.getInstance();
				// Opens the agent login only while Operator has no id; once an id exists the row
				// does nothing.
				if (operator.getOperId() == null) {
					Intent in = new Intent(getActivity(),
							AgentLoginActivity.class);
					startActivity(in);
				}
			}

		});

		updateVersionLayout = (RelativeLayout) getActivity().findViewById(
				R.id.update_lay);
		updateVersionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean flag = false;
				UpdateVersion um = UpdateVersion.instance(getActivity());
				// When the check returns true, an update dialog is shown whose left button hides
				// the new-version badge and opens the APK URL; the right button only closes it.
				// Otherwise an information dialog shows version_not_update.
				flag = um.checkVersionCode();
				if (flag) {
					CommAlertDialog.showConfirmDialog(getActivity(),
							getActivity().getString(
									R.string.version_not_must_update),
							getActivity().getString(
									R.string.version_im_update), getActivity()
									.getString(R.string.version_wite_update),
							false, new OnDialogClickListener() {

								@Override
								public void onLeftClick(View v) {
									getActivity()
											.findViewById(R.id.new_update)
											.setVisibility(View.INVISIBLE);
									UpdateVersion m = UpdateVersion
											.instance(getActivity());
									m.openWeb(m.getApkUrl());
								}

								@Override
								public void onRightClick(View v) {
								}
							});
				} else {
					CommAlertDialog.showInfoDialog(getActivity(),
							getActivity()
							.getString(R.string.version_not_update),null, false,
							false, new OnDialogClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				}
			}

		});
		// The new-version badge repeats the same check when the view is created; INVISIBLE keeps
		// its space in the layout.
		if (UpdateVersion.instance(getActivity()).checkVersionCode()) {
			getActivity().findViewById(R.id.new_update).setVisibility(
					View.VISIBLE);
		} else {
			getActivity().findViewById(R.id.new_update).setVisibility(
					View.INVISIBLE);
		}
		// One listener instance serves all five rows, which is possible because it reassigns its
		// fields on every touch; the feedback_fd row is not given this listener.
		LayoutTouchListener layoutTouchListener = new LayoutTouchListener();
		loginLayout.setOnTouchListener(layoutTouchListener);
		changePasswordLayout.setOnTouchListener(layoutTouchListener);
		logoutLayout.setOnTouchListener(layoutTouchListener);
		feedBackLayout.setOnTouchListener(layoutTouchListener);
		updateVersionLayout.setOnTouchListener(layoutTouchListener);
	}

	public void showLoginState() {
		UserManager userManager = UserManager.getInstance();
		String currentUserPhone = userManager.getCurrentUserPhone();
		// A null phone means logged out: the need-login text and arrow are shown, and the
		// change-password row and its divider are removed from the layout.
		if (currentUserPhone == null) {
			loginTextView.setText(R.string.setting_need_login);
			loginArrowIcon.setImageResource(R.drawable.settings_arrow);
			changePasswordLayout.setVisibility(View.GONE);
			changePassWordLine.setVisibility(View.GONE);
		} else {
			loginTextView.setText(R.string.setting_has_login);
			loginArrowIcon.setImageResource(R.drawable.settings_right_sign);
			changePasswordLayout.setVisibility(View.VISIBLE);
			changePassWordLine.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels toasts such as the logout message so they do not stay over the next screen.
		SuperToast.cancelAllSuperToasts();
	}

	/**
	 * Each row is expected to hold its arrow as the last child. Returning false lets the row's
	 * click listener still run after the pressed feedback; for the login row while logged in, it
	 * returns true, which consumes the touch so neither feedback nor click happens.
	 */
	private class LayoutTouchListener implements View.OnTouchListener {
		RelativeLayout touchLayout;
		ImageView arrowImage;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			touchLayout = (RelativeLayout) v;
			arrowImage = (ImageView) touchLayout.getChildAt(touchLayout
					.getChildCount() - 1);
			boolean isResolved = false;
			if (touchLayout.getId() == R.id.login_lay
					&& UserManager.getInstance().getCurrentUserPhone() != null) {
				isResolved = true;
			} else {
				// ACTION_DOWN shows the pressed arrow and background; both ACTION_UP and
				// ACTION_CANCEL restore them, so a drag off the row does not leave it looking
				// pressed.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 用户按下时改变箭头图标、背景色
					arrowImage
							.setImageResource(R.drawable.settings_arrow_pressed);
					touchLayout.setBackgroundColor(getResources().getColor(
							R.color.setting_bg_pressed));
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// 用户松开时恢复箭头图标、背景色
					arrowImage.setImageResource(R.drawable.settings_arrow);
					touchLayout.setBackgroundColor(getResources().getColor(
							R.color.setting_bg));
					break;

				}
			}

			return isResolved;
		}
	}

}
