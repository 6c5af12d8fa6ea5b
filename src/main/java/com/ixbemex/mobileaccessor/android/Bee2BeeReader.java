package com.ixbemex.mobileaccessor.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ixbemex.bee2bee.BBContacts;
import com.ixbemex.bee2bee.BBContactsTabHostActivity;
import com.ixbemex.bee2bee.BBSystem;
import com.ixbemex.xmlparser.XmlNode;

public class Bee2BeeReader extends BBSystem
{
	// Creates an XmlNode when the class is loaded so the parser is initialised early.
	static
	{
		new XmlNode();
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**********************************************************************
	 * Method Name	: toggleConfiguration
	 * Description	: Set orientation to portrait when not in the Detector module
	 **********************************************************************/
	protected void toggleConfiguration(Configuration newConfig)
	{
		// Landscape is kept for Detector, and also for any module while phoneIsLandscape() is
		// true.
		if(getCurrentModuleName().equals("Detector") || phoneIsLandscape())
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			// Always use portrait for all bb modules except Detector.
			// To use another setting for a specific shortcut, test for that shortcut here
			// with "else if (getCurrentModuleName().equals(...))".
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**********************************************************************
	 * Method Name	: getCurrentActivity
	 * Description	: Gets the current activity
	 **********************************************************************/
	public Activity getCurrentActivity()
	{
		Activity temp = this;
		
		// While the contacts tab host is active, dialogs must attach to that activity, not to this
		// one.
		if(BBContactsTabHostActivity.isActive)
		{
			temp = BBContactsTabHostActivity.getInstance();
		}
		
		return temp;
	}
	
	/**********************************************************************
	 * Method Name	: onCreateDialog
	 * Inputs		: id [ Integer ]
	 * Returns		: dialog [ Dialog ]
	 * Description	: method called to create the application's dialogs and
	 * 					populate them with the correct content view.
	 **********************************************************************/
	protected Dialog onCreateDialog(int id) {
		// Dialogs are built on the currently shown activity.
		mContext = getCurrentActivity();
		
		switch(id) {
			
			case DIALOG_SELECT_ACCOUNT:
				// Dialog 6 shows the account list view taken from BBContacts.getPlatformInstance().
				dlg = new AlertDialog.Builder(mContext).setView( BBContacts.getPlatformInstance().getAccountListView()).create();
	    		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) 
	    			{
	    				// Removing dialog 6 drops the cached instance, so the next showDialog(6)
	    				// runs onCreateDialog again and rebuilds it on the current activity.
	    				removeDialog(DIALOG_SELECT_ACCOUNT);
	    				dialogDismissed();
	    			}
				});			
				break; 
				    						
    		default:
    			// All other ids are built by BBSystem's onCreateDialog.
    			dlg = (AlertDialog) super.onCreateDialog(id);
    			break;
	    }
	
	    return dlg;
	}
}
