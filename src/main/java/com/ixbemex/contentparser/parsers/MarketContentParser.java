/*
 * Recognises app-store links. A market: URI of any case becomes Android market content and is
 * stored lowercased. An iTunes software-view URL becomes iphone content with its title query
 * parameter, and anything else gives null.
 */
package com.ixbemex.contentparser.parsers;

import com.ixbemex.content.Content;
import com.ixbemex.content.MarketContent;
import com.ixbemex.utilities.ConversionUtil;

import java.util.Hashtable;

public final class MarketContentParser extends UriContentParser {

	public static final String ANDROID_MARKET_STRING = "android";

	/**
	 * Prevents instantiation.
	 */
	private MarketContentParser() {
	}

	public static Content parse(Content content) {
		String uri = content.getStringValue();
		if (uri == null) {
			return null;
		}
		String lowerCaseUri = uri.toLowerCase();
		if (lowerCaseUri.startsWith("market:")) {
			return new MarketContent(lowerCaseUri, null, ANDROID_MARKET_STRING);
		} else if (lowerCaseUri
				.startsWith("http://itunes.apple.com/webobjects/mzstore.woa/wa/viewsoftware")) {
			// The original-case URI is passed here so query values keep their case; only the
			// prefix test used the lowercased copy.
			Hashtable h = ConversionUtil.queryStringToHashtable(uri);
			String title = (String) h.get("title");
			return new MarketContent(uri, title, "iphone");
		} else {
			return null;
		}
	}
}
