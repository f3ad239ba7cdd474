/*
 * Edits the terminal IP saved under "ip_terminal" in the default shared preferences, showing "000"
 * when none is saved. Pressing OK stores the trimmed text as typed and closes the screen without
 * starting another activity.
 */
package com.lanvovel.idcard;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class SetWifiTerminalIPActivity extends Activity {
    private static final boolean D = true;
    private static final String TAG = "ListDataActivity";
    private static String tmp = "";
    
	private Button button_ok;
    private EditText ip_device;
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_wifi_ip_layout);

        button_ok = (Button) findViewById(R.id.btn_standard);
        ip_device = (EditText) findViewById(R.id.et_server_ip);
       
        SharedPreferences systemPreference = PreferenceManager.getDefaultSharedPreferences(SetWifiTerminalIPActivity.this);
        
        
        // This key is separate from the "ip" key that UdpDataService.sent reads.
        String ip = systemPreference.getString("ip_terminal", "000");
       
        ip_device.setText(ip);
          
        
        
       

        
        button_ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				SharedPreferences systemPreference = PreferenceManager.getDefaultSharedPreferences(SetWifiTerminalIPActivity.this);
				   // Both edits are committed synchronously before finish, so the value is stored
				   // when the screen closes.
				   systemPreference.edit().remove("ip_terminal").commit();
		   		   systemPreference.edit().putString("ip_terminal",ip_device.getText().toString().trim()).commit();		   		
		   		   
		   		SetWifiTerminalIPActivity.this.finish();
		   		
			}
        });
    }

  
    @Override
    protected void onDestroy() {
        super.onDestroy();
     }

    /**
     * Uses the same filter as the server screen: only dots and digits are kept, at most four
     * dot-separated parts, and any part above 255 is divided by ten, so "999.1" becomes "99.1".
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
