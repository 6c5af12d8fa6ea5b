/*
 * Converts one parsed content object into another content type. A null input or target gives null,
 * and an object whose class already equals the target is returned unchanged. Telephone, SMS and
 * email content become address-book content holding the title as its one name and the number or
 * email address as its one entry; every other pairing gives null.
 */
package com.ixbemex.contentparser;

import com.ixbemex.content.AddressBookContent;
import com.ixbemex.content.Content;
import com.ixbemex.content.EmailContent;
import com.ixbemex.content.SmsContent;
import com.ixbemex.content.TelContent;

public class ContentConverter {
	public static Content convert(Content from, Class to) {
		if(from == null || to == null)
			return null;
		// Only an exact class match counts, so a subclass of the target falls through to the
		// conversions below.
		if (from.getClass() == to)
			return from;
		if (from instanceof TelContent && to == AddressBookContent.class) {
			TelContent tel = (TelContent) from;
			// Each value is wrapped in a one-element array, and a null value stays null instead of
			// becoming an empty array.
			String[] names = tel.getTitle() == null?null:new String[] { tel.getTitle() };
			String[] number = tel.getNumber() == null?null: new String[] { tel.getNumber() };
			// The name goes in the first constructor argument and the number in the third; all
			// other slots are left null.
			return new AddressBookContent(names, null, number, null, null,
					null, null, null, null, null, null, null, null, null, null, null,
					null);
		}
		
		if (from instanceof SmsContent && to == AddressBookContent.class) {
			SmsContent sms = (SmsContent) from;
			String[] names = sms.getTitle() == null?null:new String[] { sms.getTitle() };
			String[] number = sms.getNumber() == null?null: new String[] { sms.getNumber() };
			return new AddressBookContent(names, null, number, null, null,
					null, null, null, null, null, null, null, null, null, null, null,
					null);
		}
		
		if (from instanceof EmailContent && to == AddressBookContent.class) {
			EmailContent email = (EmailContent) from;
			String[] names = email.getTitle() == null?null:new String[] { email.getTitle() };
			String[] emailAddress = email.getEmailAddress() == null?null: new String[] { email.getEmailAddress() };
			// The email address goes in the fourth argument, not the third slot used for phone
			// numbers.
			return new AddressBookContent(names, null, null, emailAddress, null,
					null, null, null, null, null, null, null, null, null, null, null,
					null);
		}
		
		return null;
	}
}
