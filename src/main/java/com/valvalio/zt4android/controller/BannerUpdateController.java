/*
 * Refreshes the locally stored banner images from the server. update() sends the stored banner
 * version through BannerWS, then downloads each image listed in the reply through WSClient into a
 * temporary folder. The handlers built by getABinaryHandler count finished downloads in the shared
 * fields taskCount, doneTask and downLoadErrTag. Only when every download has finished and every
 * write has succeeded is the old banner folder deleted, the temporary one renamed into its place
 * and the server's version saved; resetTask then clears the counters for the next run.
 */
package com.valvalio.zt4android.controller;

import android.app.Activity;
import android.util.Log;

import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.manager.SharedPreferencesManager;
import com.valvalio.zt4android.utils.FileUtils;
import com.valvalio.zt4android.webservice.BannerWS;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.WSClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class BannerUpdateController {
	public Activity myContext;

	public static String TAG = "BannerUpdateController";

	private boolean downLoadErrTag = false;

	private String serverBannerV = "";

	private int taskCount = 0;

	private int doneTask = 0;

	public BannerUpdateController(Activity myContext) {
		super();
		this.myContext = myContext;
	}

	/**
	 * Sends the stored banner version, or an empty one when hasNativeBanner finds no saved image,
	 * so the stored version is only relied on while banner files exist.
	 */
	public void update() {
		String bannerV = SharedPreferencesManager.getInstance()
				.getBannerVersion();
		if (!hasNativeBanner()) {
			bannerV = "";

		} else {
			SharedPreferencesManager.getInstance().setBannerUrl1(
					"bannerUrl1");
			SharedPreferencesManager.getInstance().setBannerUrl2(
					"bannerUrl2");
		}

		/** 以下直接以HTTP方式请求ＮＥＴ */
		BannerWS.bannerUpdate(myContext, bannerV, new BaseResponseHandler(
				myContext, null, false) {

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, content);
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				try {
					if (response.getString("status").equals(
							C.WS_RSP_STATUS_SUCCESS)) {
						System.out.println("bannerjson:" + response);
						serverBannerV = response.getString("v");
						String piclist = response.getString("picList");
						if (piclist != null && !piclist.equals("")) {
							JSONObject bannerList = new JSONObject(response
									.getString("picList"));
							if (bannerList != null) {
								List<String> nameList = new LinkedList<String>();
								Iterator<String> it = bannerList.keys();
								while (it.hasNext()) {
									nameList.add(it.next());
								}
								// Keys are sorted as strings, so the order is lexical: keys "10"
								// and "2" sort as "10", "2". The key at sorted position i is saved
								// as mvno_banner_(i+1).png.
								Collections.sort(nameList);
								// taskCount must be set before any download starts, because every
								// handler compares doneTask against it to decide when the batch is
								// complete.
								taskCount = nameList.size();
								// 从服务器取得的banner合法
								// 把新打包放到本地缓存目录
								FileUtils.getFileOperInstance().deleteFile(
										C.BANNER_TMP_PATH);

								for (int i = 0; i < nameList.size()
										&& !downLoadErrTag; i++) {
									String bannerURL = bannerList
											.getString(nameList.get(i));
									System.out.println("url" + i + ": "
											+ bannerURL);
									String fName = C.FILE_PREFIX
											+ (i + 1) + C.FILE_SUFFIX;
									WSClient.getImage(myContext, bannerURL,
											20000, getABinaryHandler(fName));
								}
							}
						}

					}
				} catch (Exception e) {
					Log.v(TAG, e.getMessage());
				}
			}

		});
	}

	// 本地banner文件是否存在
	public static boolean hasNativeBanner() {
		// 创建目录实例
		File rootFile = new File(C.MVNO_ROOT_PATH
				+ C.BANNER_ROOT_PATH);
		// 目录存在时查找banner文件
		if (rootFile.exists()) {

			FilenameFilter filenameFilter = new FilenameFilter() {
				public boolean accept(File file, String filename) {
					// 文件名前缀及后缀
					return (filename.startsWith(C.FILE_PREFIX) && filename
							.endsWith(C.FILE_SUFFIX));
				}

			};
			// 获取指定的匹配后的文件数组
			File[] files = rootFile.listFiles(filenameFilter);

			if (files.length > 0) {
				return true;
			}
		}
		// 默认ＢＡＮＮＥＲ
		return false;
	}

	public BinaryHttpResponseHandler getABinaryHandler(final String fileName) {
		return new BinaryHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
				// Counts this download as finished before writing, so the batch still completes
				// when the write fails; a failed write only marks the batch as errored.
				doneTask++;
				boolean taskDone = FileUtils.getFileOperInstance().write2SD(
						C.BANNER_TMP_PATH, fileName, binaryData);

				if (!taskDone) {
					downLoadErrTag = true;
				}

				// Only the last callback swaps the folders: the old banner folder is removed, the
				// temporary one is renamed into its place, and the server version is stored only
				// if the rename worked, so a failed batch keeps the old banners and version.
				if (doneTask == taskCount) {
					if (!downLoadErrTag) {
						FileUtils.getFileOperInstance().deleteFile(
								C.BANNER_ROOT_PATH);
						boolean renameSuccess = FileUtils.getFileOperInstance()
								.renameFile(C.BANNER_TMP_PATH,
										C.BANNER_ROOT_PATH);
						if (renameSuccess) {
							SharedPreferencesManager.getInstance().setBannerVersion(
									serverBannerV);
						}
					}

					resetTask();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
				// A failed request still counts toward taskCount so the batch can finish; with the
				// error flag set, the folder swap is skipped.
				doneTask++;
				downLoadErrTag = true;
				if (doneTask == taskCount) {
					resetTask();
				}
			}
		};

	}

	/**
	 * Clears the shared counters and the error flag so a later update starts a new batch from
	 * zero.
	 */
	private void resetTask() {
		taskCount = 0;
		doneTask = 0;
		downLoadErrTag = false;
	}

}
