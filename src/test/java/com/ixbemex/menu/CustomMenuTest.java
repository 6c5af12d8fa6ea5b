/*
 * Checks the system module's custom menu and a Detector's landing-page entry in a running app.
 * Each test starts a Device. end() closes it and destroys the camera engine singleton, so the next
 * test gets a fresh engine and the isPreviewActive value forced here does not carry over. Messages
 * are built with XmlNode and sent from the system instance on port test.
 */
package com.ixbemex.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.ixbemex.Device;
import com.ixbemex.bee2bee.BBCore;
import com.ixbemex.bee2bee.BBSystem;
import com.ixbemex.camera.CVCameraObserver;
import com.ixbemex.camera.android.CVCameraEngine;
import com.ixbemex.xmlparser.XmlNode;
import com.ixbemex.xmlparser.XmlNodeBase;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The custom menu: a screen's options as the system module shows them with custom_menu="true",
 * and the Detector's landing-page item.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomMenuTest {

	private Device device;

	private static XmlNodeBase xml(String text) {
		return new XmlNode().createXmlNode(text);
	}

	private static void send(String message) {
		BBCore.sendMessage(BBSystem.getInstance(), "test", xml(message));
	}

	@After
	public void end() {
		if (device != null) {
			device.close();
		}
		// Runs even when a test failed before starting a device, so the engine singleton never
		// outlives a test.
		CVCameraEngine.destroyInstance();
	}

	@Test
	public void eachScreenShowsItsOptionsAndPickingOneRunsIt() {
		device = new Device().start();
		// Reconfigures the running system module, so later screens show their options as custom
		// menu items.
		BBSystem.getInstance().configure(xml("<System name=\"system\" custom_menu=\"true\"/>"));
		device.tap("Position");
		// The position screen has only the back option, which the custom menu leaves out.
		assertFalse(device.texts().contains("Back"));
		device.back();
		// On the main menu, About and Exit appear among the texts; on failure the message lists
		// every text.
		assertTrue(device.texts().toString(), device.texts().containsAll(java.util.Arrays.asList("About", "Exit")));
		device.tap("About");
		// Picking About opens a dialog titled About.
		assertEquals("About", String.valueOf(shadowOf((AlertDialog) device.dialog()).getTitle()));
	}

	@Test
	public void theDetectorsLandingPageItemSendsItsMessages() throws Exception {
		device = new Device().start();
		// A Detector whose landing-page block sends a navigation message to the gps screen.
		BBCore.createModuleInstance(xml("<Detector name=\"landing\"><overlay><rect/></overlay><onlandingpage><send>"
				+ "<message dstmodule=\"system\" dstport=\"navigation\"><switch to=\"gps\"/></message>"
				+ "</send></onlandingpage></Detector>"));
		// The preview is already running, so showing the scanner sends no new image size to the
		// native detector, which this test does without.
		Object engine = CVCameraEngine.getInstance((CVCameraObserver) BBCore.getModule("landing"));
		// The private flag is set by reflection on the engine instance tied to landing.
		Field previewActive = CVCameraEngine.class.getDeclaredField("isPreviewActive");
		previewActive.setAccessible(true);
		previewActive.setBoolean(engine, true);

		send("<message dstmodule=\"system\" dstport=\"navigation\"><switch to=\"landing\"/></message>");
		device.settle();
		assertEquals("Detector (landing)", device.moduleName());
		// The Menu item runs the landing-page sends, so the shown module becomes gps.
		device.tap("Menu");
		assertEquals("Gps (gps)", device.moduleName());
	}
}
