/*
 * Spinner whose click, after the normal handling, uses reflection to find the superclass's
 * AlertDialog field. It then marks that dialog's window fullscreen so the status bar stays hidden
 * while the dialog is open.
 */
package com.ixbemex.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.Spinner;

import java.lang.reflect.Field;

public class NoTaskBarSpinner extends Spinner
{
    public NoTaskBarSpinner(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public NoTaskBarSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NoTaskBarSpinner(Context context)
    {
        super(context);
    }

    @Override
    public boolean performClick()
    {
        // The superclass click runs first; its result is what the method returns once the dialog
        // has been found.
        boolean handled = super.performClick();

        try
        {
            Class<?> spinnerClass = Spinner.class;
            // getDeclaredFields lists only fields declared in Spinner itself, not its
            // superclasses, and the match is by exact type name.
            Field[] fields = spinnerClass.getDeclaredFields();
            Field dialogField = null;
            
            for (Field field : fields)
            {
                /* Find the first declared field in Spinner 
                 * of type AlertDialog */
                if (field.getType().getName().equals(AlertDialog.class.getName()))
                {
                    dialogField = field;
                    break;
                }
            }
            
            // Returns false without touching any window, discarding the superclass result.
            if (dialogField == null) return false;
            
            /* Make the found field accessible and
             * get the underlying AlertDialog object.
             */
            dialogField.setAccessible(true);
            AlertDialog dialog = (AlertDialog) dialogField.get(this);

            /* Show the popup dialog in fullscreen so the
             * status bar stays hidden.
             */
            dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
            
        } catch (IllegalArgumentException | IllegalAccessException e) {
            // Ignore
        }
        
        return handled;
    }
}
