/*
 * Holds the routing details and settings of one request (URI, source module and port, token,
 * timeouts, UI mode, method) and turns its response content into a reply message. It is built
 * either from plain values or from an XML description whose attributes and "Content" subnode
 * supply the fields. Nothing in this class assigns responseContent, so it must be set before
 * appendData or formMessage runs, because both dereference it. formMessage serializes that
 * content, adds a status, and addresses the reply back to the source module and port of the
 * request.
 */
package com.ixbemex.bee2bee;

import com.ixbemex.content.Content;
import com.ixbemex.content.UriContent;
import com.ixbemex.xmlparser.XmlNodeBase;

public abstract class BBRequest implements BBConnectionConstants {

	// Constants
	private static final int DEFAULT_SOCKET_TIMEOUT                 = 0;
	private static final int DEFAULT_CONNECTION_TIMEOUT             = 0;
	
	/**
	 * requestMethod starts as METHOD_GET, and nothing in this class changes it.
	 */
	final static int METHOD_GET                             	= 0;
	final static int METHOD_POST                            	= 1;
	
	/**
	 * Completion codes for formMessage, which maps each one to the "status" string of the reply.
	 */
	static final int FAILED                                 	= 0;
	static final int SUCCEEDED                              	= 1;
	static final int CANCELED                               	= 2;
	static final int STEP                                   	= 3;

	// UI types
	static final int NO_UI			    						= 0;
	/**
	 * Set when the XML description has block="true"; otherwise uiType stays NO_UI.
	 */
	static final int BLOCKING			    					= 1;

	// Members
	private String  requestUri										= null;
	private String  sourceModule                                    = null;
	private String 	sourcePort                                      = null;
	protected Content responseContent                               = null;
	private String  token                                           = null;
	private int 	uiType			                                = NO_UI;

    protected boolean step                                      	= false;

	protected int requestMethod                                    	= METHOD_GET;
	private String message                                         	= null;

	protected int connectionTimeout                                	= DEFAULT_CONNECTION_TIMEOUT;
	protected int socketTimeout                                    	= DEFAULT_SOCKET_TIMEOUT;

	private XmlNodeBase context                                    	= null;


	protected BBRequest() {

	}

	/**
	 * Timeouts keep their defaults and uiType stays NO_UI, since only the XML constructor reads
	 * those settings.
	 */
	public BBRequest(String uri, String sourceModule, String sourcePort, String token) {
		this();		
		this.requestUri = uri;
		this.sourceModule = sourceModule;
		this.sourcePort = sourcePort;
		this.token = token;
	}


	/**
	 * Construct from an XML request description
	 * @param xmlNode
	 */
	public BBRequest(XmlNodeBase xmlNode) {
		this();
		// getAttribute results are stored as they are, so a missing attribute leaves the field
		// null.
		sourceModule = xmlNode.getAttribute("srcmodule");
		sourcePort = xmlNode.getAttribute("srcport");
		token = xmlNode.getAttribute("token");
		// DEFAULT_CONNECTION_TIMEOUT and DEFAULT_SOCKET_TIMEOUT are passed as the fallback values
		// when these attributes are absent.
		connectionTimeout = xmlNode.getAttributeAsIntDef("connection_timeout", DEFAULT_CONNECTION_TIMEOUT);
		socketTimeout = xmlNode.getAttributeAsIntDef("socket_timeout", DEFAULT_SOCKET_TIMEOUT);
		
		// Only a true value changes the mode, so a missing or false "block" attribute leaves
		// NO_UI.
		if ( xmlNode.getAttributeAsBoolDef("block",false) == true ) {
			setUIType(BLOCKING);
		}

		// retrieve the URI
		XmlNodeBase contXml = xmlNode.getSubnodeByName("Content");
		// Without a "Content" subnode, requestUri stays null.
		if (contXml != null) {
			UriContent content = new UriContent(contXml);
			if (content != null)
				requestUri = content.getUri();
		}
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public int getSocketTimeout() {
		return socketTimeout;
	}

	/**
	 * @return token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * The URI
	 */
	public String getUri() {
		return requestUri;
	}

	/**
	 * Get source port
	 */
	public String getSourcePort() {
		return sourcePort;
	}

	/**
	 * Get source module
	 */
	public String getSourceModule() {
		return sourceModule;
	}

	/**
	 * Request method
	 */
	public int getMethod() {
		return requestMethod;
	}

	/**
	 * UI type
	 */
	public int getUIType() {
		return uiType;
	}

	/**
	 * Set UI type
	 */
	public void setUIType(int type) {
		uiType = type;
	}

	/**
	 * Set the URL
	 * @param uri
	 */
	public void setUri(String uri) {
		requestUri = uri;
	}

	/**
	 * Set the buffer
	 * @param buffer
	 */
	public void setBuffer(byte[] buffer) { }

	/**
	 * Get the request message
	 * @return String
	 */
	public String getRequestMessage() {
		return message;
	}

	/**
	 * set request message
	 * @param message
	 */
	public void setRequestMessage(String message) {
		this.message = message;
	}

	/**
	 * Report step events
	 */
	public boolean isStep() {
		return step;
	}

	public Content getResponseContent() {
		return responseContent;
	}

	/**
	 * Set the caller context 
	 * @param context
	 */
	public void setContext(XmlNodeBase context) {
	    this.context = context;
	}

	/**
	 * Get the caller context
	 * @return XmlNodeBase
	 */
	public XmlNodeBase getContext() {
	    return context;
	}
	/**
	 * Data type
	 */
	public void setDataType(String type) {
		// If no response content is set yet, the MIME type is dropped without error.
		if (responseContent != null)
			responseContent.setMimeType(type);
	}

	/**
	 * Append
	 * @param data
	 * @param len
	 * @throws Exception 
	 */
	public void appendData(byte[] data, int len) throws Exception {
		responseContent.appendRawBytes(data, len);
	}

	/**
	 * Append done
	 */
	public void finish() { }

	/**
	 * 
	 * @param completion
	 * @param error
	 */
	public XmlNodeBase formMessage(int completion, int error) {
		// Reading through the getter rather than the field lets a subclass that overrides
		// getResponseContent decide what is serialized.
		Content responseContent = getResponseContent();
		XmlNodeBase message = responseContent.toXml();
		// For example, FAILED with error 5 gives status="failed" and error="5". Only FAILED and
		// CANCELED record the error, and a code outside 0 to 3 gives "unknown".
		switch (completion) {
		case FAILED:
			message.setAttribute("status", "failed");
			message.setAttributeAsInt("error", error);
			break;
		case SUCCEEDED:
			message.setAttribute("status", "ok");
			break;
		case CANCELED:
			message.setAttribute("status", "cancel");
			message.setAttributeAsInt("error", error);
			break;
		case STEP:
			message.setAttribute("status", "step");
			break;
		default:
			message.setAttribute("status", "unknown");
			break;
		}
		// The source of the request becomes the destination of the reply, so the response goes
		// back to the module and port that asked.
		message.setAttribute("token", token);
		message.setAttribute("dstmodule", sourceModule);
		message.setAttribute("dstport", sourcePort);
		return message;
	}
}
