/*
 * Wraps the JDK form encoder and decoder with UTF-8; null passes through as null, and spaces
 * encode as "+".
 */
package comm;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * URL form coding (application/x-www-form-urlencoded).
 */
public class UrlCoding {
	public static String encode(String s) {
		return s == null ? null : URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	public static String decode(String s) {
		return s == null ? null : URLDecoder.decode(s, StandardCharsets.UTF_8);
	}
}
