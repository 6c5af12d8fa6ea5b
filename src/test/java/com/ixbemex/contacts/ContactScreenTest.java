/*
 * Opens the contact of code 11A through the scanner, against a StubServer on port 8765. The
 * server's data is a temporary copy of stubs/server/data, so retitle can edit a code's XML between
 * two lookups. start copies the tree, starts the server, scans the code and taps the contact, so
 * each test begins on BBContactsTabHostActivity. view and favoritesButtonEnabled look for widgets
 * in the current window by type and text.
 */
package com.ixbemex.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ixbemex.Codes;
import com.ixbemex.Device;
import com.ixbemex.bee2bee.BBContactsTabHostActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The contact screen of code 11A (Anna Muster) as config.xml joins it: saved in favorites,
 * updated from the resolver, its pictures shown again. The stand-in server answers from a copy of
 * its data, so that a test can change the contact between two lookups.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactScreenTest {

	private Path data;
	private StubServer server;
	private Device device;

	@Before
	public void start() throws Exception {
		data = Files.createTempDirectory("data");
		Path from = new File("stubs/server/data").toPath();
		// Files.walk lists a directory before its contents, and copying a directory creates it
		// empty, so each folder exists before its files are copied.
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Path to = data.resolve(from.relativize(f).toString());
				// The walk's root maps onto data itself, which already exists, so it is skipped.
				if (!Files.exists(to)) {
					Files.copy(f, to);
				}
			}
		}
		server = StubServer.start(8765, data.toFile());
		device = new Device().start().tap("Scanner").camera(Codes.qr("http://r.beetagg.com?11A")).tap("Anna Muster");
		assertTrue(device.describe(), device.top() instanceof BBContactsTabHostActivity);
	}

	@After
	public void end() {
		device.close();
		server.stop();
	}

	/** Changes Anna Muster's job title in the resolver's data. */
	private void retitle(String from, String to) throws Exception {
		Path code = data.resolve("codes/8400060000000000000000000000000a.xml");
		// Replaces every occurrence of from in the code's XML, which the next lookup of 11A reads.
		Files.write(code, new String(Files.readAllBytes(code), StandardCharsets.UTF_8).replace(from, to)
				.getBytes(StandardCharsets.UTF_8));
	}

	/** The first visible view of a type under v, with that text unless text is null. */
	private static <T extends View> T view(View v, Class<T> type, String text) {
		List<T> found = new ArrayList<T>();
		Device.collect(v, type, found);
		for (T view : found) {
			// When text is given, the found view is cast to TextView, so T must be one.
			if (text == null || text.equals(((android.widget.TextView) view).getText().toString())) {
				return view;
			}
		}
		return null;
	}

	private boolean favoritesButtonEnabled() {
		// If no button has this text, view returns null and this call throws.
		return view(device.top().getWindow().getDecorView(), Button.class, "Save in favorites").isEnabled();
	}

	@Test
	public void aContactSavedInFavoritesIsListedAndOpensAgainAfterARestart() throws Exception {
		device.tap("Save in favorites");
		// The name dialog's field is filled in with the contact's name.
		EditText name = view(device.dialog().getWindow().getDecorView(), EditText.class, null);
		assertEquals("Anna Muster", name.getText().toString());
		device.button("Cancel");
		assertTrue(favoritesButtonEnabled());

		device.tap("Save in favorites").button("OK");
		assertEquals("Saved", String.valueOf(shadowOf((android.app.AlertDialog) device.dialog()).getTitle()));
		device.button("OK");
		// After saving, the button is disabled, so the same contact is not saved twice.
		assertFalse(favoritesButtonEnabled());

		device.close();
		// The restart shows that the favorite is stored, and the reopened contact still counts as
		// saved.
		device = new Device().start().tap("Favorites");
		assertEquals("List (favorites)", device.moduleName());
		assertEquals(1, Collections.frequency(device.texts(), "Anna Muster"));
		device.tap("Anna Muster");
		assertTrue(device.texts().contains("Head of Sales"));
		assertFalse(favoritesButtonEnabled());
	}

	@Test
	public void anUpdatedContactShowsTheResolversNewDataAndReplacesItsFavorite() throws Exception {
		retitle("Head of Sales", "Head of Marketing");
		device.menu("Update");
		assertTrue(device.texts().toString(), device.texts().contains("Head of Marketing"));

		// The first OK confirms the name, and the second closes the Saved message.
		device.tap("Save in favorites").button("OK").button("OK");
		retitle("Head of Marketing", "Managing Director");
		// Three backs return to the main menu; the contact is reopened from favorites and updated
		// from the changed data.
		device.back().back().back().tap("Favorites").tap("Anna Muster").menu("Update");
		assertTrue(device.texts().toString(), device.texts().contains("Managing Director"));
		device.back();
		// The update replaced the favorite instead of adding one, and it reopens with the new
		// title.
		assertEquals(1, Collections.frequency(device.texts(), "Anna Muster"));
		device.tap("Anna Muster");
		assertTrue(device.texts().toString(), device.texts().contains("Managing Director"));
	}

	@Test
	public void aPictureTappedASecondTimeIsShownAgain() throws Exception {
		device.tap("Pictures").picture(2).picture(1); // the first picture was shown on opening
		assertNull(device.describe(), device.dialog());
		// the pictures view: the gallery, then the full picture
		Gallery gallery = view(device.top().getWindow().getDecorView(), Gallery.class, null);
		// The full picture is child 1 of the gallery's parent; its pixel at (5, 5) tells which
		// file is shown.
		ImageView shown = view(((ViewGroup) gallery.getParent()).getChildAt(1), ImageView.class, null);
		int pixel = ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(5, 5);
		assertTrue(Integer.toHexString(pixel), Color.green(pixel) > Color.red(pixel) + 50); // pic0.png is green, pic1.png purple
	}
}
