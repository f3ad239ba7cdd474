/*
 * Shows the result of a completed check in five text views, filled from the Intent's extras
 * serverNum, archId, subsId, state and createTime. The confirm button opens UserCheckActivity with
 * a new Intent that carries no extras.
 */
package com.valvalio.zt4android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * @Function:验收成功
 * @ClassName: UserCheckSuccessActivity 
 */
public class UserCheckSuccessActivity extends Activity {
	private TextView phone_num,user_id,dg_id , fd_check,cj_time;
	private Button sureBtn;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_check_success);
		//获取控件
		initview();


	}

	/**
	 * Looks up the views and fills them in one pass, so the starting Intent must carry extras, or
	 * getExtras() returns null and the getString calls throw.
	 */
	private void initview() {
		phone_num = (TextView) findViewById(R.id.fw_phone_number);
		user_id = (TextView) findViewById(R.id.kh_phone_number);
		dg_id = (TextView) findViewById(R.id.card_num);
		fd_check = (TextView) findViewById(R.id.user_name);
		cj_time = (TextView) findViewById(R.id.user_add);

		sureBtn = (Button) findViewById(R.id.nextBtn);
		String serverNum = getIntent().getExtras().getString("serverNum");  //服务号码
		String archId = getIntent().getExtras().getString("archId");  //客户标识
		String subsId = getIntent().getExtras().getString("subsId");  //订购ID
		String state = getIntent().getExtras().getString("state");  //状态
		String createTime = getIntent().getExtras().getString("createTime");  //创建时间

		// The text values go to views by position, not by id name: state is shown in the view with
		// id user_name, and createTime in the view with id user_add.
		phone_num.setText(serverNum);
		user_id.setText(archId);
		dg_id.setText(subsId);
		fd_check.setText(state);
		cj_time.setText(createTime);

		sureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//返回验证页面
				Intent intent = new Intent(UserCheckSuccessActivity.this,UserCheckActivity.class);
				startActivity(intent);
			}
		});
	}

}
