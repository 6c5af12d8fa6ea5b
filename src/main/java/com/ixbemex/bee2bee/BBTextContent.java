/*
 * Text content that can carry a resource id. When an id is set, getText returns the resource
 * looked up through BBModuleDeamon.system instead of the stored text. toXml and fromXml round-trip
 * the id as the "resid" attribute of a "BBTextContent" subnode, next to the text fields of the
 * base class.
 */
package com.ixbemex.bee2bee;

import com.ixbemex.content.TextContent;
import com.ixbemex.xmlparser.XmlNodeBase;

public class BBTextContent extends TextContent {

	private String resID;

	public BBTextContent() {
	}

	/**
	 * 
	 * @param text
	 * @param language
	 * @param resID
	 */
	public BBTextContent(String text, String language, String resID) {
		super(text, language);
		this.resID = resID;
	}

	public BBTextContent(XmlNodeBase bbTextContent) {
		// Going through fromXml means both the text of the base class and the resid are restored.
		fromXml(bbTextContent);
	}

	/**
	 * @see com.ixbemex.content.TextContent#getText()
	 */
	public String getText() {
		return getResID() != null ? BBModuleDeamon.system.getBBResource(getResID())
										: super.getText();
    }

	public String getResID() {
		return resID;
	}

	/**
	 * @see com.ixbemex.content.Content#toXml()
	 */
	public XmlNodeBase toXml() {
		XmlNodeBase result	= super.toXml();
		if (resID != null) {
			XmlNodeBase current	= result.addCreateSubnode("BBTextContent");
			current.setAttribute("resid", resID);
		}
		return result;
	}

	/**
	 * @see com.ixbemex.content.Content#fromXml(XmlNodeBase)
	 */
	public void fromXml(XmlNodeBase contentXml) {
		super.fromXml(contentXml);
		XmlNodeBase current = contentXml.getSubnodeByName("BBTextContent");
		if (current != null) {
			resID	= current.getAttribute("resid");
		}
		return;
	}
}
