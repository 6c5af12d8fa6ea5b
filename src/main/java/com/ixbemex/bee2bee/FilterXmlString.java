/*
 * Passes a message only when the first node selected by the configured XPath has the configured
 * attribute exactly and case-sensitively equal to the configured pattern; init reports false
 * unless all three settings are present.
 */
package com.ixbemex.bee2bee;

import com.ixbemex.xmlparser.XPath;
import com.ixbemex.xmlparser.XmlNodeBase;

import java.util.Vector;

/** Class for filtering XML string. Call candidate has to contain attribute whose value has to match reference
 * @see Filter
 */
public class FilterXmlString implements Filter, BBCoreConstants {
	
	private String xmlString;
	private String codeStringPattern;
	private String attribute;
	
	public boolean init(XmlNodeBase config) {
	
		xmlString = config.getAttribute("xmlstring");
		codeStringPattern = config.getAttribute("codestringpattern");
		attribute = config.getAttribute("attribute");
		return (xmlString != null && codeStringPattern != null && attribute != null);
	}
	public boolean match(XmlNodeBase message) {
		// Later matches are ignored, and no selected node, a missing attribute or any other value
		// gives false.
		Vector match = XPath.match(xmlString, message);
		if (match.size()>0) {
			XmlNodeBase valueNode = (XmlNodeBase) match.elementAt(0);
			String value = valueNode.getAttribute(attribute);
			if (null!=value){
				if (value.equals(codeStringPattern)) {
					return true;
				}
			}
		} 
		return false;
	}

}
