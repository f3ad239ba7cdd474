/*
 * Activity that holds fields for network settings: a name, SSID, Wi-Fi password, three address
 * inputs and a DHCP check box. checkIp turns free text into a dotted address of at most four
 * parts.
 */
package com.lanvovel.idcard;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class SetSSIDInfoActivity extends Activity {
	 // Debug	 
    private static final String TAG = "ListDataActivity";
    private static final boolean D = true;
	private EditText nametext;
	private EditText ssidtext;
	private EditText wifipasswdtext;
	private EditText innet1;
	private EditText innet2;
	private EditText innet3;
	private Button button_ok;
	private CheckBox DHCP;
	private String tname = "";
	private static String tmp = "";
 
    
    /**
     * Keeps only dots and digits, splits on dots, and rebuilds up to four parts, stopping at the
     * first empty part. A part above 255 is divided by 10 once, so 300 becomes 30. For example,
     * "19a2.168..1" filters to "192.168..1", splits into 192, 168, "" and 1, and returns
     * "192.168". Input with no digits or dots gives "".
     */
    private static String checkIp(String input) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < input.length(); i++) {
			if (".0123456789".indexOf(input.charAt(i)) >= 0) {
				sb.append(input.charAt(i));
			}
		}
		String input1 = "";
		if (sb.toString().length() != 0) {
			String[] strings = sb.toString().split("\\.");

			int i = 0;
			while (i < strings.length) {
				if (i >= 4) {
					break;
				}
				if (strings[i].equals("")) {
					break;
				}
				// Every part except the first is preceded by a dot, so stopping early never leaves
				// a trailing dot here.
				if (i > 0 && i < 4) {
					input1 = input1 + ".";
				}
				if (Integer.parseInt(strings[i]) > 255) {

					input1 = input1
							+ String.format("%d",
									Integer.parseInt(strings[i]) / 10);
				} else {
					input1 += strings[i];
				}
				i++;
			}
			if (i < 4 && sb.toString().endsWith("-")) {
				input1 = input1 + ".";
			}
		}

		return input1;
	}
        
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        throw new Error("Unresolved compilation problems: \n\tR cannot be resolved\n\tR cannot be resolved\n\tR cannot be resolved\n\tR cannot be resolved\n\tR cannot be resolved\n\tR cannot be resolved\n\tR cannot be resolved\n\tR cannot be resolved\n\tR cannot be resolved\n");
    }

        @Override
        protected void onDestroy() {
            super.onDestroy();
        }

}
