package com.ixbemex.content;

import com.ixbemex.xmlparser.XmlNodeBase;

/**
 * Represents a phone number, same as SmsContent has a number.
 * 
 */
public final class TelContent extends UriContent {

	/**
	 * Unlike SmsContent, a null number is never derived from the uri.
	 */
	private String number;
	
	/**
	 * Creates an empty TelContent object.
	 */
	public TelContent()
	{

	}
	
	/**
	 * 
	 * @param number  the phone number
	 * @param telUri uri in the form tel:number
	 * @param title optional param to be shown with the number in results
	 */
	public TelContent(String number, String telUri, String title)
	{
		super(telUri, title);
		this.number = number;
	}
	
	/**
	 * Create a TelContent object from its xml representation.
	 * 
	 * @param xmlContent
	 *            a Xml parse tree that represents the content of this object
	 */
	public TelContent(XmlNodeBase xmlContent) {
		// Fields start null; only a present number subnode sets the number.
		fromXml(xmlContent);
	}
	
	public String getNumber()
	{
		return number;
	}
	
	/**
	 * Shown in results, title attached to the number if not null
	 */
	public String getDisplayResult() {
		// The number comes before the title.
		StringBuffer sbuff = new StringBuffer();
		
		maybeAppend(number, sbuff);
		maybeAppend(getTitle(), sbuff);
		
		return sbuff.toString();
	}
	
	public XmlNodeBase toXml() {
		XmlNodeBase result = super.toXml();
		XmlNodeBase cursor = result.addCreateSubnode("TelContent");
		
		// A null number is left out, so the number subnode is optional when reading.
		if (number != null) {
			XmlNodeBase sub = cursor.addCreateSubnode("number");
			sub.setBody(number);
		}
		
		return result;
	}
	
    public void fromXml(XmlNodeBase contentXml) {
        super.fromXml(contentXml);

        XmlNodeBase cursor = contentXml.getSubnodeByName("TelContent");
        // Without this node the number keeps its current value.
        if (cursor ==null)
            return;
        
        XmlNodeBase sub = cursor.getSubnodeByName("number");
        if (sub != null)
            this.number = sub.getBody();
        
    }
}
