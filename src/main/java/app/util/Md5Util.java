package app.util;

import java.security.MessageDigest;

public class Md5Util {

	/**
	 * A null input throws. If MD5 is unavailable, the method returns an empty string.
	 */
	public static String md5(String ecryptString) {
		MessageDigest algorithm = null;
		try {
			algorithm = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		
		// Each char keeps only its low 8 bits, which matches ISO-8859-1 encoding for chars up to
		// U+00FF.
		char[] charArray = ecryptString.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++) {
			byteArray[i] = (byte) charArray[i];
		}

		byte[] md5Bytes = algorithm.digest(byteArray);

		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			int val = md5Bytes[i] & 0xff;
			// Pads to two hex digits, e.g. 0x0a gives "0a", so the output is always 32 lowercase
			// characters.
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		
		return hexValue.toString();
	}
}
