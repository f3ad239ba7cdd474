/*
 * Lists every phone number in the contacts provider, sorted by display name, and hands the tapped
 * number back to the caller. onCreate binds the list to linkMans through a SimpleAdapter, then
 * loads rows either at once or after READ_CONTACTS is granted; onItemClick reads the entry at the
 * same position in linkMans.
 */
package com.valvalio.zt4android.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择联系人：列出通讯录中的号码，选中的号码以结果码 170、extra "phone" 回传
 */
public class AddLinkManActivity extends CommActivity implements AdapterView.OnItemClickListener {

	/** 选中号码的结果码 */
	private static final int RESULT_PHONE = 170;

	/**
	 * One map per number with keys "user" and "phone", matching the adapter's from-array; the
	 * adapter reads this list directly, so list positions equal row positions.
	 */
	private List<Map<String, String>> linkMans = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friends);
		ListView listView = (ListView) findViewById(R.id.country_lvcountry);
		adapter = new SimpleAdapter(this, linkMans, R.layout.activity_group_member_item,
				new String[] { "user", "phone" }, new int[] { R.id.user, R.id.phone });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Runtime permission is only needed from API 23; on older versions loading starts at once.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 1);
		} else {
			loadLinkMans();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result is checked since one permission is requested; on denial the list
		// stays empty.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadLinkMans();
		}
	}

	/**
	 * 读取通讯录中的姓名和号码
	 */
	private void loadLinkMans() {
		// Queries the phone-number table, so a contact with two numbers yields two rows.
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				Map<String, String> linkMan = new HashMap<String, String>();
				linkMan.put("user", cursor.getString(0));
				linkMan.put("phone", cursor.getString(1));
				linkMans.add(linkMan);
			}
		} finally {
			cursor.close();
		}
		// Refreshes the list, since rows were appended after the adapter was attached.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra("phone", linkMans.get(position).get("phone"));
		// Callers must check for result code 170 rather than RESULT_OK.
		setResult(RESULT_PHONE, data);
		finish();
	}
}
