/*
 * Shows images on a background colour and, when told to navigate in, fires its "ontimeout" event
 * after a delay. configure reads the timeout, the colour, the "img" entries and the event nodes
 * from the configuration. A "navigation" message with switch to="true" starts a one-shot Timer;
 * any other port goes to BBModule.
 */
package com.ixbemex.bee2bee;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixbemex.xmlparser.XmlNodeBase;

import java.io.IOException;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class BBSplashScreen extends BBModule {
  
	/**
	 * Milliseconds, since it is passed as the Timer.schedule delay. configure always overwrites
	 * this default of 500 with the "timeout" attribute.
	 */
	int timeout = 500;
	int color = Color.BLACK;
	XmlNodeBase onTimeoutEvent = null;
	XmlNodeBase onRenderedEvent = null;
	Timer timer = null;
	
	public BBModule configure(XmlNodeBase configuration) {
		super.configure(configuration);
		timeout = configuration.getAttributeAsInt("timeout");
		color = configuration.getAttributeAsIntDef("background_color",Color.BLACK);
		setBackgroundColor(color);
		XmlNodeBase labelConfig;
		// Subnodes are handled in order, so a later "ontimeout" or "onrendered" node replaces an
		// earlier one.
		Iterator it = configuration.getSubnodes().iterator();
		while (it.hasNext()) {
			labelConfig = (XmlNodeBase)it.next();
			String nodeName = labelConfig.getName();
			if (nodeName.equals("img")) {
				String imgName = labelConfig.getAttribute("src");
				// Each image gets a fresh id from getAndroidId.
				int lastID = getAndroidId();
				setView(imgName,lastID);
			} else if (nodeName.equals("ontimeout")) {
				onTimeoutEvent = labelConfig;
			} else if (nodeName.equals("onrendered")) {
				onRenderedEvent = labelConfig;
			}
		}
		return this;
	}

	public void setView(String imageName, int id) {
		try {
			ImageView imageView = new ImageView(getContext());
				// The path is resolved inside the app's assets. On IOException only a debug log is
				// written and that image is skipped.
				Bitmap bmp = BitmapFactory.decodeStream(getContext().getAssets().open(imageName));
				imageView.setImageBitmap(bmp);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
			lp.width = LayoutParams.FILL_PARENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			imageView.setId(id);
			imageView.setLayoutParams(lp);
			addView(imageView);
		} catch (IOException ex) {
			Log.d("image create exception", ex.getMessage());
		}
	}	
	
	public void call(String port, XmlNodeBase message) {
		if (port.equals("navigation")) {
			XmlNodeBase n = message.getSubnodeByName("switch");
			if (n != null && n.getAttributeAsBool("to")) {
				// Cancelling the previous timer means a repeated switch message restarts the
				// countdown instead of firing the event twice.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						try {
							// This runs on the Timer's own thread, not the UI thread. Exceptions
							// are caught so they are printed rather than thrown out of the task.
							executeEvent("ontimeout", onTimeoutEvent);
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}, timeout);
				
					
			}
		} else {
			super.call(port, message);
		}
	}
	
	
	@Override
	protected void drawableStateChanged() {

		int[] state = getDrawableState();
		
		for (int i = 0; i < state.length; ++i) {
			Log.d("BBSplashScreen", new StringBuilder().append(i).append(" ").append(state[i]).toString());
		}
	}
}
