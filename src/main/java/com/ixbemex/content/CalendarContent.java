package com.ixbemex.content;

import com.ixbemex.utilities.ConversionUtil;
import com.ixbemex.xmlparser.XmlNodeBase;

import java.util.Date;
import java.util.Vector;

/**
 * A calendar event: title, location, summary, start and end as ISO date strings, and attendees.
 */
public final class CalendarContent extends Content {

	private String title;
	private String location;
	private String summary;
	private String start;
	private String end;
	private Vector attendees = new Vector();

	/**
	 * Creates an empty CalendarContent object.
	 */
	public CalendarContent() {
	}

	/**
	 * Create a CalendarContent object from its xml representation.
	 */
	public CalendarContent(XmlNodeBase contentXml) {
		fromXml(contentXml);
	}

	public String getTitle() {
		return title;
	}

	public String getLocation() {
		return location;
	}

	public String getSummary() {
		return summary;
	}

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}

	public Date getStartAsDateTime() {
		return ConversionUtil.isoDateStringToDate(start);
	}

	public Date getEndAsDateTime() {
		return ConversionUtil.isoDateStringToDate(end);
	}

	public String getDisplayResult() {
		StringBuffer sbuff = new StringBuffer();
		maybeAppend(title, sbuff);
		maybeAppend(summary, sbuff);
		maybeAppend(location, sbuff);
		maybeAppend(start, sbuff);
		return sbuff.toString();
	}

	public XmlNodeBase toXml() {
		XmlNodeBase result = super.toXml();
		XmlNodeBase cursor = result.addCreateSubnode(CALENDAR);
		addBody(cursor, CALENDAR_CONTENT_XML_TITLE, title);
		addBody(cursor, CALENDAR_CONTENT_XML_LOCATION, location);
		addBody(cursor, CALENDAR_CONTENT_XML_SUMMARY, summary);
		addBody(cursor, CALENDAR_CONTENT_XML_START_DATE, start);
		addBody(cursor, CALENDAR_CONTENT_XML_END_DATE, end);
		for (int i = 0; i < attendees.size(); i++) {
			addBody(cursor, CALENDAR_CONTENT_XML_ATTENDEE, (String) attendees.elementAt(i));
		}
		return result;
	}

	public void fromXml(XmlNodeBase contentXml) {
		super.fromXml(contentXml);

		XmlNodeBase cursor = contentXml.getSubnodeByName(CALENDAR);
		// Without this node the fields keep their current values.
		if (cursor == null)
			return;
		title = readBody(cursor, CALENDAR_CONTENT_XML_TITLE);
		location = readBody(cursor, CALENDAR_CONTENT_XML_LOCATION);
		summary = readBody(cursor, CALENDAR_CONTENT_XML_SUMMARY);
		start = readBody(cursor, CALENDAR_CONTENT_XML_START_DATE);
		end = readBody(cursor, CALENDAR_CONTENT_XML_END_DATE);
		attendees = new Vector();
		for (int i = 0; i < cursor.getSubnodeCount(); i++) {
			XmlNodeBase sub = cursor.getSubnode(i);
			if (CALENDAR_CONTENT_XML_ATTENDEE.equals(sub.getName())) {
				attendees.addElement(sub.getBody());
			}
		}
	}

	private static void addBody(XmlNodeBase node, String name, String value) {
		if (value != null) {
			XmlNodeBase sub = node.createXmlNode();
			sub.setName(name);
			sub.setBody(value);
			node.addSubnode(sub);
		}
	}

	private static String readBody(XmlNodeBase node, String name) {
		XmlNodeBase sub = node.getSubnodeByName(name);
		return sub == null ? null : sub.getBody();
	}
}
