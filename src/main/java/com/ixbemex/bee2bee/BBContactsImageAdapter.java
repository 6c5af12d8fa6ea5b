/*
 * Supplies the pictures Gallery with one square, centre-cropped ImageView per path in the Vector
 * passed in. The adapter keeps that same Vector rather than a copy, so its count and order are
 * always the caller's. Item ids are simply the positions.
 */
package com.ixbemex.bee2bee;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.Vector;

/**
 * Shows each thumbnail file path in the shared Vector as an image of the pictures Gallery.
 */
public class BBContactsImageAdapter extends BaseAdapter {

	private Context mContext;
	private Vector mPaths;

	private static final int THUMBNAIL_SIZE = 80;

	public BBContactsImageAdapter(Context context, Vector paths) {
		mContext = context;
		mPaths = paths;
	}

	public int getCount() {
		return mPaths.size();
	}

	public Object getItem(int position) {
		return mPaths.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			// The side is 80 dp in pixels, truncated; on a display density of 1.5 the cell is 120
			// by 120 pixels.
			int size = (int) (THUMBNAIL_SIZE * mContext.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView = (ImageView) convertView;
		}
		// A recycled view is given the new position's bitmap as well. decodeFile yields null for
		// an unreadable path, and that leaves the view without an image.
		imageView.setImageBitmap(BitmapFactory.decodeFile((String) mPaths.get(position)));
		return imageView;
	}
}
