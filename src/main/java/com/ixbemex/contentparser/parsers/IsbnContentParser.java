package com.ixbemex.contentparser.parsers;

import com.ixbemex.content.Content;
import com.ixbemex.content.IsbnContent;
import com.ixbemex.contentparser.ContentParser;

public class IsbnContentParser extends ContentParser {
	/**
	 * Prevents instantiation.
	 */
	private IsbnContentParser() {
	}

	public static IsbnContent parse(Content content) {
		String rawText = content.getStringValue();
		if (rawText == null) {
			return null;
		}

		// Check length
		if (rawText.length() != 13) {
			return null;
		}

		// interpret EAN which starts ONLY with 978/979 as ISBN code
		if (!rawText.startsWith("978") && !rawText.startsWith("979")) {
			return null;
		}

		return new IsbnContent(rawText);
	}
}
