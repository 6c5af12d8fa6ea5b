/*
 * Runs the camera scanner as a module. configure builds a layout of a camera SurfaceView, an
 * OverlayView and a scanner icon, prepares an optional one-item menu, turns the decoders element
 * into a bitmask and registers itself as the surface callback, so it must run before the surface
 * exists. Surface creation gets and starts the camera engine singleton; destruction stops and
 * releases it along with the native detector. A camera size event computes a centred detection
 * square and creates or re-initialises the native detector; each frame is then grayscaled and
 * decoded, and a hit stops the camera and is sent on the new port.
 */
package com.ixbemex.bee2bee;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixbemex.camera.CVCameraEngineBase;
import com.ixbemex.camera.CVCameraObserver;
import com.ixbemex.camera.android.CVCameraEngine;
import com.ixbemex.content.DetectedContent;
import com.ixbemex.image.CVImage;
import com.ixbemex.image.CVImageBase;
import com.ixbemex.utilities.CustomMenu;
import com.ixbemex.utilities.CustomMenuItem;
import com.ixbemex.xmlparser.XmlNodeBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class BBDetector extends BBModule implements SurfaceHolder.Callback, CVCameraObserver,CustomMenu.OnCustomMenuItemSelectedListener {
    /**
     * Read in configure, where a missing attribute means false; when true, a detection also clears
     * allowScanning.
     */
    private static final String XML_ATTR_ALLOW_STOPPING = "allow_stopping";
    private CVCameraEngineBase cameraEngine;
    private BBDetectorJNI jni;
    /**
     * Handed by reference to OverlayView in configure and later updated in place with set, so the
     * object the overlay received is the one that holds each new camera size.
     */
    private Point						cameraImageSize;
    private SurfaceView cameraSurface;
	private OverlayView overlayView;
	/**
	 * Starts in configure as an OPTIMAL_SIZE placeholder square; setDstRect later overwrites it in
	 * place with the centred detection area.
	 */
	private Rect						dstRect;
    /**
     * Passed to OverlayView as -1 and not changed afterwards in this class; Integer is immutable,
     * so reassigning this field would not reach the overlay.
     */
    private Integer                     zoomLevel;
    /**
     * Bitmask of BBDetectorJNI.CV_DETECTOR_* flags, passed to detect on every processed frame.
     */
    private int                         detectTypes;
    /**
     * Stays true until the first image size event, which is the only time the detection rectangle
     * is handed to the overlay.
     */
    private boolean                     init;
    /**
     * Gates frame processing. It is cleared by deny_detector or, with allowStopping, by a
     * successful detection, and only allow_detector sets it again.
     */
    private boolean                     allowScanning;
    private boolean                     allowStopping;
    private static final int OPTIMAL_SIZE = 312;
    private CustomMenu onLandingPageMenu;
    private XmlNodeBase onLandingPage;
    /**
     * Id of the single landing page menu item, matched in onCustomMenuOptionItemSelected.
     */
    private static int ON_LANDING_PAGE_MENU_ID = 0;

    public BBDetector (){
        cameraImageSize = new Point(0,0);
        zoomLevel = -1;
        // all decoders enabled by default
        detectTypes = BBDetectorJNI.CV_DETECTOR_ALL;
        init = true;
        allowScanning = true;
    }

    /**
     * Stops the camera and releases the engine singleton; the null check makes a second call do
     * nothing. The native detector is left to surfaceDestroyed.
     */
    @Override
    public void destroy() {
		if (cameraEngine != null) {
			cameraEngine.stopCamera();
			CVCameraEngine.destroyInstance();
			cameraEngine = null;
		}
	}

	/**
	 * Handles the camera control ports itself and passes every other port to BBModule.call; start,
	 * stop and reset do nothing while no engine exists.
	 */
	@Override
	public void call(String port, XmlNodeBase message) {

        if (port.equals(BBCoreConstants.PORT_NAVIGATION)) {
            XmlNodeBase config = message.getSubnodeByName(BBCoreConstants.CVBB_XML_ELEM_SWITCH);
            if (config != null) {
                config.getAttribute(BBCoreConstants.CVBB_XML_ATTR_TO);
            }
        }
        // Without a surface there is no engine; surfaceCreated starts the camera again.
        else if (port.equals(BBCoreConstants.PORT_RESET)){
            // camera
            if (cameraEngine != null) {
                // Stopping before starting restarts the camera, which brings it back after a
                // detection has stopped it.
                cameraEngine.stopCamera();
                cameraEngine.startCamera();
            }
        }

        else if(port.equals("start")){
            if (cameraEngine != null)
                cameraEngine.startCamera();
        }
        else if(port.equals("stop")){
            if (cameraEngine != null)
                cameraEngine.stopCamera();
        }
        else if(port.equals("deny_detector")) {
            // Only frame processing stops; the camera keeps running.
            allowScanning = false;
        }
        else if(port.equals("allow_detector")) {
            allowScanning = true;
        }

        else
            super.call(port, message);
        }

    @Override
	protected void onActivityResult(int requestCode, Intent data) {

	}

	@Override
	public BBModule configure(XmlNodeBase configuration) {

        super.configure(configuration);
        allowStopping = configuration.getAttributeAsBoolDef(XML_ATTR_ALLOW_STOPPING, false);
		// temporary rectangle
		dstRect = new Rect(0, 0, OPTIMAL_SIZE, OPTIMAL_SIZE);
		
		// create camera view
		RelativeLayout.LayoutParams param;

		RelativeLayout rl = new RelativeLayout(system.getActivity());
		// The camera surface and the overlay get the same fill-parent parameters, and
		// RelativeLayout draws children in the order they are added, so the overlay lies over the
		// preview and the icon over both.
		param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// camera view
		cameraSurface = new SurfaceView(system.getActivity());
		rl.addView(cameraSurface, param);
		
		// The overlay gets the same cameraImageSize and dstRect objects that this module mutates
		// later.
		overlayView = new OverlayView(system.getActivity(), cameraImageSize, dstRect, zoomLevel, configuration.getSubnodeByName("overlay"));
		rl.addView(overlayView, param);

		// scanner icon, scaled to a fifth of the shorter display side
		Bitmap bitmap = null;
		try {
			// load raw bitmap
			bitmap = BitmapFactory.decodeStream(getContext().getAssets().open("scanner_rotated.png"));

			Display display = system.getActivity().getWindowManager().getDefaultDisplay(); 
			// The height is a fifth of the shorter screen side, and the width keeps the bitmap's
			// aspect ratio using integer division; a 480 x 800 display and a 200 x 100 asset give
			// height 96 and width 200 * 96 / 100 = 192.
			int desiredHeight = Math.min(display.getHeight(), display.getWidth()) / 5;
			int desiredWidth = bitmap.getWidth() * desiredHeight / bitmap.getHeight(); 

			
			bitmap = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, true);
			ImageView iv = new ImageView(getContext());
			// un-rotated scanner icon for landscape orientation, aligned to the right
			if(system.phoneIsLandscape())  {
				// In landscape the scaled bitmap is replaced by scanner.png at its decoded size,
				// aligned to the right edge; portrait keeps the scaled rotated icon at the default
				// top-left position.
				bitmap = BitmapFactory.decodeStream(getContext().getAssets().open("scanner.png"));
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT ); 
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				iv.setLayoutParams(params);
			}
			iv.setImageBitmap(bitmap);
			rl.addView(iv);
		} catch (IOException e1) {
			// A failed asset load only drops the icon; the layout is still added below.
			e1.printStackTrace();
		}
		addView(rl);

        onLandingPage = configuration.getSubnodeByName("onlandingpage");

        // create menu
        if (onLandingPage != null) {
            // -1 is the gap used in portrait.
            int gap = -1;
            if (system.phoneIsLandscape()) {
                // calculate the height distribution of buttons and title
                int displayHeight = system.getDisplayHeight(system.getActivity());
                // The arithmetic is in double, so / 8 * 8 cancels out, and height is the display
                // height minus three quarters of it, truncated: 480 gives 480 - 360 = 120 and a
                // gap of 60.
                int height = (int) (displayHeight - (double) displayHeight * 0.75 / 8 * 8);
                gap = height / 2;
            }
            onLandingPageMenu = new CustomMenu(getContext(), this, 1, 1, gap);
            CustomMenuItem menuItem = new CustomMenuItem(system.getBBResource("RES_MENU"), ON_LANDING_PAGE_MENU_ID);
            ArrayList<CustomMenuItem> items = new ArrayList<CustomMenuItem>(1);
            items.add(menuItem);
            try {
                // A failure here is only printed; the menu object still exists, and surfaceCreated
                // still shows it.
                onLandingPageMenu.setMenuItems(items);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // apply decoders
        XmlNodeBase decoders = configuration.getSubnodeByName("decoders");
        if(decoders != null) {
            // A decoders element, when present, replaces the all-decoders default with exactly the
            // listed ones; an empty element leaves the mask at 0.
            detectTypes = 0;
            if (decoders.getSubnodeByName("beetagg") != null) 
                detectTypes |= BBDetectorJNI.CV_DETECTOR_BEETAGG;
            if (decoders.getSubnodeByName("qrcode") != null) 
                detectTypes |= BBDetectorJNI.CV_DETECTOR_QRCODE;
            if (decoders.getSubnodeByName("datamatrix") != null) 
                detectTypes |= BBDetectorJNI.CV_DETECTOR_DATAMATRIX;
            if (decoders.getSubnodeByName("barcode") != null) 
                detectTypes |= BBDetectorJNI.CV_DETECTOR_BARCODE;
            if (decoders.getSubnodeByName("zar") != null) 
                detectTypes |= BBDetectorJNI.CV_DETECTOR_ZAR;
        }
        
		// event
		SurfaceHolder holder = cameraSurface.getHolder();
		// Registering this callback is what later triggers surfaceCreated and surfaceDestroyed;
		// push buffers is the surface type that camera preview required on Android before 3.0.
		holder.addCallback(this);
		holder.setKeepScreenOn(true);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		cameraSurface.setVisibility(VISIBLE);

        return this;
	}

    /**
     * getInstance(this) ties this module to the engine as its observer, the cast assumes the
     * Android engine, and getNextImage asks for the first frame. The landing page menu is shown
     * unrotated in landscape and rotated in portrait.
     */
    @Override
	public void surfaceCreated(SurfaceHolder holder) {
		// get camera engine and start camera
		cameraEngine = CVCameraEngine.getInstance(this);
		cameraEngine.startCamera();
        ((CVCameraEngine)cameraEngine).getNextImage();
        if (onLandingPage != null) {
            if (system.phoneIsLandscape()) {
                onLandingPageMenu.showNormal(this);
            } else {
                onLandingPageMenu.showRotated(this);
            }
        }
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder hldr) {
		// stop camera engine
		if (cameraEngine != null) {
			cameraEngine.stopCamera();
		}
		// destroy
		CVCameraEngine.destroyInstance();
		cameraEngine = null;
		if(jni != null){
			jni.cleanup();
		}
		jni = null;
        if (onLandingPage != null) {
            onLandingPageMenu.hide();
        }
    }

	@Override
	public void surfaceChanged(SurfaceHolder hldr, int pxfmt, int sw, int sh) {
	}
	
	/**
	 * Returns true for the four status events and false for a snapshot failure or any other code,
	 * leaving those to the caller.
	 */
	@Override
	public boolean handleCVCameraEvent(int msg) {
		boolean handled  = false;
		switch(msg) {
		case ECVNoPermissions:
		case ECVCameraStarted:
		case ECVCameraStoped:
		case ECVNeedCalibration:
			// info messages are handled here
			handled = true;
			break;
		case ECVSnapshotFail:
			// camera error is left to the caller
			break;
		}
		
		return handled;
	}

	/**
	* Calculates the detection rectangle: 75% of the smaller side of the image,
	* rounded down to a multiple of 8 and placed in the center of the image.
	* @param width Width of the camera image in pixels
	* @param height Height of the camera image in pixels
	*/
	private void setDstRect(int width, int height)
	{
		// define size of the destination surface
		int size = Math.min(width, height);
			
		// only use this portion of the image for detection
		size = size * 75 / 100; // 75%
		
		// round down to a multiple of 8
		size = (size / 8) * 8;

		// place rect in the center of the image
		int left = ((width - size) / 2);
		// For example, a 640 x 480 image gives min 480 and 75% 360, already a multiple of 8, with
		// left (640 - 360) / 2 = 140 and top 60, so the square spans 140..500 by 60..420; for 176
		// x 144 the size 108 rounds down to 104.
		int top = ((height - size) / 2);
		dstRect.set(left, top, left + size, top + size);
	}

	/**
	 * The shared point and rectangle are updated in place, and the overlay receives the rectangle
	 * only on the first call. The native detector is created on the first call and is cleaned and
	 * re-initialised with the new geometry on later ones.
	 */
	@Override
	public boolean handleCVCameraImageSizeChangeEvent(int sw, int sh) {
		cameraImageSize.set(sw, sh);
		setDstRect(sw, sh);
		if(init) {
			overlayView.setDstRect(dstRect);
			init = false;
		}
		overlayView.requestLayout();
		
		if(jni == null) {
			jni = new BBDetectorJNI();
		}
		else {
			jni.cleanup();
		}
      jni.init(sw, sh, dstRect.left, dstRect.top, dstRect.width(), dstRect.height(), 8);
		
		
		return true;
	}
	
	/**
	 * Writes the frame to external storage under a name with a millisecond timestamp, and writes
	 * nothing when the storage root cannot be written to. The six ints are the rectangle's left,
	 * top, width and height, followed by the width and height again.
	 */
	@SuppressWarnings("unused")
	private void dumpImage(CVImage taken){
		try {
			File root = Environment.getExternalStorageDirectory();
			if (root.canWrite()){
				File dumpfile = new File(root, "androiddump" + System.currentTimeMillis() + ".cvi");
				OutputStream output;
				output = new FileOutputStream(dumpfile);
				int size[] = new int[6];
				size[0] = dstRect.left;
				size[1] = dstRect.top;
				size[2] = dstRect.width();
				size[3] = dstRect.height();
				size[4] = dstRect.width();
				size[5] = dstRect.height();
				taken.dump(output, "android", size);
			}
		} catch (IOException e) {
			Log.e("dumpfile", "Could not write file " + e.getMessage());
		}
	}
	
	
	/**
	 * The string variant of the frame callback does nothing and returns 0.
	 */
	@Override
	public int imageReady(String str) {
		return 0;
	}
	
	/**
	 * The engine receives the surface holder to draw the preview into.
	 */
	@Override
	public Object getPreviewDisplay() {
		return cameraSurface.getHolder();
	}

	/**
	 * Processes a frame only when an engine, scanning permission and a native detector are all
	 * present. The frame is read with the stored cameraImageSize rather than sw and sh, converted
	 * to gray and decoded with the current detectTypes, and the returned XML is parsed; a barcode
	 * format of 0 means nothing was found. Always returns 0.
	 */
	@Override
	public int imageReady(byte[] data, int sw, int sh, int format) {
		
		// ignore images when no camera engine is available
		if(cameraEngine != null) {
			if(allowScanning){
				if(jni != null){
                    // enable autofocus
                    cameraEngine.CameraFocus();
                    CVImage taken = null;
					XmlNodeBase xml = null;
					byte[] gray = null;
					taken = new CVImage(data, cameraImageSize.x, cameraImageSize.y);
					CVImageBase.CVSize size = new CVImageBase.CVSize();
					
				    gray = taken.getGrayImageBytes(0, 0, 0, 0, size);
				    
					String xmlString = jni.detect(gray, detectTypes);
					taken.cleanup();
					taken = null;
					gray = null;
					Log.d("detector", "done: " + Thread.currentThread().getId());
                    xml = XmlNodeBase.createXmlNodeStatic(xmlString);

                    DetectedContent detected = new DetectedContent(xml);
                    if(detected.getBarcodeFormat() != 0){
                        // With allowStopping, scanning stays off even after start or reset until
                        // allow_detector arrives; without it, a restarted camera resumes
                        // detection.
                        if(allowStopping)
                            allowScanning = false;
                        // stop the camera and pass the result on
                        cameraEngine.stopCamera();
                        sendMessage(BBCoreConstants.PORT_CODES_NEW, xml);
                    }
                }
			}
		}
		return 0;
	}

    /**
     * Choosing the only menu item runs the ontimeout event of the onlandingpage configuration.
     */
    @Override
    public void onCustomMenuOptionItemSelected(CustomMenuItem selection) {
        if (selection.getId() == ON_LANDING_PAGE_MENU_ID) {
            executeEvent("ontimeout", onLandingPage);
        }
    }
}
