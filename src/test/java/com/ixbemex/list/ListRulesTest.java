/*
 * Exercises the List module behind the history through its message ports add:, goto:, delete: and
 * all:, and through the screen. Scans delivers the messages and HistoryTest.dialog reads the
 * prompts. Some tests create a second List module, notes, at runtime to check that its settings
 * and confirmations stay with that list. ITEM is the shared template for a text item added to a
 * module at a path.
 */
package com.ixbemex.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixbemex.Device;
import com.ixbemex.bee2bee.BBCore;
import com.ixbemex.xmlparser.XmlNodeBase;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The List module's rules the history rests on: its root, folders, deleting and renaming. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

	/**
	 * The format arguments are module, path and name. %3$s reuses the name as the content text and
	 * the row text, so the row shows the name.
	 */
	static final String ITEM = "<message dstmodule=\"%s\" dstport=\"add:%s\"><item name=\"%s\"><Content type=\"TextContent\">"
			+ "<TextContent><text>%3$s</text></TextContent></Content></item><text>%3$s</text></message>";

	@Test
	public void theSeededRootListsOnlyItsEntriesAndOutlivesDeleteAll() throws Exception {
		Device device = new Device().start();
		// A fresh start shows the History screen with only its titles and no rows.
		assertEquals(Arrays.asList("Code Reader", "History"), device.tap("History").texts());
		Scans.scan(device, "first");
		// Deleting all before the second scan checks that the root is still there to receive new
		// entries.
		device.menu("Delete all");
		device.button("OK");
		Scans.scan(device, "second");
		assertEquals(Arrays.asList("Code Reader", "History", "second"), device.texts());
		// another list's confirmation answers that list
		BBCore.createModuleInstance(XmlNodeBase.createXmlNodeStatic("<List name=\"notes\" style=\"single_graphic\"/>"));
		Scans.send(device, String.format(ITEM, "notes", "/", "memo"));
		// Navigation switches the shown screen to notes, so the menu acts on that list.
		Scans.send(device, "<message dstmodule=\"system\" dstport=\"navigation\"><switch to=\"notes\"/></message>");
		device.menu("Delete all");
		device.button("OK");
		assertEquals(Arrays.asList("Code Reader", "notes"), device.texts());
		// The next start finds its root again.
		device = new Device().start();
		assertEquals(Arrays.asList("Code Reader", "History", "second"), device.tap("History").texts());
	}

	@Test
	public void theParentEntryGoesUpOneFolderAtATime() {
		Device device = new Device().start();
		// One message nests the folder old inside work, so the path /work/old exists for the item.
		Scans.send(device, "<folder dstmodule=\"history\" dstport=\"add:/\" name=\"work\"><text>Work</text>"
				+ "<folder name=\"old\"><text>Old</text></folder></folder>");
		Scans.send(device, String.format(ITEM, "history", "/work/old", "Memo"));
		device.tap("History").tap("Work").tap("Old");
		assertEquals(Arrays.asList("Code Reader", "Old", "..", "Memo"), device.texts());
		// Each .. goes up one level: from Old to Work, then to the History root.
		assertEquals(Arrays.asList("Code Reader", "Work", "..", "Old"), device.tap("..").texts());
		assertEquals(Arrays.asList("Code Reader", "History", "Work"), device.tap("..").texts());
	}

	@Test
	public void aFolderThatIsNotThereShowsTheRootAndStoredTypesStay() {
		Device device = new Device().start();
		Scans.scan(device, "first");
		device.tap("History");
		// goto: with a path that does not exist leaves the root listing shown.
		Scans.send(device, "<message dstmodule=\"history\" dstport=\"goto:/nowhere\"/>");
		assertEquals(Arrays.asList("Code Reader", "History", "first"), device.texts());
		// A doubled slash is treated the same way.
		Scans.send(device, "<message dstmodule=\"history\" dstport=\"goto://nowhere\"/>");
		assertEquals(Arrays.asList("Code Reader", "History", "first"), device.texts());
		// an item without content stays an item, and one without a description is still added
		Scans.send(device, "<item dstmodule=\"history\" dstport=\"add:/\" name=\"bare\"><text>Bare</text></item>");
		// Its content is not text content; the item still gets a row under its text.
		Scans.send(device, "<item dstmodule=\"history\" dstport=\"add:/\" name=\"plain\"><text>Plain</text><Content type=\"BBBasketItem\">"
				+ "<BBBasketItem productid=\"1\"><title>Plain</title></BBBasketItem></Content></item>");
		// Rows come newest first: Plain, then Bare, then the scanned first.
		assertEquals(Arrays.asList("Code Reader", "History", "Plain", "Bare", "first"), device.texts());
		// Starts collecting what history sends on port all before the request that makes it
		// answer.
		List<XmlNodeBase> all = device.listen("history", "all");
		// Asks history for its root listing, to be answered to main's port listed.
		Scans.send(device, "<message dstmodule=\"history\" dstport=\"all:/\" srcmodule=\"main\" srcport=\"listed\"/>");
		// the stored type, not a folder for want of data
		assertEquals("bare", all.get(0).getSubnode(2).getAttribute("name"));
		assertEquals("item", all.get(0).getSubnode(2).getName());

	}

	@Test
	public void deleteByNameRemovesTheEntry() {
		Device device = new Device().start();
		Scans.send(device, "<folder dstmodule=\"history\" dstport=\"add:/\" name=\"work\"><text>Work</text></folder>");
		Scans.send(device, String.format(ITEM, "history", "/", "memo"));
		Scans.send(device, String.format(ITEM, "history", "/work", "report"));
		device.tap("History");
		// A delete at the parent path with a name attribute removes the folder work.
		Scans.send(device, "<message dstmodule=\"history\" dstport=\"delete:/\" name=\"work\"/>");
		assertEquals(Arrays.asList("Code Reader", "History", "memo"), device.texts());
		// In the path form, the last path segment names the entry to remove.
		Scans.send(device, "<message dstmodule=\"history\" dstport=\"delete:/memo\"/>");
		assertEquals(Arrays.asList("Code Reader", "History"), device.texts());
	}

	@Test
	public void renameRefusesATakenNameUnlessDuplicationIsAllowed() throws Exception {
		Device device = new Device().start();
		Scans.scan(device, "first");
		Scans.scan(device, "second");
		device.tap("History").longPress("second").tap("Rename").type("first").button("OK");
		// Renaming second to the name first, which is taken, is refused with a notice.
		assertEquals("dialog: title=\"This name is already in use\" message=\"\" buttons=[OK]", HistoryTest.dialog(device));
		// After OK no dialog remains and both rows keep their names.
		assertNull(HistoryTest.dialog(device.button("OK")));
		assertEquals(Arrays.asList("Code Reader", "History", "second", "first"), device.texts());

		// With allow_duplication on notes, the same rename succeeds and leaves two rows named
		// first.
		BBCore.createModuleInstance(XmlNodeBase.createXmlNodeStatic("<List name=\"notes\" style=\"single_graphic\" allow_duplication=\"true\"/>"));
		Scans.send(device, String.format(ITEM, "notes", "/", "first"));
		Scans.send(device, String.format(ITEM, "notes", "/", "second"));
		Scans.send(device, "<message dstmodule=\"system\" dstport=\"navigation\"><switch to=\"notes\"/></message>");
		device.longPress("second").tap("Rename").type("first").button("OK");
		assertEquals("dialog: title=\"Updated\" message=\"\" buttons=[OK]", HistoryTest.dialog(device));
		assertEquals(Arrays.asList("Code Reader", "notes", "first", "first"), device.button("OK").texts());
	}
}
