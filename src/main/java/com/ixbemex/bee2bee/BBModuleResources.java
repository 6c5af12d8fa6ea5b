package com.ixbemex.bee2bee;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * The system framework implements this interface to controls all the modules.
 * In addition it defines also the relationship between activities and
 * application, and all basic services the BeeBeam framework provides.
 *
 */
public interface BBModuleResources extends BBModuleResourcesBase
{
	/**
	 * Return the activity of the actual foreground module. Note: sub instances
	 * of BBModuleActivity should call {@link #setTitle(CharSequence)} to set the
	 * title.
	 * 
	 * @return The activity of type BBModuleActivity of the current content or
	 *         null if no module display content currently.
	 */
	Activity getActivity();
	
	/**
	 * Set the title.
	 *
	 * @param title the title to display
	 */
	void setTitle(CharSequence title);
	
	/**
	 * Check the resource file for a given token, which is a symbolic name refering to one value within the resource.
	 *
	 * @param token The name of the token
	 * @return the property value or null
	 */
	@Override
	String getNativeResource(String token);
	
	/**
	 * Returns the OnKeyListener that should be assigned to every view.
	 *
	 * @return the OnKeyListener assigned to each differnet view
	 */
	View.OnKeyListener getViewOnKeyListener();
	
	/**
	 * Returns the actual height of the screen
	 * 
	 * @param activity The Android activity
	 */
	int getDisplayHeight(Activity activity);

	/**
	 *	Returns the actual height of the screen  
	 *
	 * @param activity The Android activity
	 */
	int getScreenActualHeight(Activity activity);
	
	/**
	 * Start an Activity by Class for result
	 *
	 * @param module The Module that starts the activity and waits for the result
	 * @param activity The activity should be started
	 */
	void startActivityForResult(BBModule module, Class activity);
	
	/**
	 * Start an Activity by Intent for result
	 *
	 * @param module The Module that starts the activity and waits for the result
	 * @param intent The activity intent that should be started
	 */
	void startActivityForResult(BBModule module, Intent intent);
	
	/**
	 * Check if all content views should remove their own menu button
	 *
	 * @return	True means that all content activity should have no menus
	 */
	boolean usingCustomMenu();
	
	/**
	 * Return true means that the phone is now in the landscape mode
	 *
	 * @return	True if the phone orientation is landscape
	 */
	boolean phoneIsLandscape();

}
