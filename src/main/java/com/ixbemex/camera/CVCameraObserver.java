/*
 * Callback contract through which a camera engine asks for a preview surface, reports status codes
 * and preview sizes, and hands over frames or image names.
 */
package com.ixbemex.camera;

public interface CVCameraObserver {
	
	/**
	 * Status codes passed to handleCVCameraEvent; the Android engine sends ECVImpossibleToStart
	 * and ECVError.
	 */
	public static final int ECVNotSupported= 0;
	public static final int ECVNoPermissions = 1;
	public static final int ECVCameraStarted = 2;
	public static final int ECVCameraStoped = 3;
	public static final int ECVError = 4;
	public static final int ECVWrongDisplayType = 5;
	public static final int ECVSnapshotFail = 6;
	public static final int ECVImpossibleToStart = 7;
	public static final int ECVOutOfMemory = 8;
	public static final int ECVNeedCalibration = 9;
	public static final int ECVCalibrationDone = 10;
	
	
	public boolean handleCVCameraEvent(int event);
	public boolean handleCVCameraImageSizeChangeEvent(int width, int height);

	public Object getPreviewDisplay ();
	public int imageReady(byte[] data, int dataOffset, int length, int rowLen);
	public int imageReady(String imageName);
}
