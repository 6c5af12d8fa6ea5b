/*
 * Three independent static helpers. The two bitmap helpers return a new ARGB_8888 bitmap and leave
 * their input untouched, and toPx converts dp to pixels.
 */
package com.ixbemex.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;

/**
 * Bitmap helpers of the contact views and the scanner overlay.
 */
public class ImageHelper
{
	/**
	 * Returns a copy of bitmap with its corners rounded by radius pixels.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius)
	{
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The output starts fully transparent, so nothing outside the rounded rectangle can show.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		// The colour only needs to be opaque: the rounded rectangle serves as a mask.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the source pixels only where the mask is opaque, so the corners stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Returns a copy of bitmap washed halfway to white, the look of a disabled button.
	 */
	public static Bitmap getLighterBitmap(Bitmap bitmap)
	{
		// This makes a mutable copy so the original bitmap is not painted over.
		Bitmap output = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setColor(Color.argb(128, 255, 255, 255));
		// SRC_ATOP paints the half-transparent white only over existing pixels, so transparent
		// areas stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		canvas.drawRect(0, 0, output.getWidth(), output.getHeight(), paint);
		return output;
	}

	/**
	 * Converts density-independent pixels to pixels, truncated.
	 */
	public static int toPx(Context context, int dp)
	{
		// A density of 2 turns 24 dp into 48 px, and a density of 1.5 turns 25 dp into 37.5, cut
		// to 37.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
