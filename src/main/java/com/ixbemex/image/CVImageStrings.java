package com.ixbemex.image;

import java.util.Hashtable;

public class CVImageStrings {
	
	/**
	 * Null until createHashtable runs. Before that, getString and getImageType throw
	 * NullPointerException.
	 */
	private static Hashtable cvImageStrings;
	
	/**
	 * Creates a hashtable that will map a certain image format in string fashion
	 * to its integer counterpart.
	 * **NOTE: Must be called to do any integer->string mapping!**
	 */
	public static void createHashtable()
	{
		// Keys are autoboxed Integer values of the twelve format constants. Calling this again
		// replaces the table.
		cvImageStrings = new Hashtable(12);

		cvImageStrings.put(CVImageType.CV_BMP_TYPE_NONE, "BMP_TYPE_NONE");
		cvImageStrings.put(CVImageType.CV_RGB24, "RGB24");
		cvImageStrings.put(CVImageType.CV_RGB565, "RGB565");
		cvImageStrings.put(CVImageType.CV_RGB4404, "RGB4404");
		cvImageStrings.put(CVImageType.CV_RGB8880, "RGB8880");
		cvImageStrings.put(CVImageType.CV_RGBF888, "RGBF888");
		cvImageStrings.put(CVImageType.CV_YUV420, "YUV420");
		cvImageStrings.put(CVImageType.CV_YUV422, "YUV422");
		cvImageStrings.put(CVImageType.CV_YUV422P, "YUV422P");
		cvImageStrings.put(CVImageType.CV_RGB888, "RGB888");
		cvImageStrings.put(CVImageType.CV_GRAY256, "GRAY256");
		cvImageStrings.put(CVImageType.CV_RGB565BE, "RGB565BE");	
	}
	
	/**
	 * Returns image format's string represenation
	 * @param imageType	image format as represented by the CVImageStrings int values
	 * @return the image format as represented by a string
	 */
	public static String getString(int imageType)
	{
		// An Integer equal to a key finds it by equals. An unknown type returns null.
		return (String) cvImageStrings.get(new Integer(imageType));
		
	}
	
	/**
	 * Returns a particular image format's integer representation if available
	 * @param string	A string representation. The same as the CVImageStrings int values,
	 * but in String form.
	 * @return the string requested's image format int value 
	 * (if available. If it's not on the hashtable, -1 will be returned
	 */
	public static int getImageType(String string)
	{
		int imageType = -1;
		// The scan depends on keys being exactly 0 to size - 1, as the CVImageType values are. The
		// match is exact and case-sensitive, and a null string returns -1.
		for (int i = 0; i < cvImageStrings.size(); i++)
		{
			if (((String)cvImageStrings.get(new Integer(i))).equals(string)) {
				imageType = i;
				break;
			}
		}
		return imageType;
	}

}
