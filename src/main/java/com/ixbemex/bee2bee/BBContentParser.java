/*
 * A module that takes messages on its content port, builds a Content from the XML, runs it through
 * ContentParser, and sends the result as XML out on the same port name.
 */
package com.ixbemex.bee2bee;

import com.ixbemex.content.Content;
import com.ixbemex.content.TextContent;
import com.ixbemex.contentparser.ContentParser;
import com.ixbemex.xmlparser.XmlNodeBase;

public class BBContentParser extends BBModuleDeamon {
	
	private static final String CONTENT_NOT_PARSABLE = "Not parsable";
	private static final String BBCONTENTPARSER_PORT_CONTENT = "content";
	
	public BBContentParser()
	{
	}

	public void call(String short_port_name, XmlNodeBase message)
	{
		if(BBModuleDeamon.isPort(BBCONTENTPARSER_PORT_CONTENT, short_port_name))
		{
			// A null message produces no reply.
			if(message != null)
			{
				Content content = Content.factoryCreate(message);
				content = ContentParser.parseContent(content);
				// replace the CONTENT_NOT_PARSABLE marker with the localized resource text
				if(content instanceof TextContent)
				{
					TextContent textContent = (TextContent) content;
					if(textContent.getText().equals(CONTENT_NOT_PARSABLE))
					{
						textContent.setText(
							system.getBBResource("RES_NOT_PARSABLE"));
					}
				}
				
				sendMessage(short_port_name,
					content.toXml());
			}
		}
	}
}
