/*
 * Holds a number as the base string value and persists it as a number child of a CVNumberContent
 * subnode, which fromXml reads back after the base fields.
 */
package com.ixbemex.content;

import com.ixbemex.xmlparser.XmlNodeBase;

public final class CVNumberContent extends Content
{
    public CVNumberContent()
    {
    }

    public CVNumberContent(String number)
    {
        super(null, number, 0);
    }

    public CVNumberContent(XmlNodeBase contentXml)
    {
    	fromXml(contentXml);
    }
    
    public String getNumber()
    {
        return getStringValue();
    }

    @Override
    public XmlNodeBase toXml()
    {
        XmlNodeBase newNode = super.toXml();
        
        XmlNodeBase cvNumberContentNode = newNode.addCreateSubnode(NUMBER_CV);
            
        if (getNumber() != null)
        {
            // The number child is written only when a number is set.
            cvNumberContentNode.addCreateSubnode("number", getNumber());
        }
            
        return newNode;        
    }

	@Override
	public String getDisplayResult() 
	{
		return getNumber();
	}

	@Override
	public void fromXml(XmlNodeBase contentXml)
	{
		super.fromXml(contentXml);

		XmlNodeBase cvNumberContentNode = contentXml.getSubnodeByName(NUMBER_CV);
		// Without the subnode the number stays whatever the base string_value restored; with it, a
		// number child is required.
		if(cvNumberContentNode != null)
		{
			XmlNodeBase numberNode = cvNumberContentNode.getSubnodeByName("number");
	        if(numberNode == null)
	        {
	        	throw new IllegalArgumentException("number null");
	        }        
	        
	        setStringValue(numberNode.getBody());
		}
	}
}
