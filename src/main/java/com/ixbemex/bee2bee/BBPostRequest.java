package com.ixbemex.bee2bee;

import com.ixbemex.xmlparser.XmlNodeBase;

public class BBPostRequest extends BBContentRequest {
	
	/** the content type of the POST body */
	String postContentType;

	/**
	 * for internale usage;
	 */
	protected BBPostRequest() {
		super();

		postContentType = null;
		// POST request
		requestMethod = METHOD_POST;
	}
	
	/**
	 * Create a POST request.
	 *
	 * @param path
	 * @param source
	 * @param port
	 * @param token
	 * @param contentType the content type of the POST body
	 */
	public BBPostRequest(String path, String source, String port, String token, String contentType) {
		super(path, source, port, token);

		// Set after the super call so that METHOD_POST, as in the protected constructor, is
		// the method that is kept.
		requestMethod = METHOD_POST;
		postContentType = contentType;
	}

	/**
	 * Create a POST request from its XML description.
	 *
	 * @param request the request XML node
	 */
	public BBPostRequest(XmlNodeBase request) {
		super(request);

		requestMethod = METHOD_POST;
		// The content type comes from the content_type attribute.
		postContentType = request.getAttribute("content_type");
	}

	public String getPostContentType() {
		return postContentType;
	}
}
