/*
 * Starts the local server and then the device. It prints the screen once at the start and after
 * every step, writes a screenshot, and shuts down the device before the server.
 */
package com.ixbemex;

import java.io.File;

import org.junit.Test;
import stubserver.StubServer;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: runs the app from its launcher activity under Robolectric and takes the
 * user's steps from the system property "steps" (separated by ';'), printing the screen after
 * each. Run it with: mvn -q test -Dtest=AppStart -Dsteps="tap:Scanner;camera:code.png;back"
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void run() throws Exception {
		// What the app needs from stubs/: the stand-in server, on the port its settings name.
		StubServer server = StubServer.start(8765, new File("stubs/server/data"));
		Device device = new Device().start();
		System.out.println("== start");
		System.out.print(device.describe());
		// With no property there are no steps, and only the start screen is printed.
		String steps = System.getProperty("steps", "");
		for (String step : steps.split(";")) {
			// Empty pieces are skipped, so a trailing or doubled ';' does no harm.
			if (step.trim().length() == 0) {
				continue;
			}
			System.out.println("== " + step.trim());
			device.step(step.trim());
			System.out.print(device.describe());
		}
		// The path comes from the "screenshot" property, or target/screenshot.png by default.
		File shot = new File(System.getProperty("screenshot", "target/screenshot.png"));
		device.screenshot(shot);
		System.out.println("== screenshot: " + shot.getPath());
		device.close();
		server.stop();
	}
}
