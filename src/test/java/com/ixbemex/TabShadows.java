/*
 * Holds three empty shadows. Each only names the class it covers through @Implements, so
 * Robolectric loads it in place of its built-in shadow and calls straight through to the
 * framework's own code.
 */
package com.ixbemex;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabActivity, TabHost and TabSpec stand in with a bare TabHost that has no
 * tab widget and no content frame, which the contact screen (BBContactsTabHostActivity) needs.
 * These shadows replace them (robolectric.properties) and implement nothing, so the real Android
 * code runs.
 */
public class TabShadows {

	/**
	 * Extends ShadowActivityGroup because TabActivity is an ActivityGroup, which keeps the shadow
	 * hierarchy in line with the real one.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	/**
	 * TabHost is a FrameLayout, so its shadow extends ShadowViewGroup.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
