/*
 * Shadows Activity so that a dialog already made for an id is prepared again before ShadowActivity
 * shows it. The real activity's onPrepareDialog is called through a reflector on realActivity.
 */
package com.ixbemex;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ActivityReflector;
import org.robolectric.shadows.ShadowActivity;

/**
 * Managed dialogs as the device runs them: Activity.showDialog prepares a dialog (onPrepareDialog)
 * each time it shows it, a kept one too, where Robolectric's ShadowActivity prepares it only when
 * it creates it. Registered in robolectric.properties.
 */
@Implements(Activity.class)
public class DeviceActivity extends ShadowActivity {

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		Dialog kept = getDialogById(id);
		if (kept != null) {
			// Only a kept dialog is prepared here. On its first show getDialogById gives null, and
			// super creates it and prepares it once.
			reflector(ActivityReflector.class, realActivity).onPrepareDialog(id, kept, args);
		}
		return super.showDialog(id, args);
	}
}
