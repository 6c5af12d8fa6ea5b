/*
 * Draws an aiming overlay: a shaded background everywhere except a detection rectangle, that
 * rectangle's fill and border, short corner marks, and a zoom control at the bottom. The rectangle
 * is given in source-image coordinates (dstRect against srcSize) and is mapped onto the display on
 * each draw. The display sides are read once in the constructor and stored with the shorter one as
 * width. setDstRect replaces the rectangle, and colours and border size come from the config node,
 * with defaults when attributes are absent.
 */
package com.ixbemex.bee2bee;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ZoomControls;

import com.ixbemex.utilities.ImageHelper;
import com.ixbemex.xmlparser.XmlNodeBase;

public class OverlayView extends ViewGroup implements View.OnClickListener, BBModuleBaseConstants {
	
	private ZoomControls zoomCtrl;
	/**
	 * onDraw resets it from dstRect before scaling, so successive draws do not compound the
	 * scaling.
	 */
	private Rect detectRect;
	private Point srcSize;
	private Rect dstRect;
	private Paint bgPaint;
	private Paint rectBorderPaint;
	private Paint rectBgPaint;
	private Paint rectTargetPaint;
	private int displayWidth;
	private int displayHeight;
	private Integer zoomLevel;
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Height and width are passed swapped, so the longer display side is used as the target
		// width. detectRect is scaled from the unscaled rectangle on every draw.
		detectRect.set(dstRect);
		calculateDetectRect(srcSize, displayHeight, displayWidth);
		Rect clipRect = new Rect(canvas.getClipBounds());
		Log.d("onDraw", clipRect.left + " " + clipRect.top + " " + clipRect.right + " " + clipRect.bottom);
		Log.d("onDrawc", dstRect.left + " " + dstRect.top + " " + dstRect.right + " " + dstRect.bottom);
		// The shading is four bands: full width above and below the rectangle, then left and right
		// of it between its top and bottom, so the rectangle itself stays unshaded.
		clipRect.bottom = detectRect.top;
		canvas.drawRect(clipRect, bgPaint);
		clipRect.set(canvas.getClipBounds());
		clipRect.top = detectRect.bottom;
		canvas.drawRect(clipRect, bgPaint);
		clipRect.top = detectRect.top;
		clipRect.bottom = detectRect.bottom;
		clipRect.right = detectRect.left;
		canvas.drawRect(clipRect, bgPaint);
		clipRect.left = detectRect.right;
		clipRect.right = canvas.getClipBounds().right;
		canvas.drawRect(clipRect, bgPaint);
		
		canvas.drawRect(detectRect, rectBgPaint);
		canvas.drawRect(detectRect, rectBorderPaint);
		
		// Corner marks are a tenth of the rectangle's width long, e.g. 40 px for a 400 px wide
		// rectangle, drawn along both edges from each corner.
		int offsetTar = detectRect.width() / 10;
		
		canvas.drawPoints(new float[] {
				detectRect.left, detectRect.bottom,
				detectRect.left, detectRect.top,
				detectRect.right, detectRect.top,
				detectRect.right, detectRect.bottom
		}, rectTargetPaint);
		canvas.drawLines(new float[] {
				detectRect.left + offsetTar, detectRect.bottom, detectRect.left, detectRect.bottom,
				detectRect.left, detectRect.bottom, detectRect.left, detectRect.bottom - offsetTar
		}, rectTargetPaint);
		canvas.drawLines(new float[] {
				detectRect.left, detectRect.top + offsetTar, detectRect.left, detectRect.top,
				detectRect.left, detectRect.top, detectRect.left + offsetTar, detectRect.top
		}, rectTargetPaint);
		canvas.drawLines(new float[] {
				detectRect.right - offsetTar, detectRect.top, detectRect.right, detectRect.top,
				detectRect.right, detectRect.top, detectRect.right, detectRect.top + offsetTar
		}, rectTargetPaint);
		canvas.drawLines(new float[] {
				detectRect.right - offsetTar, detectRect.bottom, detectRect.right, detectRect.bottom,
				detectRect.right, detectRect.bottom, detectRect.right, detectRect.bottom - offsetTar
		}, rectTargetPaint);
		super.onDraw(canvas);
	}
	public OverlayView(Context context, Point srcSize, Rect dstRect, Integer zoom, XmlNodeBase config) {
		super(context);
		getDisplayDimensions();
		// ViewGroup skips onDraw by default; this turns drawing on so the overlay appears at all.
		setWillNotDraw(false);
		this.srcSize = srcSize;
		this.zoomLevel = zoom;
		setDstRect(dstRect);
		bgPaint = new Paint();
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setColor(config.getAttributeAsIntDef("color", 0x8000FF00));
		XmlNodeBase rectXml = config.getSubnodeByName("rect");
		rectBorderPaint = new Paint();
		rectBorderPaint.setStyle(Paint.Style.STROKE);
		rectBorderPaint.setColor(rectXml.getSubnodeByNameNN("border").getAttributeAsIntDef("color", 0xFFFFFFFF));
		rectBorderPaint.setStrokeWidth(rectXml.getSubnodeByNameNN("border").getAttributeAsIntDef("size", 2));
		rectBgPaint = new Paint();
		rectBgPaint.setStyle(Paint.Style.FILL);
		rectBgPaint.setColor(rectXml.getSubnodeByNameNN("background").getAttributeAsIntDef("color", 0));
		rectTargetPaint = new Paint();
		rectTargetPaint.setStrokeWidth(ImageHelper.toPx(getContext(), 2));
		rectTargetPaint.setColor(0xFFFFFFFF);
		zoomCtrl = new ZoomControls(context);
		zoomCtrl.setOnZoomInClickListener(this);
		zoomCtrl.setOnZoomOutClickListener(this);
		// The zoom control shows only when zoom is not -1; zoom must be non-null, since the
		// comparison unboxes it.
		if (zoom != -1) zoomCtrl.setVisibility(View.VISIBLE);
		else zoomCtrl.setVisibility(View.INVISIBLE);
		addView(zoomCtrl);
	}
	private void getDisplayDimensions() {
		// Sides are normalised so displayWidth is the shorter one, e.g. a 1920 by 1080 landscape
		// display gives width 1080 and height 1920.
		Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int measuredWidth = display.getWidth();
        int measuredHeight = display.getHeight();
        if (measuredHeight<measuredWidth) {
        	displayWidth = measuredHeight; 
        	displayHeight = measuredWidth;
        } else {
        	displayWidth = measuredWidth; 
        	displayHeight = measuredHeight;
        }
	}
	public void setDstRect(Rect dstRect) {
		this.dstRect = dstRect;
		// A copy, so scaling detectRect never alters the caller's rectangle.
		detectRect = new Rect(dstRect);
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		detectRect.set(dstRect);
		// The zoom controls sit at the bottom, centred.
		zoomCtrl.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int zoomWidth = zoomCtrl.getMeasuredWidth();
		// With a 1000 px wide view and a 200 px wide control, it spans 400 to 600 and ends at the
		// bottom edge.
		zoomCtrl.layout((r - l - zoomWidth) / 2, b - t - zoomCtrl.getMeasuredHeight(), (r - l + zoomWidth) / 2, b - t);
	}
	@Override
	public void onClick(View v) {
	}
	private void calculateDetectRect(Point srcSize, int dstWidth, int dstHeight){
		float scaleFactor = 1;
		
		// Fits the source centred into the target with its aspect ratio kept, scaling by the
		// tighter axis, then maps each edge by its distance from the source centre.
		float ratioScreen = (float)srcSize.x / (float)srcSize.y; 
		float ratioDst = (float)dstWidth / (float)dstHeight;
		
		if (ratioScreen > ratioDst) {
			scaleFactor = (float)dstWidth / (float)srcSize.x;
		} else {
			scaleFactor = (float)dstHeight / (float)srcSize.y;
		}
		
		// Example: source 640x480 into 1280x720 picks 720/480 = 1.5; a left edge at 160 becomes
		// 640 - 1.5 x (320 - 160) = 400 and a right edge at 480 becomes 640 + 1.5 x 160 = 880.
		// Halving uses integer division.
		detectRect.left = (int)(dstWidth / 2 - scaleFactor * (srcSize.x / 2 - detectRect.left));
		detectRect.top = (int)(dstHeight / 2 - scaleFactor * (srcSize.y / 2 - detectRect.top));
		detectRect.right = (int)(dstWidth / 2 + scaleFactor * (detectRect.right - srcSize.x / 2));
		detectRect.bottom = (int)(dstHeight / 2 + scaleFactor * (detectRect.bottom - srcSize.y / 2));
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Child 0 is the zoom control, the only child added, measured to at most this view's size.
		View ch = getChildAt(0);
		ch.measure(
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),MeasureSpec.AT_MOST));
	}
}
