/*
 * Adapts a BBListDataSource to Android list and grid views. The constructor turns the style name
 * into how many icon and text slots each row gets, and getView builds a row from those slots and
 * fills them from the BBListItemBase at that position. invalidateData notifies every registered
 * observer so the view reloads. Counts and items are read from the data source on each call, so
 * the adapter keeps no copy of the data.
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

import com.ixbemex.xmlparser.XmlNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ListDataAdapter implements ListAdapter, BBListConstants {
	BBListDataSource dataSource;
	int itemLines;
	int itemIcons;
	int itemButtons;
	int imageSize;
	private String style;
	Set<DataSetObserver> observer;
	
	public ListDataAdapter(BBListDataSource list, String style, int imageSize){
		this.style = style;
		dataSource = list;
		this.imageSize = imageSize;
		observer = new HashSet<DataSetObserver>(); 
		// An unrecognised or null style leaves all three counts at zero, so rows get no icon or
		// text slot and getView only sets the tag.
		if ("grid".equals(style)) {
			itemIcons = 1;
			itemLines = 1;
			itemButtons = 0;
		} else if ("double_graphic".equals(style) || "pestalozzi".equals(style)) {
			itemIcons = 1;
			itemLines = 2;
			itemButtons = 0;
		} else if ("single_graphic".equals(style)) {
			itemIcons = 1;
			itemLines = 1;
			itemButtons = 0;
		} 
	}
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	@Override
	public int getCount() {
		return dataSource.numberItems();
	}
	@Override
	public Object getItem(int position) {
		return dataSource.getItem(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call builds a new row; convertView is never reused.
		LinearLayout icons = new LinearLayout(parent.getContext());
		RelativeLayout.LayoutParams lp;
		// Padding is a fifth of the icon size, e.g. 60 px icons give 12 px between icon and text
		// and around the row.
		int padding = imageSize / 5;
		for (int i = 0; i < itemIcons; i++){
			ImageView currentIcon = new ImageView(parent.getContext());			
			currentIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			lp = new RelativeLayout.LayoutParams(imageSize, imageSize);
			currentIcon.setLayoutParams(lp);
			if (parent instanceof ListView) currentIcon.setPadding(0, 0, padding, 0);
			if (parent instanceof GridView) icons.setGravity(Gravity.CENTER);
			icons.addView(currentIcon);
		}
		RelativeLayout text = new RelativeLayout(parent.getContext());
		for (int i = 0; i < itemLines; i++){
			TextView currentText = new TextView(parent.getContext());
			if (parent instanceof GridView) currentText.setGravity(Gravity.CENTER);
			// The second line gets id 10 and is pinned right, while the first is pinned left and
			// stops at id 10, so two lines share the row without overlapping.
			if (i == 1) {
				lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				currentText.setId(10);
				text.addView(currentText, lp);
			} else {
				lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp.addRule(RelativeLayout.LEFT_OF, 10);				
				text.addView(currentText, lp);	
			}
			
		}
		LinearLayout full = new LinearLayout(parent.getContext());
		if (parent instanceof GridView) full.setOrientation(LinearLayout.VERTICAL);
		full.setBaselineAligned(false);
		full.setPadding(padding, padding, padding, padding);
		full.addView(icons);
		full.addView(text);
		// The counters count down the unfilled slots, so itemLines - itemLineCounter-- addresses
		// slot 0 first.
		int itemLineCounter = itemLines, itemIconCounter = itemIcons;
		try {
		BBListItemBase li = (BBListItemBase)getItem(position);
		full.setTag(li);
		if (li.name != null && itemLineCounter > 0) {
			if ("pestalozzi".equals(style)){
				BBBasketItem item = new BBBasketItem(XmlNode.createXmlNodeStatic(li.data));
				String description = li.description;
				// The count is the name up to its first space; a name with no space makes
				// substring throw, and the IOException handler below does not catch that.
				String count = li.name.substring(0, li.name.indexOf(' '));
				// With two lines the description goes to slot 0 (left), and the counter, now 1,
				// puts count and unit in slot 1 (right).
				String unit = item.getUnit();
				((TextView) text.getChildAt(itemLines - itemLineCounter--)).setText(description);
				((TextView) text.getChildAt(itemLineCounter--)).setText(count+" "+unit);
			}
			else 
				((TextView) text.getChildAt(itemLines - itemLineCounter--)).setText(li.name);
		}
		if (li.icon != null && itemIconCounter > 0){
			// An existing file path is decoded from disk, otherwise the same string is opened as
			// an asset path; an IOException from either skips the image but the row is still
			// returned.
			File imageFile = new File(li.icon);
			Bitmap image;
			if (imageFile.exists())
				try (InputStream in = new FileInputStream(imageFile)) { image = BitmapFactory.decodeStream(in); }
			else
				try (InputStream in = parent.getContext().getAssets().open(li.icon)) { image = BitmapFactory.decodeStream(in); }
			((ImageView) icons.getChildAt(itemIcons - itemIconCounter--)).setImageBitmap(image);
		}
		} catch (IOException e) {
			Log.d("XXXX", e.getMessage() + e.getStackTrace());
		}
		return full;
	}
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	@Override
	public boolean hasStableIds() {
		return true;
	}
	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		this.observer.add(observer);
	}
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		this.observer.remove(observer);
	}
	public void invalidateData(){
		for (Iterator<DataSetObserver> iter = observer.iterator(); iter.hasNext();)
			iter.next().onChanged();
	}
}
