package com.ixbemex.contentparser.parsers;

import com.ixbemex.content.Content;
import com.ixbemex.content.UriContent;
import com.ixbemex.contentparser.ContentParser;

/**
 * Recognises a URI of a scheme the phone acts on, with no white space and no user part that could
 * hide the real host. A leading "URL:" is skipped.
 */
public class UriContentParser extends ContentParser {

	/**
	 * The schemes the phone has apps for: web pages, calls, messages, mail, places, the store.
	 */
	private static final java.util.List SCHEMES = java.util.Arrays.asList(new String[] {
			"http", "https", "ftp", "rtsp", "tel", "sms", "smsto", "mms", "mmsto", "mailto", "geo", "market" });

	protected UriContentParser() {
	}

	public static boolean isBasicallyValidUri(String uri) {
		// Strings shorter than 4 characters are rejected here, which also keeps the substring(0,
		// 4) in withoutUrlPrefix from throwing.
		if (uri == null || uri.length() < 4) {
			return false;
		}
		uri = withoutUrlPrefix(uri);
		int colon = uri.indexOf(':');
		if (colon < 1 || !SCHEMES.contains(uri.substring(0, colon).toLowerCase())) {
			return false;
		}
		// Any white space at all, including inside the URI or at its ends, rejects it.
		for (int i = 0; i < uri.length(); i++) {
			if (Character.isWhitespace(uri.charAt(i))) {
				return false;
			}
		}
		// Only a URI with a host ("scheme://") has a user part; a mailto address is no such part.
		return !uri.startsWith("//", colon + 1) || !new UriContent(uri, null).isPossiblyMaliciousUri();
	}

	/**
	 * @return a {@link UriContent} of a basically valid URI, or null
	 */
	public static Content parse(Content content) {
		String uri = content.getStringValue();
		if (!isBasicallyValidUri(uri)) {
			return null;
		}
		// The prefix is removed again because isBasicallyValidUri stripped only its own local
		// copy.
		return new UriContent(withoutUrlPrefix(uri), null);
	}

	/** The URI without a leading "URL:", in any letter case; it is at least 4 characters long. */
	private static String withoutUrlPrefix(String uri) {
		return uri.substring(0, 4).equalsIgnoreCase("url:") ? uri.substring(4) : uri;
	}
}
