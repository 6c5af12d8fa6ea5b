package com.ixbemex.bee2bee;

import com.ixbemex.xmlparser.XmlNodeBase;

/**
 * Xml Upload request
 */
public class BBXmlUploadRequest extends BBPostRequest {

	// Constants
	private final static String CONTENT_TYPE = "text/xml; charset=utf-8";

	// Members
	XmlNodeBase xmlNode								= null;

	protected BBXmlUploadRequest() {
	}

	/**
	 * 
	 * @param uri
	 * @param sourceModule
	 * @param sourcePort
	 * @param token
	 * @param xmlNode
	 */
	public BBXmlUploadRequest(String uri, String sourceModule,
								String sourcePort, String token, XmlNodeBase xmlNode) {
		// The body is posted as UTF-8 XML.
		super(uri, sourceModule, sourcePort, token, CONTENT_TYPE);
		this.xmlNode = xmlNode;
	}
	
	/**
	 * Construct
	 * @param xmlNode XML node
	 */
	public BBXmlUploadRequest(XmlNodeBase xmlNode) {
		super(xmlNode);

		// Fetch data
		postContentType = CONTENT_TYPE;
		// The uploaded payload is the second child of the request description.
		this.xmlNode = xmlNode.getSubnode(1);
	}

	/**
	 * XML node to upload
	 * @return xml node
	 */
	public XmlNodeBase getUploadXmlNode() {
		return xmlNode;
	}
}
