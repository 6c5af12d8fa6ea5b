/*
 * Wraps an Android ProgressDialog so that any thread can build, configure, show and dismiss it.
 * Each operation is posted to the owning activity's UI thread with runOnUiThread, so the calls run
 * there in the order they were made. contextChanged lets a caller check whether the activity this
 * dialog was built on is still the one BBSystem reports as current.
 */
package com.ixbemex.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.ixbemex.bee2bee.BBSystem;

public class BBProgressDialog {

    private ProgressDialog progressDialog = null;
    /**
     * The activity whose UI thread receives every call, and the reference that contextChanged
     * compares against.
     */
    private Activity currentActivity;

    /**
     * The dialog is built on the UI thread, so progressDialog stays null until that runnable has
     * run; setButton, show and hide run on the UI thread after it.
     */
    public BBProgressDialog(final Activity activity, final String message, final boolean cancelable) {
        currentActivity = activity;
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(message);
                progressDialog.setCancelable(cancelable);
            }
        });
    }

    public void setButton(final String caption, final DialogInterface.OnClickListener listener) {
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                progressDialog.setButton(caption, listener);
            }
        });
    }

    public void show() {
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The isShowing check means a repeated show call on a visible dialog does nothing.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });

    }

    public void hide() {
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Only a visible dialog is dismissed, so a second hide call does nothing.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public boolean contextChanged() {
        // Compares references, so this is true as soon as BBSystem's current activity is a
        // different object than the one this dialog was built on.
        return currentActivity != BBSystem.getInstance().getCurrentActivity();
    }
}
