/*
 * Changes the signed-in user's password. BtnClick checks the three fields, sends the old and new
 * passwords through UserWS.changePassword, and on success rebuilds the login record through
 * UserManager.initLogin with the new password encrypted. It also sets ChangePwdSet.IS_SHOW from
 * how the new password relates to the stored phone number. Closing the success dialog calls
 * lookUpDestory and then finishes the activity.
 */
package com.valvalio.zt4android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.common.OnDialogClickListener;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.domain.UserVO;
import com.valvalio.zt4android.manager.ChangePwdSet;
import com.valvalio.zt4android.manager.UserInfo;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.utils.Java3DESUtil;
import com.valvalio.zt4android.utils.StringB;
import com.valvalio.zt4android.utils.ViewUtils;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.UserWS;

import org.json.JSONObject;

public class ChangePasswordActivity extends CommActivity {
	
	private EditText passwordOriginal;
	private EditText passwordNew;
	private EditText passwordRepeat;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
	}
	
	
	/**
	 * The fields are looked up again on every click instead of once in onCreate.
	 */
	public void BtnClick(View v){
		 
		 passwordOriginal = (EditText)findViewById(R.id.ag_login_old);
		 passwordNew = (EditText)findViewById(R.id.ag_login_newpw);
		 passwordRepeat = (EditText)findViewById(R.id.ag_login_newpws);
		
		 String passwordOriginalS=StringB.NulltoBlank(passwordOriginal.getText().toString());
		 String passwordNewS=StringB.NulltoBlank(passwordNew.getText().toString());
		 String passwordRepeatS=StringB.NulltoBlank(passwordRepeat.getText().toString());
		 
		 // Order of checks: original not empty, new not empty, new differs from original, repeat
		 // not empty, repeat equals new. Unlike the id-based screen, no format rule is applied.
		 if("".equals(passwordOriginalS)){
			 ViewUtils.setEditTextFocus(passwordOriginal);
			 CommAlertDialog.showInfoDialog(this, getString(R.string.change_password_original_null),null, null, null) ;
			 return;
		
		 }else {			 
			 // The current user is read before the request so the response handler can copy its
			 // phone and tag fields into the new record.
			 final UserManager userManager = UserManager.getInstance();
			 final UserInfo userInfo = userManager.getCurrentUser();
			 
			if("".equals(passwordNewS)){
				ViewUtils.setEditTextFocus(passwordNew);
				CommAlertDialog.showInfoDialog(this, getString(R.string.change_password_new_null),null, null, null) ;
				return;
				
		    }else if(passwordOriginalS.equals(passwordNewS)){
		    	 ViewUtils.setEditTextFocus(passwordNew);
		    	 CommAlertDialog.showInfoDialog(this, getString(R.string.change_password_repeat),null, null, null) ;
				return;
		    	 
		    	 
		     }else if("".equals(passwordRepeatS)){	
		    	 ViewUtils.setEditTextFocus(passwordRepeat);
				 CommAlertDialog.showInfoDialog(this, getString(R.string.change_password_new_repeat_null),null, null, null) ;
				 return;
		    	 
		     }else if(!passwordNewS.equals(passwordRepeatS)){
		    	 ViewUtils.setEditTextFocus(passwordRepeat);
		    	 CommAlertDialog.showInfoDialog(this, getString(R.string.change_password_not_same),null, null, null) ;
				 return;
		     }
		
			 else{

					// The repeat value is sent as the new password; by this point it equals the
					// new field.
					UserWS.changePassword(ChangePasswordActivity.this,passwordOriginalS,passwordRepeatS,new BaseResponseHandler(this, R.string.change_password_loading,false){
						 
						 @Override
							public void onSuccess(int statusCode, JSONObject response) {
								super.onSuccess(statusCode, response);
								try{
									if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)){
										// The new record keeps the user's phone, provider sign and
										// tags, and replaces only the stored encrypted password.
										UserVO newVO = new UserVO();
										newVO.setPassword(Java3DESUtil.encryptThreeDESECB(passwordRepeatS));		
										newVO.setUserPhone(userInfo.getUserPhone());
										newVO.setProviderSign(userInfo.getProviderSign());
										newVO.setSelfTag(userInfo.getSelfTag());
										newVO.setGbTag(userInfo.getGbTag());
										userManager.initLogin(newVO);
										
										// IS_SHOW is true only when the new password equals the
										// decrypted phone number from its sixth character on. For
										// the number 12345678901, substring(5) is "678901", so
										// choosing that password sets IS_SHOW to true.
										if(!Java3DESUtil.decryptThreeDESECB(userInfo.getUserPhone()).substring(5)
												.equals(passwordRepeatS)){
											
											ChangePwdSet.IS_SHOW = false;
											
										}else{	
											
											ChangePwdSet.IS_SHOW = true;
										}
										

										// The activity finishes only after the user dismisses the
										// success dialog, and the ChangePwdSet dump runs first.
										CommAlertDialog.showInfoDialog(ChangePasswordActivity.this, ChangePasswordActivity.this.getString(R.string.change_password_success),null,null, new OnDialogClickListener(){
											public void onClick(View v) {
												lookUpDestory();
												ChangePasswordActivity.this.finish();
												}});

									}else{
										
										// A failure status with no "msg" key makes getString
										// throw, which falls through to the generic error dialog
										// below.
										CommAlertDialog.showInfoDialog(ChangePasswordActivity.this, response.getString("msg"),null,null, null);	
									}
								}catch(Exception e){
									
								       CommAlertDialog.showInfoDialog(ChangePasswordActivity.this, getString(R.string.change_password__error),null, null, null) ;
									
								}
								
							}
						 
						 
						 @Override
						public void onFailure(Throwable error, String content){
							CommAlertDialog.showInfoDialog(ChangePasswordActivity.this,getString(R.string.change_password__error), null, null, null) ;
						}
					});
			 }
		
		 }
	}

	/**
	 * Calls dump on the shared ChangePwdSet instance; it runs only from the success dialog's
	 * click.
	 */
	protected void lookUpDestory() {
		ChangePwdSet.getInstance().dump();
	}
}
