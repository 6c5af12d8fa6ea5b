/*
 * Drives the contacts module end to end under Robolectric. serveImages starts a local HTTP server
 * of solid-colour PNGs, startWithContacts builds a Connection and a Contacts module and routes the
 * contacts "get" port to the connection's "request" port, and receive hands an AddressBookContent
 * to the contacts "content" port. Assertions read the screen through Device, and read what was
 * saved from the insert statements the shadow content resolver records, through rawContact and
 * dataRows. startWithContacts must run before receive, and end releases the device and the server
 * after every test.
 */
package com.ixbemex.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ixbemex.Device;
import com.ixbemex.bee2bee.BBContactsTabHostActivity;
import com.ixbemex.bee2bee.BBCore;
import com.ixbemex.bee2bee.BBSystem;
import com.ixbemex.content.AddressBookContent;
import com.ixbemex.content.StringAndProp;
import com.ixbemex.xmlparser.XmlNode;
import com.ixbemex.xmlparser.XmlNodeBase;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The contacts module as the resolver flow reaches it: an AddressBookContent on its "content"
 * port opens the contact screen, and "Save in contacts" writes the contact through
 * ContactsContract.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * Set by startWithContacts; it is still null if a test fails before that, which end allows
	 * for.
	 */
	private Device device;
	/**
	 * Set only by serveImages, so it stays null in tests that serve no images.
	 */
	private HttpServer web;

	/**
	 * Each call parses the literal with a fresh XmlNode, giving the XmlNodeBase that BBCore's
	 * create and send calls take.
	 */
	private static XmlNodeBase xml(String text) {
		return new XmlNode().createXmlNode(text);
	}

	@After
	public void end() {
		if (device != null) {
			device.close();
		}
		if (web != null) {
			// Stops the server with no delay, so its port is free before the next test.
			web.stop(0);
		}
	}

	/** A web server for the contact's images: each path gives a PNG of one colour and size. */
	private String serveImages(final Map<String, int[]> images) throws Exception {
		// Port 0 lets the system pick a free port, which is read back into the returned base URL.
		// A backlog of 0 asks for the system default.
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		for (final Map.Entry<String, int[]> image : images.entrySet()) {
			// Each entry maps a path to {width, height, RGB}. The handler paints and encodes the
			// PNG anew on every request, so repeated fetches get the same picture.
			web.createContext(image.getKey(), exchange -> {
				int[] spec = image.getValue();
				BufferedImage picture = new BufferedImage(spec[0], spec[1], BufferedImage.TYPE_INT_RGB);
				for (int y = 0; y < spec[1]; y++) {
					for (int x = 0; x < spec[0]; x++) {
						// An RGB value such as 0xFF0000 fills every pixel, which is why single
						// pixels can later be compared with Color.RED.
						picture.setRGB(x, y, spec[2]);
					}
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(picture, "png", png);
				exchange.getResponseHeaders().add("Content-Type", "image/png");
				// Sending png.size() as the length fixes the Content-Length, and closing the body
				// ends the exchange.
				exchange.sendResponseHeaders(200, png.size());
				OutputStream out = exchange.getResponseBody();
				out.write(png.toByteArray());
				out.close();
			});
		}
		web.start();
		return "http://127.0.0.1:" + web.getAddress().getPort();
	}

	/** Starts the app with a contacts module, its images fetched through a Connection module. */
	private void startWithContacts() throws Exception {
		device = new Device().start();
		BBCore.createModuleInstance(xml("<Connection name=\"connection\"/>"));
		// The module runs its oncontent and onhide events unchecked, so its config has both.
		BBCore.createModuleInstance(xml("<Contacts name=\"contacts\"><text resid=\"RES_CV_VCARD\"/>"
				+ "<oncontent/><onhide/></Contacts>"));
		// Without this route, the image requests the contacts module sends on "get" would not
		// reach the Connection module, and no picture would load.
		BBCore.sendMessage(BBSystem.getInstance(), "routing", xml("<routing><route srcmodule=\"contacts\""
				+ " srcport=\"get\" dstmodule=\"connection\" dstport=\"request\"/></routing>"));
	}

	private void receive(AddressBookContent contact) {
		XmlNodeBase message = contact.toXml();
		message.setAttribute("dstmodule", "contacts");
		message.setAttribute("dstport", "content");
		// Sent as "resolved" from the system module, the way a resolver result arrives. settle
		// then lets the screen and the image fetches finish before anything is asserted.
		BBCore.sendMessage(BBSystem.getInstance(), "resolved", message);
		device.settle();
	}

	/** The bitmap of the shown image that has this size, or null. */
	private Bitmap shownImage(int width, int height) {
		// Searches every ImageView under the top activity's window.
		View root = device.top().getWindow().getDecorView();
		List<ImageView> images = new ArrayList<ImageView>();
		Device.collect(root, ImageView.class, images);
		for (ImageView image : images) {
			Drawable d = image.getDrawable();
			// Only visible views whose drawable holds a bitmap are candidates.
			if (image.isShown() && d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
				Bitmap b = ((BitmapDrawable) d).getBitmap();
				// Exact sizes tell the photo (60x80), the logo (120x30) and a picture (48x36)
				// apart. Views inside a Gallery are skipped, so a 48x36 match comes from outside
				// the gallery's items.
				if (b.getWidth() == width && b.getHeight() == height && !(image.getParent() instanceof Gallery)) {
					return b;
				}
			}
		}
		return null;
	}

	/** The Data rows written, by MIME type. */
	private static Map<String, List<ContentValues>> dataRows() {
		// Rows keep the order in which they were inserted, so get(0) is the first row of each MIME
		// type.
		Map<String, List<ContentValues>> rows = new HashMap<String, List<ContentValues>>();
		for (ShadowContentResolver.InsertStatement insert : shadowOf(
				RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements()) {
			// Only Data rows count here; the raw contact insert is read by rawContact.
			if (insert.getUri().equals(Data.CONTENT_URI)) {
				String type = insert.getContentValues().getAsString(Data.MIMETYPE);
				rows.computeIfAbsent(type, k -> new ArrayList<ContentValues>()).add(insert.getContentValues());
			}
		}
		return rows;
	}

	private static ContentValues rawContact() {
		for (ShadowContentResolver.InsertStatement insert : shadowOf(
				RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements()) {
			if (insert.getUri().equals(RawContacts.CONTENT_URI)) {
				// The first raw contact inserted. It is null before any save, which the account
				// test uses to show that nothing was written yet.
				return insert.getContentValues();
			}
		}
		return null;
	}

	@Test
	public void aScannedContactShowsItsDetailsPicturesAndLinksAndIsSaved() throws Exception {
		Map<String, int[]> images = new HashMap<String, int[]>();
		images.put("/photo.png", new int[] { 60, 80, 0xFF0000 });
		images.put("/logo.png", new int[] { 120, 30, 0x0000FF });
		images.put("/pic0.png", new int[] { 48, 36, 0x00FF00 });
		images.put("/pic1.png", new int[] { 48, 36, 0xFFFF00 });
		String site = serveImages(images);
		startWithContacts();
		// Switching to the contacts module first shows its screen before any content arrives, with
		// the "Contact" tab.
		BBCore.sendMessage(BBSystem.getInstance(), "test",
				xml("<message dstmodule=\"system\" dstport=\"navigation\"><switch to=\"contacts\"/></message>"));
		device.settle();
		assertTrue(device.texts().toString(), device.texts().contains("Contact"));

		// These fields feed the texts checked below and the Data rows checked after the save. The
		// phone's prop of 8 is checked to end as Phone.TYPE_MOBILE.
		receive(new AddressBookContent(new String[] { "Anna Muster", "Muster", "Anna" }, null,
				new StringAndProp[] { new StringAndProp("+41 44 123 45 67", Integer.valueOf(8)) },
				new StringAndProp[] { new StringAndProp("anna@example.com", Integer.valueOf(2)) },
				"Met at the fair", new String[] { "Bahnhofstrasse 1, 8001 Zurich" }, "Example AG", null,
				"Head of Sales", null, new String[] { site + "/pic0.png", site + "/pic1.png" },
				new StringAndProp[] { new StringAndProp("http://example.com/news", "News") }, null, null, null,
				site + "/photo.png", site + "/logo.png"));

		assertTrue(device.top() instanceof BBContactsTabHostActivity);
		List<String> texts = device.texts();
		for (String shown : new String[] { "Anna Muster", "Head of Sales", "Example AG", "+41 44 123 45 67",
				"anna@example.com", "Bahnhofstrasse 1, 8001 Zurich", "Save in contacts" }) {
			assertTrue(shown + " in " + texts, texts.contains(shown));
		}
		// The photo has rounded corners; the logo is shown as it came.
		Bitmap photo = shownImage(60, 80);
		assertNotNull(photo);
		// The rounding makes corner (0, 0) fully transparent, while the centre (30, 40) keeps the
		// served red.
		assertEquals(0, Color.alpha(photo.getPixel(0, 0)));
		assertEquals(Color.RED, photo.getPixel(30, 40));
		assertEquals(Color.BLUE, shownImage(120, 30).getPixel(0, 0));

		device.tap("Pictures");
		List<Gallery> galleries = new ArrayList<Gallery>();
		Device.collect(device.top().getWindow().getDecorView(), Gallery.class, galleries);
		Gallery gallery = galleries.get(0);
		// Two picture URLs give two gallery items. The first (green) is shown at first; clicking
		// position 1 replaces it with the yellow one.
		assertEquals(2, gallery.getAdapter().getCount());
		assertEquals(Color.GREEN, shownImage(48, 36).getPixel(10, 10));
		gallery.performItemClick(null, 1, 1);
		device.settle();
		assertEquals(Color.YELLOW, shownImage(48, 36).getPixel(10, 10));

		device.tap("Links");
		assertTrue(device.texts().containsAll(java.util.Arrays.asList("News", "http://example.com/news")));

		// The save button is on the "Contact" tab, so the test returns there from "Links".
		device.tap("Contact");
		device.tap("Save in contacts");
		ContentValues raw = rawContact();
		// This test adds no accounts, and the raw contact is written with no account name.
		assertNull(raw.getAsString(RawContacts.ACCOUNT_NAME));
		Map<String, List<ContentValues>> rows = dataRows();
		assertEquals("Anna Muster", rows.get(StructuredName.CONTENT_ITEM_TYPE).get(0).getAsString(StructuredName.DISPLAY_NAME));
		ContentValues phone = rows.get(Phone.CONTENT_ITEM_TYPE).get(0);
		assertEquals("+41 44 123 45 67", phone.getAsString(Phone.NUMBER));
		assertEquals(Phone.TYPE_MOBILE, (int) phone.getAsInteger(Phone.TYPE));
		assertEquals("anna@example.com", rows.get(Email.CONTENT_ITEM_TYPE).get(0).getAsString(Email.ADDRESS));
		assertEquals("Met at the fair", rows.get(Note.CONTENT_ITEM_TYPE).get(0).getAsString(Note.NOTE));
		assertEquals("Bahnhofstrasse 1, 8001 Zurich",
				rows.get(StructuredPostal.CONTENT_ITEM_TYPE).get(0).getAsString(StructuredPostal.FORMATTED_ADDRESS));
		ContentValues work = rows.get(Organization.CONTENT_ITEM_TYPE).get(0);
		assertEquals("Example AG", work.getAsString(Organization.COMPANY));
		assertEquals("Head of Sales", work.getAsString(Organization.TITLE));
		// Only non-empty bytes are checked: the downloaded photo is stored, whatever its encoding.
		assertTrue(rows.get(Photo.CONTENT_ITEM_TYPE).get(0).getAsByteArray(Photo.PHOTO).length > 0);

		// After saving, the save button is gone and "Show contact" takes its place.
		assertFalse(device.texts().contains("Save in contacts"));
		device.tap("Show contact");
		// The last intent Device recorded must view a URI under RawContacts.CONTENT_URI.
		Intent show = device.intents.get(device.intents.size() - 1);
		assertEquals(Intent.ACTION_VIEW, show.getAction());
		assertTrue(show.getData().toString(), show.getData().toString().startsWith(RawContacts.CONTENT_URI.toString()));

		// a secure link is fetched as well
		List<XmlNodeBase> gets = device.listen("contacts", "get");
		// The same photo path over https. The server speaks only HTTP, so the test checks only
		// that the request is sent on "get".
		String secure = site.replace("http:", "https:") + "/photo.png";
		receive(new AddressBookContent(new String[] { "Ben Muster" }, null, (String[]) null, null, null, null,
				null, null, null, null, null, null, null, null, null, secure, null));
		// Exactly one request: this contact has a photo URL and every other image field is null.
		assertTrue(gets.toString(), gets.size() == 1 && gets.get(0).serialize().contains(secure));
	}

	@Test
	public void withTwoAccountsTheUserPicksOneFirst() throws Exception {
		// Two accounts of one type mean the module cannot choose on its own.
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		shadowOf(accounts).addAccount(new Account("anna@example.com", "com.example.sync"));
		shadowOf(accounts).addAccount(new Account("office@example.com", "com.example.sync"));
		startWithContacts();
		receive(new AddressBookContent(new String[] { "Anna Muster" }, null, (String[]) null, null, null, null,
				null, null, null, null, null, null, null, null, null, null, null));

		device.tap("Save in contacts");
		// Nothing is inserted until an account is picked from the dialog.
		assertNull(rawContact());
		assertTrue(device.describe(), device.dialog() != null);
		device.tap("office@example.com");
		// The chosen account's name and type are written on the raw contact. Then the dialog
		// closes and "Show contact" appears.
		assertEquals("office@example.com", rawContact().getAsString(RawContacts.ACCOUNT_NAME));
		assertEquals("com.example.sync", rawContact().getAsString(RawContacts.ACCOUNT_TYPE));
		assertNull(device.describe(), device.dialog());
		assertTrue(device.texts().contains("Show contact"));
	}
}
