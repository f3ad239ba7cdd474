package cn.com.ralvivan.sdkupdate;

import java.net.MalformedURLException;
import java.net.URL;

final class SdkUrls {
	/**
	 * Switches debug logging and stack-trace printing across the package.
	 */
	static boolean debug = true;

	static URL buildVersionUrl(String ip, int port) throws MalformedURLException {
		StringBuilder url = new StringBuilder();
		url.append("http");
		url.append("://");
		url.append(ip.trim());
		url.append(":");
		url.append(port + 1);
		url.append("/");
		url.append("wltbmp/IdCardVersion");

		return new URL(url.toString());
	}

	static URL buildSdkUrl(String ip, int port) throws MalformedURLException {
		StringBuilder url = new StringBuilder();
		url.append("http");
		url.append("://");
		url.append(ip.trim());
		url.append(":");
		url.append(port + 1);
		url.append("/");
		url.append("wltbmp/IdCard");

		return new URL(url.toString());
	}
}
