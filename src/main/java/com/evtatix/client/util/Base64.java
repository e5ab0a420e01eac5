package com.evtatix.client.util;

/**
 * Standard Base64 with padding and no line breaks.
 */
public final class Base64 {
	private Base64() { }

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
