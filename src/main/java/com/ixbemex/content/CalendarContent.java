/*
 * Holds one calendar event and converts it to and from the shared content XML. toXml and fromXml
 * each call the superclass first and then handle only the CALENDAR subnode. start and end stay
 * strings, and are converted to Date only on request.
 */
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
	/**
	 * Holds the attendee strings in document order; fromXml replaces the Vector instead of
	 * appending to it.
	 */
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

	/**
	 * The stored string is converted anew on each call; what an unparsable or null start yields is
	 * up to ConversionUtil.
	 */
	public Date getStartAsDateTime() {
		return ConversionUtil.isoDateStringToDate(start);
	}

	public Date getEndAsDateTime() {
		return ConversionUtil.isoDateStringToDate(end);
	}

	/**
	 * Appends in the order title, summary, location, start; end and the attendees never appear in
	 * the display text.
	 */
	public String getDisplayResult() {
		StringBuffer sbuff = new StringBuffer();
		maybeAppend(title, sbuff);
		maybeAppend(summary, sbuff);
		maybeAppend(location, sbuff);
		maybeAppend(start, sbuff);
		return sbuff.toString();
	}

	public XmlNodeBase toXml() {
		// The superclass builds the base node, and the calendar data goes under a CALENDAR child
		// of that node.
		XmlNodeBase result = super.toXml();
		XmlNodeBase cursor = result.addCreateSubnode(CALENDAR);
		// Null fields are left out.
		if (title != null)
			cursor.addCreateSubnode(CALENDAR_CONTENT_XML_TITLE, title);
		if (location != null)
			cursor.addCreateSubnode(CALENDAR_CONTENT_XML_LOCATION, location);
		if (summary != null)
			cursor.addCreateSubnode(CALENDAR_CONTENT_XML_SUMMARY, summary);
		if (start != null)
			cursor.addCreateSubnode(CALENDAR_CONTENT_XML_START_DATE, start);
		if (end != null)
			cursor.addCreateSubnode(CALENDAR_CONTENT_XML_END_DATE, end);
		// One child node per attendee, in Vector order, each named with the same tag.
		for (int i = 0; i < attendees.size(); i++) {
			cursor.addCreateSubnode(CALENDAR_CONTENT_XML_ATTENDEE, (String) attendees.elementAt(i));
		}
		return result;
	}

	public void fromXml(XmlNodeBase contentXml) {
		super.fromXml(contentXml);

		XmlNodeBase cursor = contentXml.getSubnodeByName(CALENDAR);
		// Without this node the fields keep their current values.
		if (cursor == null)
			return;
		// Every field is overwritten, so a child that is missing replaces an earlier value with
		// whatever bodyFromChild gives for it.
		title = cursor.bodyFromChild(CALENDAR_CONTENT_XML_TITLE);
		location = cursor.bodyFromChild(CALENDAR_CONTENT_XML_LOCATION);
		summary = cursor.bodyFromChild(CALENDAR_CONTENT_XML_SUMMARY);
		start = cursor.bodyFromChild(CALENDAR_CONTENT_XML_START_DATE);
		end = cursor.bodyFromChild(CALENDAR_CONTENT_XML_END_DATE);
		// A fresh Vector means that reading twice does not duplicate attendees. Only direct
		// children with the attendee name are collected.
		attendees = new Vector();
		for (int i = 0; i < cursor.getSubnodeCount(); i++) {
			XmlNodeBase sub = cursor.getSubnode(i);
			if (CALENDAR_CONTENT_XML_ATTENDEE.equals(sub.getName())) {
				attendees.addElement(sub.getBody());
			}
		}
	}
}
