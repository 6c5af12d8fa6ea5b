/*
 * parseContent is a static dispatcher. It rejects empty input, offers the content to each parser's
 * static parse in a fixed order, stops at the first non-null result, and falls back to text. Each
 * parser returns null to decline.
 */
package com.ixbemex.contentparser;

import com.ixbemex.content.Content;
import com.ixbemex.content.TextContent;
import com.ixbemex.contentparser.parsers.CVContentParser;
import com.ixbemex.contentparser.parsers.GS1ContentParser;
import com.ixbemex.contentparser.parsers.GeoContentParser;
import com.ixbemex.contentparser.parsers.IsbnContentParser;
import com.ixbemex.contentparser.parsers.MarketContentParser;
import com.ixbemex.contentparser.parsers.UriContentParser;

/**
 * Turns the text and bytes of a scanned code into typed content. The parsers are tried in order
 * and the first that recognises the content wins; what none recognises stays text.
 */
public class ContentParser
{
	/**
	 * The text of the TextContent returned when there is nothing to parse.
	 */
	public static final String NOT_PARSABLE = "Not parsable";

	/**
	 * Protected so the class is used through its static method, while the parsers can still extend
	 * it.
	 */
	protected ContentParser()
	{
	}

	/**
	 * Never returns null: content no parser fits becomes a TextContent of its text, and a null
	 * or empty content the TextContent {@link #NOT_PARSABLE}.
	 */
	public static Content parseContent(Content content)
	{
		// Nothing to parse: no content, or neither text nor bytes.
		String text = content == null ? null : content.getStringValue();
		// Content with an empty string but 3 raw bytes is not rejected here; it goes on to the
		// parsers.
		if (content == null || ((text == null || text.length() == 0) && content.getRawBytesLen() == 0))
		{
			return new TextContent(NOT_PARSABLE, null);
		}
		// The order matters. UriContentParser also accepts the geo and market schemes, so any
		// parser placed after it would never see those URIs.
		Content parsed = CVContentParser.parse(content);
		if (parsed == null)
			parsed = GS1ContentParser.parse(content);
		if (parsed == null)
			parsed = IsbnContentParser.parse(content);
		if (parsed == null)
			parsed = GeoContentParser.parse(content);
		if (parsed == null)
			parsed = MarketContentParser.parse(content);
		if (parsed == null)
			parsed = UriContentParser.parse(content);
		if (parsed == null)
		{
			// Content made only of bytes reaches this point with empty text, and it gets the
			// NOT_PARSABLE text as well.
			if (text == null || text.length() == 0)
				text = NOT_PARSABLE;
			parsed = new TextContent(text, null);
		}
		return parsed;
	}
}
