package com.evtatix.client.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns the password into a hash.
 */
public final class PasswordDigest {
	private PasswordDigest() { }

	/**
	 * Turns a password character array into a Base64-encoded MD5 hash
	 * of its UTF-8 bytes. The array should 
	 * be cleared immediately after the call to this method.
	 * 
	 * 
	 * @param passwordChars array of characters of the password.
	 * @return password hash as a printable ASCII string.
	 * @throws NoSuchAlgorithmException if the algorithm cannot be found.
	 * @throws CharacterCodingException if the characters cannot be converted.
	 */
	public static String digest(char[] passwordChars) throws NoSuchAlgorithmException, CharacterCodingException {
		if (passwordChars == null)
			throw new NullPointerException("Null password character array.");

		CharBuffer charBuffer = CharBuffer.wrap(passwordChars);
		CharsetEncoder encoder = Charset.forName("UTF-8").newEncoder();
		ByteBuffer utf8 = encoder.encode(charBuffer);

		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(utf8);
		byte[] digest = md5.digest();

		return Base64.encode(digest);
	}
}
