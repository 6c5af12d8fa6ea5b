package com.ixbemex.bee2bee;

import com.ixbemex.content.CalendarContent;
import com.ixbemex.xmlparser.XmlNodeBase;

/**
 * Module supporting calendar events, shown in the client as an item with
 * event image and RES_CV_VCALENDAR resource text.
 * <p />
 * The module requires one abstract function from subclasses to serve as an
 * interface to the platform calendar.
 * <p />
 * <b>Port [in]:</b><br />
 * <ul>
 * <li>item.[suffix] - as content must have two children nodes. First one is a
 * text node, which will be put into main area of item. The second is a content
 * node that should be sent to port suffix if the item is clicked.</li>
 * <li>edit - accepts a Content node with type attribute set to
 * CalendarContent, for which the abstract method startCalendarApp is called.</li>
 * <li>save - same as edit.</li>
 * </ul>
 */
public abstract class BBCalendarBase extends BBModule {
	/**
	 * The resource id to look up in the RES 
	 */
	private static final String BBCALENDAR_RESOURCE_ID = "RES_CV_VCALENDAR";

	/**
	 * Default image of CV item
	 */
	private static final String DEFAULT_EVENT_IMAGE = "event.png";

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void call(String port, XmlNodeBase contents) {
		// edit and save behave the same. A missing Content node, or one whose type is not
		// CalendarContent, is ignored.
		if (port.equals("edit")
				|| port.equals("save")) {
			// open to viewing
			XmlNodeBase content = contents
					.getSubnodeByNameNN("Content");
			if (content != null) {
				String type = content.getAttribute("type");
				if ("CalendarContent".equals(type)) {

					// Create calendar content
					CalendarContent cc = new CalendarContent(content);

					// Create the event to be saved in the calendar application
					this.startCalendarApp(cc);
				}
			}
		} else if (isPort("item", port)) {
			// Builds an item whose onclick carries the subport as anchor and whose message holds a
			// copy of the second child. The first child is shown as text, followed by the resource
			// text and the event image, and the item is sent back to the same port. contents must
			// have at least two children.
			String subport = subportName(port);
			// make <item> node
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
			onclick.setAttribute("anchor", subport);
			// copy first child in
			XmlNodeBase text = contents.getSubnode(0).deepcopy();
			// The copied first child is renamed to text so that it fills the item's main area.
			text.setName("text");
			item.addSubnode(text);
			// external text
			text = XmlNodeBase.createXmlNodeStatic();
			text.setName("text");
			text.setAttribute("resid", BBCALENDAR_RESOURCE_ID);
			item.addSubnode(text);
			// external icon
			XmlNodeBase img = XmlNodeBase.createXmlNodeStatic();
			img.setName("img");
			img.setAttribute("src", DEFAULT_EVENT_IMAGE);
			item.addSubnode(img);
			// content
			mess.addSubnode(contents.getSubnode(1).deepcopy());
			// send message
			sendMessage(port, item);
		} else {
			// Any other port is left to BBModule.
			super.call(port, contents);
		}
	}

	/**
	 * Platform specific implementation which opens the calendar app for the
	 * given event.
	 * 
	 * @param calendarContent the calendar event
	 */
	public abstract void startCalendarApp(CalendarContent calendarContent);

}
