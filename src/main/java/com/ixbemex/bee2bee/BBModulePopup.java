package com.ixbemex.bee2bee;

import android.content.DialogInterface;

/**
 * BBModulePopup
 * This is an intervace which is implemented by classes, which realize a dialog manager
 * and is used within BBModules to pop up dialog boxes. 
 */
public interface BBModulePopup
{
    /**
     * This interface class defines the dialog types
     */
    interface Flags {
        
        /* Query for text only */
        public static final int DIALOG_QUERY_TEXT					= 1;

        /* Query for float numbers only */
        public static final int DIALOG_QUERY_FLOAT					= 2;

        /* Query for phone number only */
        public static final int DIALOG_QUERY_PHONE					= 3;

        /* Query for simple yes/no only */
        public static final int DIALOG_QUERY_YN						= 4;

        /* Show information, display only Ok button */
        public static final int DIALOG_INFO							= 5;

        /* Select one of the available accounts */
        public static final int DIALOG_SELECT_ACCOUNT				= 6;
    }

    /**
     * This checks, if a text view is available in case of a Dialog that allows editing. 
     * 
     * @return  The ID of the TextView within the QUERY dialog (applies to TEXT, FLOAT and PHONE dialogs)
     */
    int getDialogQueryTextViewID();
	
	/**
	 * This pops up a dialog.
	 *
	 * @param title the Title of the Dialog
	 * @param text the Text displayed in the Dialog
	 * @param maxCount the maximum input length of a query dialog
	 * @param type the type of the dialog, also used as its id
	 * @param onClickListener the event handler
	 */
	void dialog(String title, String text, int maxCount, int type, DialogInterface.OnClickListener onClickListener);
	
	/**
	 * This closes the dialog. 
	 *
	 * @param type Type of the dialog to be closed.
	 */
	void closeDialog(int type);
}
