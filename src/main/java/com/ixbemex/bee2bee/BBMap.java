/*
 * Handles the map module's ports. "show" turns a Content node into a geo URI and opens it in a
 * view activity. "item" builds a menu item whose click sends the second subnode of the incoming
 * message back through the item's anchor. All other ports fall through to BBModule.
 */
package com.ixbemex.bee2bee;

import android.content.Intent;
import android.net.Uri;

import com.ixbemex.content.AddressBookContent;
import com.ixbemex.content.Content;
import com.ixbemex.content.GeoContent;
import com.ixbemex.xmlparser.XmlNodeBase;

public class BBMap extends BBModule {
	XmlNodeBase currentDisplayPosition = null;
	
	@Override
	public void call(String portName, XmlNodeBase message){
		// This check is not part of the else chain below, so a "navigation" message still goes on
		// to those tests and, unless it matches an item port, to super.call.
		if(portName.equals("navigation")){
			XmlNodeBase config = message.getSubnodeByName("switch");
			if(config != null){
				config.getAttribute("to");
			}
		}
		if(portName.equals("show")){
			XmlNodeBase contentNode = message.getSubnodeByName("Content");
			if(contentNode != null){
				Content cont = Content.factoryCreate(contentNode);
				String uri = null;
				if(cont instanceof GeoContent){
					GeoContent geoc = (GeoContent)cont;
					// Zoom level 18 is appended: latitude 50.1 and longitude 14.4 give
					// "geo:50.1,14.4?z=18".
					uri = "geo:" + geoc.getLatitude() + "," + geoc.getLongitude() + "?z=18";
				}				
				else if(cont instanceof AddressBookContent){
					AddressBookContent abc = (AddressBookContent)cont;
					// The address is URI-encoded into the query (a space becomes %20), and the 0,0
					// position tells the viewer to search for it.
					uri = "geo:0,0?q=" + Uri.encode(abc.getAddress(AddressBookContent.AddressType.ALL_ADDRESS_FIELDS)) + "&z=18";
				}				
				// Content of any other type leaves uri null, so nothing is shown.
				if(uri != null && uri.length() > 0)
					show(uri);
			}
		}
		else if(isPort("item", portName)){
			String subportName = subportName(portName);
			XmlNodeBase item = XmlNodeBase.createXmlNodeWithNameStatic("item");
			XmlNodeBase onclick = XmlNodeBase.createXmlNodeWithNameStatic("onclick");
			item.addSubnode(onclick);
			XmlNodeBase send = XmlNodeBase.createXmlNodeWithNameStatic("send");
			onclick.addSubnode(send);
			XmlNodeBase mess = XmlNodeBase.createXmlNodeWithNameStatic("message");
			send.addSubnode(mess);
			onclick.setAttribute("anchor", subportName);
			// The first subnode of the message becomes the item's label, and a copy is taken so
			// the original message is not changed when the node is renamed.
			XmlNodeBase text = message.getSubnode(0).deepcopy();
			text.setName("text");
			item.addSubnode(text);
			text = XmlNodeBase.createXmlNodeWithNameStatic("text");
			text.setAttribute("resid", "RES_CV_GEO");
			item.addSubnode(text);
			XmlNodeBase img = XmlNodeBase.createXmlNodeWithNameStatic("img");
			img.setAttribute("src", "geo.png");
			item.addSubnode(img);
			// The second subnode is copied into the message the click will send.
			mess.addSubnode(message.getSubnode(1).deepcopy());
			// The item is replied on the same port it arrived on.
			sendMessage(portName, item);
		}
		else super.call(portName, message);
	}
	
	protected void show(String contentURI) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(contentURI));
		launchActivityForResult(i);
	}	
}
