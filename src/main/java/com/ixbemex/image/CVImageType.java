/*
 * Defines integer codes for image formats; CVImage reports CV_RGBF888 or CV_YUV422P through
 * getImageType, and CVImageStrings maps each code to and from its name.
 */
package com.ixbemex.image;

/**
 * 
 * Class containing the integer representations of the
 * image formats
 */
public interface CVImageType
{
	/**
	 * CVImageStrings.getImageType probes keys from 0 up to the table size, so these codes must
	 * stay contiguous from 0.
	 */
	public static final int CV_BMP_TYPE_NONE	= 0;
	public static final int CV_RGB24           = 1;
	public static final int CV_RGB565         = 2;
	public static final int CV_RGB4404        = 3;
	public static final int CV_RGB8880        = 4;
	public static final int CV_RGBF888        = 5;
	public static final int CV_YUV420    	   = 6;
	public static final int CV_YUV422    	   = 7;
	public static final int CV_YUV422P        = 8;
	public static final int CV_RGB888         = 9;
	public static final int CV_GRAY256        = 10;
	public static final int CV_RGB565BE       = 11;

}
