/*
 * Lets the user pick an image from the gallery and returns its file-system path as photo_path with
 * RESULT_OK; cancelling, a missing URI or an unresolvable path all end the screen without a
 * result.
 */
package com.valvalio.zt4android.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

/**
 * 选择图片：从相册选取一张图片，把它的文件路径（photo_path）返回给调用界面
 */
public class SelectPicActivity extends Activity {
	/**
	 * 从相册选取的请求码
	 */
	private static final int SELECT_PIC_BY_PICK_PHOTO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic_layout);
		findViewById(R.id.btn_pick_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result arriving here finishes the screen; a result is set only when a path was
		// resolved, otherwise the caller gets RESULT_CANCELED.
		if (requestCode == SELECT_PIC_BY_PICK_PHOTO && resultCode == Activity.RESULT_OK && data != null
				&& data.getData() != null) {
			String path = getPath(data.getData());
			if (path != null) {
				Intent intent = new Intent();
				intent.putExtra("photo_path", path);
				setResult(Activity.RESULT_OK, intent);
			}
		}
		finish();
	}

	/**
	 * 取图片的文件路径：file 地址直接取，相册地址查询媒体库
	 */
	private String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Reads the DATA column of the media-store row; an empty cursor leaves path null.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
