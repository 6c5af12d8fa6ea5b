/*
 * Shows the entries of an "items" XML node as a list, or as a grid when style="grid". A click runs
 * "onevent" with the XML node stored as the tag of the clicked view. configureBoard creates the
 * list view and the image size and must run before setBoard, which filters the items, attaches the
 * adapter and adds the view. The "reset", "add" and "delete" ports change the config or the items,
 * clear the views and rebuild with setBoard.
 */
package com.ixbemex.bee2bee;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixbemex.xmlparser.XmlNodeBase;

public class BBSwitchboard extends BBModule implements OnItemClickListener {

	/**
	 * Replaced on each configureBoard and re-added by every setBoard.
	 */
	AbsListView absListView = null;
	XmlNodeBase items = null;
	int imageSize = 0;
	String style = null;
	XmlNodeBase config = null;

	public BBSwitchboard() {
	}

	public BBModule configure(XmlNodeBase configuration) {
		super.configure(configuration);
		config = configuration;
		items = configuration.getSubnodeByNameNN("items");
		// configureBoard has to come first: setBoard uses absListView, style and imageSize, which
		// configureBoard sets.
		configureBoard(configuration);
		setBoard(items);
		return this;
	}

	public void call(String port, XmlNodeBase message) {
		if (port.equals("reset")) {
			// If the message has no "Switchboard" subnode, config becomes null and the board is
			// left as it is.
			config = message.getSubnodeByName("Switchboard");
			if (config != null) {
				// The incoming config takes this module's current name, so reconfiguring keeps its
				// identity.
				config.setAttribute("name", getName());
				super.configure(config);
				removeAllViews();
				configureBoard(config);
				items = config.getSubnodeByNameNN("items");
				setBoard(items);
			}
		} else if (port.equals("add")) {
			// The same list view is re-added with a fresh adapter over the changed items.
			removeAllViews();
			addItem(message);
			setBoard(items);
		} else if (port.equals("delete")) {
			removeAllViews();
			String name = message.getAttribute("name");
			removeItem(name);
			setBoard(items);
		} else {
			super.call(port, message);
		}			
	}

	private void setBoard(XmlNodeBase items) {
		setTitle(getTitle());
		int i;
		XmlNodeBase item;
		// Drop items whose include conditions are not met
		for (i = 0; i < items.getSubnodeCount(); ++i) {
			item = items.getSubnode(i);
			String includeif = item.getAttribute("includeif");			
			String includeifnot = item.getAttribute("includeifnot");
			String v;			
			// Items with no conditions are always kept. Otherwise an item is kept if its includeif
			// property is non-empty or its includeifnot property is null or empty. For example,
			// with includeif="gps" and the property "gps" set to "", the item is removed.
			if (!((includeif == null) && (includeifnot == null))) {
				if (includeif != null) {
					v = system.getBBProperty(includeif);
					if ((v != null) && (v.length() > 0))
						continue;
				}
				if (includeifnot != null) {
					v = system.getBBProperty(includeifnot);
					if ((v == null) || (v.length() == 0))
						continue;
				}
				// Removal changes the items node itself, so a dropped item does not come back on a
				// later rebuild. The i-- makes the loop revisit the index that now holds the next
				// item.
				items.removeSubnode(i--);
			}
		}
		((AdapterView) absListView).setAdapter(new SwitchboardAdapter(items,style, imageSize));
		absListView.setOnItemClickListener(this);
	    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
	    lp.width = LayoutParams.FILL_PARENT;
	    lp.height = LayoutParams.FILL_PARENT;
	    lp.addRule(RelativeLayout.BELOW, getTitleID());
	    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		absListView.setLayoutParams(lp);
		addView(absListView);
	}

	private void configureBoard(XmlNodeBase configuration) {
		style = configuration.getAttribute("style");
		boolean isGrid = "grid".equals(configuration.getAttribute("style"));
		DisplayMetrics metrics = new DisplayMetrics();		
        system.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// 60 density-independent pixels in physical pixels: at a density of 1.5 this is 90.
		imageSize = (int)(60.0F * metrics.density);
		if (isGrid) {
			GridView gridView = new GridView(getContext());
			setGridView(gridView);
			absListView = gridView;
		}
		else
			absListView = new ListView(getContext());
	}

	/**
	 * Returns the index that was removed, or -1 when no item has that name. Only the first match
	 * is removed.
	 */
	private int removeItem(String name) {
		int ret = findItem(name);
		if (ret != -1) {
			items.removeSubnode(ret);
		}
		return ret;
	}

	/**
	 * Items with no "name" attribute never match.
	 */
	private int findItem(String name) {
		int i;
		XmlNodeBase item;
		String n;
		int ret = -1;
		
		int size = items.getSubnodeCount();
		for (i = 0; i < size; ++i) {
			item = items.getSubnode(i);
			n = item.getAttribute("name");
			if ((n != null) && (n.equals(name))) {
				ret = i;
				break;
			}
		}
		return ret;
	}
	
	private void addItem(XmlNodeBase item) {
		insertItem(item, -1);
		return;
	}
	
	private void insertItem(XmlNodeBase item, int position) {
		if (itemSupportCheck(item)) {
			if (position == -1)
				items.addSubnode(item);
			else
				items.insertSubnode(item,position);
		}		
	}

	/**
	 * Unlike setBoard, which tests for empty values, this only tests property values for null, and
	 * only when includeif is present.
	 */
	private boolean itemSupportCheck(XmlNodeBase item) {
		boolean ret = true;
		String includeif = item.getAttribute("includeif");			
		String includeifnot = item.getAttribute("includeifnot");			
		if (includeif != null) {
			String v = system.getBBProperty(includeif);
			if (v == null) {
				ret = false;
			}
			else {
				v = system.getBBProperty(includeifnot);
				if (v != null)
					ret = false;
			}
		}
		return ret;
	}

	@Override
	public void onItemClick(AdapterView<?> sender, View clickedItem, int position, long id) {
		XmlNodeBase itemConfig = (XmlNodeBase)clickedItem.getTag();
		executeEvent("onevent",itemConfig);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (absListView instanceof GridView) {
			DisplayMetrics metrics = new DisplayMetrics();		
	        system.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			GridView gridView = (GridView)absListView;
			gridView.setNumColumns(4);
			setGridView(gridView);
		}
	}

	private void setGridView(GridView gridView) {
		gridView.setNumColumns(GridView.AUTO_FIT);
		// Columns are 7/5 of the image size: 90 pixels gives 126.
		gridView.setColumnWidth((int)(imageSize * 7.0 / 5));
		gridView.setGravity(Gravity.CENTER);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);		
	}
	
	public XmlNodeBase getItems() {
		return items;
	}
}
