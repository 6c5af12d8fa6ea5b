/*
 * Keeps its own task stack of Screen entries that mirrors the activity lifecycle through push and
 * pop. Every step ends in settle. settle repeatedly runs the main looper and turns newly started
 * intents into screens, pops finishing activities while delivering their results, and gives shown
 * SurfaceViews their surfaces. It continues until all is quiet. describe reports the screen and
 * resets the unreported intents and the shown chain, so each report covers only what happened
 * since the last one. The static running field keeps one app alive at a time, and reflection
 * reaches the camera engine and the module table.
 */
package com.ixbemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.ixbemex.bee2bee.BBCore;
import com.ixbemex.bee2bee.BBModuleDeamon;
import com.ixbemex.bee2bee.BBStartupActivity;
import com.ixbemex.bee2bee.BBSystem;
import com.ixbemex.camera.android.CVCameraEngine;
import com.ixbemex.mobileaccessor.android.Bee2BeeReader;
import com.ixbemex.xmlparser.XmlNodeBase;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays the device's part for the app under Robolectric: starts it as Android does, takes the
 * user's steps (tap, long-press, back, menu, typing, dialog buttons, a picture held to the
 * camera), lets the main looper and the app's threads run, and reports what the screen shows.
 */
public class Device {

	/**
	 * One activity on the device's task stack, with the intent that asked for it; another app's
	 * activity has no controller.
	 */
	private static class Screen {
		/**
		 * A null controller marks another app's activity; requester is the activity that was on
		 * top when the intent came, and it receives the result.
		 */
		ActivityController<? extends Activity> controller;
		Activity requester;
		Intent request;
	}

	/** The buttons an AlertDialog can show, in their order. */
	private static final int[] DIALOG_BUTTONS = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
			DialogInterface.BUTTON_NEUTRAL };

	/**
	 * Index 0 is the bottom of the task, and the last element is on top.
	 */
	private final List<Screen> stack = new ArrayList<Screen>();
	/**
	 * These are the threads alive before the app started, which appThreadsBusy ignores.
	 */
	private final Set<Thread> systemThreads = new HashSet<Thread>();
	/**
	 * These are the surfaces whose callbacks have heard surfaceCreated but not yet
	 * surfaceDestroyed.
	 */
	private final Set<SurfaceView> createdSurfaces = new HashSet<SurfaceView>();
	/** Every intent the app started for another app, in order. */
	public final List<Intent> intents = new ArrayList<Intent>();
	private final List<Intent> unreported = new ArrayList<Intent>();
	/** The modules shown since the last report, in order. */
	private final List<String> shown = new ArrayList<String>();
	/**
	 * This becomes true once Bee2BeeReader finishes and is never reset.
	 */
	private boolean ended;

	/** The device started last; its app is ended before another starts, as a new process would be. */
	private static Device running;

	/** Starts the app as the launcher does: BBStartupActivity, which hands over to Bee2BeeReader. */
	public Device start() {
		if (running != null) {
			running.close();
		}
		running = this;
		// The snapshot is taken before the app starts, so only threads the app creates later can
		// count as busy.
		systemThreads.addAll(Thread.getAllStackTraces().keySet());
		// The phone's identity and the permissions the user granted at install.
		org.robolectric.shadows.ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
		app.grantPermissions(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CAMERA,
				android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS,
				android.Manifest.permission.GET_ACCOUNTS, android.Manifest.permission.SEND_SMS);
		shadowOf((android.telephony.TelephonyManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// There is no requester, as when the launcher starts the app.
		push(Robolectric.buildActivity(BBStartupActivity.class), null, null);
		settle();
		return this;
	}

	public Bee2BeeReader reader() {
		for (Screen s : stack) {
			// The whole stack is searched from the bottom, so the reader is found even under
			// another app.
			if (s.controller != null && s.controller.get() instanceof Bee2BeeReader) {
				return (Bee2BeeReader) s.controller.get();
			}
		}
		return null;
	}

	/**
	 * Shuts the app down as the system does when its process goes: surfaces go, every activity is
	 * destroyed, so the next start begins afresh.
	 */
	public void close() {
		// The set is copied because destroySurface removes from it.
		for (SurfaceView v : new ArrayList<SurfaceView>(createdSurfaces)) {
			destroySurface(v);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i).controller;
			if (c != null) {
				// Entries are visited from the top down, and only the first, the topmost, is
				// paused and stopped before being destroyed.
				if (i == stack.size() - 1) {
					// Only the activity on top runs; those below were stopped when it came.
					c.pause().stop();
				}
				c.destroy();
			}
		}
		stack.clear();
		// Idling the looper runs any messages posted while the activities were destroyed.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app's activity on top of the screen, or null when another app or nothing is there. */
	public Activity top() {
		Screen s = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		return s == null || s.controller == null ? null : s.controller.get();
	}

	/** The intent of another app's activity on top of the screen, or null. */
	public Intent otherApp() {
		Screen s = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		return s == null || s.controller != null ? null : s.request;
	}

	public boolean ended() {
		return ended;
	}


	private void push(ActivityController<? extends Activity> controller, Activity requester, Intent request) {
		Screen s = new Screen();
		s.controller = controller;
		s.requester = requester;
		s.request = request;
		// When another app is on top, top() is null and nothing is paused; the app's activity
		// below it was stopped earlier.
		if (top() != null) {
			stack.get(stack.size() - 1).controller.pause().stop();
		}
		stack.add(s);
		if (controller != null) {
			// setup creates, starts, resumes and shows the activity in one call.
			controller.setup();
		}
	}

	/** Closes the screen on top and brings back the one below, with the result it gave. */
	private void pop(Screen s, int resultCode, Intent result) {
		// An entry below the top was already stopped, so it is only stopped again and destroyed,
		// and nothing beneath it resumes.
		boolean wasTop = s == stack.get(stack.size() - 1);
		stack.remove(s);
		if (s.controller != null) {
			if (wasTop) {
				s.controller.pause();
			}
			s.controller.stop().destroy();
		}
		if (s.requester != null && !s.requester.isFinishing()) {
			try {
				shadowOf(s.requester).receiveResult(s.request, resultCode, result);
			} catch (RuntimeException notForResult) {
				// started without asking for a result
			}
		}
		if (wasTop && top() != null) {
			// If another app's screen is now on top, top() is null and nothing is resumed.
			stack.get(stack.size() - 1).controller.restart().resume().visible();
		}
	}

	// ---------------------------------------------------------------- running

	/**
	 * Runs the main looper, the app's own threads and delayed work until nothing is left to do:
	 * started intents open their activities, finished activities close and return their result,
	 * and a shown SurfaceView gets its surface.
	 */
	public void settle() {
		// quietSince is -1 while work is going on. The loop returns once 150 ms pass with no work
		// and no busy app thread, about 15 rounds of 10 ms. After 20 s it returns anyway, without
		// any error.
		long quietSince = -1;
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline) {
			boolean work = false;
			ShadowLooper looper = shadowOf(Looper.getMainLooper());
			if (!looper.isIdle()) {
				looper.idle();
				work = true;
			}
			work |= handleIntents();
			work |= handleFinished();
			work |= handleSurfaces();
			String module = moduleName();
			// A module is recorded only when it changes, so seeing A, A, B in a row gives [A, B].
			if (module != null && (shown.isEmpty() || !module.equals(shown.get(shown.size() - 1)))) {
				shown.add(module);
			}
			if (work || appThreadsBusy()) {
				quietSince = -1;
			} else if (quietSince < 0) {
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 150) {
				return;
			}
			sleep(10);
			// The looper clock moves forward with real time, so work posted with a delay comes
			// due.
			ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt flag is restored so the caller can still see it.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * A thread the app started (plain Thread and Timer threads keep their default names) that
	 * runs, or waits for a set time (a scheduled timer).
	 */
	private boolean appThreadsBusy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// A thread in untimed WAITING does not count, so a thread parked forever on a queue
			// does not hold up settle.
			if (systemThreads.contains(t) || !t.isAlive() || !t.getName().matches("(Thread|Timer)-\\d+")) {
				continue;
			}
			Thread.State state = t.getState();
			if (state == Thread.State.RUNNABLE || state == Thread.State.TIMED_WAITING
					|| state == Thread.State.BLOCKED) {
				return true;
			}
		}
		return false;
	}

	private boolean handleIntents() {
		boolean work = false;
		Intent intent;
		// The loop drains every intent started since the last round.
		while ((intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			work = true;
			String cls = intent.getComponent() == null ? null : intent.getComponent().getClassName();
			// The app's own classes get real activities; any other target becomes another app's
			// screen, with no controller, and is recorded.
			if (cls != null && cls.startsWith("com.ixbemex.")) {
				try {
					@SuppressWarnings("unchecked")
					Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
					// The requester is the current top, which is null when another app is already
					// on top.
					push(Robolectric.buildActivity(c, intent), top(), intent);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			} else {
				intents.add(intent);
				unreported.add(intent);
				push(null, top(), intent);
			}
		}
		return work;
	}

	private boolean handleFinished() {
		boolean work = false;
		// The walk goes from the top down, so removing entry i leaves the indices below it valid.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen s = stack.get(i);
			Activity a = s.controller == null ? null : s.controller.get();
			if (a != null && a.isFinishing()) {
				work = true;
				pop(s, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				if (a instanceof Bee2BeeReader) {
					ended = true;
				}
			}
		}
		return work;
	}

	/** A SurfaceView that is shown gets its surface; one that goes away loses it. */
	private boolean handleSurfaces() {
		boolean work = false;
		// This local list hides the field of the same name; it holds the surfaces visible this
		// round.
		List<SurfaceView> shown = new ArrayList<SurfaceView>();
		for (View root : rootViews()) {
			collect(root, SurfaceView.class, shown);
		}
		for (SurfaceView v : new ArrayList<SurfaceView>(createdSurfaces)) {
			if (!shown.contains(v)) {
				destroySurface(v);
				work = true;
			}
		}
		for (SurfaceView v : shown) {
			if (createdSurfaces.add(v)) {
				ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(v).getFakeSurfaceHolder();
				// Callbacks are copied so that one which removes itself does not break the
				// iteration.
				for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
					c.surfaceCreated(holder);
					c.surfaceChanged(holder, PixelFormat.RGB_565, v.getWidth(), v.getHeight());
				}
				work = true;
			}
		}
		return work;
	}

	/** The surface of a SurfaceView goes, and its holder's callbacks hear of it. */
	private void destroySurface(SurfaceView v) {
		createdSurfaces.remove(v);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(v).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			c.surfaceDestroyed(holder);
		}
	}

	// ---------------------------------------------------------------- views

	/** The windows on screen, the current activity's first, then popups and dialogs. */
	private List<View> rootViews() {
		List<View> roots = new ArrayList<View>();
		Activity top = top();
		if (top == null) {
			return roots;
		}
		// The top activity's window always comes first.
		roots.add(top.getWindow().getDecorView());
		List<View> activityWindows = new ArrayList<View>();
		for (Screen s : stack) {
			// Activity windows are collected so the window-manager loop below does not list them
			// twice, or list windows of activities underneath.
			if (s.controller != null && s.controller.get().getWindow() != null) {
				activityWindows.add(s.controller.get().getWindow().getDecorView());
			}
		}
		WindowManagerGlobal wmg = WindowManagerGlobal.getInstance();
		for (String name : wmg.getViewRootNames()) {
			View v = wmg.getRootView(name);
			// This adds only shown windows that belong to the top activity, such as its dialogs
			// and popups.
			if (v != null && !activityWindows.contains(v) && v.isShown() && belongsToTop(v)) {
				roots.add(v);
			}
		}
		return roots;
	}

	private boolean belongsToTop(View root) {
		Activity top = top();
		android.content.Context c = root.getContext();
		// The wrapper chain is unwrapped until an Activity decides. A window whose context holds
		// no activity counts as the top's.
		while (c instanceof android.content.ContextWrapper) {
			if (c instanceof Activity) {
				return c == top;
			}
			c = ((android.content.ContextWrapper) c).getBaseContext();
		}
		return true;
	}

	/** The visible views of a type under v, in layout order, added to out. */
	public static <T extends View> void collect(View v, Class<T> type, List<T> out) {
		// An invisible or gone view hides its whole subtree, since its children are never visited.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), type, out);
			}
		}
	}

	/** The visible texts of the screen, in order, dialogs left out. */
	public List<String> texts() {
		List<String> out = new ArrayList<String>();
		for (View root : rootViews()) {
			// Dialogs are left out here because describe reports them on their own line.
			if (dialogOf(root) == null) {
				texts(root, out);
			}
		}
		return out;
	}

	private static void texts(View root, List<String> out) {
		List<TextView> views = new ArrayList<TextView>();
		collect(root, TextView.class, views);
		for (TextView t : views) {
			CharSequence s = t.getText();
			if (s != null && s.toString().trim().length() > 0) {
				out.add(s.toString().trim());
			}
		}
	}

	/** The dialog on top, or null. */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Dialogs are searched from the most recently shown, so the first one still showing for
		// the top activity wins.
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d.isShowing() && d.getWindow() != null && belongsToTop(d.getWindow().getDecorView())) {
				return d;
			}
		}
		return null;
	}

	private Dialog dialogOf(View root) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.getWindow() != null && d.getWindow().getDecorView() == root) {
				return d;
			}
		}
		return null;
	}

	private View findText(String text) {
		List<View> roots = new ArrayList<View>();
		// An open dialog is the only place searched, since it takes the touches.
		Dialog d = dialog();
		if (d != null) {
			roots.add(d.getWindow().getDecorView());
		} else {
			roots.addAll(rootViews());
			// The roots are reversed so popups and dialogs, added last, are searched before the
			// activity.
			java.util.Collections.reverse(roots);
		}
		// The first attempt looks at what is laid out; if a list could be scrolled to the text, a
		// second attempt looks again.
		for (int attempt = 0; attempt < 2; attempt++) {
			for (View root : roots) {
				List<TextView> views = new ArrayList<TextView>();
				collect(root, TextView.class, views);
				for (TextView t : views) {
					if (t.getText() != null && t.getText().toString().trim().equals(text)) {
						return t;
					}
				}
			}
			// Not on screen: the user scrolls the lists to it.
			if (!scrollTo(roots, text)) {
				break;
			}
		}
		throw new AssertionError("no visible text \"" + text + "\" on " + describe());
	}

	/** Scrolls a list of the screen to the item that shows the text; false if none does. */
	private boolean scrollTo(List<View> roots, String text) {
		for (View root : roots) {
			List<android.widget.AbsListView> lists = new ArrayList<android.widget.AbsListView>();
			collect(root, android.widget.AbsListView.class, lists);
			for (android.widget.AbsListView list : lists) {
				android.widget.ListAdapter adapter = list.getAdapter();
				for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
					List<String> shown = new ArrayList<String>();
					// A fresh row is built from the adapter just to read its texts, so items that
					// are off screen can be found as well.
					texts(adapter.getView(i, null, list), shown);
					if (shown.contains(text)) {
						// The root is measured and laid out at its current size right away, so the
						// selected row has a view before the second search.
						list.setSelection(i);
						root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
								View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
						root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
						return true;
					}
				}
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- steps

	public Device tap(String text) {
		View v = findText(text);
		// The walk goes up from the text: a child of an AdapterView gets an item click at its
		// position, and otherwise the first clickable ancestor is clicked. If neither is found,
		// nothing is clicked, but settle still runs.
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int pos = list.getPositionForView(c);
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				break;
			}
			if (c.isClickable() || c.hasOnClickListeners()) {
				c.performClick();
				break;
			}
		}
		settle();
		return this;
	}

	/** Taps the n-th picture (from 1) of the screen's picture gallery. */
	public Device picture(int n) {
		List<android.widget.Gallery> galleries = new ArrayList<android.widget.Gallery>();
		collect(top().getWindow().getDecorView(), android.widget.Gallery.class, galleries);
		if (galleries.isEmpty()) {
			throw new AssertionError("no pictures on " + describe());
		}
		// The clicked view is null, and the position and id are both n - 1; "picture:2" clicks
		// position 1.
		galleries.get(0).performItemClick(null, n - 1, n - 1);
		settle();
		return this;
	}

	public Device longPress(String text) {
		View v = findText(text);
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			// This finds the nearest list row or long-clickable view, the same way tap searches.
			if (c.getParent() instanceof AdapterView || c.isLongClickable()) {
				c.performLongClick();
				break;
			}
		}
		settle();
		return this;
	}

	public Device back() {
		if (otherApp() != null) {
			// The other app closes and the app comes back, as when the user leaves it with Back.
			pop(stack.get(stack.size() - 1), Activity.RESULT_CANCELED, null);
			settle();
			return this;
		}
		Dialog d = dialog();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// The open dialog gets the key, as it holds the focus; otherwise the top activity does.
		if (d != null) {
			d.dispatchKeyEvent(down);
			d.dispatchKeyEvent(up);
		} else {
			top().dispatchKeyEvent(down);
			top().dispatchKeyEvent(up);
		}
		settle();
		return this;
	}

	/** The options menu's entries, as the menu key would show them. */
	public List<String> menu() {
		List<String> out = new ArrayList<String>();
		Menu menu = optionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				out.add(String.valueOf(menu.getItem(i).getTitle()));
			}
		}
		return out;
	}

	private Menu optionsMenu() {
		Activity a = top();
		// A fresh menu is built each time, so it reflects the state after onPreparePanel now.
		MenuBuilder menu = new MenuBuilder(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	public Device menu(String entry) {
		Menu menu = optionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible() && entry.equals(String.valueOf(item.getTitle()))) {
				// The item is selected through the options panel feature, as a tap in the shown
				// menu would be.
				top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				settle();
				return this;
			}
		}
		throw new AssertionError("no menu entry \"" + entry + "\" in " + menu());
	}

	public Device type(String text) {
		// The open dialog's field, else the field of the screen (the product screen's quantity).
		Dialog d = dialog();
		if (d == null && top() == null) {
			throw new AssertionError("no dialog or screen open");
		}
		List<EditText> fields = new ArrayList<EditText>();
		collect((d != null ? d.getWindow() : top().getWindow()).getDecorView(), EditText.class, fields);
		EditText field = null;
		for (EditText e : fields) {
			// A focused field wins. Otherwise the first field is used: with A focused and B not, A
			// is kept, and with only B focused, B replaces A.
			if (e.hasFocus() || field == null) {
				field = e;
			}
		}
		if (field == null) {
			throw new AssertionError("no text field in the dialog");
		}
		field.setText(text);
		settle();
		return this;
	}

	public Device button(String text) {
		Dialog d = dialog();
		if (d instanceof AlertDialog) {
			// Buttons are tried in the order positive, negative, neutral, and the first visible
			// one with that text is clicked.
			for (int which : DIALOG_BUTTONS) {
				Button b = ((AlertDialog) d).getButton(which);
				if (b != null && b.isShown() && text.equals(String.valueOf(b.getText()))) {
					b.performClick();
					settle();
					return this;
				}
			}
		}
		throw new AssertionError("no dialog button \"" + text + "\" on " + describe());
	}

	/**
	 * Holds a picture to the camera: the next preview frame shows it, centred on white and
	 * scaled down to fit, as NV21 in the preview size the camera reports.
	 */
	public Device camera(BufferedImage picture) {
		Camera camera = openCamera();
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width;
		int h = size.height;
		// The scale is never above 1, so small pictures are not enlarged. On a 640 by 480 preview
		// a 960 by 960 picture is scaled by 0.5 to 480 by 480, placed at (80, 0).
		double scale = Math.min(1.0, Math.min((double) w / picture.getWidth(), (double) h / picture.getHeight()));
		int pw = (int) (picture.getWidth() * scale);
		int ph = (int) (picture.getHeight() * scale);
		int left = (w - pw) / 2;
		int top = (h - ph) / 2;
		// An NV21 frame holds w * h luma bytes followed by w * h / 2 interleaved chroma bytes,
		// which is 460800 bytes for 640 by 480.
		byte[] frame = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 255);
		// A luma of 255 with neutral chroma of 128 gives white; the picture then sets only luma,
		// so it comes out grey.
		java.util.Arrays.fill(frame, w * h, frame.length, (byte) 128);
		for (int y = 0; y < ph; y++) {
			for (int x = 0; x < pw; x++) {
				// This is nearest-neighbour sampling from the full-size picture.
				int rgb = picture.getRGB((int) (x / scale), (int) (y / scale));
				int alpha = (rgb >>> 24) & 0xFF;
				// These are the luma weights 0.299, 0.587 and 0.114; pure red (255, 0, 0) gives
				// 76.
				int lum = (299 * ((rgb >> 16) & 0xFF) + 587 * ((rgb >> 8) & 0xFF) + 114 * (rgb & 0xFF)) / 1000;
				// Each pixel is blended over white by its alpha: a fully transparent pixel gives
				// 255, and black at alpha 128 gives 127.
				lum = (lum * alpha + 255 * (255 - alpha)) / 255;
				frame[(top + y) * w + left + x] = (byte) lum;
			}
		}
		ShadowCamera shadow = shadowOf(camera);
		// A stopped preview gets no frame, as a real camera would deliver none.
		if (shadow.isPreviewing()) {
			try {
				// The one-shot callback fires once: it is taken away before the frame is handed on.
				Field f = ShadowCamera.class.getDeclaredField("previewCallback");
				f.setAccessible(true);
				Camera.PreviewCallback callback = (Camera.PreviewCallback) f.get(shadow);
				f.set(shadow, null);
				if (callback != null) {
					callback.onPreviewFrame(frame, camera);
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		settle();
		return this;
	}

	public Device camera(File png) {
		try {
			return camera(javax.imageio.ImageIO.read(png));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The camera the app has open, or an AssertionError if it has none. */
	public Camera openCamera() {
		try {
			// CVCameraEngine's static instance field is null while the camera is closed.
			Field instance = CVCameraEngine.class.getDeclaredField("instance");
			instance.setAccessible(true);
			Object engine = instance.get(null);
			if (engine == null) {
				throw new AssertionError("the camera is not open");
			}
			Field camera = CVCameraEngine.class.getDeclaredField("camera");
			camera.setAccessible(true);
			return (Camera) camera.get(engine);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets time pass, as the user waits. */
	public Device waitFor(long ms) {
		long until = System.currentTimeMillis() + ms;
		// Real time and the looper clock advance together in 20 ms steps, so delayed work and
		// timers come due.
		while (System.currentTimeMillis() < until) {
			sleep(20);
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		settle();
		return this;
	}

	// ---------------------------------------------------------------- reporting

	/** A module that keeps what reaches it. */
	private static class Listener extends BBModuleDeamon {
		/**
		 * This is the same list that listen returns, so the caller sees messages as they arrive.
		 */
		private final List<XmlNodeBase> heard;

		Listener(List<XmlNodeBase> heard) {
			this.heard = heard;
		}

		public void call(String port, XmlNodeBase message) {
			heard.add(message);
		}
	}

	/**
	 * The messages the module sends on the port, as they are sent from now on: a route tried
	 * before the app's own takes them to a listener too, and lets them go on.
	 */
	@SuppressWarnings("unchecked")
	public List<XmlNodeBase> listen(String srcmodule, String srcport) {
		List<XmlNodeBase> heard = new ArrayList<XmlNodeBase>();
		// A second listener for the same module and port gets the same name and replaces the first
		// in the module table.
		String name = "listener_" + srcmodule + "_" + srcport;
		try {
			Field modules = BBCore.class.getDeclaredField("modules");
			// The static modules table of BBCore is reached by reflection, so the listener can be
			// called by its name.
			modules.setAccessible(true);
			((java.util.Hashtable<String, Object>) modules.get(null)).put(name, new Listener(heard));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// With index 0 the route is tried before the app's own routes, and continue="true" lets
		// the message go on to them.
		BBCore.getModule("core").call("routing", XmlNodeBase.createXmlNodeStatic("<routing><route index=\"0\" srcmodule=\""
				+ srcmodule + "\" srcport=\"" + srcport + "\" dstmodule=\"" + name + "\" continue=\"true\"/></routing>"));
		return heard;
	}

	public String moduleName() {
		BBSystem s = BBSystem.getInstance();
		if (s == null || s.getCurrentModule() == null) {
			return null;
		}
		// The result looks like "name (module name)", combining the current module's name with its
		// getName().
		return s.getCurrentModuleName() + " (" + s.getCurrentModule().getName() + ")";
	}

	public String describe() {
		StringBuilder b = new StringBuilder();
		Activity top = top();
		// Another app on top takes precedence over the ended state, so an intent the app left with
		// is still reported.
		if (otherApp() != null) {
			b.append("another app: ").append(describe(otherApp())).append('\n');
		} else if (ended || top == null) {
			b.append("the app has ended\n");
		} else {
			if (!(top instanceof Bee2BeeReader)) {
				b.append("activity: ").append(top.getClass().getSimpleName()).append('\n');
			} else {
				// The chain is printed only when more than one module was shown since the last
				// report.
				if (shown.size() > 1) {
					b.append("shown: ").append(String.join(" -> ", shown)).append('\n');
				}
				b.append("module: ").append(moduleName()).append('\n');
			}
			b.append("texts: ").append(texts()).append('\n');
			Camera camera = null;
			try {
				camera = openCamera();
			} catch (AssertionError e) {
				// no camera open
			}
			if (camera != null) {
				// a live preview, or the last frame once the app stopped the preview
				b.append("camera: ").append(shadowOf(camera).isPreviewing() ? "previewing" : "stopped").append('\n');
			}
		}
		Dialog d = dialog();
		if (d != null) {
			b.append("dialog:");
			if (d instanceof AlertDialog) {
				AlertDialog a = (AlertDialog) d;
				CharSequence title = shadowOf(a).getTitle();
				if (title != null && title.length() > 0) {
					b.append(" title=\"").append(title).append('"');
				}
				// A ProgressDialog's message is not printed here.
				CharSequence message = d instanceof ProgressDialog ? null : shadowOf(a).getMessage();
				if (message != null) {
					b.append(" message=\"").append(message).append('"');
				}
				List<String> buttons = new ArrayList<String>();
				for (int which : DIALOG_BUTTONS) {
					Button button = a.getButton(which);
					if (button != null && button.isShown()) {
						buttons.add(String.valueOf(button.getText()));
					}
				}
				b.append(" buttons=").append(buttons);
			}
			List<String> inner = new ArrayList<String>();
			texts(d.getWindow().getDecorView(), inner);
			if (d instanceof AlertDialog) {
				AlertDialog a = (AlertDialog) d;
				// The title, message and button texts are removed once each, so texts= lists only
				// the dialog's other content.
				inner.remove(String.valueOf(shadowOf(a).getTitle()).trim());
				inner.remove(String.valueOf(shadowOf(a).getMessage()).trim());
				for (int which : DIALOG_BUTTONS) {
					if (a.getButton(which) != null) {
						inner.remove(String.valueOf(a.getButton(which).getText()));
					}
				}
			}
			if (!inner.isEmpty()) {
				b.append(" texts=").append(inner);
			}
			b.append('\n');
		}
		for (Intent i : unreported) {
			b.append("intent: ").append(describe(i)).append('\n');
		}
		// Each intent is reported once.
		unreported.clear();
		String current = moduleName();
		// The chain restarts from the current module, so the next report begins where this one
		// ends.
		shown.clear();
		if (current != null) {
			shown.add(current);
		}
		return b.toString();
	}

	public static String describe(Intent i) {
		StringBuilder b = new StringBuilder("action=" + i.getAction());
		if (i.getData() != null) {
			b.append(" data=").append(i.getData());
		}
		if (i.getType() != null) {
			b.append(" type=").append(i.getType());
		}
		Bundle extras = i.getExtras();
		if (extras != null) {
			b.append(" extras={");
			boolean first = true;
			// Keys are sorted so the output is stable between runs.
			for (String key : new java.util.TreeSet<String>(extras.keySet())) {
				Object value = extras.get(key);
				if (value instanceof Intent) {
					// A nested intent is described recursively and wrapped in parentheses.
					value = "(" + describe((Intent) value) + ")";
				} else if (value instanceof Object[]) {
					value = java.util.Arrays.toString((Object[]) value);
				}
				b.append(first ? "" : ", ").append(key).append('=').append(value);
				first = false;
			}
			b.append('}');
		}
		return b.toString();
	}

	/** Draws the current screen into a PNG file. */
	public void screenshot(File file) throws java.io.IOException {
		Activity top = top();
		if (top == null) {
			return;
		}
		View root = top.getWindow().getDecorView();
		// At least 1 by 1, because createBitmap rejects a size of zero before the window has been
		// laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			Canvas c = new Canvas(bitmap);
			// The dialog is drawn centred over the activity's picture.
			c.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
			dv.draw(c);
		}
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/** Runs one step written as on the start command's line. */
	public Device step(String step) {
		// Only the first colon splits the step, so "camera:C:/a.png" keeps "C:/a.png" as the
		// argument.
		int colon = step.indexOf(':');
		String verb = colon < 0 ? step : step.substring(0, colon);
		String arg = colon < 0 ? null : step.substring(colon + 1);
		if (verb.equals("tap")) {
			return tap(arg);
		} else if (verb.equals("longpress")) {
			return longPress(arg);
		} else if (verb.equals("back")) {
			return back();
		} else if (verb.equals("menu")) {
			if (arg == null) {
				System.out.println("menu: " + menu());
				return this;
			}
			return menu(arg);
		} else if (verb.equals("picture")) {
			return picture(Integer.parseInt(arg));
		} else if (verb.equals("type")) {
			return type(arg);
		} else if (verb.equals("button")) {
			return button(arg);
		} else if (verb.equals("camera")) {
			return camera(new File(arg));
		} else if (verb.equals("wait")) {
			// A bare "wait" waits 1000 ms.
			return waitFor(arg == null ? 1000 : Long.parseLong(arg));
		}
		throw new IllegalArgumentException("unknown step " + step);
	}
}
