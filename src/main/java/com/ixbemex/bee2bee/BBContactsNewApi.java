/*
 * addContact stores the content, the photo path and a snapshot of the device's accounts. With more
 * than one account it stops there and opens dialog 6, whose list comes from getAccountListView.
 * The click handler of that list, or addContact itself, then calls createContact.
 * createContactEntry makes the raw contact and then adds each data row through insertData, which
 * throws on the first failed insert. Its finally block always reports mContactAdded to an attached
 * view, or else opens the contact through showContact with contactUri. The fields therefore carry
 * state from addContact across the dialog to the later click.
 */
package com.ixbemex.bee2bee;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbemex.content.AddressBookContent;
import com.ixbemex.content.StringAndProp;
import com.ixbemex.mobileaccessor.android.R;

import java.io.ByteArrayOutputStream;

/**
 * Writes one contact through ContactsContract. It inserts a RawContacts row in the chosen account
 * first, then one Data row each for name, photo, phones, emails, note, address and organization.
 * With more than one account on the device, the user first picks the account from dialog 6.
 */
public class BBContactsNewApi extends BBContacts {

	/**
	 * Set by addContact and read by createContactEntry, possibly much later, after the account
	 * dialog closes.
	 */
	private AddressBookContent abc;
	private boolean mContactAdded;
	private String mPhotoUri;
	/**
	 * The URI of the last raw contact inserted, or null when that insert returned nothing;
	 * showContact opens it.
	 */
	private Uri contactUri;
	/**
	 * The account rows index into this array by position, so it must stay the array the list was
	 * built from until a row is clicked.
	 */
	private Account[] accounts;

	public BBContactsNewApi(){
		super();
	}

	public void setContactView (BBContactsView contactView) {
		contactsView = contactView;
	}

	/**
	 * One row per account (layout bb_contacts_account_entry): the icon of its type, its name, and
	 * the label of its type. Picking a row closes dialog 6 and saves the contact in that account.
	 */
	public ListView getAccountListView () {
		final Context context = BBSystem.getInstance().getCurrentActivity();
		// Fetched once per list; each row searches it for the description of its account's type.
		final AuthenticatorDescription[] types = AccountManager.get(context).getAuthenticatorTypes();
		ListView list = new ListView(context);
		// The resource id 0 is never inflated, because getView below always supplies its own row
		// layout.
		list.setAdapter(new ArrayAdapter<Account>(context, 0, accounts) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				if (row == null) {
					row = LayoutInflater.from(context).inflate(R.layout.bb_contacts_account_entry, parent, false);
				}
				Account account = getItem(position);
				AuthenticatorDescription type = null;
				// The loop has no break, so if two descriptions shared a type the last one would
				// win.
				for (int i = 0; i < types.length; i++) {
					if (types[i].type.equals(account.type)) {
						type = types[i];
					}
				}
				PackageManager pm = context.getPackageManager();
				// Without an authenticator description the type itself is shown, and no icon.
				CharSequence label = type == null ? null : pm.getText(type.packageName, type.labelId, null);
				((ImageView) row.findViewById(R.id.accountIcon)).setImageDrawable(
						type == null ? null : pm.getDrawable(type.packageName, type.iconId, null));
				((TextView) row.findViewById(R.id.firstAccountLine)).setText(account.name);
				((TextView) row.findViewById(R.id.secondAccountLine)).setText(label == null ? account.type : label);
				return row;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog's dismiss listener removes it and counts it closed.
				system.getActivity().dismissDialog(BBModulePopup.Flags.DIALOG_SELECT_ACCOUNT);
				// position is the index into accounts, the same array the adapter was given.
				createContact(accounts[position]);
			}
		});
		return list;
	}

	/**
	 * mContactAdded is reset on every call. With one account the contact goes there, with none it
	 * stays on the device, and with more the account dialog decides.
	 */
	public void addContact (AddressBookContent abc, String photoUri) {
		mContactAdded = false;
		this.abc = abc;
		mPhotoUri = photoUri;
		// The accounts are fetched again on every call, so an account added since the last contact
		// is offered.
		accounts = AccountManager.get(system.getActivity()).getAccounts();
		if (accounts.length > 1) {
			dialog(null, null, 0, BBModulePopup.Flags.DIALOG_SELECT_ACCOUNT);
		} else {
			// A null account puts null into ACCOUNT_TYPE and ACCOUNT_NAME, so the raw contact
			// belongs to no account.
			createContact(accounts.length == 1 ? accounts[0] : null);
		}
	}

	public void showContact () {
		Intent i = new Intent(Intent.ACTION_VIEW, contactUri);
		system.getActivity().startActivity(i);
	}

	/**
	 * Exceptions stop here. The finally block inside createContactEntry has already reported the
	 * outcome to the view.
	 */
	private void createContact (Account account) {
		try {
			createContactEntry(account);
		} catch (Exception e) {
			// Only a stack trace is printed; the caller of addContact or the click handler learns
			// nothing from the failure.
			e.printStackTrace();
		}
	}

	private void createContactEntry(Account account) throws Exception {
		ContentResolver resolver = system.getActivity().getContentResolver();
		try {
			ContentValues values = new ContentValues();
			values.put(RawContacts.ACCOUNT_TYPE, account == null ? null : account.type);
			values.put(RawContacts.ACCOUNT_NAME, account == null ? null : account.name);
			// A STARRED value of 1 makes the new contact a favorite.
			values.put(RawContacts.STARRED, 1);
			// When insert returns null, no data row is written and mContactAdded stays false for
			// the finally block.
			contactUri = resolver.insert(RawContacts.CONTENT_URI, values);

			if (contactUri != null) {
				// As in the old API, true is reported once the raw contact exists, even if a later
				// data row fails.
				mContactAdded = true;
				// parseId reads the last path segment, so a URI ending in /raw_contacts/42 gives
				// the id 42 that links every data row.
				long rawContactId = ContentUris.parseId(contactUri);

				values = new ContentValues();
				// The name row is written unconditionally, even when getName(0) returns null.
				values.put(StructuredName.DISPLAY_NAME, abc.getName(0));
				insertData(resolver, rawContactId, StructuredName.CONTENT_ITEM_TYPE, values);

				// The bitmap comes from the file at mPhotoUri. abc.getPhoto() only decides whether
				// to try.
				if (abc.getPhoto() != null && mPhotoUri != null) {
					Bitmap bm = BitmapFactory.decodeFile(mPhotoUri);
					if (bm != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// PNG is lossless, so the quality argument of 100 has no effect; the
						// compressed bytes become the PHOTO blob.
						bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
						values = new ContentValues();
						values.put(Photo.PHOTO, baos.toByteArray());
						insertData(resolver, rawContactId, Photo.CONTENT_ITEM_TYPE, values);
					}
				}

				if (abc.getPhoneNumbers() != null) {
					// Each number becomes its own Phone row; its prop bits pick the type through
					// phoneType.
					for (int i = 0; i < abc.getPhoneNumbers().length; i++) {
						values = new ContentValues();
						values.put(Phone.NUMBER, abc.getPhoneNumbers()[i].string);
						values.put(Phone.TYPE, phoneType(abc.getPhoneNumbers()[i]));
						insertData(resolver, rawContactId, Phone.CONTENT_ITEM_TYPE, values);
					}
				}

				// Every email is stored as a work address, as in the old API.
				if (abc.getEmails() != null) {
					for (int i = 0; i < abc.getEmails().length; i++) {
						values = new ContentValues();
						values.put(Email.ADDRESS, abc.getEmails()[i].string);
						values.put(Email.TYPE, Email.TYPE_WORK);
						insertData(resolver, rawContactId, Email.CONTENT_ITEM_TYPE, values);
					}
				}

				if (abc.getNote() != null) {
					values = new ContentValues();
					values.put(Note.NOTE, abc.getNote());
					insertData(resolver, rawContactId, Note.CONTENT_ITEM_TYPE, values);
				}

				if (abc.getAddress(AddressBookContent.AddressType.ALL_ADDRESS_FIELDS) != null) {
					values = new ContentValues();
					values.put(StructuredPostal.FORMATTED_ADDRESS, abc.getAddress(AddressBookContent.AddressType.ALL_ADDRESS_FIELDS));
					values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
					insertData(resolver, rawContactId, StructuredPostal.CONTENT_ITEM_TYPE, values);
				}

				// Organization and title share one row; it is written when either is known.
				if (abc.getOrg() != null || abc.getTitle() != null) {
					values = new ContentValues();
					values.put(Organization.COMPANY, abc.getOrg());
					values.put(Organization.TITLE, abc.getTitle());
					values.put(Organization.TYPE, Organization.TYPE_WORK);
					insertData(resolver, rawContactId, Organization.CONTENT_ITEM_TYPE, values);
				}
			}
		} finally {
			// This runs even when an insert throws. An attached view is told the result; otherwise
			// the saved contact is opened.
			if (contactsView != null && ((ViewGroup)contactsView).getParent() != null) {
				contactsView.contactAdded(mContactAdded);
			} else {
				showContact();
			}
		}
	}

	private void insertData(ContentResolver resolver, long rawContactId, String mimeType, ContentValues values) throws Exception {
		// The two keys are added to the caller's ContentValues object, so each caller builds a
		// fresh one per row.
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, mimeType);
		// A null URI throws, and the throw skips every remaining row in createContactEntry. The
		// rows already inserted stay, and the finally block still reports.
		if (resolver.insert(Data.CONTENT_URI, values) == null) {
			throw new Exception ("Failed to insert " + mimeType);
		}
	}

	/**
	 * The same mapping as the old API: checks run in order and the first match wins, so prop 18
	 * (2|16) gives TYPE_FAX_HOME and prop 20 (4|16) TYPE_HOME. Zero gives TYPE_WORK.
	 */
	private int phoneType(StringAndProp phoneNumber) {
		// Bit 16 is checked before bit 8, so prop 24 (8|16) gives TYPE_HOME, not TYPE_MOBILE. Prop
		// 6 (2|4) gives TYPE_FAX_WORK, and prop 2 alone falls through to TYPE_WORK.
		int prop = phoneNumber.prop_int;
		if ((prop & 2) != 0 && (prop & 16) != 0) {
			return Phone.TYPE_FAX_HOME;
		} else if ((prop & 2) != 0 && (prop & 4) != 0) {
			return Phone.TYPE_FAX_WORK;
		} else if ((prop & 16) != 0) {
			return Phone.TYPE_HOME;
		} else if ((prop & 8) != 0) {
			return Phone.TYPE_MOBILE;
		}
		return Phone.TYPE_WORK;
	}
}
