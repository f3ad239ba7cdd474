/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex.
 */
package com.valvalio.zt4android.utils;

import java.security.MessageDigest;

/**
 * MD5 小工具类
 */
public class MD5Utils {

	/**
	 * 取字符串(UTF-8)的MD5值，32位小写十六进制
	 * @param str
	 * @return
	 */
	public static String getMD5String(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking gives the unsigned value and %02x pads it to two digits: byte -1 becomes
				// ff and byte 10 becomes 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
