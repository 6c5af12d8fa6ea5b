package com.ixbemex.camera;

public abstract class CVCameraEngineBase {
	
	/**
	 * Zoom event codes passed to ChangeZoom.
	 */
	public static final  int ECVNoZoom = 0;
	public static final int ECVZoomIn = 1;
	public static final int ECVZoomOut = 2;
	public static final int ECVZoomMax = 3;
			
	protected CVCameraObserver cameraObserver = null;
	protected boolean autoFocus = false;
	
	protected CVCameraEngineBase(CVCameraObserver observer)
	{
	  cameraObserver = observer;
	}
	
	/**
	 * Static methods are not overridden, so a call through this class always returns null. The
	 * subclass with the same name must be called by its own class.
	 */
	public static CVCameraEngineBase getInstance (CVCameraObserver observer)
	{
		return null;
	}
	
	public static void destroyInstance ()
	{
	}
	
	/**
	 * Start capturing images and pass them to the associated CVCameraObserver.
	 * @return True if success. False if fails.
	 */
	public abstract boolean startCamera ();
	/**
	 * Stop capturing images.
	 */
	public abstract void stopCamera ();
	/**
	 * Start new snapshot of image.
	 */
	public abstract int takeSnapShot ();

	/**
	 * The default ignores width and height and just starts the camera again.
	 */
	public boolean restartCamera (int width, int height)
	{
		return startCamera ();
	}
	/**
	 * Start static image calibration.
	 * @return -1 if not supported
	 */
	public int calibrate ()
	{
		return -1;
	}
	
	/**
	 * Returns auto-focus support level.
	 * @return -1 if camera can not focus at all
	 */
    public int AutoFocusSupported ()
	{
		return -1;
	}
	
	
	/**
	 * This only stores the flag. It is up to subclasses whether it changes anything.
	 */
	public void SetAutoFocus (boolean value)
	{
		autoFocus = value;
	}
	/**
	 * If Camera supports autofocus, than method should help camera to focus on an object (depending on camera capabilities).
	 * @return -1 if not supported
	 */
	public int CameraFocus ()
	{
		return -1;
	}
	
	/**
	 * Returns zoom support level
	 * @return Non negative value if zoom supported, -1 if not
	 */
	public int ZoomSupported ()
	{
		return -1;
	}
	/**
	 * Change digital or optical zoom
	 * @param zoomEvent ECVZoomIn, ECVZoomOut
	 * @return Real zoom change level if changing camera zoom supported, -1 otherwise 
	 */
	public int ChangeZoom (int zoomEvent)
	{
		return -1;
	}
	
	
	
}
