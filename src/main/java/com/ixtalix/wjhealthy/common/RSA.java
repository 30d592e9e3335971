/*
 * Encrypts text with the embedded public key, which is decoded from Base64 as an X.509 key, using
 * RSA with PKCS#1 v1.5 padding, and returns the ciphertext as unwrapped Base64.
 */
package com.ixtalix.wjhealthy.common;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用服务器公钥加密（图形验证码加手机号后四位）
 */
public class RSA {
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCPU1Z2rXMgiQwX5Vuw+dNBoO6uAxRFCM1HxyMpOEAZeghKMe8yO2yGF36tbOZfQBZkASDdFyPBykOG9EE+z+xqkQnqSB0evkJxePlEstwxFoTxsbneJ7yUZ0nLXCXpJBXcrBbbJkhmcN7yT7lvxH7rLx0a7d5N3BYfHsXcILoYZwIDAQAB";

	public static String getEncryptToken(String text) throws Exception {
		byte[] key = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// The text is encoded as UTF-8. Input too long for a single RSA block makes doFinal throw,
		// and any failure leaves this method as an exception.
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
