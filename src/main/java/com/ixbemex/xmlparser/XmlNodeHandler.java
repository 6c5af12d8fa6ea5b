/*
 * Callback contract for reacting to node creation, node completion, and child completion.
 */
package com.ixbemex.xmlparser;

public interface XmlNodeHandler {	
	
	public int HandleXmlNodeCreate(XmlNodeBase xmlNode, boolean isParserSpawn);
	public int HandleXmlNodeFinish(XmlNodeBase xmlNode);
	public int HandleXmlSubnodeFinish(XmlNodeBase xmlNode, XmlNodeBase childNode);	
}
