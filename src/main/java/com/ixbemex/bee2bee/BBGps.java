/*
 * Module that, after the base configuration, only shows a text label containing the "RES_GPS"
 * resource.
 */
package com.ixbemex.bee2bee;

import android.widget.TextView;

import com.ixbemex.xmlparser.XmlNodeBase;

public class BBGps extends BBModule
{
	@Override
	public BBModule configure(XmlNodeBase configuration)
	{
		super.configure(configuration);
		TextView label = new TextView(getContext());
		label.setText(system.getBBResource("RES_GPS"));
		addView(label);
		return this;
	}
}
