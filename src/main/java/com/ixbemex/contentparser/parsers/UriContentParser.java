package com.ixbemex.contentparser.parsers;

import com.ixbemex.content.Content;
import com.ixbemex.content.UriContent;
import com.ixbemex.contentparser.ContentParser;

/**
 * Recognises a URI: a scheme of letters, digits, '+', '-' or '.' before the first colon, no
 * white space, and no user part that could hide the real host. A leading "URL:" is skipped.
 */
public class UriContentParser extends ContentParser {

	protected UriContentParser() {
	}

	public static boolean isBasicallyValidUri(String uri) {
		if (uri == null || uri.length() < 4) {
			return false;
		}
		if (uri.substring(0, 4).equalsIgnoreCase("url:")) {
			uri = uri.substring(4);
		}
		int colon = uri.indexOf(':');
		if (colon < 1 || !Character.isLetter(uri.charAt(0))) {
			return false;
		}
		for (int i = 0; i < uri.length(); i++) {
			char c = uri.charAt(i);
			if (Character.isWhitespace(c)) {
				return false;
			}
			if (i < colon && !Character.isLetterOrDigit(c) && c != '+' && c != '-' && c != '.') {
				return false;
			}
		}
		return !new UriContent(uri, null).isPossiblyMaliciousUri();
	}

	/**
	 * @return a {@link UriContent} of a basically valid URI, or null
	 */
	public static Content parse(Content content) {
		String uri = content.getStringValue();
		if (!isBasicallyValidUri(uri)) {
			return null;
		}
		if (uri.substring(0, 4).equalsIgnoreCase("url:")) {
			uri = uri.substring(4);
		}
		return new UriContent(uri, null);
	}
}
