/*
 * Starts the app through Device and checks the splash-to-main sequence, the icons of the main
 * grid, Back and Exit ending the app, and the About dialog. The Device field is built for each
 * test and closed after it. find() searches a view tree for the first view of a type.
 */
package com.ixbemex.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixbemex.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launch, navigation, About and Exit jobs, through the app as the start command runs it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndNavigationTest {

	private final Device device = new Device();

	@After
	public void close() {
		device.close();
	}

	@Test
	public void launchShowsTheSplashThenTheMainMenuWithTextsAndIcons() {
		String screen = device.start().describe();
		// The describe() report records the screens shown, in order.
		assertTrue(screen, screen.contains("shown: SplashScreen (splash) -> Switchboard (main)"));
		assertTrue(screen, device.texts().contains("Position"));
		// The main menu is a grid inside the current module's view.
		GridView grid = find((ViewGroup) device.reader().getCurrentModule(), GridView.class);
		assertNotNull(grid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			ImageView icon = find((ViewGroup) grid.getChildAt(i), ImageView.class);
			// Every grid cell must have its icon image loaded.
			assertNotNull("icon of grid item " + i, icon.getDrawable());
		}
	}

	@Test
	public void backReturnsToTheMainMenuAndBackThereEndsTheApp() {
		device.start().tap("Position");
		assertEquals("Gps (gps)", device.moduleName());
		device.back();
		assertEquals("Switchboard (main)", device.moduleName());
		// Back on the main menu ends the app.
		device.back();
		assertTrue(device.ended());
	}

	@Test
	public void aboutShowsNameVersionAndClientIdAndExitEndsTheApp() {
		device.start().menu("About");
		String screen = device.describe();
		assertTrue(screen, screen.contains("title=\"About\""));
		assertTrue(screen, screen.contains("Code Reader for Android"));
		assertTrue(screen, screen.contains("Version 4.0.7.0.0.12"));
		// The client id is the hex of the device id, padded with '*' to 20 bytes, in blocks of five.
		assertTrue(screen, screen.contains("ClientID\n 33353 63933 38303 33536\n 34333 83039 2a2a2 a2a2a"));
		device.button("OK").menu("Exit");
		assertTrue(device.ended());
	}

	/**
	 * Tests each child before its own subtree, so the first match in child order wins, checked
	 * depth-first; returns null when nothing matches.
	 */
	static <T extends View> T find(ViewGroup group, Class<T> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (type.isInstance(v)) {
				return type.cast(v);
			}
			if (v instanceof ViewGroup) {
				T found = find((ViewGroup) v, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
