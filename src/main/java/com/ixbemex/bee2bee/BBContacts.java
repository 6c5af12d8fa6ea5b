/*
 * Front end for the contacts screen that picks a concrete implementation suited to the platform's
 * contacts API and keeps it in a static field. configure resolves that instance and sets the
 * photo, picture, full-picture and logo sizes and the storage path. addContact, showContact and
 * getAccountListView then forward to it. The rest manages views inside this layout: loading and
 * error placeholders, caching the pictures view for refresh, launching the contacts tab activity
 * and waiting for it to become active, and showing image errors in one dialog on the UI thread.
 */
package com.ixbemex.bee2bee;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbemex.content.AddressBookContent;
import com.ixbemex.xmlparser.XmlNodeBase;

public class BBContacts extends BBContactsBase {
    private AlertDialog imageErrorDialog;
    private BBContactsView mPicturesView;

    /**
     * Created lazily by getPlatformInstance; the forwarding methods call it directly, so configure
     * or getInstance must have run first.
     */
    private static BBContacts sInstance;

    public static BBContactsBase getInstance() {
        return BBContacts.getPlatformInstance();
    }

    @Override
    public BBModuleBase configure(XmlNodeBase configuration) {
        // Resolved first so the forwarding methods have a target; the sizes below are fixed
        // numbers, not values read from the configuration.
        sInstance = BBContacts.getPlatformInstance();
        PHOTO_WIDTH = 220;
        PHOTO_HEIGHT = 220;
        PIC_WIDTH = 200;
        PIC_HEIGHT = 200;
        FULL_PIC_WIDTH = 480;
        FULL_PIC_HEIGHT = 960;
        LOGO_WIDTH = 336;
        LOGO_HEIGHT = 76;
        STORAGE_PATH = system.getAvailableStoragePath();
        return super.configure(configuration);
    }

    /**
     * SDK levels below 5 get the old-API class and 5 or higher the new one. The class is loaded by
     * name and built through its no-argument constructor, and any lookup or construction failure
     * is rethrown as IllegalStateException with the cause attached.
     */
    public static BBContacts getPlatformInstance() {
        if (sInstance == null) {
            // pick the implementation matching the platform's contacts API
            String className = "com.ixbemex.bee2bee.";
            if (Integer.parseInt(Build.VERSION.SDK) < 5)
                className += "BBContactsOldApi";
            else
                className += "BBContactsNewApi";
            try {
                Class<? extends BBContacts> clazz = Class.forName(className).asSubclass(BBContacts.class);
                sInstance = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return sInstance;
    }

    @Override
    public void addContact(AddressBookContent abc, String photoUri) {
        sInstance.setContactView(contactsView);
        sInstance.addContact(abc, photoUri);
    }

    public void setContactView(BBContactsView bbContactsView) {

    }

    @Override
    public void showContact() {
        sInstance.showContact();
    }

    @Override
    protected void setFailedContactView() {
        removeAllViews();
        // The 10-unit top padding is scaled by screen density, e.g. density 1.5 gives (int)(10 *
        // 1.5) = 15 pixels.
        float den = this.getContext().getResources().getDisplayMetrics().density;
        int topPadding = 10;
        topPadding = (int)(topPadding * den);

        String error = system.getNativeResource("label_bbcontacts_error");

        TextView errorLabel = new TextView(getContext());

        errorLabel.setText(error);

        errorLabel.setGravity(Gravity.CENTER_HORIZONTAL);

        errorLabel.setPadding(0, topPadding, 0, 0);

        addView(errorLabel);
    }

    @Override
    protected void setLoadingContactView() {
        removeAllViews();
        // Same density-scaled padding as the error view, but applied to the inner container that
        // stacks the three labels.
        float den = this.getContext().getResources().getDisplayMetrics().density;
        int topPadding = 10;
        topPadding = (int)(topPadding * den);

        String wait, prom, src;
        wait = system.getNativeResource("label_bbcontacts_wait");
        prom = system.getNativeResource("label_bbcontacts_prom");
        src = system.getNativeResource("label_bbcontacts_src");

        TextView waitLabel, promLabel, srcLabel;
        waitLabel = new TextView(getContext());
        promLabel = new TextView(getContext());
        srcLabel = new TextView(getContext());
        waitLabel.setText(wait);
        promLabel.setText(prom);
        srcLabel.setText(src);
        waitLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        promLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        srcLabel.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout loadingContactView = new LinearLayout(getContext());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        loadingContactView.setPadding(0, topPadding, 0, 0);

        loadingContactView.setLayoutParams(lp);
        loadingContactView.setOrientation(LinearLayout.VERTICAL);

        loadingContactView.addView(waitLabel);
        loadingContactView.addView(promLabel);
        loadingContactView.addView(srcLabel);

        addView(loadingContactView);
    }

    @Override
    protected void startDirectContact(final ImageTasksCallback callback) {
        // When the tab activity is already active, the base is notified at once. Otherwise the
        // activity is started and a background thread waits until it is active, then calls
        // callback.actionFinished, so this method returns without waiting.
        if (!BBContactsTabHostActivity.isActive) {
            Intent contactsIntent = new Intent(system.getActivity(),
                    BBContactsTabHostActivity.class);
            system.getActivity().startActivity(contactsIntent);
            // A new lock object for each launch; the waiting thread reads this field on every
            // pass.
            syncObject = new Object();
            // wait in the background until the contacts activity becomes active
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The flag is checked again after every wake-up, and under the lock before
                        // each wait, so a notify in between is not missed. On interrupt the callback
                        // still runs.
                        while (!BBContactsTabHostActivity.isActive) {
                            synchronized (syncObject) {
                                if (!BBContactsTabHostActivity.isActive)
                                    syncObject.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    callback.actionFinished();
                }
            }.start();
        } else
            notifyBase();
    }

    @Override
    protected BBContactsView getCurrentView() {
        // Only a pictures view is remembered, for getPicturesView and refresh. The first child is
        // returned whatever its type, or null when the layout is empty.
        if (getChildAt(0) instanceof BBContactsPicturesView) {
            mPicturesView = (BBContactsView) getChildAt(0);
        }
        return (BBContactsView) getChildAt(0);
    }

    public View getAccountListView() {
        return sInstance.getAccountListView();
    }

    @Override
    protected BBContactsView getPicturesView() {
        return mPicturesView;
    }

    @Override
    protected void refresh() {
        // Nothing happens until getCurrentView has seen a pictures view as the first child.
        if (mPicturesView != null) {
            ((BBContactsPicturesView) mPicturesView).refreshGallery();
        }
    }

    @Override
    protected void showImageError() {
        System.out.println("showImageError");
        system.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A new dialog opens only when none exists or the last one has closed, so repeated
                // failures show one dialog. The OK button has no listener and only dismisses it.
                if ((imageErrorDialog == null || !imageErrorDialog
                        .isShowing())) {
                    imageErrorDialog = new AlertDialog.Builder(
                            BBContactsTabHostActivity.getInstance())
                            .setMessage(
                                    system
                                            .getNativeResource("label_bbcontacts_image_failed"))
                            .setPositiveButton(
                                    system.getNativeResource("command_ok"), null)
                            .show();
                }
            }
        });
    }
}
