/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the digest as hexadecimal text.
 */
package lantavia.fame.famecommunity.Utils;

import java.security.MessageDigest;

/**
 * MD5加密
 */
public class MD5 {

	/**
	 * 返回字符串的32位小写十六进制MD5值
	 */
	public static String GetMD5Code(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x pads to two
				// digits, so 16 bytes always give 32 lowercase characters; on any exception the
				// method returns an empty string.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
