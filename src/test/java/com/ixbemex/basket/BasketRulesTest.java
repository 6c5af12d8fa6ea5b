/*
 * Drives the app through Device against one or two StubServer instances. The tests check basket
 * quantities, how scanned codes map to product ids, catalogue sync rounds and their failures, and
 * where set_sync_url sends requests. Tests that change server data first copy the data folder
 * through startOnCopy; the others serve stubs/server/data as it is. Results are read from the
 * screen texts, the shown popup and each server's collector log. After every test, end closes the
 * device and stops every server.
 */
package com.ixbemex.basket;

import static com.ixbemex.basket.BasketTest.code;
import static com.ixbemex.basket.BasketTest.openBasketAndScanner;
import static com.ixbemex.basket.BasketTest.scan;
import static com.ixbemex.basket.BasketTest.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ixbemex.Device;
import com.ixbemex.bee2bee.BBCore;
import com.ixbemex.bee2bee.BBSystem;
import com.ixbemex.xmlparser.XmlNodeBase;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The rules the basket's jobs rest on: quantities add up on a scan and are set on an edit, a
 * product's id is its code less the range offset, shifted; sync rounds go on until nothing is due
 * and fetch only what is new; a failed sync is reported; set_sync_url moves the sync only.
 */
@RunWith(RobolectricTestRunner.class)
public class BasketRulesTest {

	/**
	 * Every test sets device and server, so end closes both without a check.
	 */
	private Device device;
	private StubServer server;
	/**
	 * Only the set_sync_url test starts this second server, hence the null check in end.
	 */
	private StubServer other;

	@After
	public void end() {
		device.close();
		server.stop();
		if (other != null) {
			other.stop();
		}
	}

	/** The server on a copy of its data folder, which a test may change. */
	private Path startOnCopy() throws Exception {
		Path data = Files.createTempDirectory("collector");
		Path from = new File("stubs/server/data").toPath();
		try (java.util.stream.Stream<Path> files = Files.walk(from)) {
			// Files.walk gives the root first and parents before children, so each directory
			// exists before its files are copied. The root maps onto data itself, an empty folder
			// that REPLACE_EXISTING lets it replace.
			for (Path p : (Iterable<Path>) files::iterator) {
				Files.copy(p, data.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		server = startServer(data.toFile());
		device = new Device().start();
		return data;
	}

	private String popup() {
		// String.valueOf turns the popup's CharSequence message into a String that assertEquals
		// can compare.
		return String.valueOf(shadowOf((AlertDialog) device.dialog()).getMessage());
	}

	private static boolean progressShowing() {
		// Checks every dialog shown in the test, not just the latest, so a progress dialog left
		// behind the result popup is still found; isShowing skips the dismissed ones.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void scannedQuantitiesAddUpAndAnEditSetsTheQuantity() throws Exception {
		server = startServer(new File("stubs/server/data"));
		device = new Device().start();
		openBasketAndScanner(device);
		// Two scans of code 121 with 2 and 3 add up to 5, shown as 5.0 kg.
		scan(device, "121", "2");
		scan(device, "121", "3");
		device.back();
		assertTrue(device.texts().toString(), device.texts().contains("5.0 kg"));
		// An edit sets the quantity rather than adding to it, so 4 replaces 5 and 9.0 kg (5 + 4)
		// must not appear.
		device.tap("Apples from the lake, per kilo").type("4").tap("OK");
		assertTrue(device.texts().toString(), device.texts().contains("4.0 kg"));
		assertFalse(device.texts().contains("9.0 kg"));
		// an emptied field changes nothing
		device.tap("Apples from the lake, per kilo").type("").tap("OK");
		assertTrue(device.texts().toString(), device.texts().contains("4.0 kg"));
	}

	@Test
	public void aProductsIdIsItsCodeLessTheRangeOffsetShifted() throws Exception {
		server = startServer(new File("stubs/server/data"));
		device = new Device().start();
		// a second basket: codes 12N less offset 1, shifted right by one, plus one, are its ids
		assertTrue(BBCore.createModuleInstance(XmlNodeBase.createXmlNodeStatic("<Basket name=\"halves\">"
				+ "<rangeoffset shift=\"1\">84000a00000000000000000000000001</rangeoffset><items storage=\"localxml\">"
				+ "<Content type=\"BBBasketItem\" codebinary=\"1\"><BBBasketItem productid=\"1\"><title>One</title>"
				+ "<description>First</description><unit>x</unit></BBBasketItem></Content>"
				+ "<Content type=\"BBBasketItem\" codebinary=\"2\"><BBBasketItem productid=\"2\"><title>Two</title>"
				+ "<description>Second</description><unit>y</unit></BBBasketItem></Content></items><routing>"
				+ "<route index=\"0\" srcmodule=\"parser\" srcport=\"content\" xmlbinary=\"CVBeeTaggContent/code\""
				+ " codebinarystart=\"84000a00000000000000000000000001\" codebinaryend=\"84000a0000000000000000000000ffff\""
				+ " dstmodule=\"halves\" dstport=\"item_scanned\"/>"
				+ "<route index=\"0\" srcmodule=\"halves\" srcport=\"item_scanned\" dstmodule=\"basket\" dstport=\"update:/pestalozzi\"/>"
				+ "</routing></Basket>")));
		// The new basket's route takes parser codes from ...0001 to ...ffff, and a second route
		// passes its scanned items to the basket module's update:/pestalozzi port, so they show in
		// the Pestalozzi list.
		openBasketAndScanner(device);
		// 122: (1 >> 1) + 1 = 1
		device.camera(code("122"));
		device.back();
		// The first text is left out; title, description and quantity with unit follow in order.
		assertEquals(device.texts().toString(), List.of("Pestalozzi", "First", "1.0 x"), device.texts().subList(1, 4));
		// 123 and 124: (2 >> 1) + 1 = (3 >> 1) + 1 = 2, the same product; 126: 3, none
		device.menu("Scanner").camera(code("123")).camera(code("124")).camera(code("126")).back();
		// Codes 123 and 124 both reach id 2 and 126 reaches none, so the list gains only Second.
		assertEquals(device.texts().toString(), List.of("Pestalozzi", "First", "1.0 x", "Second", "1.0 y"),
				device.texts().subList(1, 6));
	}

	@Test
	public void syncRoundsFetchWhatIsNewUntilNothingIsDue() throws Exception {
		Path data = startOnCopy();
		device.tap("Baskets").tap("Pestalozzi");
		// A first sync, closed with OK, brings the device level with the copy, so the next round
		// sees only the changes made below.
		device.menu("Sync catalogue").button("OK");
		// the collector's catalogue gets a product, with a tall picture
		ImageIO.write(new BufferedImage(60, 240, BufferedImage.TYPE_INT_RGB), "png", data.resolve("collector/files/butter.png").toFile());
		Files.write(data.resolve("collector/db/pestalozzi.txt"), "3\t6\tButter\tButter from the dairy\tbutter.png\tpack\t0\n"
				.getBytes("UTF-8"), StandardOpenOption.APPEND);
		// Only the requests logged after this index are compared.
		int requests = server.collectorLog().size();
		device.menu("Sync catalogue");
		// Two rounds are expected. The first finds one file and one catalogue due, then fetches
		// butter.png and only the single row newer than 2. The second, with the counters now at 3,
		// finds nothing due and ends the loop.
		assertEquals(List.of("sync dbt=2 fgt=2 fdt=0: 1 files, 0 deletions, 1 catalogues due", "file butter.png",
				"db pestalozzi since 2: 1 rows", "sync dbt=3 fgt=3 fdt=0: 0 files, 0 deletions, 0 catalogues due"),
				server.collectorLog().subList(requests, server.collectorLog().size()));
		assertEquals("The catalogue is up to date", popup());
		// The progress dialog must be gone once the result popup is up.
		assertFalse(progressShowing());
		device.button("OK").menu("Scanner").camera(code("126"));
		assertTrue(device.texts().toString(), device.texts().containsAll(List.of("Butter from the dairy", "pack")));
		// shown 120 high, in its own proportions
		List<ImageView> images = new ArrayList<ImageView>();
		Device.collect(device.top().getWindow().getDecorView(), ImageView.class, images);
		Drawable picture = images.get(0).getDrawable();
		// The 60 by 240 picture shown 120 high keeps its proportions: 60 × 120 / 240 = 30 wide.
		assertEquals(List.of(30, 120), List.of(picture.getIntrinsicWidth(), picture.getIntrinsicHeight()));
	}

	@Test
	public void aFailedSyncIsReported() throws Exception {
		Path data = startOnCopy();
		device.tap("Baskets").tap("Pestalozzi");
		// a picture the collector lacks
		Files.delete(data.resolve("collector/files/cheese.png"));
		device.menu("Sync catalogue");
		assertEquals("The catalogue could not be synced", popup());
		assertFalse(progressShowing());
		device.button("OK");
		// the collector gone
		server.stop();
		device.menu("Sync catalogue");
		assertEquals("The catalogue could not be synced", popup());
		assertFalse(progressShowing());
		// A new server on the same copied data serves the third case.
		server = startServer(data.toFile());
		// the picture back, and a row whose SQL the catalogue cannot apply
		Files.copy(data.resolve("collector/files/bread.png"), data.resolve("collector/files/cheese.png"));
		Files.write(data.resolve("collector/db/pestalozzi.txt"), "3\t6\tButter\tButter; salted\tbread.png\tpack\t0\n"
				.getBytes("UTF-8"), StandardOpenOption.APPEND);
		// OK closes the previous failure popup before the next sync.
		device.button("OK").menu("Sync catalogue");
		// All three failures end the same way, with this popup and no progress dialog left
		// showing.
		assertEquals("The catalogue could not be synced", popup());
		assertFalse(progressShowing());
	}

	@Test
	public void setSyncUrlMovesTheSyncButNotTheOrder() throws Exception {
		Path data = startOnCopy();
		// The second server serves the same copied data.
		other = StubServer.start(0, data.toFile());
		// The message reaches the pestalozzi module's set_sync_url port through BBCore and points
		// its sync at the second server.
		BBCore.sendMessage(BBSystem.getInstance(), "test", XmlNodeBase.createXmlNodeStatic(
				"<message dstmodule=\"pestalozzi\" dstport=\"set_sync_url\"><url>" + other.base() + "/collector/sync</url></message>"));
		device.tap("Baskets").tap("Pestalozzi").menu("Sync catalogue").button("OK");
		// All five sync requests went to the second server and none to the first.
		assertEquals(List.of(), server.collectorLog());
		assertEquals(5, other.collectorLog().size());
		device.menu("Scanner");
		scan(device, "121", null);
		// The order still goes to the first server, which logs one request while the second stays
		// at 5.
		device.back().menu("Order");
		assertEquals(1, server.collectorLog().size());
		assertEquals(5, other.collectorLog().size());
	}
}
