package com.mibenia.tzapp.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import android.util.Base64;

/**
 * 参数加密
 */
public class DesUtil {

	/** 与服务端约定的密钥(8位) */
	public static final String DesKey = "Tz8mB3qA";

	// Algorithm: DES/ECB/PKCS5Padding, key = UTF-8 bytes of key, plain = UTF-8 bytes, result = Base64 NO_WRAP (standard alphabet, with '=' padding).
	public static String DesEncrypt(String data, String key) throws Exception {
		// DESKeySpec uses the first 8 key bytes and throws InvalidKeyException if there are fewer;
		// the result must match what the server decrypts.
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
