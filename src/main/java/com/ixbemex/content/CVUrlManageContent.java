/*
 * Keeps a URL as the string value of a UriContent and mirrors it into a url child of a
 * CVUrlManageContent subnode, which fromXml reads back after the UriContent fields.
 */
package com.ixbemex.content;

import com.ixbemex.xmlparser.XmlNodeBase;

public final class CVUrlManageContent extends UriContent
{
    public CVUrlManageContent()
    {
    }
    
    /**
     * @param uri valid uri
     * @param displayTitle uri display title
     */
    public CVUrlManageContent(String uri, String displayTitle)
    {    	
    	super(uri, displayTitle);
    }

    public CVUrlManageContent(XmlNodeBase contentXml)
    {
    	fromXml(contentXml);
    }
    
    @Override
    public XmlNodeBase toXml()
    {
        XmlNodeBase newNode = super.toXml();

        XmlNodeBase urlManageContentNode = newNode.addCreateSubnode(URL_MANAGE_CV);
        
        // The url child is omitted when no string value is set.
        if (getStringValue() != null)
        {
        	XmlNodeBase uriNode = urlManageContentNode.addCreateSubnode("url");
        	uriNode.setBody(getStringValue());
        }
        
        return newNode;        
    }

	@Override
	public void fromXml(XmlNodeBase contentXml)
	{
		super.fromXml(contentXml);

		// The UriContent loading runs first, so a url found here replaces the string value it
		// restored.
		XmlNodeBase urlManageContentNode = contentXml.getSubnodeByName(URL_MANAGE_CV);
		if(urlManageContentNode != null)
		{
			XmlNodeBase uriNode = urlManageContentNode.getSubnodeByNameNN("url");
			setStringValue(uriNode.getBody());
		}
	}    
}
