/*
 * Lets the user convert an amount of one remaining resource into another. onCreate only queries
 * the web service. The reply fills the usage counts, surpluseDetails and conversionRules, and only
 * then does initView build the screen, so most view fields stay null until a successful reply.
 * Tapping tiles records check times in checks, and once two tiles are checked setInputContent
 * picks the rule for that ordered pair and fills the visible bottom panel. ConvOutChangeWatcher
 * turns typed input into whole rule units and prepares confirmMsg, which confirm reads before
 * convert submits the request.
 */
package com.valvalio.zt4android.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.common.CommToast;
import com.valvalio.zt4android.common.OnDialogClickListener;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.domain.ConvContent;
import com.valvalio.zt4android.domain.ConversionRule;
import com.valvalio.zt4android.domain.SurplusDetail;
import com.valvalio.zt4android.utils.Rotate3dAnimation;
import com.valvalio.zt4android.utils.StringB;
import com.valvalio.zt4android.utils.ViewHolder;
import com.valvalio.zt4android.utils.ViewUtils;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.ResourceWS;

import java.util.Map;

import org.json.JSONObject;

public class ConversionActivity extends CommActivity {

	private static final boolean CONV_DIRETION_POSITIVE = true; // 兑换方向，正向true，反向false
	private static final int INPUT_INDEX_0 = 0;
	private static final int INPUT_INDEX_1 = 1;

	private LinearLayout topLayout, contentLayout, btnLayout;
	private RelativeLayout bottomHintLayout, bottomLayout, bottomLayout2;
	private LinearLayout layout11, layout12, layout21, layout22;
	private TextView textViewHead11, textViewHead12, textViewHead21;
	private TextView textV11, textV12, textV21;
	private TextView proportionText;
	private ImageButton switchBtn, switchBtn2;
	/**
	 * Read from the server reply before initView, which compares the two to decide whether the
	 * screen is built at all.
	 */
	private int usegeCount;// 当前频次
	private int usegeCountLimit; // 频次上限
	private String confirmMsg;

	/**
	 * Keyed by the tile view ids R.id.layout11, layout12 and layout21, so a click handler can look
	 * up a tile's detail directly from view.getId().
	 */
	private SparseArray<SurplusDetail> surpluseDetails;
	/**
	 * Keyed by the out resource type concatenated with the in resource type, as setInputContent
	 * builds the lookup key.
	 */
	private Map<String, ConversionRule> conversionRules;
	/**
	 * Starts at 100, which matches neither index, so hideBtns and confirm take their second-panel
	 * branch until one of the value fields has been tapped.
	 */
	private int inputIndex = 100; // 外部输入面板显示的位置
	private boolean convDiretion = CONV_DIRETION_POSITIVE;
	/**
	 * Holds only the most recent flip-to-90° half; BtnClick ignores tile taps until it has ended.
	 */
	private Rotate3dAnimation checkAnim_0_90;
	/**
	 * Maps checked tile id to the time it was checked; checkItem evicts one entry before adding
	 * when two are present, so it never holds more than two.
	 */
	private SparseArray<Long> checks;
	private SparseBooleanArray layoutChecks;
	private TextView tvChooseHint;
	private String conversion;
	private String chooseHintDef;
	/**
	 * The rule object taken from conversionRules and mutated in place with out surplus, names and
	 * units; the watcher, chgProportionText and confirm all read it.
	 */
	private ConversionRule rule;
	private AnimationSet tvOutAnim;
	private TextView tvConvOutName;
	private EditText tvConvOutVal;
	private TextView tvConvOutUnit;
	private TextView tvConvInName;
	private TextView tvConvInVal;
	private TextView tvConvInUnit;
	private TextView tvConvOutName2;
	private EditText tvConvOutVal2;
	private TextView tvConvOutUnit2;
	private TextView tvConvInName2;
	private TextView tvConvInVal2;
	private TextView tvConvInUnit2;

	/**
	 * Routes taps by view id; the tile cases keep layoutChecks, checks and the tile faces in step.
	 */
	public void BtnClick(View view) {
		switch (view.getId()) {
		case R.id.conv_cancel_btn:
			hideBtns();
			break;
		case R.id.conv_confirm_btn:
			confirm();
			break;
		case R.id.navi_left_button_layout:
		case R.id.navi_left_button:
			// A null topLayout means initView never ran, so the screen closes at once; if
			// topLayout is hidden the input buttons are open and are closed first instead.
			if (topLayout == null || ViewUtils.isShowing(topLayout)) {
				finish();
			} else {
				hideBtns();
			}
			break;
		case R.id.switch_btn:
		case R.id.switch_btn2:
			switchInputText();
			break;
		case R.id.tv_conv_value:
			inputIndex = INPUT_INDEX_0;
			showBtns();
			break;
		case R.id.tv_conv_value2:
			inputIndex = INPUT_INDEX_1;
			showBtns();
			break;
		case R.id.layout11:
		case R.id.layout12:
		case R.id.layout21:
			// Tapping during a flip would toggle state while the tile face is still changing, so
			// such taps are dropped.
			if (checkAnim_0_90 == null || (checkAnim_0_90 != null && checkAnim_0_90.hasEnded())) {
				if (!layoutChecks.get(view.getId(), false)) {
					checkItem(view);
					// Size two is reached either by checking a second tile or by a third tile
					// replacing one of two.
					if (checks.size() == 2) {
						// A new pair starts in the positive direction.
						convDiretion = CONV_DIRETION_POSITIVE;
						setInputContent();
					}
				} else {
					unCheckItem(view, true);
				}
			}
			break;
		case R.id.layout22:
			// layout22 is not a checkable tile; it only opens the help dialog.
			ViewUtils.showHelpDialog(this, getResources().getString(R.string.conv_hint_title),
					getResources().getString(R.string.conv_hint_content));
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversion);
		// The layout is inflated, but views are bound only in initView after the query succeeds.
		getSurplusDetails();
	}

	private void initView() {
		// 次数已用完时提示后退出，界面不创建
		if (usegeCount >= usegeCountLimit) {
			AlertDialog useageLimitDialog = CommAlertDialog.showInfoDialog(getContext(),
					getString(R.string.conversion_notice_quit, usegeCountLimit), null, false,
					new OnDialogClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			// The only way out of the limit dialog is its button, which finishes the activity.
			useageLimitDialog.setCancelable(false);
		} else {

			// Informational only; unlike the limit dialog it can be dismissed and the screen stays
			// usable.
			CommAlertDialog.showInfoDialog(getContext(),
					getString(R.string.conversion_notice, usegeCountLimit, usegeCount), null, true, null);

			layoutChecks = new SparseBooleanArray();
			checks = new SparseArray<Long>();
			topLayout = (LinearLayout) findViewById(R.id.topLayout);
			contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
			ViewUtils.show(contentLayout);
			layout11 = (LinearLayout) findViewById(R.id.layout11);
			layout12 = (LinearLayout) findViewById(R.id.layout12);
			layout21 = (LinearLayout) findViewById(R.id.layout21);
			layout22 = (LinearLayout) findViewById(R.id.layout22);

			bottomHintLayout = (RelativeLayout) findViewById(R.id.bottomLayout_hint);
			bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
			bottomLayout2 = (RelativeLayout) findViewById(R.id.bottomLayout2);
			btnLayout = (LinearLayout) findViewById(R.id.btnLayout);

			textViewHead11 = (TextView) findViewById(R.id.textViewHead11);
			textViewHead12 = (TextView) findViewById(R.id.textViewHead12);
			textViewHead21 = (TextView) findViewById(R.id.textViewHead21);
			textV11 = (TextView) findViewById(R.id.textView11);
			textV12 = (TextView) findViewById(R.id.textView12);
			textV21 = (TextView) findViewById(R.id.textView21);
			tvChooseHint = (TextView) findViewById(R.id.chooseHint);
			proportionText = (TextView) findViewById(R.id.conversion_proportion);
			switchBtn = (ImageButton) findViewById(R.id.switch_btn);
			switchBtn2 = (ImageButton) findViewById(R.id.switch_btn2);
			ViewUtils.addViewTouchAlpha(switchBtn, switchBtn);
			ViewUtils.addViewTouchAlpha(switchBtn2, switchBtn2);

			// Every tile's animation, name and amount come from its own surpluseDetails entry, so
			// all three ids must be present in the reply.
			ViewUtils.addWaterAnim(layout11, surpluseDetails.get(R.id.layout11).getNormalAnim());
			ViewUtils.addWaterAnim(layout12, surpluseDetails.get(R.id.layout12).getNormalAnim());
			ViewUtils.addWaterAnim(layout21, surpluseDetails.get(R.id.layout21).getNormalAnim());
			textViewHead11.setText(surpluseDetails.get(R.id.layout11).getName());
			textViewHead12.setText(surpluseDetails.get(R.id.layout12).getName());
			textViewHead21.setText(surpluseDetails.get(R.id.layout21).getName());
			textV11.setText(surpluseDetails.get(R.id.layout11).getNum()
					+ surpluseDetails.get(R.id.layout11).getUnit());
			textV12.setText(surpluseDetails.get(R.id.layout12).getNum()
					+ surpluseDetails.get(R.id.layout12).getUnit());
			textV21.setText(surpluseDetails.get(R.id.layout21).getNum()
					+ surpluseDetails.get(R.id.layout21).getUnit());

			tvConvOutName = (TextView) findViewById(R.id.tv_conv_out_name);
			tvConvOutVal = (EditText) findViewById(R.id.tv_conv_value);
			tvConvOutUnit = (TextView) findViewById(R.id.tv_conv_out_unit);
			tvConvInName = (TextView) findViewById(R.id.tv_conv_in_name);
			tvConvInVal = (TextView) findViewById(R.id.tv_conv_in_cout);
			tvConvInUnit = (TextView) findViewById(R.id.tv_conv_in_unit);

			tvConvOutName2 = (TextView) findViewById(R.id.tv_conv_out_name2);
			tvConvOutVal2 = (EditText) findViewById(R.id.tv_conv_value2);
			tvConvOutUnit2 = (TextView) findViewById(R.id.tv_conv_out_unit2);
			tvConvInName2 = (TextView) findViewById(R.id.tv_conv_in_name2);
			tvConvInVal2 = (TextView) findViewById(R.id.tv_conv_in_cout2);
			tvConvInUnit2 = (TextView) findViewById(R.id.tv_conv_in_unit2);

			// Two square tiles per row with three gaps across, e.g. deviceWidth 1080 and gap 34
			// give (1080 - 102) / 2 = 489 px; left tiles get a left margin and right tiles get
			// left and right margins, so a row adds up to the full width.
			int gap = getResources().getDimensionPixelOffset(R.dimen.gap_17);
			int deviceWidth = ViewUtils.getDeviceWidth(this);
			int width = (deviceWidth - gap * 3) / 2;
			LinearLayout.LayoutParams layoutLeftParams = new LinearLayout.LayoutParams(width, width);
			layoutLeftParams.setMargins(gap, gap, 0, 0);
			LinearLayout.LayoutParams layoutRightParams = new LinearLayout.LayoutParams(width, width);
			layoutRightParams.setMargins(gap, gap, gap, 0);
			layout11.setLayoutParams(layoutLeftParams);
			layout12.setLayoutParams(layoutRightParams);
			layout21.setLayoutParams(layoutLeftParams);
			layout22.setLayoutParams(layoutRightParams);

			chooseHintDef = getString(R.string.conversion_choose);
			conversion = getString(R.string.conversion);

			// Each watcher pairs one editable out field with the in-value view of the same panel.
			tvConvOutVal.addTextChangedListener(new ConvOutChangeWatcher(tvConvOutVal, tvConvInVal));
			tvConvOutVal2.addTextChangedListener(new ConvOutChangeWatcher(tvConvOutVal2, tvConvInVal2));
			tvOutAnim = ViewUtils.getBreathAnim();
		}

	}

	/**
	 * Hiding topLayout is also the state the back key, the left nav button and the watcher test to
	 * know the button bar is open.
	 */
	public void showBtns() {
		ViewUtils.hide(topLayout);
		ViewUtils.show(btnLayout);
		if (inputIndex == INPUT_INDEX_0) {
			ViewUtils.setEditTextFocus(tvConvOutVal);
		} else {
			ViewUtils.setEditTextFocus(tvConvOutVal2);
		}
		tvConvOutVal.clearAnimation();
		tvConvOutVal2.clearAnimation();
	}

	/**
	 * Restarts the breathing animation only on the field that was being edited.
	 */
	public void hideBtns() {
		if (inputIndex == INPUT_INDEX_0) {
			ViewUtils.removeEditTextFocus(tvConvOutVal);
			tvConvOutVal.startAnimation(tvOutAnim);
		} else {
			ViewUtils.removeEditTextFocus(tvConvOutVal2);
			tvConvOutVal2.startAnimation(tvOutAnim);
		}
		ViewUtils.hide(btnLayout);
		ViewUtils.show(topLayout);
	}

	/**
	 * Three cases by current count. With two checked, the entry with the larger time (the later
	 * pick) is unchecked, so for A at t=100 and B at t=200, tapping C drops B and keeps A. With
	 * one checked, the hint gives way to the first panel. With none, the hint names the chosen
	 * type.
	 */
	public void checkItem(View view) {
		int id = view.getId();
		if (checks.size() == 2) {
			int hideKey;
			if (checks.valueAt(0) > checks.valueAt(1))
				hideKey = checks.keyAt(0);
			else
				hideKey = checks.keyAt(1);
			View viewHide = findViewById(hideKey);
			// showHint is false so the eviction does not fall back to the hint panel while the
			// replacement is checked straight after.
			unCheckItem(viewHide, false);
			// Alternates between the two bottom panels so the new pair's content lands in the
			// other one, and moves the breathing animation with it.
			if (ViewUtils.isShowing(bottomLayout)) {
				ViewUtils.hideAnim(bottomLayout);
				ViewUtils.showAnim(bottomLayout2);
				tvConvOutVal.clearAnimation();
				tvConvOutVal2.startAnimation(tvOutAnim);
			} else {
				ViewUtils.hideAnim(bottomLayout2);
				ViewUtils.showAnim(bottomLayout);
				tvConvOutVal2.clearAnimation();
				tvConvOutVal.startAnimation(tvOutAnim);
			}
		} else if (checks.size() == 1) {
			ViewUtils.hide(bottomLayout2);
			ViewUtils.hideAnim(bottomHintLayout);
			ViewUtils.showAnim(bottomLayout);
			tvConvOutVal2.clearAnimation();
			tvConvOutVal.startAnimation(tvOutAnim);
		} else {
			changeChooseHint(id, null);
		}
		// Recorded after the eviction, so the new tile always carries the latest time.
		checks.put(id, System.currentTimeMillis());
		layoutChecks.put(id, true);
		rotate3d(view, true);
	}

	/**
	 * With one tile left and showHint set, both panels give way to the hint naming the remaining
	 * tile's type; with none left the default hint returns.
	 */
	public void unCheckItem(View view, boolean showHint) {
		int id = view.getId();
		layoutChecks.put(id, false);
		checks.remove(id);
		rotate3d(view, false);
		if (checks.size() == 1 && showHint) {
			ViewUtils.showAnim(bottomHintLayout);
			if (ViewUtils.isShowing(bottomLayout)) {
				ViewUtils.hideAnim(bottomLayout);
			} else {
				ViewUtils.hideAnim(bottomLayout2);
			}
			changeChooseHint(checks.keyAt(0), null);
		}
		if (checks.size() == 0) {
			changeChooseHint(null, true);
		}
	}

	/**
	 * Any non-null setDef selects the default text; otherwise choosedViewId must be a key present
	 * in surpluseDetails.
	 */
	private void changeChooseHint(Integer choosedViewId, Boolean setDef) {
		if (setDef != null) {
			tvChooseHint.setText(chooseHintDef);
		} else {
			SurplusDetail detail = surpluseDetails.get(choosedViewId);
			tvChooseHint.setText(getString(R.string.conversion_choose_other, detail.getResTypeName()));
		}
	}

	/**
	 * Needs two entries in checks. SparseArray orders them by key, not by click, so the click
	 * times decide which tile is the out side.
	 */
	private void setInputContent() {
		int key0 = checks.keyAt(0);
		Long clickTime0 = checks.valueAt(0);
		SurplusDetail detail0 = surpluseDetails.get(key0);
		String resType0 = detail0.getResType();
		int key1 = checks.keyAt(1);
		Long clickTime1 = checks.valueAt(1);
		SurplusDetail detail1 = surpluseDetails.get(key1);
		String resType1 = detail1.getResType();
		ConvContent content = new ConvContent();
		// 依据checked条目的选择顺序显示第一项为转出，第二项为转入的顺序关系
		if ((clickTime0 < clickTime1 && convDiretion == CONV_DIRETION_POSITIVE)
				|| (clickTime0 > clickTime1 && convDiretion != CONV_DIRETION_POSITIVE)) {
			rule = conversionRules.get(resType0 + resType1);
			// The watcher caps typed input at this out-side balance.
			rule.setOutSurpluse(detail0.getNum());

			rule.setOutResTypeName(detail0.getResTypeName());
			rule.setOutUnitName(detail0.getUnit());
			rule.setInResTypeName(detail1.getResTypeName());
			rule.setInUnitName(detail1.getUnit());

			getConvContent(content, detail0, detail1);
		} else {
			rule = conversionRules.get(resType1 + resType0);
			rule.setOutSurpluse(detail1.getNum());

			rule.setOutResTypeName(detail1.getResTypeName());
			rule.setOutUnitName(detail1.getUnit());
			rule.setInResTypeName(detail0.getResTypeName());
			rule.setInUnitName(detail0.getUnit());

			getConvContent(content, detail1, detail0);
		}
		setInputText(content);
	}

	/**
	 * Flipping the direction inverts the click-time test in setInputContent, so out and in swap
	 * and the input is reset.
	 */
	private void switchInputText() {
		convDiretion = !convDiretion;
		setInputContent();
	}

	/**
	 * Writes into whichever panel is showing; the out field is cleared and the out balance is
	 * shown only as its hint.
	 */
	private void setInputText(ConvContent content) {

		if (ViewUtils.isShowing(bottomLayout)) {
			tvConvOutName.setText(content.getConvOutName());
			tvConvOutVal.setText("");
			tvConvOutVal.setHint(content.getConvOutVal());
			tvConvOutUnit.setText(content.getConvOutUnit());
			tvConvInName.setText(content.getConvInName());
			tvConvInVal.setText(content.getConvInVal());
			tvConvInUnit.setText(content.getConvInUnit());
		} else {
			tvConvOutName2.setText(content.getConvOutName());
			tvConvOutVal2.setText("");
			tvConvOutVal2.setHint(content.getConvOutVal());
			tvConvOutUnit2.setText(content.getConvOutUnit());
			tvConvInName2.setText(content.getConvInName());
			tvConvInVal2.setText(content.getConvInVal());
			tvConvInUnit2.setText(content.getConvInUnit());
		}

		chgProportionText();
	}

	/**
	 * Builds amount, unit and type for each side into the proportion string; the red span covers
	 * its first three characters, so the formatted message must be at least three characters long.
	 */
	private void chgProportionText() {
		String msgOut = rule.getOutUnitAmount() + rule.getOutUnitName()
				+ rule.getOutResTypeName();
		String msgIn = rule.getInUnitAmount() + rule.getInUnitName()
				+ rule.getInResTypeName();
		String message = getString(R.string.conversion_proportion, msgOut, msgIn);
		SpannableStringBuilder builder = new SpannableStringBuilder(message);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		builder.setSpan(redSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		proportionText.setText(builder);
	}

	/**
	 * The out value is the out tile's whole remaining amount, used as the input hint; no in value
	 * is set here.
	 */
	private void getConvContent(ConvContent content, SurplusDetail out, SurplusDetail in) {
		content.setConvOutName(out.getResTypeName());
		content.setConvOutVal(String.valueOf(out.getNum()));
		content.setConvOutUnit(out.getUnit());
		content.setConvInName(in.getResTypeName());
		content.setConvInUnit(in.getUnit());
	}

	/**
	 * Turns the tile to 90°, swaps its face while it is edge-on, then turns it back. The tile must
	 * be a LinearLayout whose first child is a TextView. Only the first half is kept in
	 * checkAnim_0_90.
	 */
	public void rotate3d(View view, boolean check) {
		final View v = view;
		final int id = view.getId();
		checkAnim_0_90 = ViewUtils.rotate3dHide(v, new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A checked tile gets its checked drawable and the conversion label before its
				// type name; an unchecked tile gets back its water animation and plain name.
				if (check) {
					ViewHolder.get(v, id).setBackgroundDrawable(
							getResources().getDrawable(surpluseDetails.get(id).getCheckedDrawable()));
					LinearLayout layout = (LinearLayout) v;
					TextView childAt = (TextView) layout.getChildAt(0);
					childAt.setText(conversion
							+ surpluseDetails.get(id).getResTypeName());
				} else {
					ViewUtils.addWaterAnim(v, surpluseDetails.get(id).getNormalAnim());
					LinearLayout layout = (LinearLayout) v;
					TextView childAt = (TextView) layout.getChildAt(0);
					childAt.setText(surpluseDetails.get(id).getName());
				}
				ViewUtils.rotate3dShow(v, null);
			}
		});
	}

	/**
	 * 查询剩余资源并进行资源兑换规则查询
	 */
	private void getSurplusDetails() {
		ResourceWS.getConversion(getContext(), new BaseResponseHandler(this, R.string.conversion_query_loading, false) {
			@Override
			public void onSuccess(final int statusCode, final JSONObject response) {
				super.onSuccess(statusCode, response);
				try {
					if (response.optString("status", "2").equals(C.WS_RSP_STATUS_SUCCESS)) {
						JSONObject resSourcePresent = response.getJSONObject("resSourcePresent");
						usegeCount = resSourcePresent.getInt("alreadyPresentTimes");
						usegeCountLimit = resSourcePresent.getInt("busiLimitPresentTimes");
						surpluseDetails = ResourceWS.getConversionDetails(getContext(),
								resSourcePresent.getJSONArray("resList"));
						conversionRules = ResourceWS
								.getConversionRules(resSourcePresent.getJSONArray("convertRuleList"));
						// Runs only after every field parsed; any parse exception skips it and
						// shows a dialog that finishes the screen.
						initView();
					} else if (response.getString("status").equals("2")) {
						String msg;
						if (response.opt("msg").equals(null)) {
							msg = getString(R.string.donation_null);
						} else {
							msg = response.optString("msg", getString(R.string.conversion_query_faild));
						}
						CommAlertDialog.showInfoDialog(getContext(), msg, null, false, false, new OnDialogClickListener() {
							@Override
							public void onClick(final View v) {
								finish();
							}
						});
					}
				} catch (Exception e) {
					CommAlertDialog.showInfoDialog(getContext(), getString(R.string.conversion_query_faild), null, false, false, new OnDialogClickListener() {
						@Override
						public void onClick(final View v) {
							finish();
						}
					});
				}
			}

			@Override
			public void onFailure(final Throwable error, final String content) {
				CommAlertDialog.showInfoDialog(getContext(), getString(R.string.conversion_query_faild), null, false,
						false, new OnDialogClickListener() {
							@Override
							public void onClick(final View v) {
								finish();
							}
						});
			}
		});

	}

	/**
	 * Reads the pair of fields chosen by inputIndex; the in value is the one the watcher already
	 * computed.
	 */
	private void confirm() {
		int outVal, inVal;
		if (inputIndex == INPUT_INDEX_0) {
			outVal = Integer.parseInt(StringB.NulltoDef(tvConvOutVal.getText().toString(), "0"));
			inVal = Integer.parseInt(StringB.NulltoDef(tvConvInVal.getText().toString(), "0"));
		} else {
			outVal = Integer.parseInt(StringB.NulltoDef(tvConvOutVal2.getText().toString(), "0"));
			inVal = Integer.parseInt(StringB.NulltoDef(tvConvInVal2.getText().toString(), "0"));
		}

		// Zero in means the input was below one rule unit, so the toast quotes both unit amounts.
		if (outVal == 0) {
			CommToast.showInfo(getContext(), R.string.conversion_empty, Gravity.TOP, 0,
					getResources().getDimensionPixelSize(R.dimen.gap_150));
		} else if (inVal == 0) {
			CommToast.showInfo(
					getContext(),
					getString(R.string.conversion_in_empty, rule.getOutResTypeName(), rule.getInResTypeName(),
							rule.getOutUnitAmount(), rule.getInUnitAmount()), Gravity.TOP, 0,
					getResources().getDimensionPixelSize(R.dimen.gap_150));
		} else {
			CommToast.dismiss();
			// A fresh object is sent so the shared rule keeps its display fields.
			final ConversionRule data = new ConversionRule();
			data.setRuleId(rule.getRuleId());// 规则id
			data.setOutResType(rule.getOutResType());// 转出资源类型
			data.setInResType(rule.getInResType());// 转入资源类型
			// Only whole units are sent, e.g. outUnitAmount 10 and outVal 35 give times 3 and an
			// out amount of 30, matching the in value the watcher computed.
			int times = outVal / rule.getOutUnitAmount();
			data.setOutUnitAmount(rule.getOutUnitAmount() * times);// 转出单位资源量
			data.setInUnitAmount(inVal);// 转入单位资源量对应的转入资源
			// The watcher sets confirmMsg only when input was rounded down to whole units; the
			// user must then confirm before convert runs.
			if (!"".equals(confirmMsg)) {
				CommAlertDialog.showConfirmDialog(getContext(), confirmMsg,
						getString(R.string.conversion_dialog_cancel),
						getString(R.string.conversion_dialog_continue), false, new OnDialogClickListener() {
							@Override
							public void onLeftClick(View v) {
								CommAlertDialog.dismiss();
							}

							@Override
							public void onRightClick(View v) {
								convert(data);
							}
						});
			} else {
				convert(data);
			}
		}

	}

	private void convert(final ConversionRule param) {
		// A null loading message is passed here, unlike the query.
		ResourceWS.commitConversion(getContext(), param, new BaseResponseHandler(this, null, false) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				try {
					if (response.optString("status", "2").equals(C.WS_RSP_STATUS_SUCCESS)) {
						CommAlertDialog.showInfoDialog(getContext(),
								getString(R.string.conversion_success), null, false, false, new OnDialogClickListener() {
									@Override
									public void onClick(final View v) {
										// Calling onCreate again re-inflates the layout and
										// re-queries, so the screen is rebuilt with fresh counts
										// and balances.
										onCreate(null);
									}
								});
					} else if (response.getString("status").equals("2")) {
						CommAlertDialog.showInfoDialog(getContext(),
								response.optString("msg", getString(R.string.conversion_faild)), null, false, false, null);
					}
				} catch (Exception e) {
					// Parse errors after a commit are only printed; no dialog is shown.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				CommAlertDialog.showInfoDialog(getContext(), getString(R.string.conversion_faild), null, true, null);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both animations are created only after initView, hence the null checks.
		if (checkAnim_0_90 != null) {
			checkAnim_0_90.cancel();
		}
		if (tvOutAnim != null) {
			tvOutAnim.cancel();
		}
	}

	/**
	 * One instance per panel; it keeps the out field digits-only and at most the out balance, and
	 * writes the in amount in whole rule units.
	 */
	private class ConvOutChangeWatcher implements TextWatcher {

		private EditText outEditText;
		private TextView inTextView;

		public ConvOutChangeWatcher(EditText outEt, TextView inTv) {
			this.outEditText = outEt;
			this.inTextView = inTv;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 保证面板显示后的掉刷新不去掉前面的0
			if (!ViewUtils.isShowing(topLayout)) {
				// Applied only while the button bar is open, i.e. while the user is typing.
				ViewUtils.setTVNotStartZero(outEditText);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				String editable = outEditText.getText().toString();// 获取数据
				String str = StringB.stringFilter("[^0-9]", editable); // 过滤特殊字符
				// When non-digits were present the field is reset through setTextSelectionEnd and
				// nothing is computed on this pass.
				if (!editable.equals(str)) {
					ViewUtils.setTextSelectionEnd(outEditText, str);
				} else {
					String valS = StringB.NulltoDef(s.toString(), "");
					// An empty field shows an in amount of "0".
					if ("".equals(valS)) {
						inTextView.setText("0");
					} else {
						// A digit string beyond int range throws here, and the catch shows the
						// error dialog.
						int valI = Integer.parseInt(valS);
						int surpluse = rule.getOutSurpluse();
						// A balance below one out unit cannot convert anything, so input is
						// cleared.
						if (surpluse < rule.getOutUnitAmount()) {
							CommToast.showInfo(getContext(), getString(R.string.conversion_not_enough, rule.getOutResTypeName()), Gravity.TOP, 0, getResources().getDimensionPixelSize(R.dimen.gap_150));
							ViewUtils.setTextSelectionEnd(outEditText, "");
						} else {
							if (valI > surpluse) {
								ViewUtils.setTextSelectionEnd(outEditText, String.valueOf(surpluse));
								valI = surpluse;
							}
							// Example with out unit 10, in unit 3 and balance 100: typed 25 gives
							// times 2, actual out 20 and in 6, and confirmMsg is set because 20 ≠
							// 25; typed 150 is capped to 100, giving in 30 and an empty
							// confirmMsg.
							int times = valI / rule.getOutUnitAmount();
							int outValActually = times * rule.getOutUnitAmount();
							int inVal = times * rule.getInUnitAmount();
							inTextView.setText(String.valueOf(inVal));
							
							if (outValActually != valI) {
								// confirmMsg is shared by both panels, so the most recent edit
								// decides what confirm shows.
								confirmMsg = getString(
										R.string.conversion_dialog_hint,
										rule.getOutResTypeName(),
										rule.getInResTypeName(),
										rule.getOutUnitAmount(),
										rule.getInUnitAmount(),
										rule.getOutResTypeName(),
										outValActually,
										rule.getOutUnitName(),
										rule.getInResTypeName(),
										inVal,
										rule.getInUnitName());
							} else {
								confirmMsg = "";
							}
						}
					}
				}
			} catch (Exception e) {
				CommAlertDialog.showInfoDialog(getContext(), getString(R.string.conversion_error), null, true, null);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Same rule as the left nav button: back closes the button bar first and consumes the
			// key, otherwise default handling applies.
			if (topLayout == null || ViewUtils.isShowing(topLayout)) {
				return super.onKeyDown(keyCode, event);
			} else {
				hideBtns();
				return true;
			}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
