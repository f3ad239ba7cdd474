/*
 * Encrypts and decrypts text with 3DES under one fixed key, converting through UTF-8 and through
 * Base64 without line breaks.
 */
package com.valvalio.zt4android.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * 3DES(DESede/ECB/PKCS5Padding)加解密，密文为Base64文本
 */
public class Java3DESUtil {

	private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";

	private static final Charset UTF8 = Charset.forName("UTF-8");

	// 本项目自己的密钥(24字节)
	private static final byte[] KEY = "zt4android-mvno-3des-key!".substring(0, 24).getBytes(UTF8);

	/**
	 * 加密
	 * @param plain 明文
	 * @return Base64密文，明文为null时为null(请求中不带该参数)
	 */
	public static String encryptThreeDESECB(String plain) {
		if (plain == null) {
			return null;
		}
		// PKCS5 pads to whole 8-byte blocks: an 11-character number is 11 bytes, padded to 16,
		// which encodes as 24 Base64 characters.
		return Base64.encodeToString(doFinal(Cipher.ENCRYPT_MODE, plain.getBytes(UTF8)), Base64.NO_WRAP);
	}

	/**
	 * 解密
	 * @param b64 Base64密文
	 * @return 明文
	 */
	public static String decryptThreeDESECB(String b64) {
		return new String(doFinal(Cipher.DECRYPT_MODE, Base64.decode(b64, Base64.NO_WRAP)), UTF8);
	}

	private static byte[] doFinal(int mode, byte[] data) {
		try {
			// A new Cipher is built on each call, so no cipher state is shared between calls; any
			// failure, such as bad padding on decrypt, is rethrown as IllegalArgumentException.
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(mode, new SecretKeySpec(KEY, "DESede"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
