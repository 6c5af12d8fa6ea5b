/*
 * Extends Content with the decoder's barcode format, average luminosity, a detection type and an
 * array of feedback points, and carries them through XML. toXml and fromXml first run the Content
 * versions, then write or read a "DetectedContent" child holding format and luminosity as
 * attributes and the points under a nested "feedback_points" node, so the two methods must be
 * changed together to keep a round trip working.
 */
package com.ixbemex.content;

import com.ixbemex.xmlparser.XmlNodeBase;

/**
 * Includes detection details
 * 
 */
public class DetectedContent extends Content {
	/**
	 * Max data in one content.
	 */
	public static final int MAX_RESULT_DATA_SIZE = 256;
	public static final int MAX_FEEDBACK_POINTS = 256;

	/**
	 * A single marker: x and y coordinates plus an int type code, all three written to and read
	 * from XML as attributes of a point node.
	 */
	public static class FeedbackPoint {
		public int x;
		public int y;
		public int type;
	}

	/**
	 * Apart from CV_FBP_NONE these are distinct powers of two, so several can be combined into one
	 * int with bitwise OR.
	 */
	public interface FeedbackPointType {
		int CV_FBP_NONE = 0;
		int CV_FBP_POINT = 1;
		int CV_FBP_LINE = 2;
		int CV_FBP_START = 4;
		int CV_FBP_END = 8;
		int CV_FBP_MAJOR = 0x10;
		int CV_FBP_ON = 0x20;
	}

	/**
	 * Unlike the feedback values, these run consecutively from 0 to 7 and do not combine as bit
	 * flags.
	 */
	public static interface CVDetectionType {
		public static final int CV_CAMERA = 0;
		public static final int CV_CAMERA_REALTIME = 1;
		public static final int CV_CAMERA_SNAPSHOT = 2;
		public static final int CV_MANUAL_INPUT_KW = 3;
		public static final int CV_MANUAL_INPUT_B36 = 4;
		public static final int CV_HISTORY = 5;
		public static final int CV_BOOKMARKS = 6;
		public static final int CV_OTHER = 7;
	}

	int barcodeFormat;
	int averageLuminosity;

	int detectionType;
	FeedbackPoint[] feedbackPoints;

	public DetectedContent() {
		// Preallocates a zeroed 256-byte raw buffer and an empty string, with decode hints 0,
		// matching DecodeHintType.NO_DECODE_HINTS.
		super(new byte[MAX_RESULT_DATA_SIZE], new String(), 0);
		this.barcodeFormat = 0;
		this.averageLuminosity = 0;
		this.detectionType = CVDetectionType.CV_CAMERA;
		// Filling every slot means no element is null; toXml reads x, y and type from each
		// element, and a null slot would throw a NullPointerException there.
		this.feedbackPoints = new FeedbackPoint[MAX_FEEDBACK_POINTS];
		for (int i = 0; i < MAX_FEEDBACK_POINTS; i++)
			this.feedbackPoints[i] = new FeedbackPoint();
	}

	public DetectedContent(String stringValue, byte[] rawBuffer, int decodeHints, int barcodeFormat,
			int averageLuminosity, int detectionType, FeedbackPoint[] feedbackPoints) {
		// The buffer and the feedbackPoints array are stored as passed, so the caller and this
		// object share them.
		super(rawBuffer, stringValue, decodeHints);
		this.barcodeFormat = barcodeFormat;
		this.averageLuminosity = averageLuminosity;
		this.detectionType = detectionType;
		this.feedbackPoints = feedbackPoints;
	}

	// Xml
	public DetectedContent(XmlNodeBase contentXml) {
		// If the XML has no DetectedContent node, the fields declared here stay at their Java
		// defaults of 0 or null.
		fromXml(contentXml);
	}

	public int getBarcodeFormat() {
		return barcodeFormat;
	}

	public void setBarcodeFormat(int barcodeFormat) {
		this.barcodeFormat = barcodeFormat;
	}

	public int getAverageLuminosity() {
		return averageLuminosity;
	}

	public void setAverageLuminosity(int averageLuminosity) {
		this.averageLuminosity = averageLuminosity;
	}

	public int getDetectionType() {
		return detectionType;
	}

	public void setDetectionType(int detectionType) {
		this.detectionType = detectionType;
	}

	public FeedbackPoint[] getFeedbackPoints() {
		return feedbackPoints;
	}

	public void setFeedbackPoints(FeedbackPoint[] feedbackPoints) {
		this.feedbackPoints = feedbackPoints;
	}
	
	/* xml support */
	@Override
	public XmlNodeBase toXml() {
		XmlNodeBase result = super.toXml();

		XmlNodeBase current = result.addCreateSubnode("DetectedContent");

		current.setAttributeAsInt("barcode_format", barcodeFormat);
		current.setAttributeAsInt("average_luminosity", averageLuminosity);

		// feedback points
		if (feedbackPoints != null) {
			// The points node is built on its own and attached afterwards, so it nests as
			// DetectedContent/feedback_points/point; a default-constructed instance writes 256
			// point nodes.
			XmlNodeBase points = result.createXmlNode();
			points.setName("feedback_points");
			for (int i = 0; i < feedbackPoints.length; i++) {
				XmlNodeBase node = points.addCreateSubnode("point");
				node.setAttributeAsInt("x", feedbackPoints[i].x);
				node.setAttributeAsInt("y", feedbackPoints[i].y);
				node.setAttributeAsInt("type", feedbackPoints[i].type);
			}
			
			current.addSubnode(points);
		}

		return result;
	}

	@Override
	public void fromXml(XmlNodeBase contentXml) {
		super.fromXml(contentXml);

		// read DetectedContent nodes
		XmlNodeBase current = contentXml.getSubnodeByName("DetectedContent");
		if (current != null) {
			barcodeFormat = current.getAttributeAsInt("barcode_format");
			averageLuminosity = current.getAttributeAsInt("average_luminosity");

	
			XmlNodeBase points = current.getSubnodeByName("feedback_points");
			if (points != null) {
				int i;
				
				// The array is sized by the child count and each child is read by position,
				// whatever its name; three children give a three-element array.
				feedbackPoints = new FeedbackPoint[points.getSubnodeCount()];
				for (i = 0; i < feedbackPoints.length; i++) {
					FeedbackPoint p = new FeedbackPoint();
					XmlNodeBase n = points.getSubnode(i);
					p.x = n.getAttributeAsInt("x");
					p.y = n.getAttributeAsInt("y");
					p.type = n.getAttributeAsInt("type");
					feedbackPoints[i] = p;
				}
			}
		}
	}
}
