/*
 * Writes one AddressBookContent into the device address book through the People tables of
 * android.provider.Contacts. addContact stores the content and the photo path in fields, then
 * createContactEntry inserts a starred person row, retries with createPersonInMyContactsGroup if
 * that insert returns null, and adds the photo, phone, email, note, postal address and
 * organization rows under the new person URI. Any failed detail insert throws, and createContact
 * catches and prints it. In every case the finally block either reports mContactAdded to the
 * attached view, when that view is on screen, or opens the system editor on contactUri.
 */
package com.ixbemex.bee2bee;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Contacts;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixbemex.content.AddressBookContent;
import com.ixbemex.content.StringAndProp;

import java.io.ByteArrayOutputStream;

public class BBContactsOldApi extends BBContacts {
	
	/**
	 * Content being written; addContact sets it before createContact reads it.
	 */
	private AddressBookContent abc;
	/**
	 * Reset to false by each addContact and set to true once the person row exists, so a later
	 * detail failure still reports true.
	 */
	private boolean mContactAdded;
	/**
	 * File path decoded for the contact photo; when it is null the photo step is skipped.
	 */
	private String mPhotoUri;
	/**
	 * URI of the last created person, or null if both create attempts returned null; used as the
	 * base for every detail row and by showContact.
	 */
	private Uri contactUri;
	
	public BBContactsOldApi(){
		super();
	}
	
	/**
	 * The view set here is the one told the result through contactAdded after each add.
	 */
	public void setContactView (BBContactsView contactView) {
		contactsView = contactView;
	}
	
	public ListView getAccountListView () {
		return null;
	}
	
	/**
	 * Runs synchronously on the calling thread, and nothing is returned; the outcome reaches the
	 * view or the editor from the finally block in createContactEntry.
	 */
	public void addContact (AddressBookContent abc, String photoUri) {
		mContactAdded = false;
		this.abc = abc;
		mPhotoUri = photoUri;
		createContact();
	}
	
	/**
	 * ACTION_EDIT on contactUri opens the system contact editor on the entry just created.
	 */
	public void showContact () {
		Intent i = new Intent(Intent.ACTION_EDIT, contactUri);
		system.getActivity().startActivity(i);
	}
	
	/**
	 * Swallows every exception, so a failed detail insert ends the add here, after the finally
	 * block has already notified the view or opened the editor.
	 */
	private void createContact () {
		try {
			createContactEntry(abc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void createContactEntry(AddressBookContent abc) throws Exception {
		try {
			ContentValues values = new ContentValues();

			// Put the name in the ContentValues
			values.put(Contacts.People.NAME, abc.getName(0)); 

			// A value of 1 in STARRED marks the new person as a favourite.
			values.put(Contacts.People.STARRED, 1);

            // Create a new entry in the Contacts database
            contactUri = system.getActivity().getContentResolver().insert(Contacts.People.CONTENT_URI, values);

            // if the create failed,
            if (contactUri == null) {
			      // create it the hard way
                   contactUri = Contacts.People.createPersonInMyContactsGroup(
                      system.getActivity().getContentResolver(), values);
             }
            
            // if we did create the contact,
            if (contactUri != null) {
            	// Set before the detail rows are written, so the flag means the person exists, not
            	// that every detail was stored.
            	mContactAdded = true;
            	// add the picture
            	if (abc.getPhoto() != null && mPhotoUri != null) {
			           // The bitmap is read from mPhotoUri; abc.getPhoto() is only tested for null
			           // and its value is not used.
			           Bitmap bm = BitmapFactory.decodeFile(mPhotoUri);
			           // A missing or undecodable file leaves the contact without a photo.
			           if (bm != null) {
			           ByteArrayOutputStream baos = new ByteArrayOutputStream();
			           // The quality argument has no effect for PNG, which is lossless; the bytes
			           // are then stored as the person's photo by setPhotoData.
			           bm.compress(Bitmap.CompressFormat.PNG, 100, baos); //bm is the bitmap object
			           byte[] byteArrayImage = baos.toByteArray();
                       Contacts.People.setPhotoData(system.getActivity().getContentResolver(), contactUri, byteArrayImage);
			           }
            	}
				// Each section below creates a fresh ContentValues, so keys from one kind of row
				// never leak into another.
				ContentValues personValues = null;
				Uri phoneUri = null;
				Uri emailUri  = null;
				Uri addressUri  = null;
				Uri organizationUri  = null;

				// get the phone numbers right
				if (abc.getPhoneNumbers() != null) {
					// phoneTypes[i] holds the type for getPhoneNumbers()[i], so both arrays share
					// one index.
					int[] phoneTypes = createNativePhoneProjection(abc.getPhoneNumbers());
					personValues = new ContentValues();
					// Rows inserted under the person URI's phones directory are attached to this
					// person.
					phoneUri = Uri.withAppendedPath(contactUri, Contacts.People.Phones.CONTENT_DIRECTORY);
					for (int i = 0; i < abc.getPhoneNumbers().length; i++ ) {
						// The same ContentValues is reused on each pass; put overwrites NUMBER and
						// TYPE, so each insert carries only the current number.
						personValues.put(Contacts.People.Phones.NUMBER, abc.getPhoneNumbers()[i].string);
						personValues.put(Contacts.People.Phones.TYPE, phoneTypes[i]);
						// One insert per number; a null result throws, and numbers already
						// inserted stay in the contact.
						Uri result = system.getActivity().getContentResolver().insert(phoneUri, personValues);
						if (result == null) {
							throw new Exception ("Failed to insert phone");
						}
					}
				}

				// get the emails right
				if (abc.getEmails() != null) {
					// emailTypes[i] holds the type for getEmails()[i].
					int[] emailTypes = createNativeEmailProjection(abc.getEmails());
					personValues = new ContentValues();
					emailUri = Uri.withAppendedPath(contactUri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
					for (int i = 0; i < abc.getEmails().length; i++) {
						// KIND is required because the contact-methods directory holds emails and
						// postal addresses alike.
						personValues.put(Contacts.People.ContactMethods.KIND, Contacts.KIND_EMAIL);
						personValues.put(Contacts.People.ContactMethods.DATA, abc.getEmails()[i].string);
						personValues.put(Contacts.People.ContactMethods.TYPE, emailTypes[i]);
						Uri result = system.getActivity().getContentResolver().insert(emailUri, personValues);
						if (result == null) {
							throw new Exception ("Failed to insert email");
						}
					}
				}

				// get notes
				if (abc.getNote() != null)	{
					// The note is a column of the person's own row, not a contact method.
					personValues = new ContentValues();
					personValues.put(Contacts.People.NOTES, abc.getNote());
					// update returns the number of rows changed, so 0 means the person row was not
					// found.
					if (system.getActivity().getContentResolver().update(contactUri, personValues, null, null) == 0) {
						throw new Exception ("Failed to insert note");
					}
				}

				// get address
				if (abc.getAddress(AddressBookContent.AddressType.ALL_ADDRESS_FIELDS) != null)	{
					personValues = new ContentValues();
					addressUri = Uri.withAppendedPath(contactUri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
					// The whole address goes in as one DATA string of kind postal, typed as work.
					personValues.put(Contacts.People.ContactMethods.KIND, Contacts.KIND_POSTAL);
					personValues.put(Contacts.People.ContactMethods.TYPE, Contacts.People.ContactMethods.TYPE_WORK);
					personValues.put(Contacts.People.ContactMethods.DATA, abc.getAddress(AddressBookContent.AddressType.ALL_ADDRESS_FIELDS));
					Uri result = system.getActivity().getContentResolver().insert(addressUri, personValues);
					if (result == null) {
						throw new Exception ("Failed to insert address");
					}
				}

				// get org and title
				if (abc.getOrg() != null && abc.getTitle() != null)	{
					// With both company and title present, one organization row carries both
					// fields.
					personValues = new ContentValues();
					organizationUri = Uri.withAppendedPath(contactUri, Contacts.Organizations.CONTENT_DIRECTORY);
					personValues.put(Contacts.Organizations.COMPANY, abc.getOrg());
					personValues.put(Contacts.Organizations.TITLE, abc.getTitle());
					personValues.put(Contacts.Organizations.TYPE, Contacts.Organizations.TYPE_WORK);
					Uri result = system.getActivity().getContentResolver().insert(organizationUri, personValues);
					if (result == null) {
						throw new Exception ("Failed to insert organization and title");
					}
				} else if (abc.getOrg() == null && abc.getTitle() != null)	{
                    // With only a title, the organization row gets TITLE and no COMPANY.
                    personValues = new ContentValues();
                    organizationUri = Uri.withAppendedPath(contactUri, Contacts.Organizations.CONTENT_DIRECTORY);
                    personValues.put(Contacts.Organizations.TITLE, abc.getTitle());
                    personValues.put(Contacts.Organizations.TYPE, Contacts.Organizations.TYPE_WORK);
                    Uri result = system.getActivity().getContentResolver().insert(organizationUri, personValues);
                    if (result == null) {
                      throw new Exception ("Failed to insert title");
                    }
				} else if (abc.getOrg() != null && abc.getTitle() == null)	{
                    // With only a company, the row gets COMPANY and no TITLE; when both are null
                    // no organization row is written.
                    personValues = new ContentValues();
                    organizationUri = Uri.withAppendedPath(contactUri, Contacts.Organizations.CONTENT_DIRECTORY);
                    personValues.put(Contacts.Organizations.COMPANY, abc.getOrg());
                    personValues.put(Contacts.Organizations.TYPE, Contacts.Organizations.TYPE_WORK);
                    Uri result = system.getActivity().getContentResolver().insert(organizationUri, personValues);
                    if (result == null) {
                      throw new Exception ("Failed to insert organization");
                    }
                }

				//get birthday
				abc.getBirthday();
				//get url
				abc.getURL();
				//get blog url
				abc.getBlog();
				//get facebook url
				abc.getFacebook();
				//get twitter url
				abc.getTwitter();
				//get phonetized name (official transcription)
				abc.getPronunciation();
				//get pictures
				abc.getPics();
				//get links
				abc.getLinks();
            }
		} finally { 
			// The cast requires the view to be a ViewGroup; a null parent means the view is not on
			// screen, and the editor is opened instead.
			if (contactsView != null && ((ViewGroup)contactsView).getParent() != null)
			{
			    contactsView.contactAdded(mContactAdded);
			} else {
			    showContact();
			}
		}
	}
	
	
    /**
     * Output index i matches emails[i]; whatever prop_int holds, each entry receives TYPE_WORK.
     */
    private int[] createNativeEmailProjection(StringAndProp[] emails) {
		int[] emailsTypes = new int[emails.length];
		for (int i = 0; i < emails.length; i++) {
			int prop = emails[i].prop_int;
			if ((prop & 1) != 0) {
				emailsTypes[i] = Contacts.ContactMethods.TYPE_WORK;
			} else {
				emailsTypes[i] = Contacts.ContactMethods.TYPE_WORK;
			}
		}
		return emailsTypes;
	}

	/**
	 * The bit tests run in order and the first match wins. For example, 18 (2 and 16) gives
	 * TYPE_FAX_HOME, 6 (2 and 4) gives TYPE_FAX_WORK, 24 (8 and 16) gives TYPE_HOME because 16 is
	 * tested before 8, 2 alone and 0 both fall through to TYPE_WORK.
	 */
	private int[] createNativePhoneProjection(StringAndProp[] phoneNumbers) {
		int[] phoneTypes = new int[phoneNumbers.length];
		for (int i = 0; i < phoneNumbers.length; i++) {
			int prop = phoneNumbers[i].prop_int;
			if ((prop & 2) != 0 && (prop & 16) != 0) {
				phoneTypes[i] = Contacts.Phones.TYPE_FAX_HOME;
			} else if ((prop & 2) != 0 && (prop & 4) != 0) {
				phoneTypes[i] = Contacts.Phones.TYPE_FAX_WORK;
			} else if ((prop & 16) != 0) {
				phoneTypes[i] = Contacts.Phones.TYPE_HOME;
			} else if ((prop & 8) != 0) {
				phoneTypes[i] = Contacts.Phones.TYPE_MOBILE;
			} else if ((prop & 4) != 0) {
				phoneTypes[i] = Contacts.Phones.TYPE_WORK;
			} else {
				phoneTypes[i] = Contacts.Phones.TYPE_WORK;
			}
		}
		return phoneTypes;
	}

}
