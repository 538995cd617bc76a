/*
 * Hashes the key's UTF-8 bytes first and then the data in one MD5 digest, giving 32 hex
 * characters.
 */
package com.beltevik.mobile.api;

import java.security.MessageDigest;

public class Secret {
	// 签名: key 与数据拼接后的 MD5 (十六进制小写)
	public static String encode(String key, byte[] data) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(key.getBytes("UTF-8"));
		md.update(data);
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest()) {
			// Masking gives an int in 0–255, so each byte prints as exactly two digits, e.g. -1 as
			// "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
