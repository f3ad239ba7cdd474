/*
 * Has the system camera write a photo into the photos folder of the app's internal files directory
 * and returns that file's absolute path, under the extra "bitmap", with RESULT_OK.
 */
package com.valvalio.zt4android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 拍照：用相机把照片存入 filename 指定的文件，返回文件路径(bitmap)
 */
public class PhotoBitmapActivity extends CommActivity {

	private static final int REQUEST_CODE_CAMERA = 1;

	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_bitmap);
		File dir = new File(getFilesDir(), "photos");
		dir.mkdirs();
		// The "filename" extra is required, since File(File, String) throws on a null name.
		photoFile = new File(dir, getIntent().getStringExtra("filename"));
		// 界面重建时相机已打开
		if (savedInstanceState == null) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					FileProvider.getUriForFile(this, getPackageName() + ".photos", photoFile));
			// Lets the camera app write through the content URI.
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CAMERA) {
			if (resultCode == RESULT_OK) {
				Intent result = new Intent();
				result.putExtra("bitmap", photoFile.getAbsolutePath());
				setResult(RESULT_OK, result);
			}
			// A cancelled capture finishes without a result, so the caller sees RESULT_CANCELED.
			finish();
		}
	}
}
