/*
 * Collects an account id, its current password and a new password typed twice, checks them
 * locally, then sends them through UserWS.changeAutoPassword. onCreate binds the four fields that
 * BtnClick reads on each tap. Each failed check focuses the field at fault, shows one dialog and
 * returns, so a click produces at most one message. The request goes out only when every check
 * passes, and a success status opens LoginAuthActivity.
 */
package com.valvalio.zt4android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.utils.StringB;
import com.valvalio.zt4android.utils.ViewUtils;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.UserWS;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAutoPasswordActivity extends CommActivity{

	private EditText autoId;
	private EditText autopasswordOriginal;
	private EditText autopasswordNew;
	private EditText autopasswordRepeat;
	/**
	 * Keeps this activity as a Context so the anonymous response handler can build its Intent and
	 * Toast.
	 */
	private Context mContect;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_autopassword);
		autoId = (EditText) findViewById(R.id.auto_id);
		autopasswordOriginal = (EditText) findViewById(R.id.autopassword_original);
		autopasswordNew = (EditText) findViewById(R.id.autopassword_new);
		autopasswordRepeat = (EditText) findViewById(R.id.autopassword_repeat);
		mContect=ChangeAutoPasswordActivity.this;
		// Puts the cursor in the id field first, since that is the first value BtnClick checks.
		ViewUtils.setEditTextFocus(autoId);
	}
	public void BtnClick(View v){
		 String autoIds=StringB.NulltoBlank(autoId.getText().toString());
		 String passwordOriginalS=StringB.NulltoBlank(autopasswordOriginal.getText().toString());
		 String passwordNewS=StringB.NulltoBlank(autopasswordNew.getText().toString());
		 String passwordRepeatS=StringB.NulltoBlank(autopasswordRepeat.getText().toString());
		 // The checks run in a fixed order: id, original password and new password must be
		 // non-empty, then the format rule, then difference from the original, and only then the
		 // repeat field.
		 if("".equals(autoIds)){
			 ViewUtils.setEditTextFocus(autoId);
			 CommAlertDialog.showInfoDialog(this, getString(R.string.change_id_original_null),null, null, null) ;
			 return;
		 }else if("".equals(passwordOriginalS)){
			 ViewUtils.setEditTextFocus(autopasswordOriginal);
			 CommAlertDialog.showInfoDialog(this, getString(R.string.change_password_original_null),null, null, null) ;
			 return;
		 }else if("".equals(passwordNewS)){
			 ViewUtils.setEditTextFocus(autopasswordNew);
			 CommAlertDialog.showInfoDialog(this, getString(R.string.change_password_new_null),null, null, null) ;
			 return;
		 }
		 else {	
			    // The lookaheads reject a value made only of letters and digits, one with no
			    // letter, and one with no digit, and the length must be 6 to 16. For example,
			    // "abc123" fails because it is all alphanumeric, while "abc12!" passes.
			    String regExp = "^(?![a-zA-Z0-9]+$)(?![^a-zA-Z]+$)(?![^0-9]+$).{6,16}$";
                Pattern pattern = Pattern.compile(regExp);
                Matcher matcher = pattern.matcher(passwordNewS);
               if(!matcher.matches()){
            	   ViewUtils.setEditTextFocus(autopasswordNew);
            	   CommAlertDialog.showInfoDialog(this, getString(R.string.change_password_new_rule),null, null, null) ;
   				   return; 
              }else{
            	   //当前系统时间作为修改时间
		        	Date date = new Date();  
		        	// The time comes from the device clock in its default zone, year first with a
		        	// 24-hour clock, and is sent as the update time.
		        	SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");  
		            String mupdateTime =sf.format(date); 
		        	System.out.println (mupdateTime);
		        	// Reusing the current password is rejected before the repeat field is looked
		        	// at.
		        	if(passwordOriginalS.equals(passwordNewS)){
		        		 ViewUtils.setEditTextFocus(autopasswordNew);
		        		 CommAlertDialog.showInfoDialog(this,getString(R.string.change_password_repeat), null, null, null);
		        		 return;
		        	}else {
		        		 if("".equals(passwordRepeatS)){
		        			 ViewUtils.setEditTextFocus(autopasswordRepeat);
		     				 CommAlertDialog.showInfoDialog(this, getString(R.string.change_password_new_repeat_null),null, null, null) ;
		     				 return;
		        		 }else if(!passwordNewS.equals(passwordRepeatS)){
		        			 ViewUtils.setEditTextFocus(autopasswordRepeat);
		        			 CommAlertDialog.showInfoDialog(this, getString(R.string.change_password_not_same),null, null, null) ;
		        			 return;
		        		 }else{
		        			 // Sends the original password, the id, the new password, a fixed "0"
		        			 // and the timestamp; the handler is given a loading string to show
		        			 // while the call runs.
		        			 UserWS.changeAutoPassword(mContect,passwordOriginalS,autoIds,passwordNewS,"0",mupdateTime,new BaseResponseHandler(this, R.string.change_password_loading,false){
		        				 @Override
		     					public void onSuccess(int statusCode, JSONObject response) {
		     						super.onSuccess(statusCode, response);
		     						try {  
		     							// Only the exact success constant counts; any other status
		     							// shows a short failure toast. On success this activity is
		     							// not finished, so it stays under LoginAuthActivity.
		     							if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) { 
		     								Intent intent=new Intent(mContect,LoginAuthActivity.class);
		     								startActivity(intent);
		     								
		     							} else {
		     								Toast.makeText(mContect,"密码修改失败,请稍后重试!",Toast.LENGTH_SHORT).show();
		     							}   
		     						} catch (JSONException e) {  
		     							e.printStackTrace();  
		     							CommAlertDialog.showInfoDialog(ChangeAutoPasswordActivity.this,getString(R.string.change_password__error), null, null, null) ;
		     						}  
		     					}  
		        				 @Override
		        				public void onFailure(Throwable error, String content){
		        					CommAlertDialog.showInfoDialog(ChangeAutoPasswordActivity.this,getString(R.string.change_password__error), null, null, null) ;
		        				}
		        			 });
		        		 }

		        	}
             }           
		 }
	}
}
