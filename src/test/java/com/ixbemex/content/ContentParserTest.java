/*
 * Checks how scanned codes become typed Content. The helpers copy the native detector: scanned
 * builds a DetectedContent, then serializes its XML and parses it again, so the rules see what a
 * message carries. Content.factoryCreate turns that XML into content, and
 * ContentParser.parseContent picks the typed subclass. One test runs the parser as a module inside
 * Device; the others call the static rules directly, one kind at a time: URIs, numbers and GS1,
 * lookup and map URLs, tag URLs, plain text, and XML round trips.
 */
package com.ixbemex.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixbemex.Device;
import com.ixbemex.bee2bee.BBCore;
import com.ixbemex.contentparser.ContentParser;
import com.ixbemex.security.CVGS1Parser;
import com.ixbemex.security.Encryptor;
import com.ixbemex.utilities.ConversionUtil;
import com.ixbemex.xmlparser.XmlNode;
import com.ixbemex.xmlparser.XmlNodeBase;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Scanned text and bytes become typed content: the ContentParser module as config.xml makes it,
 * then the parser rules one kind at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentParserTest {

	static {
		// Registers the XML implementation that Content.toXml builds on.
		new XmlNode();
	}

	private static XmlNodeBase xml(String text) {
		return new XmlNode().createXmlNode(text);
	}

	/** A code as the native detector reports it: DetectedContent XML text, parsed again. */
	private static XmlNodeBase scanned(String text, byte[] raw, int barcodeFormat) {
		DetectedContent detected = new DetectedContent(text, raw, 0, barcodeFormat, 0, 0, null);
		// Only the text, the raw bytes and the format vary between calls; the serialize-and-parse
		// step gives the XML form the parser module receives.
		return xml(detected.toXml().serialize());
	}

	private static XmlNodeBase scanned(String text, int barcodeFormat) {
		// Raw bytes are the text's UTF-8 encoding, so text and bytes agree.
		return scanned(text, text.getBytes(StandardCharsets.UTF_8), barcodeFormat);
	}

	private static Content parse(String text, int barcodeFormat) {
		return ContentParser.parseContent(Content.factoryCreate(scanned(text, barcodeFormat)));
	}

	/** A GS1 Data Matrix as scanned: FNC1 (0xE8) first and after each variable field. */
	private static GS1Content gs1(String code) {
		byte[] raw = code.getBytes(StandardCharsets.ISO_8859_1);
		// The cast holds only when the parser finds GS1 data, as for a Data Matrix that starts
		// with FNC1.
		return (GS1Content) ContentParser.parseContent(Content.factoryCreate(
				scanned(code, raw, BarcodeFormat.DATAMATRIX)));
	}

	/** The content's fields, each AI in brackets before its value. */
	private static String fields(GS1Content content) {
		StringBuffer fields = new StringBuffer();
		content.getGS1CodeParserString(fields);
		return fields.toString();
	}

	/** The lookup URL as the BeeTagg system has it built for a content. */
	private static String lookupUrl(Content content) {
		// Returns null when the content has nothing to look up, which
		// lookupAndMapLinksHoldTheWholeCode relies on.
		return Encryptor.assembleURL(content, "http://127.0.0.1:8765/r", Encryptor.DEFAULT_EXTERNALSERVERURL, 1,
				new byte[20], null, new byte[6], (byte) 0, (byte) 0, (byte) 1, (byte) 0, Encryptor.CV_ENCRYPTION_NONE);
	}

	@Test
	public void theParserModuleAnswersScannedCodesOnItsContentPort() throws Exception {
		Device device = new Device().start();
		// The device is closed even when an assertion fails, so the next test starts a fresh app.
		try {
			// The parser answers on its own "content" port, heard before the app's own routes.
			List<XmlNodeBase> replies = device.listen("parser", "content");
			// One readable URL, and one code with neither text nor bytes.
			for (XmlNodeBase code : new XmlNodeBase[] { scanned("http://example.com/menu", BarcodeFormat.QR_CODE),
					scanned(null, null, BarcodeFormat.QR_CODE) }) {
				code.setAttribute("dstmodule", "parser");
				code.setAttribute("dstport", "content");
				BBCore.sendMessage(BBCore.getModule("core"), "scan", code);
			}
			device.settle();

			// Both codes are answered, in the order they were sent: first a URI, then a text
			// saying nothing could be read.
			assertEquals(2, replies.size());
			UriContent uri = (UriContent) Content.factoryCreate(replies.get(0));
			assertEquals("http://example.com/menu", uri.getUri());
			TextContent empty = (TextContent) Content.factoryCreate(replies.get(1));
			assertEquals("The code holds nothing that can be read", empty.getText());
		} finally {
			device.close();
		}
	}

	@Test
	public void urisBecomeUriGeoAndMarketContent() {
		// The "URL:" prefix is dropped and the query is kept.
		assertEquals("http://example.com/a?b=c", ((UriContent) parse("URL:http://example.com/a?b=c", 1)).getUri());
		assertEquals(UriContent.class, parse("https://example.com/", 1).getClass());

		// Latitude and longitude become numbers. The URI gets a lowercase scheme and keeps the
		// altitude (408) and the query.
		GeoContent geo = (GeoContent) parse("GEO:47.3769,8.5417,408?q=Zurich", 1);
		assertEquals(47.3769, geo.getLatitude(), 1e-9);
		assertEquals(8.5417, geo.getLongitude(), 1e-9);
		assertEquals("geo:47.3769,8.5417,408?q=Zurich", geo.getUri());
		// Coordinates that are no numbers leave an ordinary URI.
		assertEquals(UriContent.class, parse("geo:north,south", 1).getClass());

		// The scheme is lowercased here as well: "Market:" becomes "market:".
		assertEquals("market://details?id=com.example.app",
				((MarketContent) parse("Market://details?id=com.example.app", 1)).getUri());
		MarketContent app = (MarketContent) parse(
				"http://itunes.apple.com/WebObjects/MZStore.woa/wa/viewSoftware?id=284417350&title=Reader", 1);
		assertEquals("Reader", app.getTitle());

		// A user part before the host may hide the real host: that stays text, as does text with
		// spaces.
		assertEquals(TextContent.class, parse("http://www.bank.com@evil.example/", 1).getClass());
		assertEquals("see http://example.com", ((TextContent) parse("see http://example.com", 1)).getText());
		// Calls, messages and mail are URIs the phone acts on; a scheme it has no app for is text.
		assertEquals("mailto:info@example.com", ((UriContent) parse("mailto:info@example.com", 1)).getUri());
		assertEquals("tel:+41441234567", ((UriContent) parse("tel:+41441234567", 1)).getUri());
		assertEquals("tel:0441234567", ((UriContent) parse("tel:0441234567", 1)).getUri());
		// A host with a port and no scheme is a web address.
		assertEquals("http://example.com:8080/menu", new UriContent("example.com:8080/menu", null).getUri());
		// "Note:" looks like a scheme, but no phone app handles it, so the text is kept whole.
		assertEquals("Note:buy milk", ((TextContent) parse("Note:buy milk", 1)).getText());
	}

	@Test
	public void numbersBecomeIsbnCvNumberAndGs1Content() {
		assertEquals("9780201379624", ((IsbnContent) parse("9780201379624", BarcodeFormat.EAN_13)).getIsbn());
		// Both are 13-digit EAN-13 codes; only the first becomes IsbnContent.
		assertEquals(TextContent.class, parse("4006381333931", BarcodeFormat.EAN_13).getClass());

		// Digits 4 down to 1 hold the checksum of the digits from 5 on, lowest first.
		assertEquals("527141", ((CVNumberContent) parse("527141", BarcodeFormat.QR_CODE)).getNumber());
		assertEquals(TextContent.class, parse("527142", BarcodeFormat.QR_CODE).getClass());
		// Too short to hold its check digits.
		assertEquals("5271", ((TextContent) parse("5271", BarcodeFormat.QR_CODE)).getText());

		// FNC1, GTIN (01, 14 digits), batch (10, variable, ended by GS), expiry (17, 6 digits).
		assertEquals("(1)04012345678901(10)AB12(17)250630",
				fields(gs1("\u00e80104012345678901" + "10AB12\u00e8" + "17250630")));
		// Three-digit AIs: net weight (310, 7 digits), a variable field (240, ended by FNC1), the
		// variation number (242, 6 digits). A four-digit AI no table knows keeps its digits.
		assertEquals("(310)2001234(240)AB12(242)123456",
				fields(gs1("\u00e83102001234" + "240AB12\u00e8" + "242123456")));
		// 7010 is in no table, so it is shown as (-1) and the rest of the code is kept unparsed.
		assertEquals("(1)04012345678901(-1)7010ABC", fields(gs1("\u00e80104012345678901" + "7010ABC")));
		StringBuffer fields = new StringBuffer();
		// A direct parser call returns 0 here and fills the buffer just as getGS1CodeParserString
		// does.
		assertEquals(0, CVGS1Parser.GS1CodeParserString(
				("\u00e8242123456" + "7010ABC").getBytes(StandardCharsets.ISO_8859_1), fields));
		assertEquals("(242)123456(-1)7010ABC", fields.toString());
	}

	@Test
	public void lookupAndMapLinksHoldTheWholeCode() {
		// The GTIN's 14 digits become the lookup text; the batch field is not part of the URL.
		assertEquals("http://www.codecheck.info/mobi/results?text=04012345678901",
				lookupUrl(gs1("\u00e80104012345678901" + "10AB12")));
		// Without a GTIN there is nothing to look up.
		GS1Content batchOnly = gs1("\u00e810AB12");
		assertEquals(GS1Content.CV_GS1_PARSER_ERROR_NOT_FOUND,
				batchOnly.getGS1AIValue(GS1Content.GTIN, new StringBuffer()));
		assertNull(lookupUrl(batchOnly));
		// Only 12- and 13-digit product codes have a lookup range.
		assertTrue(lookupUrl(new ProductContent("4006381333931", "4006381333931"))
				.startsWith("http://127.0.0.1:8765/r?v="));
		assertNull(lookupUrl(new ProductContent("96385074", "96385074")));

		AddressBookContent card = (AddressBookContent) Content.factoryCreate(xml("<Content type=\"AddressBookContent\">"
				+ "<AddressBookContent><address><string>Seestrasse 5 &amp; 7, 8002 Zurich #2</string></address>"
				+ "</AddressBookContent></Content>"));
		// Trace: the XML's &amp; becomes "&", and the address is then encoded: spaces as %20, "&"
		// as %26, "," as %2C and "#" as %23.
		assertEquals("http://maps.google.com/?q=Seestrasse%205%20%26%207%2C%208002%20Zurich%20%232",
				card.getGoogleMapsAddressUriQuery());
	}

	@Test
	public void beeTaggUrlsNeedTheirHostOrChecksum() {
		CVBeeTaggContent tag = (CVBeeTaggContent) parse("http://r.beetagg.com?1A5", BarcodeFormat.QR_CODE);
		// The tag host alone makes this a tag code, even though getDecodedUrl stays null.
		assertEquals(16, tag.getRawBytesLen());
		assertNull(tag.getDecodedUrl());
		// The label splits into the same two lines as the texts.
		StringBuffer top = new StringBuffer();
		StringBuffer bottom = new StringBuffer();
		tag.getCodeLabel(top, bottom);
		assertEquals(tag.getTopText() + "|" + tag.getBottomText(), top + "|" + bottom);
		// The same id on another host, without a checksum, is an ordinary link.
		assertEquals(UriContent.class, parse("http://example.com?1A5", BarcodeFormat.QR_CODE).getClass());
	}

	@Test
	public void plainTextStaysTextAndNothingIsNotParsable() {
		assertEquals("Hello world", ((TextContent) parse("Hello world", BarcodeFormat.QR_CODE)).getText());
		// Content with no text or bytes, and null content as well, both give "Not parsable". The
		// module reply above holds a different text.
		assertEquals("Not parsable", ((TextContent) ContentParser.parseContent(
				Content.factoryCreate(scanned(null, null, BarcodeFormat.QR_CODE)))).getText());
		assertEquals("Not parsable", ((TextContent) ContentParser.parseContent(null)).getText());
	}

	@Test
	public void geoAndCalendarContentComeBackWholeFromXml() {
		GeoContent geo = (GeoContent) Content.factoryCreate(
				xml(new GeoContent("geo:47.5,8.25,400", 47.5, 8.25, 400, "Office").toXml().serialize()));
		assertEquals("geo:47.5,8.25,400", geo.getUri());
		assertEquals("Office", geo.getTitle());
		assertEquals(47.5, geo.getLatitude(), 0);
		assertEquals(8.25, geo.getLongitude(), 0);
		// The altitude is written as a double, so 400 serializes as "400.0".
		assertTrue(geo.toXml().serialize().contains("<altitude>400.0</altitude>"));

		CalendarContent event = new CalendarContent(xml("<Content type=\"CalendarContent\"><CalendarContent>"
				+ "<title>Review</title><location>Room 4</location><summary>Release review</summary>"
				+ "<start_date>2024-05-01T10:00:30+0200</start_date><end_date>2024-05-01T11:30Z</end_date>"
				+ "<attendee>anna@example.com</attendee></CalendarContent></Content>"));
		CalendarContent back = (CalendarContent) Content.factoryCreate(xml(event.toXml().serialize()));
		assertEquals("Review", back.getTitle());
		assertEquals("Room 4", back.getLocation());
		assertEquals("Release review", back.getSummary());
		assertEquals("2024-05-01T10:00:30+0200", back.getStart());
		assertTrue(back.toXml().serialize().contains("<attendee>anna@example.com</attendee>"));
		// Seconds and an offset, and an offset straight after the minutes.
		assertEquals(Instant.parse("2024-05-01T08:00:30Z").toEpochMilli(), back.getStartAsDateTime().getTime());
		assertEquals(Instant.parse("2024-05-01T11:30:00Z").toEpochMilli(), back.getEndAsDateTime().getTime());
		assertEquals(Instant.parse("2024-05-01T13:15:00Z").toEpochMilli(),
				ConversionUtil.isoDateStringToDate("2024-05-01T10:45-0230").getTime());
	}
}
