package com.ixbemex.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A <i>CVImage</i> object encapsulates the canvas, image, and graphics state
 * used for drawing on an Android bitmap.
 * Following basic actions are supported for manipulation of images.
 * <br>
 * 1. fill areas of the image with the active color.
 * <br>
 * <br>
 * 2. draw lines and rectangles within the canvas.
 * <br>
 * <br>
 * 3. set single pixels or rectangular areas to given colors.
 * <br> 
 * <br> 
 * 
 *
 */

public final class CVImage implements CVImageBase, CVImageType {
	
	/**
	 * Zero when the image has neither a bitmap nor gray data. For gray data it is the caller's
	 * width and also the row stride of data.
	 */
	protected int width; 
	protected int height; 
	/**
	 * One of the CVImageType constants. It is CV_RGBF888 with a bitmap and CV_YUV422P without one.
	 * It stays 0 for the gray byte-array constructor, which skips init.
	 */
	protected int imageType;	

	/**
	 * Null unless init found a bitmap. setPixel and drawLine check for null; drawRect and the fill
	 * methods throw NullPointerException without a canvas.
	 */
	private Canvas canvas;
	
	/**
	 * Shared by all drawing calls, and its color is the active color. Null for the gray byte-array
	 * constructor.
	 */
	private Paint paint;
	
	
	// Will contain the image as a bitmap if create from a bitmap or array of integers
	private Bitmap bitmap = null;
	// Will contain the image as a byte array if created from a byte array.
	private byte[] data = null;
	
	/**
	 * Holds the caller's array from the int[] constructor, by reference. getGrayImageBytes reads
	 * it.
	 */
	private int[] imageRgbData = null;
	
	/**
	 * CVImage() Allocate Array Of Image
	 * 
	 * @param wIn - width of the Image
	 * @param hIn - height of the Image
	 */
	public CVImage(int wIn, int hIn) {
		// reset leaves a non-null bitmap, so init takes the bitmap path and sets width, height,
		// type and canvas.
		reset(wIn, hIn);
		init();
	}
	
	/**
	 * CVImage() - Allocates object from the bitmap
	 * @param imageIn - Bitmap to load
	 */
	
	public CVImage(Object imageIn) {
		// Anything that is not a Bitmap, including null, gives a 0 x 0 image with no canvas.
		if (imageIn != null && imageIn instanceof Bitmap) {
			bitmap = (Bitmap)imageIn;
		} else {
			bitmap = null;
		}
		
		init();
	}
	
	/**
	 * CVImage() - load the image from a file
	 * @param imageIn - path of the image file
	 * @throws IOException if the file cannot be decoded
	 */
	public CVImage(String imageIn) throws IOException {
		// decodeFile returns null when the file cannot be read or decoded.
		bitmap = BitmapFactory.decodeFile(imageIn);
		if (bitmap == null) {
			throw new IOException();
		}
		init();
	}
	
	/**
	 * CVImage() - Load the object from a raw gray byte array
	 * @param data IN - Source data
	 * @param xIn - width of image
	 * @param yIn - height of image
	 */
	public CVImage(byte[] data, int xIn, int yIn) {
	    // data is row-major, one byte per pixel and width bytes per row. getSegment indexes it as
	    // width * y + x.
	    width = xIn;
	    height = yIn;
	    this.data = data;
	    // init is not called here, so paint stays null. getColor, setColor, drawRect and the fill
	    // methods throw NullPointerException on this image.
	    canvas = null;
	}

	/**
	 * CVImage() - load the object from a byte array
	 * @param byteArray - Source data
	 * @param offset - Offset
	 * @param immutable - if true, decode the data starting at offset
	 */
	public CVImage(byte[] byteArray, int offset, boolean immutable) {
		
		// Only the immutable path honours offset; the other path decodes the whole array through
		// set.
		if (immutable) {
			// A failed decode leaves bitmap null, and init then makes a 0 x 0 image.
			bitmap = BitmapFactory.decodeByteArray(byteArray, offset, byteArray.length - offset);
		} else {
			set(byteArray);
		}
		
		init();
	}
	
	/**
	 * CVImage() - load the object from a Int array
	 * @param rgbData - RGB Data
	 * @param width - Width
	 * @param height - Height
	 */

	public CVImage(int[] rgbData, int width, int height) {
		
		imageRgbData = rgbData;
		
		// The width and height parameters shadow the fields. init sets the fields from the bitmap.
		bitmap = Bitmap.createBitmap(rgbData, width, height, Bitmap.Config.ARGB_8888);
		
		init();
	}
	
	private void init() {
		if (bitmap != null) {
			// The size is read here, before bitmap is replaced below.
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			imageType = CVImageType.CV_RGBF888;
			// Canvas needs a mutable bitmap, so a mutable ARGB_8888 copy with the same pixels
			// replaces the given one. Drawing, getSegment and setRGB all act on this copy.
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			canvas = new Canvas(bitmap);
			canvas.clipRect(0, 0, width, height);
		} else {
			width = 0;
			height = 0;
			imageType = CVImageType.CV_YUV422P;
		}	
		
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	private final void reset(int wIn, int hIn) {
		// init replaces this blank bitmap with a mutable copy of it.
		bitmap = Bitmap.createBitmap(wIn, hIn, Bitmap.Config.ARGB_8888);
		imageType = CVImageType.CV_RGBF888;
	}
	
	/**
	 * CVImage() - Load the object from byte array
	 * @param byteArray - jpeg/png/gif/bmp data containing an image.
	 * @param immutable - if true, decode the data directly.
	 */
	public CVImage(byte[] byteArray, boolean immutable) {
		this(byteArray, 0, immutable);
	}

	/**
	 * "int GetImageType()": This method shall return the image data format.
	 * @return <li> 0 = BMP_TYPE_NONE
	 * <li> 1 = RGB24
	 * <li> 2 = RGB565
	 * <li> 3 = RGB4404
	 * <li> 4 = RGB8880
	 * <li> 5 = RGBF888
	 * <li> 6 = YUV420
	 * <li> 7= YUV422 
	 * <li> 8 = YUV422P 
	 * <li>9 = RGB888 
	 * <li>10 = GRAY256 
	 * <li>11 = RGB565BE
	 */
	public int getImageType() {
		return imageType;
	}

	/**"Object GetNativeImage(void)": This method shall return the whole image
	 * buffer as platform specific type. E.g. Android = android.graphics.Bitmap,
	 * IOS = Meta_Image
	 * @return The image buffer
	 */
	public final Object getNativeImage() {

		// Callers get a Bitmap, the gray byte array, or null for an empty image, and must check
		// the type.
		return (bitmap != null) ? bitmap : data;
	}
	
	/**
	 * "int GetWidth(void)": Gets the width in pixels of the image.
	 *
	 * @return The width of the image.
	 */

	public final int getWidth() {
		return width;
	}
	
	/**"int GetHeight(void)": Gets the height in pixels of the image.
	 * @return The height of the image.
	 */
	public final int getHeight() {
		return height;
	}
	
	/**
	 * "int GetActiveColor" : returns the active color of CVImage
	 * @return The active color of CVImage
	 */
	
	public int getColor() {
		return paint.getColor();
	}
	
	/**
	 * "void SetActiveColor" : the method is used to set active color of CVImage
	 * @param argb - The color to use for the Object can be represented by ARGB
	 */
	public void setColor(int argb) {
		paint.setColor(argb);
	}
	
	/**
	 * "void set(byte[] byteArray)": This method shall set the image to the
	 * decoded data values.
	 * @param byteArray - The image data containing an encoded image.
	 */
	public final void set(byte[] byteArray) {
		
		bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);		
	}

	/**
	 * Returns the image as a byte array. For bitmap images created from an int array
	 * the pixel values are converted to bytes; for byte images the stored data is returned
	 * and the image size is written to grayImageSize.
	 * @param dstX - crop x dimension
	 * @param dstY - crop y dimension
	 * @param dstWidth - crop width dimension
	 * @param dstHeight - crop height dimension
	 * @param grayImageSize - output image size
	 * @return the image bytes, or null if none are available
	 */
	public byte[] getGrayImageBytes(int dstX, int dstY, int dstWidth, int dstHeight, CVImageBase.CVSize grayImageSize)
	{
		byte[] grayData = null;
		
		// A bitmap not built from an int array returns null, and grayImageSize is not written on
		// this path.
		if (bitmap != null) {
			if (imageRgbData != null) {
				// Each ARGB int becomes four big-endian bytes, so 0xFF102030 gives FF 10 20 30.
				// The result holds 4 * width * height bytes.
				grayData = integersToBytes(this.imageRgbData);
				
				// Stored so that a later dump writes these bytes.
				this.data = grayData;
			}
			
		} else {
			
			// The stored array itself is returned, so changes by the caller show in this image.
			grayData = this.data;
			if (grayImageSize != null) {
				grayImageSize.width = width;
				grayImageSize.height = height;
			}
			return grayData;
		}
		
		return grayData;
	}
	
	/**
	 * Conversion of integer[] to byte[] (big-endian, four bytes per value).
	 */
	
	byte[] integersToBytes(int[] values) {
	    // ByteArrayOutputStream does not throw IOException, so the catch below is not expected to
	    // run.
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    DataOutputStream dos = new DataOutputStream(baos);
	    for(int i = 0; i < values.length; ++i) {
	        try {
				dos.writeInt(values[i]);
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }

	    return baos.toByteArray();
	}
	
	public void getReduceImage(int dstX, int dstY, int dstWidth, int dstHeight, CVImageBase feedbackImage)
	{
		if(feedbackImage != null)
		{
			// A crop smaller than the feedback image gives a step of 0, which is raised to 1. A
			// feedback width or height of 0 throws ArithmeticException. Example: a 640 x 480 crop
			// into 160 x 120 gives wDelta = hDelta = 4.
			int wDelta = Math.max(1, dstWidth / feedbackImage.getWidth());
			int hDelta = Math.max(1, dstHeight / feedbackImage.getHeight());
			
			int[] segment = new int[dstHeight * dstWidth];
			// One sample per step in each direction: 307200 / 4 / 4 = 19200 = 160 * 120.
			int[] rseg = new int[segment.length / wDelta / hDelta];
			// Samples per row and rows sampled, at most the feedback image's size: a crop of 100
			// into 30 steps by 3 and takes 30 samples, not 33.
			int rw = Math.min(dstWidth / wDelta, feedbackImage.getWidth());
			int rh = Math.min(dstHeight / hDelta, feedbackImage.getHeight());
			
			int rp = 0;   // rseg index
			int sp = 0;   // original index
			
			// skips the rest of the row and the rows left out between two sampled rows
			int offset = dstWidth * hDelta - rw * wDelta;
			
			getSegment(segment, dstX, dstY, dstWidth, dstHeight);
			
			// With 640 / 4, the inner loop moves sp by 160 * 4 = 640, then offset skips 3 rows.
			for (int y = 0; y < rh * hDelta; y += hDelta) {
				for (int x = 0; x < rw * wDelta; x += wDelta) {
					rseg[rp++] = segment[sp];
					sp += wDelta;
				}
				sp += offset;
			}
			//Assign the new, reduced image
			feedbackImage.setRGB(0, 0, rw, rh, rseg);
		}
		
	}
	
	public byte[] getGrayImageBytesRGBF888(int dstX, int dstY, int dstWidth, int dstHeight, CVImageBase.CVSize grayImageSize)
	{ 
 		return null;
	}

	/**
	 * "void GetSegment(int[] segData, int x, int y, int w, int h)": This method shall read portion of the image into the
	   array in ARGB format.
	 * @param segData
	 * @param x
	 * @param y
	 * @param w
	 * @param hIn
	 */
	public final synchronized void  getSegment(int []segData, int x, int y, int w, int hIn) throws IllegalStateException {

		if (bitmap != null) {
			// Rows are written packed at w per row, as on the gray path.
			bitmap.getPixels (segData, 0, w, x, y, w, hIn);
		} else {
		
			// Rows are read at the image width and written packed at w per row.
			int base = width * y + x;
			int dscBase = 0;
	
			for (int i=0; i < hIn; i++) {
				for (int j=0; j < w; j++) {
					byte grey = data[base + j];
					// The mask undoes Java's signed byte. With it, (byte) 0x80 gives 0xFF808080;
					// without it, -128 would sign-extend and set every bit.
					segData[dscBase++] = 0XFF000000 | (grey&0xFF)<<16 | (grey&0xFF)<<8 | (grey&0xFF);					
				}
				base += width;
			}
		}
	}
	
	/**
	 * setRGB
	 * @param   x       Specifies the x coordinate of the upper left corner of the region to be set.
     * @param   y       Specifies the y coordinate of the upper left corner of the region to be set.
     * @param   w       Specifies the width of the region to be set.
     * @param   h       Specifies the height of the region to be set.
     * @param   rgb     The Set of 24-bit ARGB values to set in the region.                               
     *          The ARGB format is 0xAARRGGBB where AA is the alpha channel, 
     *          and the red, green and blue channels are the low order bytes.
	 */
	public final synchronized void setRGB(int x, int y, int w, int h, int[] rgb)
	{
		if (bitmap != null) {
			// setPixels needs a mutable bitmap, which init provides, and it reads rgb rows packed
			// at w per row. Gray images are left unchanged.
			bitmap.setPixels(rgb, 0, w, x, y, w, h);
		}
		
	}

	/**
	 * "void SetPixel(int x, int y, int color)" : This method shall set single pixel to specified color
	 * @param x 
	 * @param y
	 * @param color
	 */
	public final synchronized void setPixel(int x, int y, int color) {
		
		if (canvas != null) {
			// The active color is swapped for this one point and then restored. synchronized keeps
			// other synchronized calls from seeing the temporary color.
			int oc = paint.getColor();
			paint.setColor(color);
			canvas.drawPoint(x, y, paint);
			paint.setColor(oc);
		}
	}
	
	/**
	 * "void DrawLine" : This method shall draw a simple line on canvas using active color.
	 */
	public final void drawLine(int x1, int y1, int x2, int y2) {
		
		if (canvas != null) {
			canvas.drawLine(x1, y1, x2, y2, paint);
		}
	}
	
	/**
	 * "void DrawRect" : This method shall draw a rectangle on canvas using the given color.
	 */
	public final synchronized void drawRect(int x1, int y1, int x2, int y2, int color) {

		int oc = paint.getColor();
		paint.setColor(color);
		// x2 and y2 are the right and bottom edges, not a width and height.
		canvas.drawRect(x1, y1, x2, y2, paint);
		paint.setColor(oc);
	}
	
	/**
	 * "void FillRect": This method shall fill a rectangular area with the active color.
	 */
	public final void fillRect(int x1, int y1, int x2, int y2) {

		// Draws with the active color. x2 and y2 are the right and bottom edges.
		canvas.drawRect(new RectF(x1, y1, x2, y2), paint);		
	}
	
	/**
	 * "void FillRect": This method shall fill a rectangular area with specific color.
	 */
	public final synchronized void fillRect(int x1, int y1, int x2, int y2, int color) {
		
		int oc = paint.getColor();
		paint.setColor(color);
		canvas.drawRect(new RectF(x1, y1, x2, y2), paint);
		paint.setColor(oc);

	}

	/**
	 * "void FillRoundRect": This method shall fill a round rectangular area with the active color.
	 */
	public final void fillRoundRect(int x1, int y1, int x2, int y2, int radx, int rady) {

		// radx and rady are the corner radii in x and y.
		canvas.drawRoundRect(new RectF(x1, y1, x2, y2), radx, rady, paint); 
	}

	
	/**
	 * "void FillTriangle": This method shall fill a triangular area with the active color.
	 * 
	 */
	public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {

		// int : 4byte, long : 8byte ---> now we use long for avoiding over data range
	long xa,xb,m1,m2, m3;
	int y, tmp, tmpb;
		
		// m3 is set only when the middle vertex lies strictly between the others. Otherwise tmp
		// equals tmpb and the second loop does not run.
		m3 = 0;
		
		// Move the vertex with the smallest y to the first position.
		if (y2<y1) {
			if (y2<y3) {tmp=y1; y1=y2; y2=tmp; tmp=x1; x1=x2; x2=tmp; }
			else { tmp=y1; y1=y3; y3=tmp; tmp=x1; x1=x3; x3=tmp; }
		}
		else if (y1>y3) {tmp=y1; y1=y3; y3=tmp; tmp=x1; x1=x3; x3=tmp; }

		// Edge x positions are fixed point with 8 fraction bits, so x1 = 10 becomes 2560.
		xb = xa = x1;
		xa <<= 8;
		xb <<= 8;
	
		// Calculate x-increment per scan line.

		// special case of horizontal line...
		if (y1 == y2) {
			// Flat top: the edges run from x1 and from x2 down to x3. If all three y are equal,
			// this divides by zero and throws ArithmeticException.
			m2 = (long) ((x3-x1)<<8) / (y3-y1);
			drawLine(x1,y1,x2,y2);
			
			xa = x2;
			xa <<= 8;
				
			m1 = (long) ((x3-x2)<<8) / (y3-y2);
			tmp = y3;
			tmpb = y3;
		}
		
	
		else if (y1 == y3) {
			// Vertex 3 shares the top row with vertex 1, and both edges meet at vertex 2.
			m1 = (long) ((x2-x1)<<8) / (y2-y1);
			drawLine(x1,y1,x3,y3);
			
			xb = x3;
			xb <<=8;
			
			m2 = (long) ((x2-x3)<<8) / (y2-y3);
			tmp = y2;
			tmpb = y2;
		}
		
		else if (y2 == y3) {
			// Flat bottom: both edges start at vertex 1.
			m1 = (long) ((x2-x1)<<8) / (y2-y1);
			m2 = (long) ((x3-x1)<<8) / (y3-y1);
			tmp = y2;
			tmpb = y2;
		}
		else if (y2 > y3) {
			// Vertex 3 is the middle one, so xb follows 1 to 3, then 3 to 2 with m3.
			tmp = y3;
			tmpb = y2;
			m3 = (long) ((x2-x3)<<8) / (y2-y3);
			m1 = (long) ((x2-x1)<<8) / (y2-y1);
			m2 = (long) ((x3-x1)<<8) / (y3-y1);
		} else {
			// Vertex 2 is the middle one, so xb follows 1 to 2 and then 2 to 3 with m3, while xa
			// follows the long edge 1 to 3.
			tmp = y2;
			tmpb = y3;
			m3 = (long) ((x3-x2)<<8) / (y3-y2);
			m2 = (long) ((x2-x1)<<8) / (y2-y1);
			m1 = (long) ((x3-x1)<<8) / (y3-y1);
		}


		// scan lines from the top vertex to the middle vertex.
		for (y=y1; y<=tmp; y++) {	
				// Slope example: from (10, 0) to (30, 20) the step is (20 << 8) / 20 = 256, one
				// pixel per scan line. (int) xa >> 8 drops the fraction, so 2560 gives 10.
				drawLine((int)xa>>8, y, (int)xb>>8, y);		
			xa += m1;
			xb += m2;
		}
	
		// scan lines from the middle vertex to the bottom vertex.
 		for (; y<=tmpb; y++) {
				drawLine ((int)xa>>8, y, (int)xb>>8, y);
			xa += m1;
			xb += m3;
		}		
	}

	/**
	 * "void DrawArc()": Arc drawing is not implemented; the active color is left unchanged.
	 * 
	 * */
	public void drawArc(int x, int y, int width, int height,
			int startAngle, int arcAngle, int argbColor) {
		
		
		int oc = paint.getColor();
		paint.setColor(argbColor);
		
		paint.setColor(oc);
		
	}
    
	/**
	 * "void CleanUp(void)" : This method shall release resources used by the image. The
	  object is not used after this method is called.
	 */
	public final void cleanup() {		
		// Only these references are cleared. canvas still holds its bitmap, and width, height and
		// paint keep their values.
		bitmap = null;
		data = null;
		imageRgbData = null;
	}
	
	
	/**
	 * "void dump()" : This method shall write the contents of the convert struct
	 * as a text header, followed by the image data, to the output stream.
	 * 
	 * @param out - Output stream to dump contents to.
	 * @param device - Device name
	 * @param dstRect - Struct containing image paramaters
	 */
	public final synchronized void dump(OutputStream out, String device, int[] dstRect) throws IOException {

		// dstRect needs at least six entries, or this throws ArrayIndexOutOfBoundsException.
		String[] convertStruct = {"phone_model " + device, "transforms 40", "feedback_type 1dd",
				"width " + width,  "height " + height, "dst_x " + dstRect[0], "dst_y " + dstRect[1],
				"dst_width " + dstRect[2], "dst_height " + dstRect[3], "type " + imageType,
				"trgt_width " + dstRect[4], "trgt_height " + dstRect[5]};
		
		
		
		// write header
		for (int i=0; i<convertStruct.length; i++) {
			// getBytes uses the platform default charset.
			out.write((convertStruct[i] + '\n').getBytes());
			out.flush();
		}
		
		// An empty line ends the header before the raw data.
		out.write('\n');
		
		// Write data
		if (data != null) {
			// A bitmap image only has data after getGrayImageBytes has stored the converted
			// pixels. Otherwise only the header is written.
			out.write(data, 0, data.length);
			out.flush();
		}
	}
}
