/*
 * Background task that resolves the SDK storage directories, builds the version and package URLs
 * from the given host and port, and passes them to the loader's update routine. Every exception is
 * swallowed, and a stack trace is printed only when the debug flag is on, so the thread ends
 * quietly on any failure.
 */
package cn.com.ralvivan.sdkupdate;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * 下载线程
 */
final class DownloadThread extends Thread {
	private SdkLoader loader;
	private final Context context;
	private final String ip;
	private final int port;

	DownloadThread(SdkLoader loader,Context context, String ip, int port) {
		this.loader = loader;
		this.context = context;
		this.ip = ip;
		this.port = port;
	}

	@Override
	public final void run() {

		try {
			Log.e("SL", "tryDownloadNewSdk2Local run");

			// The root directory must be resolved first, because the downloading and downloaded
			// directories are built under the root path it caches.
			File rootFile = SdkLoader.confirmPathFile_Root(context);

			File downloadingDir = SdkLoader.confirmPathFile_Root_Downloading();

			File downloadedDir = SdkLoader.getDownloadedDir();

			Log.e("SL", "tryDownloadNewSdk2Local run 1");

			rootFile = SdkLoader.confirmPathFile_Root(context);

			URL versionInfo = SdkUrls.buildVersionUrl(ip, port);
			URL packageInfo = SdkUrls.buildSdkUrl(ip, port);


			Log.e("SL", "tryDownloadNewSdk2Local run2");

			loader.downloadIfNewer(versionInfo, packageInfo);
		} catch (IOException e) {
			if (SdkUrls.debug) {
				e.printStackTrace();
			}
		} catch (InterruptedException e) {
			if (SdkUrls.debug) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			if (SdkUrls.debug) {
				e.printStackTrace();
			}
		}
	}
}
