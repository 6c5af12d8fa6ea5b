/*
 * Checks StringUtil's overlap and join helpers on sample inputs. It also checks that a
 * BBProgressDialog built and shown on a worker thread shows its button once the main looper has
 * run.
 */
package com.ixbemex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The string helpers, and the progress dialog as a worker thread such as the request loader uses
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesRulesTest {

	@Test
	public void stringsMatchAndJoin() {
		assertEquals("abcde", StringUtil.findMatchFromOnesStartAndFromOthersEnd("xxabcde", "abcdeyy"));
		assertEquals("abcde", StringUtil.findMatchFromOnesStartAndFromOthersEnd("abcde", "abcdefgh"));
		// The third pair yields the empty string.
		assertEquals("", StringUtil.findMatchFromOnesStartAndFromOthersEnd("xyzab", "abcdefgh"));

		int[] order = {0, 1, 2};
		// order gives the index sequence; the empty first element still gets its separator, so the
		// result starts with ;.
		assertEquals(";b;c", StringUtil.stringArrayToString(new String[] {"", "b", "c"}, order, ";"));
		// The Vector form gives the same join.
		assertEquals(";b;c", StringUtil.vectorToString(new Vector(Arrays.asList("", "b", "c")), order, ";"));
	}

	@Test
	public void aProgressDialogBuiltOffTheUiThreadTakesItsButton() throws Exception {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Holds anything the worker throws, since an exception on that thread would not fail the
		// test by itself.
		final Throwable[] failed = new Throwable[1];
		// Built, given a button and shown from a worker thread, as the request loader does.
		Thread worker = new Thread() {
			public void run() {
				try {
					BBProgressDialog dialog = new BBProgressDialog(activity, "Loading", false);
					dialog.setButton("Cancel", (DialogInterface.OnClickListener) null);
					dialog.show();
				} catch (Throwable t) {
					failed[0] = t;
				}
			}
		};
		worker.start();
		// Waits for the worker so its outcome is known before the asserts.
		worker.join();
		assertNull(failed[0]);
		// Runs the main-looper tasks queued so far, so anything the worker posted has taken effect
		// before the dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
		// The label given to setButton ends up on the positive button.
		assertEquals("Cancel", String.valueOf(shown.getButton(DialogInterface.BUTTON_POSITIVE).getText()));
	}
}
