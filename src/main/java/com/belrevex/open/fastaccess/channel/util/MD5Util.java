/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex digits. It pads zeros on the
 * left because BigInteger drops leading zero digits.
 */
package com.belrevex.open.fastaccess.channel.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
	public static String toMD5(String src) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			BigInteger bi = new BigInteger(1, md5.digest(src.getBytes()));
			String result = bi.toString(16);
			while (result.length() < 32) {
				result = "0" + result;
			}
			return result;
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
