/*
 * Daemon module that applies the XSL from its configuration to each incoming message and sends the
 * result back out on the same port. On "content_default" the result is wrapped in a "message" node
 * and "onevent" runs afterwards; "content" sends the raw result. configure has to run first, since
 * it loads the stylesheet.
 */
package com.ixbemex.bee2bee;

import com.ixbemex.xmlparser.XmlNodeBase;
import com.ixbemex.xmlparser.XslTransformer;

public class BBTransformer extends BBModuleDeamon {

	XmlNodeBase xsl = null;
	XmlNodeBase onEvent = null;
	XmlNodeBase config = null;

	public BBTransformer() {

	}

	public void call(String port, XmlNodeBase message) {
		if (isPort("content_default", port)) {
			XmlNodeBase resultXml  = XmlNodeBase.createXmlNodeStatic();
			resultXml.setName("message");
			resultXml.addSubnode(XslTransformer.xslTransform(xsl, message));
			sendMessage(port, resultXml);
			executeEvent("onevent",onEvent);
		} else if (isPort("content", port)) {
			XmlNodeBase resultXml  = XslTransformer.xslTransform(xsl, message);
			sendMessage(port, resultXml);
		}
	}

	
	public BBModuleBase configure(XmlNodeBase configuration) {
		super.configure(configuration);
		config = configuration;
		xsl = configuration.getSubnodeByName("xsl:transform");
		onEvent = configuration.getSubnodeByName("onevent");
		return this;
	}
}
