package com.dalradex.dwjassis.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtil {
	/**
	 * md5 digest.
	 * @param in
	 * @return
	 */
	public static byte[] md5(byte[] in) {
		byte[] out = null;
		MessageDigest digest = null;
		
		if (in == null) {
			return out;
		}

		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			LogUtil.logException(e);
		}

		if (digest != null) {
			digest.update(in);
			out = digest.digest();
		}
		
		return out;
	}
	
	/**
	 * get md5 digest in hex string format
	 * @param in
	 * @return
	 */
	public static String md5Hex(byte[] in) {
		return HexUtil.bytesToHex(md5(in));
	}
	
	/**
	 * get md5 digest in hex string format
	 * @param in
	 * @return
	 */
	public static String md5HexOfString(String in) {
		// Null input gives "", not the hash of an empty string.
		if(in == null) {
			return "";
		}
		// getBytes() uses the platform default charset.
		return md5Hex(in.getBytes());
	}
	
	/**
	 * Changes buf in place and returns that same array. len must not exceed buf.length. XOR is its
	 * own inverse, so a second call with the same key and len restores the input.
	 */
	public static byte[] xorEncrypt(byte[] buf, int len, String key) {
		
		byte[] out = null;
		
		// Returns null and leaves buf untouched.
		if(buf == null || len == 0 || TextUtils.isEmpty(key)) {
			return out;
		}
		
		int keyLen = key.length();
		for(int i = 0; i < len; ++i) {
			// Position mask wraps every 256 bytes: i = 257 uses 1.
			buf[i] = (byte)(buf[i] ^ (byte)key.charAt(i % keyLen) ^ (byte)(i % 256));
		}
		
		out = buf;
		
		return out;
	}
}
