package com.ixbemex.bee2bee;

import com.ixbemex.image.CVImageType;

public class BBDetectorJNI implements CVImageType
{
	public static final int CV_DETECTOR_NONE = 0;
	public static final int CV_DETECTOR_BEETAGG = 1;
	public static final int CV_DETECTOR_DATAMATRIX = (1<<1);
	public static final int CV_DETECTOR_QRCODE = (1<<3);
	public static final int CV_DETECTOR_BARCODE = (1<<4);
	public static final int CV_DETECTOR_ZAR = (1<<5);
	/**
	 * The flags are single bits and can be combined with OR. 0xFF sets all eight low bits, so it
	 * includes every detector flag above.
	 */
	public static final int CV_DETECTOR_ALL = (0xFF); //or sum of the detectors etc.
	
	//pointer to detector data, allocated from init, freed from cleanup
	int data_pointer;
	
	//JNI call handlers
	public native int init(int width_in, int height_in, int rect_left_in, int rect_top_in, int rect_width_in, int rect_height_in, int threads_in);
	public native String detect(byte[] buffer_in, int buflen_in);
    public native int cleanup();
    
    static {
        // Runs once when the class is first initialized, so the native library is loaded before
        // any native method can be called.
        System.loadLibrary("bb_detector_jni");
    }
}
