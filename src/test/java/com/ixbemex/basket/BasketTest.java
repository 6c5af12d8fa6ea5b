/*
 * Drives the app through Device, under Robolectric, against a StubServer on port 8765 that serves
 * stubs/server/data, and checks the basket list, the product screen, checkout, catalogue sync and
 * a downloaded basket module. Each test gets a new server and device from start, and end closes
 * them. The static helpers open the basket, build QR codes and scan products, so tests can chain
 * Device calls. Each test then reads screen texts, dialog messages and the server's collector log.
 */
package com.ixbemex.basket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixbemex.Codes;
import com.ixbemex.Device;
import com.ixbemex.bee2bee.BBBasketProductViewActivity;
import com.ixbemex.bee2bee.BBCore;
import com.ixbemex.bee2bee.BBSystem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.BindException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The shopping basket as config.xml sets it up (the basket "pestalozzi", the lists "baskets" and
 * "basket"), with the stand-in server as its collector: products scanned into the basket, the
 * product screen, checkout, the catalogue's sync, and a basket downloaded through the resolver.
 * Products are QR codes holding http://r.beetagg.com?12N, catalogue id N.
 */
@RunWith(RobolectricTestRunner.class)
public class BasketTest {

	/**
	 * Both fields are replaced before every test;
	 * aDownloadedBasketStaysAfterARestartUntilItIsDeleted also replaces device itself to restart
	 * the app.
	 */
	Device device;
	StubServer server;

	@Before
	public void start() throws Exception {
		server = startServer(new File("stubs/server/data"));
		device = new Device().start();
	}

	@After
	public void end() {
		// The device is closed first and the server stopped after it, so the server outlives the
		// app for the whole test.
		device.close();
		server.stop();
	}

	/** The stand-in server on the port the app's settings name, once no other run holds it. */
	static StubServer startServer(File data) throws Exception {
		// Tries up to 101 times with 300 ms between tries, about 30 s in all: attempt 0 to 99
		// sleep on a busy port, and attempt 100 rethrows the BindException. Any other exception
		// from StubServer.start ends the loop at once.
		for (int i = 0;; i++) {
			try {
				return StubServer.start(8765, data);
			} catch (BindException busy) {
				if (i == 100) {
					throw busy;
				}
				Thread.sleep(300);
			}
		}
	}

	/** A QR code holding a code id (base 36), as printed on a product or a code. */
	static BufferedImage code(String id) throws Exception {
		return Codes.qr("http://r.beetagg.com?" + id);
	}

	/** From the main menu to the basket, and on to the scanner. */
	static void openBasketAndScanner(Device device) {
		device.tap("Baskets").tap("Pestalozzi");
		// Checked before the menu call, so a tap that landed elsewhere fails here rather than at
		// the scanner.
		assertEquals("List (basket)", device.moduleName());
		device.menu("Scanner");
	}

	/** Scans a product and confirms its product screen with the quantity, if one is given. */
	static void scan(Device device, String id, String quantity) throws Exception {
		device.camera(code(id));
		// describe() is the failure message, so a scan that did not reach the product screen shows
		// what is on screen instead.
		assertTrue(device.describe(), device.top() instanceof BBBasketProductViewActivity);
		// With null the preset quantity is kept; two null scans of 121 give 2.0 kg in the first
		// test, so each adds 1.
		if (quantity != null) {
			device.type(quantity);
		}
		device.tap("OK");
	}

	/** The bitmap the product screen shows, or null. */
	private static BitmapDrawable shownImage(View v) {
		// A depth-first search that returns the first BitmapDrawable in child order; an ImageView
		// holding any other drawable is passed over, not returned.
		if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
			return (BitmapDrawable) ((ImageView) v).getDrawable();
		}
		// The instanceof test sits in the loop condition, so a view that is no ViewGroup runs the
		// loop zero times and the method returns null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			BitmapDrawable d = shownImage(((ViewGroup) v).getChildAt(i));
			if (d != null) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void scannedProductsAreInTheBasketWithTheirQuantities() throws Exception {
		openBasketAndScanner(device);
		scan(device, "121", null);
		// the scanner goes on after each product
		scan(device, "122", null);
		// A second scan of the same product adds to its row, 1 + 1 = 2.0 kg, so the name appears
		// only once in the list.
		scan(device, "121", null);
		device.back();
		List<String> texts = device.texts();
		assertEquals(texts.toString(), 1, java.util.Collections.frequency(texts, "Apples from the lake, per kilo"));
		assertTrue(texts.toString(), texts.containsAll(List.of("Apples from the lake, per kilo", "2.0 kg",
				"Whole milk, one litre", "1.0 l", "Pestalozzi")));
	}

	@Test
	public void theProductScreenChangesTheQuantityOnOkOnly() throws Exception {
		openBasketAndScanner(device);
		scan(device, "121", null);
		device.back();
		device.tap("Apples from the lake, per kilo");
		assertTrue(device.top() instanceof BBBasketProductViewActivity);
		assertTrue(device.texts().containsAll(List.of("Apples from the lake, per kilo", "Quantity", "1", "kg")));
		assertNotNull(shownImage(device.top().getWindow().getDecorView()));
		// The typed 3 replaces the quantity rather than adding to it: the row shows 3.0 kg, not
		// 4.0.
		device.type("3").tap("OK");
		assertEquals("List (basket)", device.moduleName());
		assertTrue(device.texts().toString(), device.texts().contains("3.0 kg"));
		// Cancel discards the typed 7, so the row keeps 3.0 kg.
		device.tap("Apples from the lake, per kilo").type("7").tap("Cancel");
		assertTrue(device.texts().toString(), device.texts().contains("3.0 kg"));
		assertFalse(device.texts().contains("7.0 kg"));
	}

	@Test
	public void anUnknownProductIsReportedAndTheScannerGoesOn() throws Exception {
		openBasketAndScanner(device);
		// Id 129 is not in the catalogue, so no product screen opens and the app shows a dialog
		// instead.
		device.camera(code("129"));
		assertEquals("Product not found", shadowOf((android.app.AlertDialog) device.dialog()).getMessage());
		device.button("OK");
		assertEquals("Detector (detector)", device.moduleName());
		// After OK the detector module is back and its camera is previewing again, ready for the
		// next scan.
		assertTrue(shadowOf(device.openCamera()).isPreviewing());
		scan(device, "122", null);
		device.back();
		assertTrue(device.texts().contains("1.0 l"));
	}

	@Test
	public void checkoutSendsEachProductAndQuantityToTheCollector() throws Exception {
		openBasketAndScanner(device);
		// Quantity 2 gives 2.0 for product 1, and the null scan gives 1.0 for product 2.
		scan(device, "121", "2");
		scan(device, "122", null);
		device.back();
		device.menu("Order");
		List<String> log = server.collectorLog();
		assertEquals(log.toString(), 1, log.size());
		// The regex accepts both orders of the two lines, so the test does not depend on the
		// basket's order; the sender id is any lower-case hex string.
		assertTrue(log.get(0), log.get(0).matches("order \\d+ from [0-9a-f]+: (1 x 2.0, 2 x 1.0|2 x 1.0, 1 x 2.0)"));
		assertEquals("The order was sent", shadowOf((android.app.AlertDialog) device.dialog()).getMessage());
	}

	@Test
	public void syncBringsTheFilesAndTheCatalogueAndItsProductsAreFound() throws Exception {
		device.tap("Baskets").tap("Pestalozzi");
		device.menu("Sync catalogue");
		// the progress showed while it ran
		ProgressDialog progress = null;
		// Keeps the last ProgressDialog among all dialogs shown so far; it must exist and already
		// be closed once the sync has finished.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			progress = d instanceof ProgressDialog ? (ProgressDialog) d : progress;
		}
		assertNotNull(progress);
		assertFalse(progress.isShowing());
		// The exchange as the collector logs it: a sync reporting two files and one catalogue due,
		// each file fetched, the catalogue's rows, then a second sync that finds nothing due.
		assertEquals(List.of("sync dbt=0 fgt=0 fdt=0: 2 files, 0 deletions, 1 catalogues due", "file bread.png",
				"file cheese.png", "db pestalozzi since 0: 2 rows", "sync dbt=2 fgt=2 fdt=0: 0 files, 0 deletions, 0 catalogues due"),
				server.collectorLog());
		assertEquals("The catalogue is up to date", shadowOf((android.app.AlertDialog) device.dialog()).getMessage());
		device.button("OK");
		// with no memory card, the files are kept in the app's own folder
		File files = new File(BBSystem.getInstance().getApplicationInfo().dataDir, "data/com.ixbemex.pestalozzi.android/files");
		assertTrue(new File(files, "bread.png").isFile() && new File(files, "cheese.png").isFile());
		// bread is only in the synced catalogue; its picture came with the files
		device.menu("Scanner");
		device.camera(code("124"));
		assertTrue(device.texts().containsAll(List.of("Rye bread from the village bakery", "1", "loaf")));
		android.graphics.Bitmap picture = shownImage(device.top().getWindow().getDecorView()).getBitmap();
		// The centre pixel must lie within 15 of 0x8B, 0x45 and 0x13 in red, green and blue, so
		// scaling may blur the picture without failing the test.
		int brown = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
		assertTrue(Integer.toHexString(brown), Math.abs(android.graphics.Color.red(brown) - 0x8B) < 16
				&& Math.abs(android.graphics.Color.green(brown) - 0x45) < 16 && Math.abs(android.graphics.Color.blue(brown) - 0x13) < 16);
	}

	@Test
	public void aProductTappedInHistoryOpensItsProductScreen() throws Exception {
		// Product 121 is scanned and its screen cancelled, then code 11A is scanned and looked up.
		// Two backs return to the main menu, where History lists both.
		device.tap("Scanner").camera(code("121")).tap("Cancel").camera(code("11A")).back().back().tap("History");
		// Index 3 of the history screen's texts is taken as the product entry, so this depends on
		// the screen's layout and order.
		device.tap(device.texts().get(3)); // the product, scanned first
		assertTrue(device.describe(), device.top() instanceof BBBasketProductViewActivity);
		device.tap("OK").back().tap("Baskets").tap("Pestalozzi");
		// OK on the screen opened from History adds the product: the basket shows 1.0 kg, though
		// its first scan was cancelled.
		assertTrue(device.texts().toString(), device.texts().contains("1.0 kg"));
		// a code that is looked up still shows what it offers
		device.back().back().tap("History").tap(device.texts().get(2));
		assertEquals("Switchboard (results)", device.moduleName());
	}

	@Test
	public void aSecondSyncWithNothingNewEndsAtOnce() throws Exception {
		device.tap("Baskets").tap("Pestalozzi");
		// The first sync fetches everything; its dialog is closed so the second starts from the
		// basket list.
		device.menu("Sync catalogue").button("OK");
		// Log entries so far, so the sublist below holds only what the second sync sent.
		int requests = server.collectorLog().size();
		device.menu("Sync catalogue");
		assertEquals(List.of("sync dbt=2 fgt=2 fdt=0: 0 files, 0 deletions, 0 catalogues due"),
				server.collectorLog().subList(requests, server.collectorLog().size()));
		assertEquals("The catalogue is up to date", shadowOf((android.app.AlertDialog) device.dialog()).getMessage());
	}

	@Test
	public void aDownloadedBasketStaysAfterARestartUntilItIsDeleted() throws Exception {
		// Code 11B resolves to a module offered for download rather than a product.
		device.tap("Scanner").camera(code("11B")).tap("Download");
		assertEquals("The module was downloaded", shadowOf((android.app.AlertDialog) device.dialog()).getMessage());
		// The module is stored as kiosk.bcx under the app's "modules" directory.
		File saved = new File(BBSystem.getInstance().getDir("modules", 0), "kiosk.bcx");
		assertTrue(saved.isFile());
		device.button("OK").back().back().tap("Baskets");
		assertTrue(device.texts().containsAll(List.of("Pestalozzi", "Kiosk")));

		// the app starts again: the module is read from its file, its basket is listed
		device.close();
		// A new Device stands for an app restart: the kiosk module must be read back from its
		// file.
		device = new Device().start();
		assertNotNull(BBCore.getModule("kiosk"));
		device.tap("Baskets").tap("Kiosk");
		assertEquals("List (basket)", device.moduleName());
		// In the kiosk basket the scan adds the product straight away; back returns to the list,
		// which shows 1.0 copy.
		device.menu("Scanner").camera(code("131")).back();
		assertTrue(device.texts().toString(), device.texts().containsAll(List.of("The daily paper", "1.0 copy")));

		// the scanner goes on after each product; a product tapped in the list opens its screen
		device.menu("Scanner").camera(code("132"));
		assertTrue(device.describe(), device.describe().contains("camera: previewing"));
		// The chocolate's quantity is set from the list to 3, giving 3.0 bar next to the paper's
		// row.
		device.camera(code("131")).back().tap("A bar of milk chocolate").type("3").tap("OK");
		assertTrue(device.texts().toString(), device.texts().containsAll(List.of("1.0 copy", "3.0 bar")));

		// deleting it from the Baskets list unregisters it
		device.back().longPress("Kiosk").tap("Delete").button("OK");
		assertFalse(device.texts().contains("Kiosk"));
		assertNull(BBCore.getModule("kiosk"));
		assertFalse(saved.exists());
	}
}
