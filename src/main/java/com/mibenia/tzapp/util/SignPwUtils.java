/*
 * Hashes text joined with an optional salt (null means no salt) as MD5 over UTF-8 bytes, and
 * returns 32 lowercase hex characters. Checked exceptions are rethrown as RuntimeException.
 */
package com.mibenia.tzapp.util;

import java.security.MessageDigest;

/**
 * 手势密码MD5
 */
public class SignPwUtils {

	/** MD5(text + salt)，32位小写十六进制 */
	public String toMd5(String text, String salt) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest((text + (salt == null ? "" : salt)).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// b & 0xff turns the signed byte into 0-255, so %02x always prints two digits; for
				// example, -1 becomes "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
