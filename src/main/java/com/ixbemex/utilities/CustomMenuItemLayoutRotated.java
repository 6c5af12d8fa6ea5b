/*
 * Swaps width and height in both measuring and layout, then rotates the canvas only while drawing
 * the children. Its own background and padding are not rotated.
 */
package com.ixbemex.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.LinearLayout;

/**
 * A cell of the rotated custom menu: lays out its children as if width and height were swapped
 * and draws them turned a quarter anticlockwise, so a caption reads upwards in landscape.
 */
public class CustomMenuItemLayoutRotated extends LinearLayout
{
	public CustomMenuItemLayoutRotated(Context context, int menuHeight)
	{
		super(context);
		// The cell is at least as wide as the menu strip is high.
		setMinimumWidth(menuHeight);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// A cell offered 100 wide by 40 high measures its children in 40 by 100. The result is
		// swapped back, so the parent sees a cell in its own orientation.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// The children are laid out in a box at the origin with the cell's width and height
		// exchanged.
		super.onLayout(changed, 0, 0, b - t, r - l);
	}

	protected void dispatchDraw(Canvas canvas)
	{
		canvas.save();
		// Together with the rotation below, this maps a child point (x, y) to (y, height - x), so
		// the children's left edge ends up at the bottom.
		canvas.translate(0, getHeight());
		canvas.rotate(-90);
		super.dispatchDraw(canvas);
		// The restore keeps the rotation from reaching anything drawn after the children.
		canvas.restore();
	}
}
