/*
 * Shows the outcome of a recharge using intent extras for the amount, status message, date and
 * payment id. onCreate reads the extras before initView copies them into the layout. The confirm
 * button hands back C.RechargeHintToMain and closes the screen.
 */
package com.valvalio.zt4android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvalio.zt4android.constant.C;

import java.lang.ref.WeakReference;

public class RechargeHintActivity extends CommActivity implements View.OnClickListener {

	/**
	 * Holds only a weak reference to this activity, so a queued message does not keep a closed
	 * screen alive.
	 */
	private Handler myHandler = new MyHandler(this);
	private String jine, msg, date, payId;
	private Button btn_rechar_confirm;
	private TextView pay_status, tv_rechar_serial_num, tv_rechar_serial_time,
			tv_rechar_serial_state, tv_rechar_jine;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rechar_hint);
		// A missing "jine" extra becomes "0", so the amount line shows zero instead of formatting
		// null into R.string.rechar_hint_unit.
		jine = getIntent().getStringExtra("jine") == null ? "0"
				: getIntent().getStringExtra("jine");
		msg = getIntent().getStringExtra("msg");
		date = getIntent().getStringExtra("date");
		payId = getIntent().getStringExtra("payId");
		initView();
	}

	private void initView() {

		pay_status = (TextView) findViewById(R.id.pay_status);
		pay_status.setText(msg);
		tv_rechar_serial_num = (TextView) findViewById(R.id.tv_rechar_serial_num);
		tv_rechar_serial_num.setText(payId);
		
		tv_rechar_serial_time = (TextView) findViewById(R.id.tv_rechar_serial_time);
		tv_rechar_serial_time.setText(date);
		
		tv_rechar_serial_state = (TextView) findViewById(R.id.tv_rechar_state);
		// The same msg extra fills both the status header and the state row.
		tv_rechar_serial_state.setText(msg);
		
		tv_rechar_jine = (TextView) findViewById(R.id.tv_rechar_jine);
		tv_rechar_jine.setText(getString(R.string.rechar_hint_unit,jine));

		btn_rechar_confirm = (Button) findViewById(R.id.rechar_confirm);
		btn_rechar_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rechar_confirm:
			// The result code is set before finish so that a caller that started this screen for a
			// result receives it.
			setResult(C.RechargeHintToMain);
			finish();
			break;
		default:
			break;
		}

	}

	private static class MyHandler extends Handler {

		private WeakReference<RechargeHintActivity> activity;

		public MyHandler(RechargeHintActivity activity) {
			this.activity = new WeakReference<RechargeHintActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, get returns null and the message is
			// dropped.
			RechargeHintActivity _this = activity.get();
			if (_this!=null) {
				_this.finish();
			}
		}
	}
}
