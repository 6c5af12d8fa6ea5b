/*
 * A TabActivity with details, pictures and links tabs that all share one BBContactsBase container;
 * each tab's content is that same view id, and the tab listener swaps which child sits inside it.
 * The container is a singleton, so onStop detaches and empties it and onStart puts back the last
 * shown child, because a view cannot be added while it still has a parent. The static sInstance
 * and isActive expose the latest activity and whether it is resumed. onResume wakes threads
 * waiting on the container's sync object, and the back key and the update menu item are forwarded
 * to the container.
 */
package com.ixbemex.bee2bee;

import android.app.TabActivity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.ixbemex.mobileaccessor.android.R;

public class BBContactsTabHostActivity extends TabActivity {

	private static final int MENU_UPDATE_ID = 0;
	/**
	 * Child last shown in the container, captured by the tab listener and restored by onStart.
	 */
	ViewGroup currentView;
	BBContactsDetailsView detailsView;
	BBContactsPicturesView picturesView;
	BBContactsLinksView linksView;
    private BBSystem system;
    TabHost tabHost;
	/**
	 * True from onResume until onPause.
	 */
	public static boolean isActive;
	private static BBContactsTabHostActivity sInstance;
	
	public static BBContactsTabHostActivity getInstance () {
	   return sInstance;
	}
	
	BBContactsBase contactsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = getResources(); // Resource object to get Drawables
        tabHost = getTabHost();  // The activity TabHost
        system = BBSystem.getInstance();
        
        if (system.phoneIsLandscape()) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        sInstance = this;
        TabHost.TabSpec spec;  // Reusable TabSpec for each tab

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener () {

			public void onTabChanged(String tabId) {
				
				((FrameLayout)((LinearLayout)tabHost.getChildAt(0)).getChildAt(1)).removeAllViews();
				// The cast chain above assumes the TabHost's first child is a LinearLayout whose
				// second child is the content FrameLayout. The container is emptied so that
				// exactly one tab view is inside it.
				contactsView.removeAllViews();
				
				// An unrecognized tab id leaves the container empty, and currentView then becomes
				// null.
				if (tabId.equals("my_details")) {
					contactsView.addView (detailsView);
				} else if (tabId.equals("my_pictures")) {
					contactsView.addView (picturesView);
				} else if (tabId.equals("my_links")) {
					contactsView.addView (linksView);
				}
				// get the view
				currentView = (ViewGroup)contactsView.getChildAt(0);
				// notify the base 
				contactsView.notifyBase();
				// Puts the container back into the content frame that was cleared at the start of
				// this callback.
				addToTab(contactsView);
			}
        });
        
        // our layout view
        initViews();

        // add it to the tab
        addToTab (contactsView);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("my_details").setIndicator(system.getNativeResource("label_bbcontacts_contact"),
                          res.getDrawable(R.drawable.my_details))
                      .setContent(contactsView.getId());
        // All three specs point to the same view id, so switching tabs only changes the child
        // placed in contactsView.
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("my_pictures").setIndicator(system.getNativeResource("label_bbcontacts_pics"),
                res.getDrawable(R.drawable.my_photos))
                .setContent(contactsView.getId());
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("my_links").setIndicator(system.getNativeResource("label_bbcontacts_links"),
                res.getDrawable(R.drawable.my_links))
                    .setContent(contactsView.getId());
        tabHost.addTab(spec);

        // switch away and back so the tab change listener fills the first tab
        tabHost.setCurrentTab(2);
        // Adding the first tab already makes index 0 current, and setting the same index again
        // fires no change event, so the detour through tab 2 is needed.
        tabHost.setCurrentTab(0);
    }
    
    @Override
    public void onConfigurationChanged (Configuration newConfig) {
    	// Re-applies the orientation lock that system reports, so a rotation does not switch the
    	// layout.
    	if (system.phoneIsLandscape()) {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	} else {
    	 	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
    	super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Detaches the shared container from any parent and empties it, so another activity instance
     * can add it.
     */
    private void releaseContactsView () {
		if (contactsView != null) {
			ViewParent vg = contactsView.getParent();
			if (vg != null) {
				((ViewGroup)vg).removeView(contactsView);
			}
			contactsView.removeAllViews();
		}
    }

    private void initViews () {
		// The singleton may still be attached from an earlier instance, so it is released before
		// new child views are built and added.
		contactsView = BBContactsBase.getInstance();
		releaseContactsView ();
        detailsView = new BBContactsDetailsView(this);
        picturesView = new BBContactsPicturesView(this);
        linksView = new BBContactsLinksView(this);
        contactsView.addView (detailsView);
    }

    private void addToTab(BBContactsBase contactsView) {
    	((FrameLayout)((LinearLayout)tabHost.getChildAt(0)).getChildAt(1)).addView(contactsView);
    }
    
    @Override
    protected void onStop () {
    	releaseContactsView ();
    	super.onStop();
    }
    
    protected void onStart () {
    	super.onStart();
	    // Right after onCreate the container is already in the tab, so this is skipped; after
	    // onStop detached and emptied it, the last child and the container are put back.
	    if (contactsView.getParent() == null) {
	    	contactsView.addView(currentView);
	    	addToTab(contactsView);
	    }
    }
    
    @Override
    protected void onPause () {
    	super.onPause();
    	isActive = false;
    }
    
    @Override
    protected void onResume () {
    	super.onResume();
    	isActive = true;
    	if (contactsView.getSyncObject() != null) {
			// notifyAll needs the monitor of that object, so it is called inside a block
			// synchronized on it; the inner null check repeats the outer one under the lock.
			synchronized (contactsView.getSyncObject()) {
	            try {
	    			if (contactsView.getSyncObject() != null) {
	    	            contactsView.getSyncObject().notifyAll();
	    			}
	            } catch (Exception ex) {
	               ex.printStackTrace();
	            }
			}
    	}
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		  // The container handles back first, then super still applies the default back behaviour.
		  contactsView.goBack();
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		menu.add (0, MENU_UPDATE_ID, 0, system.getNativeResource("label_bbcontacts_update"));
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		
        switch (item.getItemId()) {
		  case MENU_UPDATE_ID:{
			  // The update menu item asks the container to refresh the contact.
			  contactsView.updateContact();
			  ret = super.onOptionsItemSelected(item);
			  break;
		  }
		  default :{
			  ret = super.onOptionsItemSelected(item);
		  }
        }
	   return ret;
	}
}
