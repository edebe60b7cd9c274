/*
 * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters.
 */
package utils;

import java.security.MessageDigest;

public class MD5 {
	/** 小写十六进制MD5 */
	public static String MD5Encode(String origin) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(origin.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The 0xff mask stops negative bytes from sign-extending, and %02x pads with a
				// zero, so 0x0a gives "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present on Java, so this wraps an exception that cannot
			// occur.
			throw new IllegalStateException(e);
		}
	}
}
