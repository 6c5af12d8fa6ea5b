/*
 * Turns each subnode of an XML configuration node into one list or grid item view. The constructor
 * sets how many icon, text-line and button slots each item gets, based on the style name. getView
 * builds a new layout for every call and fills those slots in order from the item's img and text
 * subnodes. It then tags the item's container with the item's onevent or onclick node, which the
 * list reads on selection.
 */
package com.ixbemex.bee2bee;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbemex.xmlparser.XmlNodeBase;

import java.io.IOException;

/**
 * ListAdapter that builds its item views (icons, text lines and buttons)
 * from the subnodes of an XML configuration node.
 */
public class SwitchboardAdapter implements ListAdapter, BBSwitchboardConstants { 
	
	XmlNodeBase config;
	int imageSize;
	
	int itemIcons;
	int itemLines;
	int itemButtons;

	/**
	 * A grid gets 1 icon and 1 line, and a double graphic gets 1 icon and 2 lines. Any other style
	 * leaves all three counts at their default of zero, so items get empty rows. Buttons stay at
	 * zero in both named styles.
	 */
	public SwitchboardAdapter(XmlNodeBase config, String viewType, int imageSize) {
		this.config = config;
		this.imageSize = imageSize;
		if (BBSWITCHBOARD_STYLE_GRID.equals(viewType)){
			itemIcons = 1;
			itemLines = 1;
			itemButtons = 0;
		} else if (BBSWITCHBOARD_STYLE_DOUBLE_GRAPHIC.equals(viewType)){
			itemIcons = 1;
			itemLines = 2;
			itemButtons = 0;
		}
	}
	
	public boolean areAllItemsEnabled() {
		return true;
	}

	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Position maps straight to a subnode index, and getItemId reuses that index as the id.
	 */
	public int getCount() {
		return config.getSubnodeCount();
	}

	public Object getItem(int position) {
		return config.getSubnode(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		LinearLayout icons = new LinearLayout(parent.getContext());
		
		// Integer division, so an imageSize of 100 gives 20 px and 4 gives 0. The value pads the
		// whole item and separates the icon from the text in list mode.
		int margin = imageSize / 5;

		for (int i = 0; i < itemIcons; i++) {
			ImageView iv = new ImageView(parent.getContext());
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize, imageSize);
			iv.setLayoutParams(params);
			// In a list the icon sits left of the text, so padding goes on its right side; in a
			// grid the icon row is centered instead.
			if (parent instanceof ListView) {
				iv.setPadding(0, 0, margin, 0);
			}
			if (parent instanceof GridView) {
				icons.setGravity(Gravity.CENTER);
			}
			icons.addView(iv);
		}

		LinearLayout lines = new LinearLayout(parent.getContext());
		lines.setOrientation(LinearLayout.VERTICAL);
		lines.setBaselineAligned(false);
		
		for (int i = 0; i < itemLines; i++) {
			TextView tv = new TextView(parent.getContext());
			if (parent instanceof GridView) {
				tv.setGravity(Gravity.CENTER);
			}
			lines.addView(tv);
		}

		LinearLayout buttons = new LinearLayout(parent.getContext());

		for (int i = 0; i < itemButtons; i++) {
			ImageView iv = new ImageView(parent.getContext());
			buttons.addView(iv);
		}
		
		// LinearLayout defaults to horizontal, so list items put icons, text and buttons side by
		// side, while grid items stack them.
		LinearLayout container = new LinearLayout(parent.getContext());
		if (parent instanceof GridView) {
			container.setOrientation(LinearLayout.VERTICAL);
		}
		container.setBaselineAligned(false);
		container.setPadding(margin, margin, margin, margin);
		container.addView(icons);
		container.addView(lines);
		container.addView(buttons);
		
		// These count the free slots still left. The child index is the total minus the remainder:
		// with itemLines 2, the first text fills child 0, the second fills child 1, and a third is
		// ignored.
		int il = itemLines;
		int ii = itemIcons;
		int ib = itemButtons;
		
		
		XmlNodeBase item = config.getSubnode(position);
		
		try {
			
			for(int i=0; i < item.getSubnodeCount(); i++)
			{
				XmlNodeBase subnode = item.getSubnode(i);
				String nodeType = subnode.getName();
				// The rename lets the onevent lookup below find this node; nodeType keeps the old
				// name for the checks that follow.
				if (nodeType.equals( "onclick" )){ subnode.setName( "onevent" ); }
				
				if (nodeType.equals("img"))
				{
					
					// Both checks run for the same img, so one image can fill an icon slot and,
					// while button slots remain, a button slot too. The src is a path inside the
					// app's assets.
					if ((ii > 0) && (subnode.getAttribute("src") != null)){
						String src = subnode.getAttribute("src");
						Bitmap b0 = BitmapFactory.decodeStream(parent.getContext().getAssets().open(src));
						((ImageView)icons.getChildAt( itemIcons - ii )).setImageBitmap(b0);
						ii --;
					}
											
					if ((ib > 0) && (subnode.getAttribute("src") != null)){
						String src = subnode.getAttribute("src");
						Bitmap b2 = BitmapFactory.decodeStream(parent.getContext().getAssets().open(src));
						((ImageView)buttons.getChildAt( itemButtons - ib)).setImageBitmap( b2 );
						ib --;
					}
				}
				if (nodeType.equals("text")){
					if (il > 0){
						((TextView)lines.getChildAt( itemLines - il )).setText(BBSwitchboard.system.getBBText(subnode));
						il --;
					}
				}
			}
			
		} catch (IOException e) {
			// An asset that fails to open ends the loop early, so later subnodes stay unfilled,
			// but the view is still returned with its event tag.
			Log.d("XXXX", e.getMessage() + e.getStackTrace() );
		}

		XmlNodeBase event = item.getSubnodeByNameNN( "onevent");
		// A missing onevent shows up as a returned node with a null name, which triggers the
		// onclick fallback.
		if (event.getName() == null){
			event = item.getSubnodeByNameNN( "onclick");
		}
		container.setTag( event );	// events are tagged to the items
		
		
		return container;
		
	}

	/**
	 * This must match getItemViewType, which reports type 0 for every position.
	 */
	public int getViewTypeCount() {
		// only one type of view for all items
		return 1;
	}

	public boolean hasStableIds() {
		// items don't change
		return true;
	}

	public boolean isEmpty() {
		return false;
	}

	public void registerDataSetObserver(DataSetObserver observer) {
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
	}


}
