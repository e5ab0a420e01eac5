package com.evtatix.client.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * UTF-8 URL form encoding. Encoded text holds no space and no '=', so it can stand as one token
 * of a message header or as a {@link ParameterMap} value.
 */
public final class URLEncoding {
	private URLEncoding() { }

	public static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	public static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}
}
