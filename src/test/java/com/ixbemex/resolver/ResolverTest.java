/*
 * Runs scans against a StubServer started on port 8765 from stubs/server/data, then checks the
 * results screen and the intents its actions start. start() brings up the server and the app at
 * the Scanner screen, and end() stops both. act() taps a result action, keeps the intent it sent
 * to another app and goes back, so several actions can be checked in a row.
 */
package com.ixbemex.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixbemex.Codes;
import com.ixbemex.Device;
import com.ixbemex.bee2bee.BBContactsTabHostActivity;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Codes looked up on the resolver, from the camera, and the actions the app offers for them. */
@RunWith(RobolectricTestRunner.class)
public class ResolverTest {

	private StubServer server;
	private Device device;

	@Before
	public void start() throws Exception {
		// The port matches the host that the product-code URLs in ScanAndActTest point to.
		server = StubServer.start(8765, new File("stubs/server/data"));
		device = new Device().start().tap("Scanner");
	}

	@After
	public void end() {
		device.close();
		// server is null when a test stopped it itself, so it is not stopped twice.
		if (server != null) {
			server.stop();
		}
	}

	/** Taps an action of the results and returns the intent it started, back in the results. */
	private Intent act(String label) {
		device.tap(label);
		// Read before going back, because Back leaves the other app for the results.
		Intent started = device.otherApp();
		device.back();
		return started;
	}

	@Test
	public void aCodesPatternsBecomeActionsThatEachWork() throws Exception {
		// The code's patterns come back from the server and show as labeled actions on the results
		// screen.
		device.camera(Codes.qr("http://r.beetagg.com?11A"));
		assertEquals("Switchboard (results)", device.moduleName());
		List<String> texts = device.texts();
		for (String shown : new String[] { "Our website", "Call us", "Call", "Anna Muster", "Contact", "Summer party",
				"Event", "Our shop", "Show on map" }) {
			assertTrue(shown + " in " + texts, texts.contains(shown));
		}
		assertEquals("http://example.com/", String.valueOf(act("Our website").getData()));
		// A phone pattern opens the dialer rather than calling, with the number as a tel: URI.
		Intent dial = act("Call us");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+41441234567", String.valueOf(dial.getData()));
		assertEquals("geo:47.3769,8.5417?z=18", String.valueOf(act("Our shop").getData()));
		// The SMS pattern carries its text as the sms_body extra.
		Intent sms = act("Text us");
		assertEquals("smsto:+41791234567", String.valueOf(sms.getData()));
		assertEquals("Hello from the fair", sms.getStringExtra("sms_body"));
		// An event opens an edit intent with its title, place, and begin and end in epoch
		// milliseconds. Here endTime is 18,000,000 ms, or five hours, after beginTime.
		Intent event = act("Summer party");
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("Summer party", event.getStringExtra("title"));
		assertEquals("Lake side, Zurich", event.getStringExtra("eventLocation"));
		assertEquals(1814544000000L, event.getLongExtra("beginTime", 0)); // 2027-07-02T18:00+0200
		assertEquals(1814562000000L, event.getLongExtra("endTime", 0));

		// Tapping the contact opens the tabbed contact activity.
		device.tap("Anna Muster");
		assertTrue(device.top() instanceof BBContactsTabHostActivity);
		assertTrue(device.texts().containsAll(java.util.Arrays.asList("Anna Muster", "Head of Sales", "Save in contacts")));
		// The photo and the logo came from the server through the connection.
		String storage = com.ixbemex.bee2bee.BBSystem.getInstance().getAvailableStoragePath();
		// The downloaded images are stored as files named 1 and 2 in the storage path.
		assertTrue(new File(storage, "1").isFile());
		assertTrue(new File(storage, "2").isFile());
		// The contact's phone dials; Back leaves the contact for the results.
		device.tap("+41 44 123 45 67").tap("Call");
		assertEquals(Intent.ACTION_DIAL, device.otherApp().getAction());
		// Two Backs: one leaves the dialer, the other leaves the contact.
		device.back().back();
		assertEquals("Switchboard (results)", device.moduleName());
	}

	@Test
	public void aCvNumberIsLookedUpAndAnUnknownCodeTellsTheUser() throws Exception {
		// A bare number is looked up on the server, not shown as plain text.
		device.camera(Codes.qr("527141"));
		assertTrue(device.texts().contains("Fair programme"));
		Intent mail = act("Write to the organisers");
		assertEquals("fair@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// A code the server holds nothing for ends in a notice instead of results.
		device.back().camera(Codes.qr("http://r.beetagg.com?11C"));
		assertTrue(device.describe(), device.describe().contains("message=\"Nothing is stored for this code\""));
	}

	@Test
	public void patternsOfOtherTypesAreListedWithTheirLabelsAndOpen() throws Exception {
		device.camera(Codes.qr("527141"));
		assertTrue(device.texts().toString(), device.texts().containsAll(
				java.util.Arrays.asList("Fair plan", "PDF document", "Fair app", "Android Market")));
		assertEquals("http://example.com/fair/plan.pdf", String.valueOf(act("Fair plan").getData()));
		assertEquals("market://details?id=com.example.fair", String.valueOf(act("Fair app").getData()));
	}

	@Test
	public void withTheServerStoppedTheUserIsToldAndTheAppGoesOn() throws Exception {
		// Setting the field to null keeps end() from stopping the server again.
		server.stop();
		server = null;
		device.camera(Codes.qr("http://r.beetagg.com?11A"));
		assertTrue(device.describe(), device.describe().contains("message=\"Nothing is stored for this code\""));
		// After the failure, an ordinary URL still opens in another app.
		device.button("OK").back().camera(Codes.qr("http://example.com/after"));
		assertEquals("http://example.com/after", String.valueOf(device.otherApp().getData()));
	}
}
