/*
 * Builds and shows a popup menu of text items in one of two layouts: showNormal lays every item in
 * a single row at the bottom of the window, and showRotated stacks them in side-by-side tables at
 * the right edge. The constructor fixes the item height in pixels from a platform row height
 * scaled by density, optionally capped, and decodes the shared header and background bitmaps from
 * assets. A show call builds the view tree and PopupWindow only when items exist and no popup is
 * open. hide() dismisses the popup and forgets it, so the next show rebuilds it. Tapping a cell
 * hands its item to the listener.
 */
package com.ixbemex.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class CustomMenu {
	
	/**
	* @brief Interface definition for a callback to be invoked when a menu item is selected.
	*/
	public interface OnCustomMenuItemSelectedListener {
	/**
	* @brief Called when an item in the menu is selected.
	* @param item The item that was selected.
	*/
	public abstract void onCustomMenuOptionItemSelected(CustomMenuItem item);
	}

	/**
	 * Receives the item of any tapped cell; both layouts call it directly from each cell's click
	 * handler.
	 */
	private OnCustomMenuItemSelectedListener mListener = null;
	private Context mContext = null;
	private PopupWindow mPopupWindow = null;
	/**
	 * Set by either show method and cleared only by hide(); setMenuItems refuses to replace the
	 * list while it is true.
	 */
	private boolean mIsShowing = false;
	private boolean mHideOnSelect = true;
	/**
	 * Height in pixels of one item row, fixed in the constructor; it is the popup height in
	 * showNormal and the width per table in showRotated.
	 */
	private int menuHeight=0;
	/**
	 * The rotated header and background variants serve showRotated's cells and the vertical
	 * separators of showNormal; the plain ones serve showNormal's cells and header and
	 * showRotated's separator rows.
	 */
	BitmapDrawable customMenuHeaderRotated=null;
	BitmapDrawable customMenuHeader=null;
	BitmapDrawable menuitemBackgroundBg=null;
	BitmapDrawable menuitemBackgroundFocusRotated=null;
	BitmapDrawable menuitemBackgroundFocus=null;
	BitmapDrawable menuitemBackgroundPressedRotated=null;
	BitmapDrawable menuitemBackgroundPressed=null;

	/**
	 * Items in display order: showNormal lays them left to right, and showRotated fills each table
	 * top to bottom before moving to the next.
	 */
	private ArrayList<CustomMenuItem> mMenuItems;
	/**
	 * Read only by showRotated: mColumnCount items per table and mRowCount tables side by side.
	 */
	private int mColumnCount;
	private int mRowCount;
	/**
	 * Screen size in pixels, refreshed by getDisplayDimensions on each showNormal call, where the
	 * width becomes the popup width.
	 */
	private int displayWidth;
	private int displayHeight;
	
	/**
	 * forcedMenuHeight caps the computed row height. With a density-scaled height of 96 px, a cap
	 * of 80 gives 80 and a cap of 120 keeps 96; -1 leaves it uncapped. The item list starts empty
	 * until setMenuItems.
	 */
	public CustomMenu(Context context,OnCustomMenuItemSelectedListener listener, int colCount, int rowCount, int forcedMenuHeight)
	{
		this.mColumnCount =  colCount;
		this.mRowCount = rowCount;
		this.mHideOnSelect = true;
		this.mListener = listener;
		mMenuItems = new ArrayList<CustomMenuItem>();
		
		this.mContext = context;
		
		menuHeight=getMenuHeight(mContext);
		
		// -1 means no upper limit for the menu height
		if(forcedMenuHeight != -1)
		{
			if(menuHeight > forcedMenuHeight)
			{
				menuHeight = forcedMenuHeight;
			}
		}
		
		// Must follow the mContext assignment, since the assets are read through it.
		setDrawables();

		
	}
	
	 /**
	  * Scales the default row height by screen density and truncates to int: a height of 64 at
	  * density 1.5 gives 96 px.
	  */
	 static public int getMenuHeight(Context context) {
	        float scale = context.getResources().getDisplayMetrics().density;
	        int height = getDefaultMenuRowHeight();
	        return (int)(height * scale);
	    }
	 
	 /**
	  * Decodes six PNG assets into drawables. The drawables are created only after all six streams
	  * have opened. An IOException on any open is printed and leaves every one of these fields
	  * null.
	  */
	 private void setDrawables() {
	        try {
				InputStream menuHeaderRotatedInputStream = mContext.getAssets().open("custom_menu_header_rotated.png");
				Bitmap menuHeaderRotatedBitmap = BitmapFactory.decodeStream(menuHeaderRotatedInputStream);
				InputStream menuHeaderInputStream = mContext.getAssets().open("custom_menu_header.png");
				Bitmap menuHeaderBitmap = BitmapFactory.decodeStream(menuHeaderInputStream);
				InputStream menuItemBackgroundFocusRotatedInputStream = mContext.getAssets().open("menuitem_background_focus_rotated.png");
				Bitmap menuItemBackgroundFocusRotatedBitmap = BitmapFactory.decodeStream(menuItemBackgroundFocusRotatedInputStream);
				InputStream menuItemBackgroundFocusInputStream = mContext.getAssets().open("menuitem_background_focus.png");
				Bitmap menuItemBackgroundFocusBitmap = BitmapFactory.decodeStream(menuItemBackgroundFocusInputStream);
				InputStream menuItemBackgroundPressedRotatedInputStream = mContext.getAssets().open("menuitem_background_pressed_rotated.png");
				Bitmap menuItemBackgroundPressedRotatedBitmap = BitmapFactory.decodeStream(menuItemBackgroundPressedRotatedInputStream);
				InputStream menuItemBackgroundPressedInputStream = mContext.getAssets().open("menuitem_background_pressed.png");
				Bitmap menuItemBackgroundPressedBitmap = BitmapFactory.decodeStream(menuItemBackgroundPressedInputStream);
				
	            customMenuHeaderRotated = new BitmapDrawable(menuHeaderRotatedBitmap);
	            customMenuHeader= new BitmapDrawable(menuHeaderBitmap);
	            menuitemBackgroundFocusRotated = new BitmapDrawable(menuItemBackgroundFocusRotatedBitmap);
	            menuitemBackgroundFocus = new BitmapDrawable(menuItemBackgroundFocusBitmap);
	            menuitemBackgroundPressedRotated = new BitmapDrawable(menuItemBackgroundPressedRotatedBitmap);
	            menuitemBackgroundPressed = new BitmapDrawable(menuItemBackgroundPressedBitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	
	/**
	 * True from any show call until hide().
	 */
	public boolean isShowing() {
		return mIsShowing;
	}
	
	/**
	* Replaces the list of menu items.
	* Note: throws Exception if not supported at this time (ie, the menu is being displayed)
	* @param menuItems The new list of menu items.
	*/
	public synchronized void setMenuItems(ArrayList<CustomMenuItem> menuItems) throws Exception
	{
		if (mIsShowing) {
			throw new Exception("Menu list may not be modified while menu is displayed.");
		}
		else {
			// The list is kept by reference, not copied, so later changes the caller makes to it
			// reach this menu.
			mMenuItems = menuItems;
		}
	}
	
	/**
	 * Builds a vertical layout of a header image above a one-row table holding every item, with
	 * rotated-header images between items. Shows it as a popup at the bottom of panel's window. To
	 * show changed items, call hide() first; otherwise the existing popup stays.
	 */
	public void showNormal( View panel)
	{
		getDisplayDimensions();
		mIsShowing = true;
		int items = mMenuItems.size();
		// An empty list or an existing popup ends the call without building anything.
		if (items < 1 || mPopupWindow != null) {
			return;
		}
	    //menuHeight is derived from android default menu item height which varies from device to device
		
		
		LinearLayout mView = new LinearLayout(mContext);
	
		
		// The table gets menuHeight with weight 1 inside the vertical layout, below the header.
		LinearLayout.LayoutParams tableParams=new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,menuHeight,1f);
		
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams
				(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		mView.setOrientation(LinearLayout.VERTICAL);

		TableLayout table = new TableLayout( mContext);
		
		//add header separator
		ImageView header = new ImageView(mContext);
        header.setScaleType(ImageView.ScaleType.FIT_XY);
        header.setImageDrawable(this.customMenuHeader);
        mView.addView(header,params2);
			
		
		TableLayout.LayoutParams rowLayoutParams = new TableLayout.LayoutParams
				(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1f);

		
		TableRow row = new TableRow( mContext);
		
		// The row has not been laid out yet, so getWidth() returns 0 here. The weight of 1 then
		// gives every item cell an equal share of the space left after separators; one params
		// object serves all cells.
		TableRow.LayoutParams llParams = new TableRow.LayoutParams
				(row.getWidth()/mMenuItems.size(), android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1f);
		
		
		for(int i=0;i < mMenuItems.size(); i++){
			LinearLayout wrapperView = new LinearLayout(mContext);
			
			wrapperView.setGravity(Gravity.CENTER);
			// final so each click handler captures its own item rather than the loop index.
			final CustomMenuItem cmi = mMenuItems.get(i);
			LinearLayout itemView = createCustomMenuItemLayout(cmi.getCaption());
			itemView.setGravity(Gravity.CENTER);
			wrapperView.addView(itemView);
			wrapperView.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onCustomMenuOptionItemSelected(cmi);
				}
			});
			StateListDrawable states = setStateListDrawableStates();

			wrapperView.setBackgroundDrawable(states);
			row.addView(wrapperView,llParams);
			
			//add separator
			//we dont want to add separator after last menu item
			if(i!=mMenuItems.size()-1){
			TableRow.LayoutParams seppLayoutParams = new TableRow.LayoutParams
					(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			
			ImageView separator = this.getMenuSeparator();
			row.addView(separator,seppLayoutParams);
			}
		}

		table.addView(row,rowLayoutParams);
		

		// add table to view
		mView.addView(table,tableParams);
		
		// The popup is not focusable, is as wide as the display and exactly menuHeight tall, so
		// the header image and table share that height.
		mPopupWindow = new PopupWindow( mView, displayWidth, menuHeight, false);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopupWindow.showAtLocation( panel, Gravity.BOTTOM, 0, 0);
		
	}
	
	/**
	 * Reads the default display's size in pixels through the deprecated Display getters; only
	 * showNormal calls it.
	 */
	private void getDisplayDimensions()
	{
		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();
	}
	
	/**
	 * Lays out mRowCount tables, each preceded by a rotated header image and holding mColumnCount
	 * items, one per table row. The index n runs across all tables without reset: with 2 tables of
	 * 3, the first shows items 0 to 2 and the second 3 to 5. The list must hold at least
	 * mRowCount*mColumnCount items. The popup spans the full height at the right edge.
	 */
	public void showRotated( View panel){
		
		mIsShowing = true;
		int items = mMenuItems.size();
		if (items < 1 || mPopupWindow != null) {
			return;
		}
	    //menuHeight is derived from android default menu item height which varies from device to device
		
		
		LinearLayout mView = new LinearLayout(mContext);
		
		TableLayout tableLayout = null;

		int n=0;
		
		// mView keeps LinearLayout's default horizontal orientation, so each header-and-table pair
		// lands to the right of the previous one.
		for(int k=0;k<this.mRowCount;k++){
			
			
			//add header separator
			ImageView headerRotated = new ImageView(mContext);
			headerRotated.setImageDrawable(customMenuHeaderRotated);
			headerRotated.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
					(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 480);
			mView.addView(headerRotated,params);
			
			LinearLayout.LayoutParams tableParams=new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT,1f);
			tableLayout = new TableLayout( mContext);
			
			for(int i=0; i<this.mColumnCount;  i++) {
				
				TableRow row = new TableRow( mContext);
				TableLayout.LayoutParams rowLayoutParams = new TableLayout.LayoutParams
						(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1f);
				TableRow.LayoutParams llParams = new TableRow.LayoutParams
						(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1f);
				
				LinearLayout wrapperView = new LinearLayout(mContext);
				wrapperView.setGravity(Gravity.CENTER);
				final CustomMenuItem cmi = mMenuItems.get(n);
				CustomMenuItemLayoutRotated itemLayout = createCustomMenuItemLayoutRotated(cmi.getCaption());
				itemLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(menuHeight*2,android.view.ViewGroup.LayoutParams.MATCH_PARENT));
				StateListDrawable states = setStateListDrawableStatesRotated();
				
				wrapperView.setBackgroundDrawable(states);
				wrapperView.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mListener.onCustomMenuOptionItemSelected(cmi);
					}
				});
				wrapperView.addView(itemLayout);
				row.addView(wrapperView,llParams);
				tableLayout.addView(row,rowLayoutParams);
				
				// A separator row follows only the first item of each table, and only when there
				// are several tables; later items in the same table get none.
				if(i==0){
					//add separator
					TableLayout.LayoutParams seppLayoutParams = new TableLayout.LayoutParams
							(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
					if(this.mRowCount>1){
					TableRow separatorRow = getMenuSeparatorRowRotated();
					tableLayout.addView(separatorRow,seppLayoutParams);
					}
				}

				
				n++;
			}
			
			
			mView.addView(tableLayout,tableParams);

			
     }
		
		
		// Width is menuHeight per table: 3 tables at 96 px give a 288 px wide popup, spanning the
		// full height.
		mPopupWindow = new PopupWindow( mView, menuHeight*mRowCount, android.view.ViewGroup.LayoutParams.MATCH_PARENT, false);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopupWindow.showAtLocation( panel, Gravity.RIGHT, 0, 0);
		
	}
	
	
	
	
	/**
	 * Vertical divider between cells in showNormal's horizontal row, reusing the rotated header
	 * image.
	 */
	private ImageView getMenuSeparator() {
		
		ImageView menuSeparator = new ImageView(mContext);
		menuSeparator.setImageDrawable(customMenuHeaderRotated);
		return menuSeparator;
	}
	
	
	/**
	 * Horizontal divider row for showRotated's vertical tables, reusing the unrotated header
	 * image.
	 */
	private TableRow getMenuSeparatorRowRotated() {
		TableRow menuSeparatorRow = new TableRow(mContext);
		ImageView menuSeparator = new ImageView(mContext);
		menuSeparator.setImageDrawable(customMenuHeader);
        menuSeparatorRow.addView(menuSeparator);
		
		return menuSeparatorRow;
	}
	
	/**
	 * Reads the public static int IconMenuView_rowHeight from the platform's internal
	 * android.R$styleable class by reflection. If the class or field is missing or inaccessible,
	 * the exception is printed and the value stays 0. A 0 from either path falls back to 64.
	 */
	static private int getDefaultMenuRowHeight() {
        int ret_val = 0;
        
        try {
        	Class<?> styleable = Class.forName("android.R$styleable");
        	Field rowHeight = styleable.getField("IconMenuView_rowHeight");
        	ret_val = rowHeight.getInt(styleable);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        if(ret_val==0){
            ret_val = 64;
        }
        
        
        return ret_val;
    }
	
	
	/**
	 * Pressed comes before focused because StateListDrawable uses the first entry whose states
	 * match, so a pressed and focused cell shows the pressed image. The empty state set matches
	 * everything else and gives black.
	 */
	private StateListDrawable setStateListDrawableStates() {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_pressed},
		    this.menuitemBackgroundPressed);
		states.addState(new int[] {android.R.attr.state_focused},
			    this.menuitemBackgroundFocus);
		states.addState(new int[] { },
			    new ColorDrawable(Color.BLACK));
		return states;
	}
	
	/**
	 * Same state order as setStateListDrawableStates, with the rotated bitmaps, for showRotated's
	 * cells.
	 */
	private StateListDrawable setStateListDrawableStatesRotated() {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_pressed},
		    this.menuitemBackgroundPressedRotated);
		states.addState(new int[] {android.R.attr.state_focused},
			    this.menuitemBackgroundFocusRotated);
		states.addState(new int[] { },
			    new ColorDrawable(Color.BLACK));
		

		return states;
	}
	
	
	/**
	 * Puts a centred white caption that fills the layout inside a CustomMenuItemLayoutRotated
	 * built with menuHeight.
	 */
	private CustomMenuItemLayoutRotated createCustomMenuItemLayoutRotated( String caption) {
		CustomMenuItemLayoutRotated customMenuItemRotated = new CustomMenuItemLayoutRotated(mContext, menuHeight);
		TextView labelTv = new TextView( mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		labelTv.setTextColor(Color.WHITE);
		labelTv.setText( caption);
		labelTv.setGravity(Gravity.CENTER);
		customMenuItemRotated.setGravity(Gravity.CENTER);
		customMenuItemRotated.addView(labelTv,params);
		return customMenuItemRotated;
	}
	
	/**
	 * Centred white caption filling a plain LinearLayout, used for showNormal's cells.
	 */
	private LinearLayout createCustomMenuItemLayout( String caption) {
		LinearLayout customMenuItem = new LinearLayout(mContext);
		TextView labelTv = new TextView( mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		labelTv.setTextColor(Color.WHITE);
		labelTv.setText( caption);
		labelTv.setGravity(Gravity.CENTER);
		customMenuItem.setGravity(Gravity.CENTER);
		customMenuItem.addView(labelTv, params);
		return customMenuItem;
	}

	
/**
* Hides the popup menu.
*/
	public void hide() {
		// Cleared even when no popup exists, which lets setMenuItems succeed again.
		mIsShowing = false;
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			// Dropping the reference lets the next show call build a new popup instead of
			// returning early.
			mPopupWindow = null;
		}
	}
	
	/**
	* Whether there are any items in the menu.
	*/
	
	public boolean hasItems() {
		return !mMenuItems.isEmpty();
	}
	
	/**
	* Removes the item at the given position.
	* @param order Index of the item in the menu list.
	*/
	public void removeItem( int order) {
		// ArrayList.remove(int) shifts later items down one index and throws
		// IndexOutOfBoundsException outside 0..size-1. An open popup is not rebuilt; the change
		// appears only after hide() and a new show call.
		mMenuItems.remove(order);
	}
}
