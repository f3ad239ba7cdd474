package com.valvalio.zt4android.activity.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单签名
 */
public class SignUtils {

	/**
	 * 用 RSA 私钥（PKCS8 格式的 Base64 文本）对订单信息做 SHA1withRSA 签名
	 * 
	 * @param content 订单信息
	 * @param privateKey 私钥
	 * @return Base64 签名，私钥无效时为 null
	 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			// Content is signed as UTF-8 bytes; the verifier must hash the same bytes.
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
