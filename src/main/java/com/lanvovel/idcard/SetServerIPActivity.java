/*
 * Lets the user choose between a direct and a forward work mode and enter the server IP, both kept
 * in the app's default shared preferences. The two checkboxes act as one choice: each click stores
 * "workmode" (0 direct, 1 forward) at once and sets both boxes. The IP is stored under "ip" only
 * when OK is pressed. That key is the one UdpDataService.sent reads as its UDP destination. After
 * saving, this screen closes and DXDMethodsActivity is started.
 */
package com.lanvovel.idcard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class SetServerIPActivity extends Activity {
    private static final boolean D = true;
    private static final String TAG = "ListDataActivity";
    private static String tmp = "";
    
	private Button button_ok;
    private CheckBox directmode;
    private CheckBox forwardmode;
    private EditText ip_device;
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_server_layout);

        button_ok = (Button) findViewById(R.id.btn_standard);
        ip_device = (EditText) findViewById(R.id.et_server_ip);
        forwardmode = (CheckBox)findViewById(R.id.forwardmode_checkbox);
        directmode = (CheckBox)findViewById(R.id.directmode_checkbox);
       
        SharedPreferences systemPreference = PreferenceManager.getDefaultSharedPreferences(SetServerIPActivity.this);
        
        // With no saved mode, the default 0 selects direct mode.
        int work_mode_now = systemPreference.getInt("workmode", 0);
		if(work_mode_now==0)
		{
        
			forwardmode.setChecked(false);
			directmode.setChecked(true);
		}
		else
		{
			forwardmode.setChecked(true);
			directmode.setChecked(false);
		}
        
        
        forwardmode.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				 SharedPreferences systemPreference = PreferenceManager.getDefaultSharedPreferences(SetServerIPActivity.this);
				   // Each edit is committed synchronously, so the new mode is stored before the
				   // boxes are updated.
				   systemPreference.edit().remove("workmode").commit();
		   		   systemPreference.edit().putInt("workmode",1).commit();
		   		 if(Configs.D)
				   Log.e("Debug","Forward Mode");
				   
		   		// Setting both boxes keeps exactly one checked; clicking the box that is already
		   		// checked would otherwise leave neither checked.
		   		forwardmode.setChecked(true);
	            	directmode.setChecked(false);
		   		
			}
        });
        directmode.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				 SharedPreferences systemPreference = PreferenceManager.getDefaultSharedPreferences(SetServerIPActivity.this);
				   systemPreference.edit().remove("workmode").commit();
		   		   systemPreference.edit().putInt("workmode",0).commit();
		   		 if(Configs.D)
				   Log.e("Debug","Direct Mode");
		   		forwardmode.setChecked(false);
            	directmode.setChecked(true);
			}
       });
        
        // "000" is shown when no IP has been saved; sent() uses its own default address while the
        // key is missing.
        String ip = systemPreference.getString("ip", "000");
       
        ip_device.setText(ip);
          
        // All three callbacks are empty, so typing changes nothing until OK stores the field.
        ip_device.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
        
        
       

        
        button_ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				SharedPreferences systemPreference = PreferenceManager.getDefaultSharedPreferences(SetServerIPActivity.this);
				   systemPreference.edit().remove("ip").commit();
		   		   // The text is stored trimmed but otherwise as typed, with no format check.
		   		   systemPreference.edit().putString("ip",ip_device.getText().toString().trim()).commit();		   		
		   		   
		   		SetServerIPActivity.this.finish();
		   		Intent intent = new Intent(SetServerIPActivity.this,DXDMethodsActivity.class);
				
                //添加执行Intent的Flag   
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //启动第二个Activity   
                SetServerIPActivity.this.startActivity(intent);
			}
        });
    }

  
    @Override
    protected void onDestroy() {
        super.onDestroy();
     }

    /**
     * Keeps only dots and digits, splits on dots, keeps at most four parts and divides any part
     * above 255 by ten. For example, "a1.300.2" is filtered to "1.300.2" and then becomes
     * "1.30.2". If no dot or digit is left, it returns an empty string.
     */
    private static String checkIp(String str) {
		StringBuffer ip = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			if (".0123456789".indexOf(str.charAt(i)) >= 0) {
				ip.append(str.charAt(i));
			}
		}

		if (ip.toString().length() == 0)
			return "";
		String ipTmp = "";
		String[] parts = ip.toString().split("\\.");
		int i = 0;
		for (i = 0; i < parts.length; i++) {
			if (i >= 4 || parts.equals(""))
				break;
			if (i > 0 && i < 4) {
				ipTmp = ipTmp + ".";
			}
			if (Integer.parseInt(parts[i]) > 255)
				ipTmp = ipTmp + String.format("%d", Integer.parseInt(parts[i]) / 10);
			else
				ipTmp = ipTmp + parts[i];
		}
		if (i < 4 && ip.toString().endsWith("-"))
			ipTmp = ipTmp + ".";
		return ipTmp;
	}
}
