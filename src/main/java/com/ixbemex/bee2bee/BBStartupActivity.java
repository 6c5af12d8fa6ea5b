/*
 * Launcher activity. At creation it records whether the display is landscape while unrotated, and
 * on every resume it starts the Bee2BeeReader activity and finishes itself.
 */
package com.ixbemex.bee2bee;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.ixbemex.mobileaccessor.android.Bee2BeeReader;

public class BBStartupActivity extends Activity {
	public static boolean isLandscape = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getRotation is called by reflection and only on API level 8 or above.
		if (Build.VERSION.SDK_INT >= 8) {
			try { 
				Display disp = ((WindowManager) getSystemService(WINDOW_SERVICE )).getDefaultDisplay(); 
				int w = disp.getWidth(); 
				int h = disp.getHeight(); 
				int r = ((Integer) disp.getClass() .getMethod("getRotation") .invoke(disp)).intValue();
				// A wider-than-tall display at rotation 0 means the natural orientation is
				// landscape, for example 1280x800. isLandscape is static and is never reset to
				// false.
				if ((w > h) && (r == 0)) {
					isLandscape = true;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	}





	@Override 
	protected void onResume() { 
		super.onResume(); 
		Intent i = new Intent(this,Bee2BeeReader.class); 
		startActivity(i); 
		finish(); 
	} 

	
	
}
