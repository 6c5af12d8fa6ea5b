/*
 * Tests the scanner in a running app. start opens a fresh Device and end closes it, so each test
 * begins with new static modules and camera. device.listen("detector", "new") fills found with
 * each detection. device.camera feeds one frame (a code from Codes.code or a blank image), and the
 * tests check found, the module shown and whether the preview still runs. BusyCamera replaces
 * Camera.open for the test of a failing camera.
 */
package com.ixbemex.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.zxing.BarcodeFormat;
import com.ixbemex.Codes;
import com.ixbemex.Device;
import com.ixbemex.bee2bee.BBCore;
import com.ixbemex.content.DetectedContent;
import com.ixbemex.xmlparser.XmlNodeBase;

import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The scanner as the app configures it: the Detector module, the camera and the native detector.
 * What a detector finds is seen on its port "new" through a route placed before all others that
 * passes each message on, so it sees the same messages whatever config.xml routes onward.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectorTest {

	private Device device;
	/**
	 * Set by tests that listen. The others leave it null and never call last.
	 */
	private List<XmlNodeBase> found;

	@Before
	public void start() {
		device = new Device().start();
	}

	/** The app ends, so the next test starts it anew (its modules and camera are static). */
	@After
	public void end() {
		device.close();
	}

	private static BufferedImage blank() {
		// A 300x300 white frame with grey text and no code, to show that a frame without a code
		// produces no message.
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, 300, 300);
		g.setColor(java.awt.Color.GRAY);
		g.drawString("no code here", 100, 150);
		return image;
	}

	private DetectedContent last() {
		// The newest detection, read back as DetectedContent.
		return new DetectedContent(found.get(found.size() - 1));
	}

	private boolean previewing() {
		// Uses the camera that Device opens; previewing is never called where opening fails.
		return shadowOf(device.openCamera()).isPreviewing();
	}

	@Test
	public void scannerReadsQrCodeAndDataMatrixFromTheCamera() throws Exception {
		found = device.listen("detector", "new");
		device.tap("Scanner");
		assertEquals("Detector (detector)", device.moduleName());
		device.camera(Codes.code("http://example.com", BarcodeFormat.QR_CODE, 240, 240));
		assertEquals(1, found.size());
		assertEquals("DetectedContent", found.get(0).getAttribute("type"));
		assertEquals(com.ixbemex.content.BarcodeFormat.QR_CODE, last().getBarcodeFormat());
		assertEquals("http://example.com", last().getStringValue());
		// Raw bytes and string agree for this ASCII URL.
		assertEquals("http://example.com", last().getRawBytesAsString());
		// the URL opens the browser, which takes the screen and so the camera
		assertEquals("http://example.com", String.valueOf(device.otherApp().getData()));

		// back from the browser that the URL opened, the scanner starts anew (detector cleaned up
		// and set up again with its surface)
		device.back();
		assertEquals("Detector (detector)", device.moduleName());
		assertTrue(previewing());
		// The non-ASCII letters and the XML characters <, & and > must pass through the XML
		// message unchanged.
		device.camera(Codes.code("Grüße aus Zürich <&>", BarcodeFormat.DATA_MATRIX, 200, 200));
		assertEquals(2, found.size());
		assertEquals(com.ixbemex.content.BarcodeFormat.DATAMATRIX, last().getBarcodeFormat());
		assertEquals("Grüße aus Zürich <&>", last().getStringValue());
	}

	@Test
	public void nothingFoundGoesOnScanning() throws Exception {
		found = device.listen("detector", "new");
		device.tap("Scanner");
		device.camera(blank());
		assertEquals(0, found.size());
		assertEquals("Detector (detector)", device.moduleName());
		assertTrue(previewing());
		// the next frame is read
		device.camera(Codes.code("http://example.com", BarcodeFormat.QR_CODE, 240, 240));
		assertEquals(1, found.size());
	}

	@Test
	public void decodersLimitWhatIsRead() throws Exception {
		// A second Detector named "barcodes" whose decoders list only "barcode". It ignores the QR
		// frame and reads the EAN-13 one.
		assertTrue(BBCore.createModuleInstance(XmlNodeBase.createXmlNodeStatic(
				"<Detector name=\"barcodes\"><overlay><rect/></overlay><decoders><barcode/></decoders></Detector>")));
		found = device.listen("barcodes", "new");
		BBCore.getModule("system").call("navigation", XmlNodeBase.createXmlNodeStatic(
				"<message dstmodule=\"system\" dstport=\"navigation\"><switch to=\"barcodes\"/></message>"));
		device.settle();
		assertEquals("Detector (barcodes)", device.moduleName());
		device.camera(Codes.code("http://example.com", BarcodeFormat.QR_CODE, 240, 240));
		// The QR frame yields nothing and the preview keeps running, so the next frame is still
		// read.
		assertEquals(0, found.size());
		assertTrue(previewing());
		device.camera(Codes.code("4006381333931", BarcodeFormat.EAN_13, 300, 150));
		assertEquals(1, found.size());
		assertEquals(com.ixbemex.content.BarcodeFormat.EAN_13, last().getBarcodeFormat());
		assertEquals("4006381333931", last().getStringValue());
	}

	/** A camera that another app holds: opening it throws, as Camera.open does then. */
	@Implements(android.hardware.Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static android.hardware.Camera open() {
			// Throws the way Camera.open does when the camera is held elsewhere.
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void aCameraThatCannotOpenLeavesTheScannerShown() throws Exception {
		device.tap("Scanner");
		assertEquals("Detector (detector)", device.moduleName());
		// Opening fails, yet the scanner module stays on screen. After going back, it can be
		// opened again.
		assertNull(device.openCamera());
		device.back();
		device.tap("Scanner");
		assertEquals("Detector (detector)", device.moduleName());
	}

	@Test
	public void noScanningWhileADialogIsOpen() throws Exception {
		found = device.listen("detector", "new");
		device.tap("Scanner");
		BBCore.getModule("system").call("popup", XmlNodeBase.createXmlNodeStatic(
				"<message><title>Note</title><text>A dialog</text></message>"));
		device.settle();
		assertNotNull(device.dialog());
		device.camera(Codes.code("http://example.com", BarcodeFormat.QR_CODE, 240, 240));
		assertEquals(0, found.size());
		device.back();
		// Once the dialog is closed with back, the same frame is read.
		assertEquals(null, device.dialog());
		device.camera(Codes.code("http://example.com", BarcodeFormat.QR_CODE, 240, 240));
		assertEquals(1, found.size());
	}
}
