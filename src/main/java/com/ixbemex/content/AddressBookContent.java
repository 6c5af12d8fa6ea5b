package com.ixbemex.content;

import com.ixbemex.utilities.URLUTF8Encoder;
import com.ixbemex.xmlparser.XmlNodeBase;

import java.util.Hashtable;

/**
 * Class representing data of address book card.
 */
public final class  AddressBookContent extends Content {
	
	/**
	 * Indexes into name array.
	 */
	public class NameType {
		/**
		 * Index 0 holds the whole name, and the parts follow at 1 to 5.
		 */
		public static final int ALL_NAMES = 0;
		public static final int FAMILY_NAME = 1;
		public static final int GIVEN_NAME = 2;
		public static final int ADDITIONAL_NAME = 3;
		public static final int HONORIFIC_PREFIXES = 4;
		public static final int HONORIFIC_SUFFIX = 5;
	};
	
	public class AddressType {
		/**
		 * Index 0 holds the full address, and the separate fields follow at 1 to 7.
		 */
		public static final int ALL_ADDRESS_FIELDS = 0;
		public static final int PO_BOX = 1;
		public static final int EXTENDED_ADDRESS = 2;
		public static final int STREET = 3;
		public static final int CITY = 4;
		public static final int REGION = 5;
		public static final int ZIP_CODE = 6;
		public static final int COUNTRY = 7;
	};
	
	/**
	 * Attributes specifics.
	 */
	public class AttributeType {
		/**
		 * Selects which branch propertiesToString and propertiesFromString use.
		 */
		public static final int ATTRIBUTE_PHONE_NUMBER = 0;
		public static final int ATTRIBUTE_EMAIL = 1;
	};
	
	/**
	 * Phone number specifics.
	 */
	public class PhoneType {
		/**
		 * Each value is a distinct power of two so several can be ORed into one int. New values
		 * must keep that, or propertiesToString and propertiesFromString will mix them up.
		 */
		public static final int PHONE_VOICE	= 1;
		public static final int PHONE_FAX = 2;
		public static final int PHONE_WORK = 4;
		public static final int PHONE_CELL = 8;
		public static final int PHONE_HOME = 16;		
	};
	
	/**
	 * Email specifics.
	 */
	public class EmailType {
		/**
		 * Bit flags like PhoneType, e.g. PREF and INTERNET together give 3.
		 */
		public static final int EMAIL_PREF = 1;
		public static final int EMAIL_INTERNET = 2;
	};
	
	/**
	 * Picture specifics.
	 */
	public class PhotoType {
		public static final int PHOTO_PERSONAL = 1;
		public static final int PHOTO_LOGO = 2;
		public static final int PHOTO_PICX = 4;
		public static final int PHOTO_PICX_FULL = 8;
	};
	
	// ++++ XML stuff related to content wrappers +++
	/**
	 * XML node.
	 */
	private final static String ADDRESS_BOOK_CONTENT_XML_PHONE_NUMBER = "phone_number";
	/**
	 * XML node.
	 */
	private final static String ADDRESS_BOOK_CONTENT_XML_EMAILS = "emails";
	/**
	 * XML node.
	 */
	private final static String ADDRESS_BOOK_CONTENT_XML_NAMES = "names";
	/**
	 * XML node.
	 */
	private final static String ADDRESS_BOOK_CONTENT_XML_NOTE = "note";
	/**
	 * XML node.
	 */
	private final static String ADDRESS_BOOK_CONTENT_XML_ADDRESS = "address";
	/**
	 * XML node.
	 */
	private final static String ADDRESS_BOOK_CONTENT_XML_PRONUNCIATION = "pronunciation";
	/**
	 * XML node.
	 */
	private final static String ADDRESS_BOOK_CONTENT_XML_ORG = "org";
	/**
	 * XML node.
	 */
	private final static String ADDRESS_BOOK_CONTENT_XML_BIRTHDAY = "birthday";
	/**
	 * XML node.
	 */
	private final static String ADDRESS_BOOK_CONTENT_XML_TITLE = "title";
	/**
	 * XML node.
	 */
	private final static String ADDRESS_BOOK_CONTENT_XML_URL = "url";
	/**
	 * XML node.
	 */
	private final static String ADDRESS_BOOK_CONTENT_XML_LINKS = "links";
	/**
	 * XML node.
	 */
	private final static String ADDRESS_BOOK_CONTENT_XML_PICS = "pics";
	/**
	 * XML node.
	 */
	private final static String ADDRESS_BOOK_CONTENT_XML_FACEBOOK = "facebook";
	/**
	 * XML node.
	 */
	private final static String ADDRESS_BOOK_CONTENT_XML_TWITTER = "twitter";
	/**
	 * XML node.
	 */
	private final static String ADDRESS_BOOK_CONTENT_XML_BLOG = "blog";
	
	/**
	 * XML node.
	 */
	private final static String ADDRESS_BOOK_CONTENT_XML_PHOTO = "photos";
	/**
	 * XML node.
	 */
	private final static String ADDRESS_BOOK_CONTENT_XML_LOGO = "logos";
	
	// VCard property strings
	private final static String CELL_PROPERTY_STRING = "CELL";
	private final static String WORK_PROPERTY_STRING = "WORK";
	private final static String VOICE_PROPERTY_STRING = "VOICE";
	private final static String FAX_PROPERTY_STRING = "FAX";
	private final static String HOME_PROPERTY_STRING = "HOME";
	
	private final static String PREF_PROPERTY_STRING = "PREF";
	private final static String INTERNET_PROPERTY_STRING = "INTERNET";

	/**
	 * Maps Integer token to image file path. It stays null until the first imageDownloaded call
	 * and is not part of the XML form.
	 */
	private Hashtable imagesDownloaded;

	/**
	 * Address Book card names. Using NameType for indexes.
	 * Strings are UTF8 encoded.
	 */
	private String[] names;
	
	/**
	 * Pronunciation of a whole name field.
	 */	
	private String pronunciation;
	/**
	 * Address Book card telephone numbers. UTF8 encoded strings.
	 */
	private StringAndProp[] phoneNumbers;
	/**
	 * Address Book card email addresses. UTF8 encoded strings.
	 */
	private StringAndProp[] emails;
	/**
	 * Address Book card note. UTF8 encoded.
	 */
	private String note;
	/**
	 * Address Book card address. UTF8 encoded.
	 * AddressType is used for indexing.
	 */
	private String address[];
	/**
	 * Organization.
	 */
	private String org;
	/**
	 * Birthday.
	 */
	private String birthday;
	/**
	 * Address Book card title. e.g. Mr. or Developer. UTF8 encoded.
	 */
	private String title;
	/**
	 * URL address.
	 */
	private String url;
	
	/**
	 * Array of image URLs
	 */	
	private String [] pics;
	/**
	 * Array of links, having description and URL
	 */
	private StringAndProp [] links;
	/**
	 * Facebook URL
	 */	
	private String facebook;
	/**
	 * Twitter URL
	 */	
	private String twitter;
	/**
	 * Blog URL
	 */	
	private String blog;
	
	/**
	 * Personal Photo URL
	 */	
	private String photo;

	/**
	 * Logo URL
	 */	
	private String logo;


	
	/**
	 * Constructor.
	 */
	public AddressBookContent() {
	}

	/**
	 * Constructor.
	 * @param names Names.
	 * @param pronunciation Pronunciation.
	 * @param phoneNumbers Phone numbers.
	 * @param emails Email addresses.
	 * @param note Note string.
	 * @param address Address.
	 * @param org Organization.
	 * @param birthday Birthday.
	 * @param title Title.
	 */
	public AddressBookContent(
			String[] names,
			String pronunciation,
			String[] phoneNumbers,
			String[] emails,
			String note,
			String[] address,
			String org,
			String birthday,
			String title,
			String url,
			String[] pics,
			StringAndProp[] links,
			String facebook,
			String twitter,
			String blog,
			String photo,
			String logo) {

		// The plain string phone numbers and emails are wrapped into StringAndProp before the main
		// constructor stores them.
		this(names,
				pronunciation,
				StringAndProp.fromStringArray(phoneNumbers, null),
				StringAndProp.fromStringArray(emails, null),
				note,
				address,
				org,
				birthday,
				title,
				url,
				pics,
				links,
				facebook,
				twitter,
				blog,
				photo,
				logo);	
	}

	
	public AddressBookContent(
			String[] names,
			String pronunciation,
			StringAndProp[] phoneNumbers,
			StringAndProp[] emails,
			String note,
			String[] address,
			String org,
			String birthday,
			String title,
			String url,
			String[] pics,
			StringAndProp[] links,
			String facebook,
			String twitter,
			String blog,
			String photo,
			String logo) {
	
		// Arrays are stored by reference with no copy, and the getters hand back the same arrays.
		this.names = names;
		this.pronunciation = pronunciation;
		this.phoneNumbers = phoneNumbers;
		this.emails = emails;
		this.note = note;
		this.address = address;
		this.org = org;
		this.birthday = birthday;
		this.title = title;
		this.url = url;
		this.pics = pics;
		this.links = links;
		this.facebook = facebook;
		this.twitter = twitter;
		this.blog = blog;
		this.photo = photo;
		this.logo = logo;
		imagesDownloaded = null;
	}


	
	/**
	 * Name.
	 * @param type Name type (one of NameType)
	 * @return Requested name as UTF8 encoded string.
	 */
	public String getName(int type) {
		// A type at or past the array end gives null, but the type must not be negative.
		return names == null || type >= names.length ? null : names[type];
	}
	
	/**
	 * Get pronunciation
	 * @return the pronunciation
	 */
	public String getPronunciation() {
		return pronunciation;
	}
	
	/**
	 * Phone numbers.
	 * @return StringAndProp
	 */
	public StringAndProp[] getPhoneNumbers() {
		return phoneNumbers;
	}
	
	/**
	 * Email addresses.
	 * @return StringAndProp
	 */
	public StringAndProp[] getEmails() {
		return emails;
	}
	
	/**
	 * Card note.
	 * @return Note as UTF8 encoded string.
	 */
	public String getNote() {
		return note;
	}

	/**
	 * Card address. Use AddressType for indexes.
	 * @param type Address type.
	 * @return Addressed as UTF8 encoded string.
	 */
	public String getAddress(int type) {
		// Same bounds rule as getName: out of range at the top gives null, and a negative type is
		// not allowed.
		return address == null || type >= address.length ? null : address[type];
	}
	
	/**
	 * Card title
	 * @return Title as UTF8 encoded string.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Organization
	 * @return Org as UTF8 encoded string.
	 */
	public String getOrg() {
		return org;
	}

	/**
	 * URL address
	 * @return URL as UTF8 encoded string.
	 */
	public String getURL() {
		return url;
	}
	
	
	public String getPhoto() {
		return photo;
	}
	
	public String getLogo() {
		return logo;
	}

	/**
	 * Picture URL addresses
	 * @return Array of image URLs.
	 */
	public String[] getPics() {
		return this.pics;
	}

	/**
	 * Link text
	 * @return Array of links.
	 */
	public StringAndProp[] getLinks() {
		return this.links;
	}


	/**
	 * Birthday.
	 * @return Birthday string.
	 */
	public String getBirthday() {
		return birthday;
	}
	
	/**
	 * Twitter
	 * @return Property string of twitter.
	 */
	public String getTwitter(){
		return twitter;
	}
	/**
	 * FaceBook
	 * @return Property string of Facebook.
	 */
	public String getFacebook(){
		return facebook;
	}
	/**
	 * Blog
	 * @return Property string of blog.
	 */
	public String getBlog(){
		return blog;
	}

	/**
	 * Get the content's string displayed to the user.
	 * @return Content displayed to user.
	 */
	@Override
	public String getDisplayResult() {
		// Concatenate all the fields.
		StringBuffer result = new StringBuffer();

		// Only these fields are shown. pics, links, facebook, twitter, blog, photo and logo never
		// appear in the display text.
		maybeAppend(names, result);
		maybeAppend(pronunciation, result);
		maybeAppend(title, result);
		maybeAppend(org, result);
		maybeAppend(address, result);
		maybeAppend(StringAndProp.toStringArray(phoneNumbers), result);
		maybeAppend(StringAndProp.toStringArray(emails), result);
		maybeAppend(url, result);
		maybeAppend(birthday, result);
		maybeAppend(note, result);
		

	    return result.toString();
	}

	/**
	 * Add whole string array to xmlObject with nodeName root node name.
	 * @param ar
	 * @param nodeName
	 * @param xmlObject
	 */
	private void appendStringArrayToXml(String[] ar, String nodeName, XmlNodeBase xmlObject) {
		// A null array writes no node at all, while an empty array writes an empty parent node.
		// Reading that back through stringArrayFromXml gives null in both cases.
		if (ar != null && xmlObject != null) {
			final XmlNodeBase addrNode = xmlObject.addCreateSubnode(nodeName);
			for (int i = 0; i < ar.length; i++) {
				addrNode.addCreateSubnode("string", ar[i]);
			}
		}
	}
	
	/**
	 * Returns subclass specific part of content as an XML node.
	 * @return XML tree structure of these fields.
	 */
	@Override
	public XmlNodeBase toXml() {
		 // Fields that are null are omitted. The image cache is never written here.
		 final XmlNodeBase result = super.toXml();
		 // ++++ inner content
		 XmlNodeBase addressBookContent = result.addCreateSubnode("AddressBookContent");
		 appendStringArrayToXml(names, ADDRESS_BOOK_CONTENT_XML_NAMES, addressBookContent);

		 // pronunciation
		 if (pronunciation != null) {
			 addressBookContent.addCreateSubnode(ADDRESS_BOOK_CONTENT_XML_PRONUNCIATION, pronunciation);
		 }
		 // phone numbers
		 if (phoneNumbers != null) {
			 final XmlNodeBase addrNode = addressBookContent.addCreateSubnode(ADDRESS_BOOK_CONTENT_XML_PHONE_NUMBER);
			 XmlNodeBase temp;
			 for (int i = 0; i < phoneNumbers.length; i++) {
				 temp = addrNode.addCreateSubnode("string");
				 temp.setBody(phoneNumbers[i].string);
				 // The phone bit set is stored as text such as "WORK;CELL" so that fromXml can
				 // rebuild it.
				 temp.setAttribute("properties", propertiesToString(AttributeType.ATTRIBUTE_PHONE_NUMBER, phoneNumbers[i].prop_int));
			 }
		 }

		// emails
		if (emails != null) {
			 final XmlNodeBase emailsNode = addressBookContent.addCreateSubnode(ADDRESS_BOOK_CONTENT_XML_EMAILS);  
			 XmlNodeBase temp;
			 for (int i = 0; i < emails.length; i++) {
				 temp = emailsNode.addCreateSubnode("string");
				 temp.setBody(emails[i].string);
				 temp.setAttribute("properties", propertiesToString(AttributeType.ATTRIBUTE_EMAIL, emails[i].prop_int));
			 }
		 }

		// note
		 if (note != null) {
			 addressBookContent.addCreateSubnode(ADDRESS_BOOK_CONTENT_XML_NOTE, note);
		 }

		// address
		appendStringArrayToXml(address, ADDRESS_BOOK_CONTENT_XML_ADDRESS, addressBookContent);

		// org
		if (org != null) {
			addressBookContent.addCreateSubnode(ADDRESS_BOOK_CONTENT_XML_ORG, org);
		}

		// birthday
		if (birthday != null) {
			addressBookContent.addCreateSubnode(ADDRESS_BOOK_CONTENT_XML_BIRTHDAY, birthday);
		}

		// title
		if (title != null) {
			addressBookContent.addCreateSubnode(ADDRESS_BOOK_CONTENT_XML_TITLE, title);
		}

		// url
		if (url != null) {
			addressBookContent.addCreateSubnode(ADDRESS_BOOK_CONTENT_XML_URL, url);
		}
		
		// pics
		appendStringArrayToXml(pics, ADDRESS_BOOK_CONTENT_XML_PICS, addressBookContent);
		
		// links
		if (links != null) {
			 final XmlNodeBase linksNode = addressBookContent.addCreateSubnode(ADDRESS_BOOK_CONTENT_XML_LINKS);  
			 XmlNodeBase temp;
			 for (int i = 0; i < links.length; i++) {
				 temp = linksNode.addCreateSubnode("string");
				 temp.setBody(links[i].string);
				 // A null link property is written as an empty attribute value.
				 temp.setAttribute("properties", linkPropertiesToString(links[i].prop_str));
			 }
		 }
		
		// facebook
		if (facebook != null) {
			addressBookContent.addCreateSubnode(ADDRESS_BOOK_CONTENT_XML_FACEBOOK, facebook);
		}

		// twitter
		if (twitter != null) {
			addressBookContent.addCreateSubnode(ADDRESS_BOOK_CONTENT_XML_TWITTER, twitter);
		}
		
		// blog
		if (blog != null) {
			addressBookContent.addCreateSubnode(ADDRESS_BOOK_CONTENT_XML_BLOG, blog);
		}
		
		// photo
		if (photo != null) {
			addressBookContent.addCreateSubnode(ADDRESS_BOOK_CONTENT_XML_PHOTO, photo);
		}
		
		// logo
		if (logo != null) {
			addressBookContent.addCreateSubnode(ADDRESS_BOOK_CONTENT_XML_LOGO, logo);
		}

		 return result;
	}

	/**
	 * Returns the bodies of the subnodes as a string array.
	 * @param contentNode Main content node.
	 * @return String array, or null if there are no subnodes.
	 */
	public String[] stringArrayFromXml(XmlNodeBase contentNode) {
		// Returns null, never an empty array, when the node is null or has no subnodes. Every
		// subnode is read by position, whatever its name.
		String[] ar = null;
		XmlNodeBase temp;
		int count;
		if (contentNode != null) {
			count = contentNode.getSubnodeCount();
			if (count > 0) {
				ar = new String[count];
				for (int i=0; i < count; i++) { 
					temp = contentNode.getSubnode(i);
					ar[i] = temp.getBody();
				}
			}
		}
		return ar; 
	}

	/**
	 * Constructs sub class' fields from XML tree structure.
	 *
	 * @param root
	 *            Root XML node
	 */
	@Override
	public void fromXml(XmlNodeBase root) {
		// super fields
		super.fromXml(root);// Retrieve super's field.

		// Super fields are already read by now. If this node is absent, every field of this class
		// keeps its prior value.
		XmlNodeBase addresBookContent = root.getSubnodeByName("AddressBookContent");
		
		if (addresBookContent == null) {
			// addressbook does not exist. Broken xml.
			return;
		}
		
		// names, address and pics are always overwritten, becoming null when their node is absent
		// or empty. The single string fields and the phone, email and link arrays keep their prior
		// value in that case.
		names = stringArrayFromXml(addresBookContent.getSubnodeByName("names"));
				
		XmlNodeBase temp = null;
		// These names must match the constants used in toXml, or a written card will not read
		// back.
		XmlNodeBase parentNode = addresBookContent
				.getSubnodeByName("phone_number");
		int count;
		if (parentNode != null) {
			count = parentNode.getSubnodeCount();
			if (count > 0) {
				// With zero subnodes, phoneNumbers is left as it was rather than set to an empty
				// array. emails and links behave the same way.
				phoneNumbers = new StringAndProp[count];
				for (int i = 0; i < count; i++) {
					temp = parentNode.getSubnode(i);
					// The "properties" attribute written by toXml is parsed back into the same bit
					// set through propertiesFromString.
					phoneNumbers[i] = new StringAndProp(temp.getBody(),
							new Integer(propertiesFromString(AttributeType.ATTRIBUTE_PHONE_NUMBER,
									temp.getAttribute("properties"))));
				}
			}
		}
		parentNode = addresBookContent.getSubnodeByName("emails");
		if (parentNode != null) {
			count = parentNode.getSubnodeCount();
			if (count > 0) {
				emails = new StringAndProp[count];
				for (int i = 0; i < count; i++) {
					temp = parentNode.getSubnode(i);
					emails[i] = new StringAndProp(temp.getBody(),
							new Integer(propertiesFromString(AttributeType.ATTRIBUTE_EMAIL,
									temp.getAttribute("properties"))));
				}
			}
		}
		
		// pronunciation
		temp = addresBookContent.getSubnodeByName(
				ADDRESS_BOOK_CONTENT_XML_PRONUNCIATION);
		if (temp != null) {
			pronunciation = temp.getBody();
		}

		// note
		temp = addresBookContent.getSubnodeByName(ADDRESS_BOOK_CONTENT_XML_NOTE);
		if (temp != null) {
			note = temp.getBody();
		}

		// address
		address = stringArrayFromXml(addresBookContent.getSubnodeByName(
				ADDRESS_BOOK_CONTENT_XML_ADDRESS));
		
		// org
		temp = addresBookContent.getSubnodeByName(ADDRESS_BOOK_CONTENT_XML_ORG);
		if (temp != null) {
			org = temp.getBody();
		}

		// birthday 
		temp = addresBookContent.getSubnodeByName(ADDRESS_BOOK_CONTENT_XML_BIRTHDAY);
		if (temp != null) {
			birthday = temp.getBody();
		}
		
		// title
		temp = addresBookContent.getSubnodeByName(ADDRESS_BOOK_CONTENT_XML_TITLE);
		if (temp != null) {
			title = temp.getBody();
		}

		// url
		temp = addresBookContent.getSubnodeByName(ADDRESS_BOOK_CONTENT_XML_URL);
		if (temp != null) {
			url = temp.getBody();
		}
		
		// pics
		pics = stringArrayFromXml(addresBookContent.getSubnodeByName(
				ADDRESS_BOOK_CONTENT_XML_PICS));

		// links
		parentNode = addresBookContent.getSubnodeByName(ADDRESS_BOOK_CONTENT_XML_LINKS);
		if (parentNode != null) {
			count = parentNode.getSubnodeCount();
			if (count > 0) {
				links = new StringAndProp[count];
				for (int i = 0; i < count; i++) {
					temp = parentNode.getSubnode(i);
					// A missing link property is stored as an empty string, never null.
					links[i] = new StringAndProp(temp.getBody(),
							linksPropertiesFromString(
									temp.getAttribute("properties")));
				}
			}
		}
		
		// facebook
		temp = addresBookContent.getSubnodeByName(ADDRESS_BOOK_CONTENT_XML_FACEBOOK);
		if(temp!=null){
			facebook = temp.getBody();
		}
		
		// twitter 
		temp = addresBookContent.getSubnodeByName(ADDRESS_BOOK_CONTENT_XML_TWITTER);
		if(temp!=null){
			twitter = temp.getBody();
		}
		
		// blog
		temp = addresBookContent.getSubnodeByName(ADDRESS_BOOK_CONTENT_XML_BLOG);
		if (temp != null) {
			blog = temp.getBody();
		}
		
		// photo
		temp = addresBookContent.getSubnodeByName(ADDRESS_BOOK_CONTENT_XML_PHOTO);
		if (temp != null) {
			photo = temp.getBody();
		}
		
		// logo
		temp = addresBookContent.getSubnodeByName(ADDRESS_BOOK_CONTENT_XML_LOGO);
		if (temp != null) {
			logo = temp.getBody();
		}

	}
	
	// + Links helpers
	
	/**
	 * Returns the link property string, or an empty string if it is null.
	 * @param prop String type of link property.
	 * @return Property string.
	 */
	private String linkPropertiesToString(String prop) {
		final StringBuffer buf = new StringBuffer();
		if (prop != null) {
			buf.append(prop);
		}
		return buf.toString();
	}
	/**
	 * Returns the link property string, or an empty string if it is null.
	 * @param str Properties as String.
	 * @return Link property string.
	 */
	private String linksPropertiesFromString(String str) {
		// Mirrors linkPropertiesToString, so null and empty properties round trip to the same
		// empty string.
		return str == null ? "" : str; 
	}

	/**
	 * Builds a Google Maps query for the full address.
	 * @return Google Maps URI Address query.
	 */
	public String getGoogleMapsAddressUriQuery() {
        final StringBuffer sb = new StringBuffer();
        sb.append("http://maps.google.com/?q=");
        sb.append(URLUTF8Encoder.encode(getAddress(AddressType.ALL_ADDRESS_FIELDS)));
		return sb.toString();
	}
	// - Links helpers

	/**
	 * Return image fullpath for the specific token in remote call. 
	 * @param token Token used in request.
	 * @return String image fullpath or null if not found.
	 */
	public String imageForToken(int token) {
		String image = null;
		if (imagesDownloaded != null) {
			// Gives null both when nothing has been downloaded yet and when the token is unknown.
			image = (String) imagesDownloaded.get(new Integer(token));
		}
		return image;
	}

	/**
	 * Add Download Image to list.
	 * @param token Token used in remote call.
	 * @param filename String file full path with image.
	 */
	public void imageDownloaded(int token, String filename) {
		if (imagesDownloaded == null) {
			imagesDownloaded = new Hashtable();
		}
		// A later download with the same token replaces the earlier path. Hashtable rejects a null
		// filename with NullPointerException.
		imagesDownloaded.put(new Integer(token), filename);
	}

	/**
	 * removes the downloaded image cache.
	 */
	public void removeImageCache() {
		if (imagesDownloaded != null) {
			// Empties the table but keeps it, so later imageDownloaded calls reuse it.
			imagesDownloaded.clear();
		}
	}
	
	// ++++ Attribute properties. Static. Should be used outside. ++++
	/**
	 * Converts property int values to string separated by semicolon.
	 * @param attrType Attribute type (email, phone...).
	 * @param prop Integer value of property.
	 * @return Property string as defined in VCARD.
	 */
	public static String propertiesToString(int attrType, int prop) {
		// Turns a bit set into property names joined by ';', always in the order WORK, CELL, HOME,
		// VOICE, FAX for phones and PREF, INTERNET for emails. For example, a phone prop of 12
		// (WORK 4 + CELL 8) gives "WORK;CELL". An unknown attrType gives an empty string.
		final StringBuffer buf = new StringBuffer();
		switch(attrType) {
		case AttributeType.ATTRIBUTE_PHONE_NUMBER:
			if ((prop & PhoneType.PHONE_WORK) > 0) {
				buf.append(WORK_PROPERTY_STRING + ";");
			}
			if ((prop & PhoneType.PHONE_CELL) > 0) {
				buf.append(CELL_PROPERTY_STRING + ";");
			}
			if ((prop & PhoneType.PHONE_HOME) > 0) {
				buf.append(HOME_PROPERTY_STRING + ";");
			}
			if ((prop & PhoneType.PHONE_VOICE) > 0) {
				buf.append(VOICE_PROPERTY_STRING + ";");
			}
			if ((prop & PhoneType.PHONE_FAX) > 0) {
				// FAX and INTERNET are last in their branch, so they are added without a trailing
				// ';'.
				buf.append(FAX_PROPERTY_STRING);
			}
			break;	
		case AttributeType.ATTRIBUTE_EMAIL:
			if ((prop & EmailType.EMAIL_PREF) > 0) {
				buf.append(PREF_PROPERTY_STRING + ";");
			}
			if ((prop & EmailType.EMAIL_INTERNET) > 0) {
				buf.append(INTERNET_PROPERTY_STRING);
			}
			break;
		}
		// remove ; from end of string.
		if (buf.length() > 0 && buf.charAt(buf.length() - 1) == ';') {
			// Strips the ';' left when the last set flag is not the final one in its branch, e.g.
			// "WORK;CELL;" becomes "WORK;CELL".
			buf.deleteCharAt(buf.length() - 1);
		}
		return buf.toString();
	}
	/**
	 * Returns int representation of property integers. Note this is bitset i.e.
	 * more than one value can be in the output.
	 * @param attrType Attribute type (e.g phone number, email etc).
	 * @param str Properties as String.
	 * @return Integer representation of this property.
	 */
	public static int propertiesFromString(int attrType, String str) {
		// A null string, like an unknown attrType, yields 0, meaning no flags set.
		if (str == null) {
			return 0;
		}
		int props = 0;
		switch(attrType) {
		case AttributeType.ATTRIBUTE_PHONE_NUMBER:
			// Matching looks for each name anywhere in the string and is case sensitive, so order
			// and separators do not matter: "CELL;WORK" and "WORK;CELL" both give 12.
			if (str.indexOf(WORK_PROPERTY_STRING) >= 0) { 
				props |= PhoneType.PHONE_WORK; 
			}
			if (str.indexOf(CELL_PROPERTY_STRING) >= 0) { 
				props |= PhoneType.PHONE_CELL;
			}
			if (str.indexOf(HOME_PROPERTY_STRING) >= 0) { 
				props |= PhoneType.PHONE_HOME;
			}
			if (str.indexOf(VOICE_PROPERTY_STRING) >= 0) { 
				props |= PhoneType.PHONE_VOICE;
			}
			if (str.indexOf(FAX_PROPERTY_STRING) >= 0) { 
				props |= PhoneType.PHONE_FAX;
			}
			break;
		case AttributeType.ATTRIBUTE_EMAIL:
			if (str.indexOf(PREF_PROPERTY_STRING) >= 0) { 
				props |= EmailType.EMAIL_PREF;
			}
			if (str.indexOf(INTERNET_PROPERTY_STRING) >= 0) { 
				props |= EmailType.EMAIL_INTERNET;
			}
			break;
		} // switch
		return (props);
	}
	// ---- Attribute properties. Static. Should be used outside.
	
}
