/*
 * Drives the history list of a running app through a Device. Scans feeds in scans and messages,
 * the History screen is opened from the main menu, and the tests read the shown texts, the row
 * icons and the dialog line of describe(). Each test starts a fresh Device, and texts() yields the
 * app title, the screen title and then the rows.
 */
package com.ixbemex.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixbemex.Device;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The history list, reached from the main menu: what it shows of the scans, and what the user does with them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/** The line the screen report gives for the open dialog. */
	static String dialog(Device device) {
		// Walks the multi-line screen report and returns the first line that starts with dialog:.
		// It returns null when no dialog is open, which tests use to check that a dialog closed.
		for (String line : device.describe().split("\n")) {
			if (line.startsWith("dialog:")) {
				return line;
			}
		}
		return null;
	}

	@Test
	public void scansAreListedNewestFirstWithTheirIcons() {
		Device device = new Device().start();
		Scans.scan(device, "http://example.com/a");
		Scans.scan(device, "geo:47.1,8.5");
		Scans.scan(device, "hello world");
		device.tap("History");
		// Rows come newest first, so the last scan follows right after the two titles.
		assertEquals(Arrays.asList("Code Reader", "History", "hello world", "geo:47.1,8.5", "http://example.com/a"),
				device.texts());
		// Icons follow the row order: the text, geo and URL entries each show their own file.
		assertEquals(Arrays.asList("text.png", "geo.png", "item.png"), Scans.icons(device));
	}

	@Test
	public void tapSendsTheContentToBeActedOnAgain() throws Exception {
		Device device = new Device().start();
		Scans.scan(device, "http://example.com/a");
		Scans.scan(device, "hello world");
		// Must run before the taps, so the routes that turn acted content into popups already
		// exist when the entries are opened.
		Scans.showActedContent(device, "UriContent", "TextContent");
		device.tap("History").tap("http://example.com/a");
		// Tapping a row sends its stored content again, and the route shows it as a popup titled
		// with the content type.
		assertEquals("dialog: title=\"UriContent\" message=\"http://example.com/a\" buttons=[OK]", dialog(device));
		// Dismissing the popup returns to the list, so the next tap finds the other row.
		device.button("OK").tap("hello world");
		assertEquals("dialog: title=\"TextContent\" message=\"hello world\" buttons=[OK]", dialog(device));
		// Acting again is no new scan.
		assertEquals(Arrays.asList("Code Reader", "History", "hello world", "http://example.com/a"), device.button("OK").texts());
	}

	@Test
	public void longPressOpensRenamesAndDeletesAndTheMenuDeletesAll() throws Exception {
		Device device = new Device().start();
		Scans.scan(device, "http://example.com/a");
		Scans.scan(device, "geo:47.1,8.5");
		Scans.showActedContent(device, "GeoContent");
		device.tap("History").longPress("geo:47.1,8.5").tap("Open");
		assertEquals("dialog: title=\"GeoContent\" message=\"geo:47.1,8.5\" buttons=[OK]", dialog(device));
		// Rename opens a text prompt, and its OK leads to an Updated notice.
		device.button("OK").longPress("geo:47.1,8.5").tap("Rename").type("Lake").button("OK");
		assertEquals("dialog: title=\"Updated\" message=\"\" buttons=[OK]", dialog(device));
		// The renamed entry keeps its place at the top, now shown as Lake.
		assertEquals(Arrays.asList("Code Reader", "History", "Lake", "http://example.com/a"), device.button("OK").texts());
		device.longPress("http://example.com/a").tap("Delete");
		// A single delete asks for confirmation, with the entry's text as the message.
		assertEquals("dialog: title=\"Delete this entry?\" message=\"http://example.com/a\" buttons=[OK, Cancel]", dialog(device));
		assertEquals(Arrays.asList("Code Reader", "History", "Lake"), device.button("OK").texts());
		Scans.scan(device, "hello world");
		device.menu("Delete all");
		// Delete all uses the same title with its own message; OK empties the list down to the
		// titles.
		assertEquals("dialog: title=\"Delete this entry?\" message=\"Delete all entries?\" buttons=[OK, Cancel]", dialog(device));
		assertEquals(Arrays.asList("Code Reader", "History"), device.button("OK").texts());
	}

	@Test
	public void foldersOpenAndTheParentEntryGoesBackUp() {
		Device device = new Device().start();
		Scans.scan(device, "hello world");
		// A folder is added at the root, and then an item is added into it by the path add:/work.
		Scans.send(device, "<folder dstmodule=\"history\" dstport=\"add:/\" name=\"work\"><text>Work</text></folder>");
		Scans.send(device, "<message dstmodule=\"history\" dstport=\"add:/work\"><item name=\"report\"><Content type=\"TextContent\">"
				+ "<TextContent><text>Report</text></TextContent></Content></item><text>Report</text></message>");
		device.tap("History");
		// The folder was added after the scan, so it is listed first.
		assertEquals(Arrays.asList("Code Reader", "History", "Work", "hello world"), device.texts());
		assertEquals(Arrays.asList("folder.png", "text.png"), Scans.icons(device));
		device.tap("Work");
		// Inside a folder the screen title is the folder's text, and a .. row leads back.
		assertEquals(Arrays.asList("Code Reader", "Work", "..", "Report"), device.texts());
		assertEquals(Arrays.asList("parent.png", "item.png"), Scans.icons(device));
		// Tapping .. shows the root listing as it was before.
		assertEquals(Arrays.asList("Code Reader", "History", "Work", "hello world"), device.tap("..").texts());
	}
}
