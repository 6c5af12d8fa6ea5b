/*
 * A BBRequest whose response starts as an empty Content in both public constructors; the protected
 * no-argument one does not set responseContent.
 */
package com.ixbemex.bee2bee;

import com.ixbemex.content.Content;
import com.ixbemex.xmlparser.XmlNodeBase;

public class BBContentRequest extends BBRequest {
	
	protected BBContentRequest () {}
	
	public BBContentRequest (XmlNodeBase node) {
		super (node);
		responseContent = new Content (null, null, 0);
	}
	
	public BBContentRequest (String uri, String module, String port,
			String token) {
		super (uri, module, port, token);
		responseContent = new Content (null, null, 0);
	}
}
