/*
 * Scans generated codes through the Device camera, starting at the Scanner screen, and checks
 * which intent each content type opens. It also checks the text view with Share and Copy. scan()
 * keeps the opened intent, comes back, and asserts that the detector is showing with the camera
 * previewing, so every code also proves that scanning resumes. send() posts an XML message
 * straight to a module from main and settles.
 */
package com.ixbemex.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.ixbemex.Codes;
import com.ixbemex.Device;
import com.ixbemex.bee2bee.BBCore;
import com.ixbemex.bee2bee.BBSystem;
import com.ixbemex.xmlparser.XmlNodeBase;

import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

/** After a scan the app does what the content's type calls for, and then scans on. */
@RunWith(RobolectricTestRunner.class)
public class ScanAndActTest {

	private Device device;

	@Before
	public void start() {
		device = new Device().start().tap("Scanner");
	}

	@After
	public void end() {
		device.close();
	}

	/** Scans the code, returns the intent of the app it opened, and comes back to the scanner. */
	private Intent scan(BufferedImage code) {
		device.camera(code);
		// Read before Back, which leaves the other app.
		Intent opened = device.otherApp();
		device.back();
		assertEquals("Detector (detector)", device.moduleName());
		// The Robolectric shadow of the open camera confirms the preview is running again after
		// the return.
		assertTrue("scanning goes on", shadowOf(device.openCamera()).isPreviewing());
		return opened;
	}

	private String viewed(BufferedImage code) {
		Intent opened = scan(code);
		// Every code that viewed() takes opens with ACTION_VIEW; only the data differs.
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		return String.valueOf(opened.getData());
	}

	private void send(String xml) {
		BBSystem.getInstance().sendMessage(BBCore.getModule("main"), "test", XmlNodeBase.createXmlNodeStatic(xml));
		device.settle();
	}

	@Test
	public void anSmsWithoutANumberGoesToTheAppsThatTakeText() {
		// An sms: URI whose number element is empty.
		send("<message dstmodule=\"messaging\" dstport=\"edit\"><Content type=\"SmsContent\" uri=\"sms:\"><SmsContent><number/>"
				+ "<body>Hello</body></SmsContent></Content></message>");
		Intent chooser = device.otherApp();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a plain-text intent, so the body can go to any app that takes text.
		assertEquals("text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
	}

	@Test
	public void eachCodeIsOpenedWhereItsTypeCallsForAndScanningGoesOn() {
		assertEquals("http://example.com/a", viewed(Codes.qr("http://example.com/a")));
		assertEquals("tel:+41441234567", viewed(Codes.qr("tel:+41441234567")));
		assertEquals("sms:+41791234567", viewed(Codes.qr("sms:+41791234567")));
		assertEquals("mailto:info@example.com", viewed(Codes.qr("mailto:info@example.com")));
		// The geo URI gains the zoom parameter z=18 on the way.
		assertEquals("geo:47.3769,8.5417?z=18", viewed(Codes.qr("geo:47.3769,8.5417")));
		assertEquals("market://details?id=com.example.app", viewed(Codes.qr("market://details?id=com.example.app")));
		// Product codes open their lookup URL: ISBN and EAN on the resolver, GS1 on its lookup site.
		String isbn = viewed(Codes.qr("9783161484100"));
		// Only the start of the resolver URL and the trailing p=0 are checked, not the v value
		// between them.
		assertTrue(isbn, isbn.startsWith("http://127.0.0.1:8765/r?v=") && isbn.endsWith("&p=0"));
		// A linear EAN-13 barcode drawn at 300 x 150.
		String ean = viewed(Codes.code("4006381333931", BarcodeFormat.EAN_13, 300, 150));
		// The c parameter is checked exactly, between its & delimiters.
		assertTrue(ean, ean.startsWith("http://127.0.0.1:8765/r?v=") && ean.contains("&c=8001e81362000000000003a4ceefadaa&"));
		// The text parameter is the 14 digits that follow the leading GS1 application identifier
		// 01.
		assertEquals("http://www.codecheck.info/mobi/results?text=04012345678901",
				viewed(Codes.gs1DataMatrix("0104012345678901")));
	}

	@Test
	public void plainTextIsShownToShareOrCopy() {
		device.camera(Codes.qr("Meet me at the fair"));
		// Plain text goes to the text view, which first shows it in a dialog.
		assertEquals("Switchboard (textview)", device.moduleName());
		assertTrue(device.describe(), device.describe().contains("message=\"Meet me at the fair\""));
		// After the dialog is dismissed, Share starts a chooser around a send intent that carries
		// the text.
		device.button("OK").tap("Share");
		Intent chooser = device.otherApp();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Meet me at the fair", send.getStringExtra(Intent.EXTRA_TEXT));
		// Back from the chooser; Copy then puts the text on the system clipboard and reports it in
		// a dialog.
		device.back().tap("Copy");
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Meet me at the fair", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
		assertTrue(device.describe(), device.describe().contains("message=\"The text was copied to the clipboard\""));
		// Leaving the text view returns to the detector.
		device.button("OK").back();
		assertEquals("Detector (detector)", device.moduleName());
	}

	@Test
	public void aSchemeThePhoneHasNoAppForIsShownAsText() {
		// A URI-like string whose scheme no app handles falls back to the text view, like plain
		// text.
		device.camera(Codes.qr("foo:bar"));
		assertEquals("Switchboard (textview)", device.moduleName());
		assertTrue(device.describe(), device.describe().contains("message=\"foo:bar\""));
	}
}
