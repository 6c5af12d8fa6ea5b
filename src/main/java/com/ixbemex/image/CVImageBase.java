package com.ixbemex.image;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A <i>CV image</i> object encapsulates the canvas, image, and graphics state
 * of a Graphics object.
 * Following basic actions are supported for manipulation of images.
 * <br>
 * 1. <code> getNativeImage() </code> - Gets the native image. The type of the image is dependent on the platform.<br>
 * 2. <code> getImageType() </code>  - Gets the type of the image (YUV, RGB, Gray etc).<br>
 * 3. <code> getColor() </code>  - Gets the active color of the object<br>
 * 4. <code> set(data) </code>  - Given the pixel array sets the image accordingly.<br>
 * 5. <code> getWidth() </code>  - Gets the width of the image <br>
 * 6. <code> getHeight() </code>  - Gets the height of the image <br>
 * 7. <code> getReduceImage() </code>  - Sets the input image to a reduced size by skipping input pixels<br>
 * 8. <code> getGrayImageBytesRGBF888() </code>  - Gets the image bytes of RGBF888 type image<br>
 * 9. <code> setRGB () </code>  - Writes the image data to the specified position<br>
 * 10. <code> getSegment() </code>  - Gets the pixel values of a specified region of image<br>
 * 11. <code> setPixel() </code>  - Sets the color value of a pixel with specified X, Y position<br>
 * 12. <code> drawLine() </code>  - Draws a line on the image. The drawing color is active color<br>
 * 13. <code> drawRect() </code>  - Draws a rectangle area on the image with the given color<br>
 * 14. <code> fillRect() </code>  - Fills a rectangle area on the image. The color set is the active color<br>
 * 15. <code> fillRoundRect() </code>  - Creates a round Rectangle and Fills its content<br>
 * 16. <code> fillTriangle() </code>  - Draws a triangle onto the image with given vertices<br>
 * 17. <code> drawArc() </code>  - Draws the perimiter of an arc<br>
 * 18. <code> setColor() </code>  - Sets active Color<br>
 * 19. <code> cleanup() </code>  - Releases the memory allocated to the image<br>
 * 
 *
 */

public interface CVImageBase extends CVImageType
{
	/**
	 * This method shall return image data format.
	 * @return int define value represent image format
	       Example: 
	       <br> 
	       BMP_TYPE_NONE     =    0
	       <br> 
	       RGB24             =    1
	       <br> 
	       RGB565            =    2
	       <br> 
	       RGB4404           =    3
	       <br> 
	       RGB8880           =    4
	       <br> 
	       RGBF888           =    5
	       <br> 
	       YUV420            =    6
	       <br> 
	       YUV422            =    7
	       <br> 
	       YUV422P           =    8
	       <br> 
	       RGB888            =    9
	       <br> 
	       GRAY256           =    10
	       <br> 
	       RGB565BE          =    11
	       
	 */
	public int getImageType();



	/**
		 * This method shall return the whole image
	 * buffer as platform specific type, E.g. In Blackberry there is 
	 * net.rim.device.api.ui.Graphics in Android it is android.graphics.Bitmap,
	 * IOS = Meta_Image.
	 * @return The image buffer in platform native type.
	 */
	public Object getNativeImage();

	/**
	 * "Gets the width in pixels of the image."
	 * @return The width of the image.
	 */
	public int getWidth();

	/**"Gets the height in pixels of the image."
	 * @return The height of the image.
	 */
	public int getHeight();

	/**
	 * Get the active color of draw functions, ARGB color value.
	* @return color The color of the object can be represented by ARGB.
	 */
	public int getColor();

	/**
	 * Set the active color of the object.
	 *@param color The color to use for the object can be represented by ARGB.
	 */
	public void setColor(int color);

	/**
	 * This method shall set the image to the data values.
	 * @param data The image data containing a byte image.
	 */
	public void set(byte[] data);

	/**
	 * This method shall return cropped area of image byte array in RGBF888 format 
	 * @param dst_x - crop x dimension.
	 * @param dst_y - crop y dimension.
     * @param dst_width - crop width dimension.
     * @param dst_height - crop height dimension.
     * @param gray_image_size - output image size.
	 * @return the cropped image data or array.
	 */
	public byte[] getGrayImageBytesRGBF888(int dst_x, int dst_y,
			int dst_width, int dst_height, CVImageBase.CVSize gray_image_size);
	
    /**
     * Set the image size to a reduced size by skipping input pixels.
     * @param   dst_x - crop x position.
	 * @param   dst_y - crop y position.
     * @param   dst_width - crop width.
     * @param   dst_height - crop height.
     * @param   out_image - the Output Image that reduced image.
     */
	public void getReduceImage(int dst_x, int dst_y, int dst_width,
			int dst_height, CVImageBase out_image);
	
	/**
	 * Write the image data into the specific pixel region of the draw
	 * @param   x       Specifies the x coordinate of the upper left corner of the region to be set.
     * @param   y       Specifies the y coordinate of the upper left corner of the region to be set.
     * @param   width   Specifies the width of the region to be set.
     * @param   h       Specifies the height of the region to be set.
     * @param   data     The Set of 24-bit ARGB values to set in the region.                               
	 */
	public void setRGB(int x, int y, int width, int h, int[] data);
	
	/**
	 * Gets a segment of pixels from the image within the specified bounding box. The pixels are stored in the corresponding scan-lines on the output array. 
	 * The format of the integer pixel values is ARGB
	 * @param   data    An array of integers in which to return pixel values.
	 * @param   x       The x coordinate of the upper left corner of the region of pixels to be obtained.
	 * @param   y       The y coordinate of the upper left corner of the region of pixels to be obtained.
	 * @param   w       The width of the region of pixels to be obtained.
	 * @param   h       The height of the region of pixels to be obtained.
	 */
    public void getSegment(int[] data, int x, int y, int w, int h) throws IllegalStateException;

    /**
     * Set the pixel value of the pixel on the (x, y) coordinate.
     * @param   x      The x coordinate of the pixel.
     * @param   y      The y coordinate of the pixel.
     * @param   color  The color to use can be represented by ARGB
     */
    public void setPixel(int x, int y, int color);

    /**
     * Draw line with two given coordinate, use current active color.
       
     * @param   x1      The x coordinate of the first pixel.
     * @param   y1      The y coordinate of the first pixel.
     * @param   x2      The x coordinate of the second pixel.
     * @param   y2      The y coordinate of the second pixel.
    
     */
    public void drawLine(int x1, int y1, int x2, int y2);

    /**
     * Draw rectangle with given position and size.
     	* @param   x         The x coordinate position of the rectangle
		 * @param   y        The y coordinate position of the rectangle
		 * @param   width     The width on the rectangle area.
		 * @param   height    The height on the rectangle area.
		 * @param   color     The drawing rectagle color can be represented by ARGB
       
     */
    public void drawRect(int x, int y, int width, int height, int color);
    
    
    /**
     * Fill Rectangle area with given position and size. The color is being active color. 
     * @param	x         The x coordinate position of the rectangle
	 * @param   y        The y coordinate position of the rectangle
	 * @param   width     The width on the rectangle area.
	 * @param   height    The height on the rectangle area.
     */
    public void fillRect(int x, int y, int width, int height);
    
    /**
     * Fill Rectangle area with given position and size. 
     	* @param   x         The x coordinate position of the rectangle
		 * @param   y        The y coordinate position of the rectangle
		 * @param   width     The width on the rectangle area.
		 * @param   height    The height on the rectangle area.
		 * @param   color     The drawing rectagle color can be represented by ARGB
     */
    public void fillRect(int x, int y, int width, int height, int color);
    /**
     * Fill Rectangle area with rounded corner 
     * @param   x         The x coordinate position of the rectangle
	 * @param   y        The y coordinate position of the rectangle
	 * @param   width     The width on the rectangle area.
	 * @param   height    The height on the rectangle area.
	 * @param   arcWidth  The width of the arc to round off the corners.
	 * @param   arcHeight The height of the arc to round off the corners.
     */
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

    /**
     * Fill triangle area with three given endpoints.
     * The active color is being set. 
     * @param   x1    The x coordinate position of the first endpoint of triangle area
	 * @param   y1    The y coordinate position of the first endpoint of triangle area
	 * @param   x2    The x coordinate position of the second endpoint of triangle area
	 * @param   y2    The y coordinate position of the second endpoint of triangle area
	 * @param   x3    The x coordinate position of the third endpoint of triangle area
	 * @param   y3    The y coordinate position of the third endpoint of triangle area
     */
    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);

    /**
     * Draw arc with giving parameter and color.
     * The active color is not changed. 
     * @param   x         The x coordinate position of the rectangle
	 * @param   y        The y coordinate position of the rectangle
	 * @param   width     The width on the rectangle area.
	 * @param   height    The height on the rectangle area.
     * @param   startAngle specifies the begin angle of the arc. As arcs are always defined counter-clockwise.
	 * It is specified relative to the base of a circle.
	 * @param   arcAngle   The arcAngle is relative to the start angle. It should be given in degrees.
	 * @param   argbColor  The ARGB color the draw the arc with.
     */
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle, int argbColor);
    
    /**
     * This method shall release resources used by the image. The
       object is not used after this method is called.
     */
    public void cleanup();
    
    /**
	 * "void dump()" : This method shall write the contents of the convert struct
	 * as a text header, followed by the image data, to the output stream.
	 * 
	 * @param out - Output stream to dump contents to.
	 * @param device - Device name
	 * @param dstRect - An array containing extra image paramaters. [dst_x, dst_y, dst_width, dst_height, target_width, target_height]
	 */

    public void dump(OutputStream out, String device, int[] dstRect) throws IOException;
    
	/**
	 * Class for housing the image output size
	 * After calling the image functions the width/height paramaters 
	 * this objects are set so that the user knows the returned image size.
	 *
	 */
	public class CVSize{
		/**
		 * A member class of an interface is implicitly static, so it is created as new
		 * CVImageBase.CVSize() without an image. The fields are public and unchecked; a method
		 * that takes a CVSize writes its result into them. In CVImage.getGrayImageBytes only the
		 * gray-data path writes them, and the bitmap path leaves them as they were.
		 */
		public int width;
		/**
		 * Plain int, so no range is enforced. Callers read it after the call and should not assume
		 * it was written unless that path sets it.
		 */
		public int height;
		/**
		 * Sets a starting size, which stays in place if the called method does not overwrite it.
		 */
		public CVSize(int width, int height){
			this.width = width;
			this.height = height;
		}
		/**
		 * Starts at 0 x 0, so a size still 0 x 0 after getGrayImageBytes means that call took the
		 * bitmap path or the image was empty.
		 */
		public CVSize(){
			this.width = 0;
			this.height = 0;
		}
	}

}
