/*
 * Adapts a Vector of StringAndProp links to list rows, each a vertical pair of a large label from
 * prop_str and a smaller URL from string. The Vector is the caller's own object, so changes to its
 * contents appear after the caller calls notifyDataSetChanged.
 */
package com.ixbemex.bee2bee;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbemex.content.StringAndProp;

import java.util.Vector;

public class BBContactsListAdapter extends BaseAdapter {

	private Context mContext;
	private Vector mLinks;
	
	/**
	 * Sizes passed to setTextSize, which treats them as scaled pixels.
	 */
	private static final int LABEL_FONT_SIZE = 25; 
	private static final int URL_FONT_SIZE = 15; 
	
	public BBContactsListAdapter(Context context,Vector links) {
		mContext =  context;
		mLinks = links;	
	}
		
	public int getCount() {
		return mLinks.size();
	}

	public Object getItem(int position) {
		// Each item must be a StringAndProp, because getView casts it.
		return mLinks.get(position);
	}

	public long getItemId(int position) {
		// The position also serves as the row id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		

        LinearLayout layout;
        // A new row gets the label view at child 0 and the URL view at child 1; the recycled
        // branch relies on that order.
        if (convertView == null) {
            layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            
            TextView labelView = new TextView(mContext);
            labelView.setTextSize(LABEL_FONT_SIZE);
            
            TextView urlView = new TextView(mContext);
            urlView.setTextSize(URL_FONT_SIZE);
            
            labelView.setText(((StringAndProp)mLinks.get(position)).prop_str);
            urlView.setText(((StringAndProp)mLinks.get(position)).string);
            layout.addView(labelView);
            layout.addView(urlView);

        } else {
            layout = (LinearLayout) convertView;
            // a recycled row still shows the texts of its previous position
            ((TextView) layout.getChildAt(0)).setText(((StringAndProp)mLinks.get(position)).prop_str);
            ((TextView) layout.getChildAt(1)).setText(((StringAndProp)mLinks.get(position)).string);
        }
        
        return layout;
	}

}
