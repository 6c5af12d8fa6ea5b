/*
 * Handles the messaging module's ports. "send" and "edit" take the first subnode of the message
 * and use its "type" attribute to pick which Content class parses it. "send" sends an SMS
 * directly, while "edit" opens an Android compose or share activity. "item" builds an item node
 * whose click sends the second subnode of the incoming message.
 */
package com.ixbemex.bee2bee;

import android.content.Intent;
import android.net.Uri;
import android.telephony.gsm.SmsManager;

import com.ixbemex.content.EmailContent;
import com.ixbemex.content.MarketContent;
import com.ixbemex.content.SmsContent;
import com.ixbemex.content.UriContent;
import com.ixbemex.xmlparser.XmlNodeBase;

/**
 * Messaging module: sends communication messages directly ("send" port),
 * opens them for editing ("edit" port) and builds menu items for them ("item" port).
 */
public class BBMessaging extends BBModule {
	
	@Override
	public void call(String portName, XmlNodeBase message){
		if(portName.equals("send")) {
			sendComMessage(message.getSubnode(0));
		} else if(portName.equals("edit")) {
			editComMessage(message.getSubnode(0));
		} else if(isPort("item", portName)) {
			String type = message.getAttribute("mimetype");
			// Without a mimetype the item request is dropped: nothing is sent and it is not passed
			// to super.call.
			if(type != null){
				String subportName = subportName(portName);
				XmlNodeBase item = XmlNodeBase.createXmlNodeStatic();
				item.setName("item");				
				XmlNodeBase onclick = XmlNodeBase.createXmlNodeStatic();
				onclick.setName("onclick");
				item.addSubnode(onclick);
				XmlNodeBase send = XmlNodeBase.createXmlNodeStatic();
				send.setName("send");
				onclick.addSubnode(send);
				XmlNodeBase mess = XmlNodeBase.createXmlNodeStatic();
				mess.setName("message");
				send.addSubnode(mess);
				XmlNodeBase text = message.getSubnode(0).deepcopy();
				text.setName("text");
				item.addSubnode(text);
				onclick.setAttribute("anchor", subportName);
				
				String resid = null;
				String image = null;
				// SMS and email get a resource label and their own icon; any other mimetype gets
				// only the unknown icon and a text node with no resid.
				if(type.equals("text/vnd.ixbemex.uri.sms")) { resid = "RES_CV_SMS"; image = "sms.png"; }
				else if(type.equals("text/vnd.ixbemex.uri.email")) { resid = "RES_CV_EMAIL"; image = "email.png"; }
				else image = "unknown.png";
				
				XmlNodeBase txt = XmlNodeBase.createXmlNodeStatic();
				txt.setName("text");				
				if(resid != null) txt.setAttribute("resid", resid);
				item.addSubnode(txt);
				
				// image is set on every branch above, so the img node is always added.
				if(image != null){
					txt = XmlNodeBase.createXmlNodeStatic();
					txt.setName("img");
					txt.setAttribute("src", image);
					item.addSubnode(txt);				
				}				
				
				mess.addSubnode(message.getSubnode(1).deepcopy());
		
				sendMessage(portName, item);
			}
		} else
			super.call(portName, message);
	}
	
	private void sendComMessage(XmlNodeBase comMessage) {
		// Types other than email and SMS are ignored here without any error.
		String tp = comMessage.getAttribute("type");
		
		if("EmailContent".equals(tp)) {
			new EmailContent(comMessage);
			//TODO to be implemented
		}
		
		else if("SmsContent".equals(tp)) {
			SmsContent sm = new SmsContent(comMessage);
        	SmsManager smsMgr = SmsManager.getDefault();        	
        	// A body longer than one message goes in parts.
        	smsMgr.sendMultipartTextMessage(sm.getNumber(), null, smsMgr.divideMessage(sm.getBody()),  null, null);
		}		
	}
	
	private void editComMessage(XmlNodeBase comMessage) {
		String tp = comMessage.getAttribute("type");
		
		if("EmailContent".equals(tp)) {
			EmailContent ec = new EmailContent(comMessage);
	    	Intent it = new Intent(Intent.ACTION_SEND);
	    	if(ec.getEmailAddress() != null)
	    		it.putExtra(Intent.EXTRA_EMAIL, new String[]{ec.getEmailAddress()});
	    	it.setType("text/plain");
	    	if(ec.getSubject() != null)
	    		it.putExtra(Intent.EXTRA_SUBJECT, ec.getSubject());
	    	if(ec.getBody() != null)
	    		it.putExtra(Intent.EXTRA_TEXT, ec.getBody());   
	    	// This flag is set only for the email intent.
	    	it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	// With a known address the mail app opens directly; without one the user picks an app
	    	// from a chooser titled "Choose".
	    	if(ec.getEmailAddress() != null)
	    		system.getActivity().startActivity(it);
	    	else
	    		system.getActivity().startActivity(Intent.createChooser(it, "Choose"));
		}
		
		else if("SmsContent".equals(tp)) {
			SmsContent sc = new SmsContent(comMessage);
			Intent it;
			// With a number, SENDTO and an smsto: URI target that recipient; without one, a
			// plain-text send goes through the chooser.
			if(sc.getNumber() != null)
			{
		    	it = new Intent(Intent.ACTION_SENDTO);
		    	it.setData(Uri.parse("smsto:" + sc.getNumber()));
			}
			else
			{
		    	it = new Intent(Intent.ACTION_SEND);
		    	it.setType("text/plain");
			}
			
			// The subject is joined before the body: subject "Hi" and body "see you" give "Hi see
			// you"; when both are missing the text is empty.
			String txt = "";
			if(sc.getSubject() != null)
			{
				txt += sc.getSubject() + " ";
			}
			if(sc.getBody() != null)
			{
				txt += sc.getBody();
			}
			it.putExtra("sms_body", txt);   
			it.putExtra("compose_mode", true);   
	    	if(sc.getNumber() != null)
	    		system.getActivity().startActivity(it);
	    	else
	    		system.getActivity().startActivity(Intent.createChooser(it, "Choose"));
		}		
		
		else if("TextContent".equals(tp) || "BBTextContent".equals(tp)) {
			// Both text types are parsed as BBTextContent and always go through the chooser.
			BBTextContent tc = new BBTextContent(comMessage);
	    	Intent it = new Intent(Intent.ACTION_SEND);
	    	it.setType("text/plain");
	    	it.putExtra(Intent.EXTRA_TEXT, tc.getText());
	    	system.getActivity().startActivity(Intent.createChooser(it, "Choose"));
		}

		else if("MarketContent".equals(tp)) {
			MarketContent mc = new MarketContent(comMessage);
	    	Intent it = new Intent(Intent.ACTION_SEND);
	    	it.setType("text/plain");
	    	if(mc.getUri() != null)
	    		it.putExtra(Intent.EXTRA_TEXT, mc.getUri());   
	    	// Market and URI content are started directly, without a chooser, and are shared as
	    	// plain text.
	    	system.getActivity().startActivity(it);
		}
		else if("UriContent".equals(tp)) {
			UriContent uc = new UriContent(comMessage);
	    	Intent it = new Intent(Intent.ACTION_SEND);
	    	it.setType("text/plain");
	    	if(uc.getUri() != null)
	    		it.putExtra(Intent.EXTRA_TEXT, uc.getUri());   
	    	system.getActivity().startActivity(it);
		}
	}
}
