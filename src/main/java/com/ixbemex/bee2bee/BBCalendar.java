package com.ixbemex.bee2bee;

import android.content.Intent;

import com.ixbemex.content.CalendarContent;

/**
 * Android specific override of calendar handling, as defined in abstract
 * BBCalendarBase.
 */
public class BBCalendar extends BBCalendarBase {
	/**
	 * The intent type for creating an event
	 */
	private static final String INTENT_TYPE = "vnd.android.cursor.item/event";

	/**
	 * The date where the event starts (must be of type Long)
	 */
	private static final String EXTRA_BEGIN_TIME = "beginTime";

	/**
	 * The date where the event ends (must be of type Long)
	 */
	private static final String EXTRA_END_TIME = "endTime";

	/**
	 * A description of the event
	 */
	private static final String EXTRA_DESCRIPTION = "description";

	/**
	 * The location of the event
	 */
	private static final String EXTRA_EVENT_LOCATION = "eventLocation";

	/**
	 * The title of the event
	 */
	private static final String EXTRA_TITLE = "title";

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void startCalendarApp(CalendarContent calendarContent) {
		// ACTION_EDIT with the event item type opens the calendar editor, prefilled with the
		// extras set below.
		Intent intent = new Intent(Intent.ACTION_EDIT);

		intent.setType(INTENT_TYPE);

		// Start and end are passed as milliseconds, the Long these extras require, and each is set
		// only when present.
		if (calendarContent.getStart() != null) {
			intent.putExtra(EXTRA_BEGIN_TIME, calendarContent
					.getStartAsDateTime().getTime());
		}
		if (calendarContent.getEnd() != null) {
			intent.putExtra(EXTRA_END_TIME, calendarContent
					.getEndAsDateTime().getTime());
		}
		// The summary fills the description and, when no title is given, the title as well.
		if (calendarContent.getSummary() != null) {
			intent.putExtra(EXTRA_DESCRIPTION, calendarContent.getSummary());
		}
		if (calendarContent.getLocation() != null) {
			intent.putExtra(EXTRA_EVENT_LOCATION, calendarContent.getLocation());
		}

		// summary is used as title if no title is given
		if (calendarContent.getTitle() != null) {
			intent.putExtra(EXTRA_TITLE, calendarContent.getTitle());
		} else if (calendarContent.getSummary() != null) {
			intent.putExtra(EXTRA_TITLE, calendarContent.getSummary());
		}
		// Starting the intent needs the system's activity.
		this.system.getActivity().startActivity(intent);
	}

}
