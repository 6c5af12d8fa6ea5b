/*
 * Wraps the Android Camera API as a single shared engine. getInstance opens the default camera
 * once and sets NV21 preview frames; startCamera needs the observer to supply a SurfaceHolder.
 * Frames arrive one at a time: getNextImage arms a one-shot callback, and onPreviewFrame passes
 * each frame on and re-arms itself while the preview runs. destroyInstance releases the camera so
 * that a later getInstance opens it again.
 */
package com.ixbemex.camera.android;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.ixbemex.camera.CVCameraEngineBase;
import com.ixbemex.camera.CVCameraObserver;

public final class CVCameraEngine extends CVCameraEngineBase
                            implements Camera.PreviewCallback, Camera.PictureCallback, Camera.ErrorCallback, Camera.AutoFocusCallback {

	private static CVCameraEngine instance = null;
	
	private Camera camera;
	private boolean isPreviewActive = false;
	private boolean useDelay;
	private Camera.Parameters cameraParameters;
	private boolean isAutoFocusRunning = false;

	/**
	 * Only the first call's observer is kept; later calls return the existing engine and ignore
	 * their argument.
	 */
	public final static CVCameraEngineBase getInstance (CVCameraObserver observer)
	{
		if ( instance == null)
			instance = new CVCameraEngine (observer);
		return instance;
	}

	public static void destroyInstance ()
	{
		if (instance != null)
		{
			if (instance.camera != null)
			{
				instance.camera.release ();
				instance.camera = null;
			}
		}
		instance = null;
	}
	
	
	/**
	 * If Camera.open throws, the error is printed and camera stays null.
	 */
	private CVCameraEngine(CVCameraObserver observer) {
		super (observer);
		try {
			camera = Camera.open ();
		}  catch (Exception e) { e.printStackTrace (); };
		
		
		// Without a camera, startCamera reports that it cannot start.
		if (camera != null) {
			camera.setErrorCallback(this);
			setParameters ();
		}
	}

	private void setParameters ()
	{
		
		cameraParameters = camera.getParameters ();
		// YCbCr 4:2:0 semi-planar (NV21)
		cameraParameters.setPreviewFormat( ImageFormat.NV21 );
		camera.setParameters (cameraParameters);
	}
	
	
	@Override
	public boolean startCamera() {

		// Returns false if the preview is already active or the display is not a SurfaceHolder.
		// The observer learns the preview size before any frame arrives.
		if (!isPreviewActive) {
			
			Object previewDisplay = cameraObserver.getPreviewDisplay ();
			if (previewDisplay != null && previewDisplay instanceof SurfaceHolder)
			try {
				// Build.VERSION.SDK is a string; below level 7, onPreviewFrame delays re-arming by
				// one second.
				useDelay = Integer.parseInt(Build.VERSION.SDK) < 7;
				cameraParameters = camera.getParameters ();
				Camera.Size sz = cameraParameters.getPreviewSize ();
				cameraObserver.handleCVCameraImageSizeChangeEvent (sz.width, sz.height);
				camera.setPreviewDisplay ((SurfaceHolder)previewDisplay);
				camera.startPreview ();
				
				isPreviewActive = true;
				return true;
			}catch (Exception e) { 
				cameraObserver.handleCVCameraEvent (CVCameraObserver.ECVImpossibleToStart);
				Log.d ("CVCameraEngine.startCamera", "Fail to start preview",e);
			}
		}
		return false;
	}

	@Override
	public void stopCamera() {
		// Clearing both flags lets the next startCamera restart the preview and lets CameraFocus
		// issue a new focus request.
		if (camera != null) {
			camera.stopPreview ();
			isPreviewActive = false;
			isAutoFocusRunning = false;
		}
	}

	@Override
	public int takeSnapShot() {
	
		return -1;
	}
	
	@Override
	public int AutoFocusSupported() {
		return 1;
	}

	/**
	 * Returns -5 without a camera. While a focus is pending it returns 1 without starting another;
	 * onAutoFocus clears the flag.
	 */
	@Override
	public int CameraFocus() {
		if (camera == null)
			return -5;

		if (!this.isAutoFocusRunning)
		{
			isAutoFocusRunning = true;
			camera.autoFocus (this);
		}
		return 1;
	}

	public int IsZoomSupported ()
	{
		if (camera == null)
			return -1;

		return ECVNoZoom;
	}

	
	public void getNextImage ()
	{
		// One-shot callbacks fire once, and onPreviewFrame registers again only while the preview
		// is active. Without a camera there is no frame to ask for.
		if (camera != null)
			camera.setOneShotPreviewCallback (this);  
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {

		Log.d("preview",  "start" + Thread.currentThread().getName()); 
		if (cameraObserver != null)			
			cameraObserver.imageReady(data, 0, 0, 8);
		
		data = null;
		// Re-arming only while the preview is active makes stopCamera end the frame loop.
		if (this.camera != null && isPreviewActive) {
			if (useDelay)
			{
				// The Handler posts to the looper of the thread running this callback; the delayed
				// runnable re-arms through the static instance.
				Handler handler = new Handler();
				final Runnable r = new Runnable() {
					public void run() {
						camera.setOneShotPreviewCallback (CVCameraEngine.instance);
					}
				};

				handler.postDelayed(r, 1000);
			}
			else 
				this.camera.setOneShotPreviewCallback(this);
		}
		Log.d("preview",  "end" + Thread.currentThread().getName()); 
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
	}

	@Override
	public void onError(int error, Camera camera) {
		// When the camera service dies the preview is only stopped; every other error code reaches
		// the observer as ECVError.
		if (error == Camera.CAMERA_ERROR_SERVER_DIED)
			stopCamera ();
		else 
			cameraObserver.handleCVCameraEvent (CVCameraObserver.ECVError);  
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// The flag clears whether or not focusing succeeded, so a new focus request is always
		// allowed afterwards.
		isAutoFocusRunning = false;
	}

	
	
}
