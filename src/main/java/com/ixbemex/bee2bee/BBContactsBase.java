/*
 * Abstract base for a contacts module. It receives port messages, turns incoming content into an
 * AddressBookContent, and drives views supplied by a subclass. call dispatches on the port name.
 * The "content" port runs the oncontent event and then parses the contact, "get" replies deliver
 * downloaded images, and "saved" records a stored id. Image requests go out on the "get" port with
 * an integer token that the reply carries back. Token 1 is the photo and 2 the logo, (i << 4) + 4
 * is gallery picture i, and (i << 4) + 8 is full picture i. The contact, mUpdatingId and
 * contactsView fields are shared across these paths, and contactsView is assigned here only in
 * notifyBase.
 */
package com.ixbemex.bee2bee;

import com.ixbemex.content.AddressBookContent;
import com.ixbemex.content.Content;
import com.ixbemex.content.EmailContent;
import com.ixbemex.content.SmsContent;
import com.ixbemex.content.StringAndProp;
import com.ixbemex.content.UriContent;
import com.ixbemex.contentparser.ContentConverter;
import com.ixbemex.xmlparser.XmlNodeBase;

import java.io.UnsupportedEncodingException;

public abstract class BBContactsBase extends BBModule {

	/**
	 * Deep copies of the configuration's onhide and oncontent subnodes, later passed to
	 * executeEvent. Each stays null when configuration has no such subnode.
	 */
	private XmlNodeBase onHideAction;
	private XmlNodeBase onContentAction;

	/**
	 * Holds the instance whose configure ran last, and stays null until configure has run once.
	 */
	private static BBContactsBase sInstance = null;

	protected static final String BBCONTACTS_MODULE_PORT_SAVE    = "save";
	protected static final String BBCONTACTS_MODULE_PORT_ITEM    = "item";
	protected static final String BBCONTACTS_MODULE_PORT_CALL    = "call";
	protected static final String BBCONTACTS_MODULE_PORT_MESSAGE = "message";
	protected static final String BBCONTACTS_MODULE_PORT_LINK    = "link";
	protected static final String BBCONTACTS_MODULE_PORT_CONTACT = "contact";
	protected static final String BBCONTACTS_MODULE_PORT_DIRECT  = "direct";
	protected static final String BBCONTACTS_PORT_SAVE = "save";
	protected static final String BBCONTACTS_PORT_EDIT = "edit";
	private static final String BBCONTACTS_RESOURCE_ID = "RES_CV_VCARD";
	protected static final String BBCONTACTS_MODULE_PORT_CONTENT       = "content";
	protected static final String BBCONTACTS_MODULE_PORT_ERROR         = "error";
	protected static final String BBCONTACTS_MODULE_PORT_GET         = "get";
	protected static final String BBCONTACTS_MODULE_PORT_UPDATE        = "update";
	protected static final String BBCONTACTS_MODULE_PORT_SAVED         = "saved";

	private static final String DEFAULT_CONTACT_IMAGE = "contact.png";

	protected AddressBookContent contact;

	/**
	 * -1 means no update is pending. updateContact stores the contact's id here, and setContact
	 * consumes it for the next parsed contact.
	 */
	protected int mUpdatingId;

	protected BBContactsView contactsView;

	protected boolean withContentAction;
	protected boolean withNavigation;

	/**
	 * getPath joins downloaded image file names onto this directory.
	 */
	protected static String STORAGE_PATH;

	/**
	 * Sizes appended to image URLs by processImage. When the full picture width and height are
	 * both -1, full pictures are fetched without size parameters.
	 */
	protected static int FULL_PIC_WIDTH;
	protected static int FULL_PIC_HEIGHT;

	protected static int PHOTO_WIDTH;
	protected static int PHOTO_HEIGHT;

	protected static int LOGO_WIDTH;
	protected static int LOGO_HEIGHT;

	protected static int PIC_WIDTH;
	protected static int PIC_HEIGHT;

	protected static final String BBCONTACTS_MODULE_PORT_ONCONTENT = "oncontent";
	protected static final String BBCONTACTS_MODULE_PORT_ONHIDE = "onhide";
	protected Object syncObject;

	/**
	 * Only the top-level subnodes "text", onhide and oncontent are read here. Every subnode is
	 * still passed on to super.configure.
	 */
	public BBModuleBase configure(XmlNodeBase configuration) {
		sInstance = this;
		for (int i = 0; i < configuration.getSubnodeCount(); i++) {
			XmlNodeBase subnode = configuration.getSubnode(i);
			String name = subnode.getName();
			if (name.equals("text"))
				setTitle(system.getBBText(subnode));
			else if (name.equals(BBCONTACTS_MODULE_PORT_ONHIDE))
				onHideAction = subnode.deepcopy();
			else if (name.equals(BBCONTACTS_MODULE_PORT_ONCONTENT))
				onContentAction = subnode.deepcopy();
		}

		// No update is pending right after configuration.
		mUpdatingId = -1;

		return super.configure(configuration);
	}

	public static BBContactsBase getInstance() {
		return sInstance;
	}

	/**
	 * Ports are compared with equals, except item ports, which are matched through isPort. Any
	 * port not handled here goes to super.call.
	 */
	public void call(String port, XmlNodeBase message) {
		if (port.equals(BBCONTACTS_MODULE_PORT_SAVE)) {
			// nothing to do for save here
		} else if (port.equals(BBCONTACTS_PORT_EDIT)) {
			// The edit message's Content subnode is converted to an AddressBookContent and handed
			// to addContact with no photo URI.
			XmlNodeBase contentNode = message.getSubnodeByName("Content");
			Content content = Content.factoryCreate(contentNode);
			AddressBookContent abc = (AddressBookContent) ContentConverter
					.convert(content, AddressBookContent.class);
			addContact(abc, null);
		} else if( port.equals(BBCONTACTS_MODULE_PORT_ERROR) ) {
			setFailedContactView();
		} else if (isPort(BBCONTACTS_MODULE_PORT_ITEM, port)) {
			// This builds an item whose click sends a message to the subport anchor. Its first
			// text is a copy of subnode 0 of the message, and the message body is a copy of
			// subnode 1, so the message needs at least two subnodes.
			String subport = subportName(port);

			XmlNodeBase item = XmlNodeBase.createXmlNodeStatic();
			item.setName(BBCONTACTS_MODULE_PORT_ITEM);

			XmlNodeBase onclick = XmlNodeBase.createXmlNodeStatic();
			onclick.setName("onclick");
			item.addSubnode(onclick);

			XmlNodeBase send = XmlNodeBase.createXmlNodeStatic();
			send.setName("send");
			onclick.addSubnode(send);

			XmlNodeBase mess = XmlNodeBase.createXmlNodeStatic();
			mess.setName(BBContactsBase.BBCONTACTS_MODULE_PORT_MESSAGE);
			send.addSubnode(mess);

			onclick.setAttribute("anchor", subport);

			XmlNodeBase text = message.getSubnode(0).deepcopy();
			text.setName("text");
			item.addSubnode(text);

			text = XmlNodeBase.createXmlNodeStatic();
			text.setName("text");
			text.setAttribute("resid", BBCONTACTS_RESOURCE_ID);
			item.addSubnode(text);

			XmlNodeBase img = XmlNodeBase.createXmlNodeStatic();
			img.setName("img");
			img.setAttribute("src", DEFAULT_CONTACT_IMAGE);
			item.addSubnode(img);

			mess.addSubnode(message.getSubnode(1).deepcopy());

			sendMessage(port, item);
		} else if( port.equals(BBCONTACTS_MODULE_PORT_CONTENT)) {
			// The oncontent event runs before the contact is parsed.
			contentAction();
			setContact(message);
		} else if (port.equals("navigation")) {
			// navigation messages are ignored
		} else if (port.equals(BBCONTACTS_MODULE_PORT_GET)) {
			String status = message.getAttribute("status");
			// Only the exact status "ok" counts as success. A missing status or any other value
			// shows the image error.
			if (status == null || !status.equals("ok")) {
				showImageError();
			} else {
				// Tokens 1 and 2 are tested before any bits. Token 36, gallery index 2, has bit 4
				// set and is added as a picture. Token 40, full index 2, lacks bit 4, so it
				// updates image 40 >> 4 = 2.
				int token = message.getAttributeAsInt("token");
				UriContent uri = new UriContent(message);
				if (uri != null) {
					// The file name is the decimal token, which matches the "file" attribute set
					// in processImageUrl. For example, token 36 is read from STORAGE_PATH + "/36".
					String file = ""+token;
					// Recording the download lets loadFullImage find the file later through
					// imageForToken.
					if( contact != null )
						contact.imageDownloaded(token, file);
					switch (token) {
						case 1:
							contactsView.updatePhoto(getPath(file));
							break;
						case 2:
							contactsView.updateLogo(getPath(file));
							break;
						default:
							if ((token & 4) != 0) {
								getPicturesView().addPic(getPath(file));
							} else {
								getPicturesView().updateImage(getPath(file), token >> 4);
							}
					}
				}
			}
		} else if (port.equals(BBCONTACTS_MODULE_PORT_SAVED)) {
			// This needs a loaded contact and a contactsView already set by notifyBase.
			int contentId = message.getAttributeAsInt("id");
			contact.setId(contentId);
			contactsView.disableSave();
		} else {
			super.call(port, message);
		}
	}

	private String getPath(String file) {
		return STORAGE_PATH + "/" + file;
	}

	public Object getSyncObject() {
		return syncObject;
	}

	private void setContact(XmlNodeBase contact) {

		// A contact fetched through the resolver is the reply's raw bytes, its Content XML; the
		// reply's context goes with it, so that Update can ask for it again. A failed reply, or
		// any other content, shows the failed view.
		Content content = Content.factoryCreate(contact);
		if (content != null && !(content instanceof AddressBookContent) && content.getRawBytesLen() > 0) {
			try {
				contact = XmlNodeBase.createXmlNodeStatic(content.getRawBytesAsString().trim());
				if (content.getContext() != null)
					contact.addSubnode(content.getContext());
				content = Content.factoryCreate(contact);
			} catch (UnsupportedEncodingException e) {
				content = null;
			}
		}
		// Anything that is not an AddressBookContent after unwrapping leaves contact null and
		// shows the failed view.
		this.contact = content instanceof AddressBookContent ? (AddressBookContent) content : null;
		if (this.contact != null) {
			// The pending id is read and reset first, so only one reply is treated as the result
			// of an update. That reply keeps the old id and is sent on the save port wrapped in an
			// item node.
			int id = mUpdatingId;
			mUpdatingId = -1;
			if (id != -1) {
				this.contact.setId(id);
				XmlNodeBase message = XmlNodeBase.createXmlNodeWithNameStatic(BBCONTACTS_MODULE_PORT_ITEM);
				message.addSubnode(this.contact.toXml());
				if (message != null) {
					sendMessage(BBCONTACTS_MODULE_PORT_SAVE, message);
				}
			}
			
			// The photo and logo are fetched only after the subclass runs this callback. Contact
			// is checked again because a later failed content message may have cleared it.
			startDirectContact(new ImageTasksCallback() {
				
				@Override
				public void actionFinished() {
					if (BBContactsBase.this.contact != null) {
						fetchPhoto();
						fetchLogo();
					} 
				}
			});
		} else {
			setFailedContactView();
		}

	}

	private void fetchPhoto() {
		if (contact != null)
			processImage(1, contact.getPhoto());
	}

	private void fetchLogo() {
		if (contact != null)
			processImage(2, contact.getLogo());
	}

	/**
	 * For an already downloaded file, this builds a reply shaped like the one the "get" branch of
	 * call reads: status ok, a token, and the "get" destination port.
	 */
	private void imageReady(int token,String file) {
		UriContent uri = new UriContent(file, null);
		if (uri != null) {
			XmlNodeBase message = uri.toXml();
			if (message != null) {
				message.setAttribute("dstmodule", "contacts");
				message.setAttribute("status", "ok");
				message.setAttribute("dstport", BBContactsBase.BBCONTACTS_MODULE_PORT_GET);
				message.setAttributeAsInt("token", token);
				message.addSubnode(uri.toXml());
				sendMessage(BBContactsBase.BBCONTACTS_MODULE_PORT_GET, message);
			}
		}
	}
	
	/**
	 * An http or https URL that neither starts with the picstorage prefix nor contains "beetagg"
	 * is fetched as given. Other web URLs get width and height parameters for their slot,
	 * defaulting to 100 when no token bit matches. Strings that are not web URLs go to
	 * processImageB64, and a null image does nothing.
	 */
	private void processImage(int token,String image) {

		if (image != null) {
			if (image.startsWith("http://") || image.startsWith("https://")) {
				if (!image.startsWith("http://picstorage")
						&& image.indexOf("beetagg") == -1) {
					processImageUrl(token, image);
				} else {
					int w = 100;
					int h = 100;
					switch (token) {
					case 1:
						w = PHOTO_WIDTH;
						h = PHOTO_HEIGHT;
						break;
					case 2:
						w = LOGO_WIDTH;
						h = LOGO_HEIGHT;
						break;
					default:
						if ((token & 4) != 0) {
							w = PIC_WIDTH;
							h = PIC_HEIGHT;
						} else if ((token & 8) != 0) {
							w = FULL_PIC_WIDTH;
							h = FULL_PIC_HEIGHT;
							if( w == -1 && h == -1 ) {
								processImageUrl(token, image);
								return;
							}
						}
					}
					// For example, token 4 with picture size 80x60 appends "&w=80&h=60".
					String newUrl = image + "&w=" + w + "&h=" + h;
					processImageUrl(token, newUrl);
				}
			} else {
				processImageB64(token, image);
			}
		}
	}

	private void processImageB64(int token, String image) {
		// inline Base64 images are not processed here
	}

	private void processImageUrl(int token, String url) {

		// The reply's file is stored under this path, and the "file" attribute names it after the
		// token.
		final String path = system.getAvailableStoragePath();

		if (url != null) {
			UriContent uri = new UriContent(url, null);
			if (uri != null) {
				XmlNodeBase message = XmlNodeBase
						.createXmlNodeWithNameStatic(BBCONTACTS_MODULE_PORT_MESSAGE);
				if (message != null) {
					message.setAttributeAsInt("token", token);
					// The request asks for a blocking fetch.
					message.setAttributeAsBool("block", true);
					message.setAttribute("path", path);
					message.setAttributeAsInt("file", token);
					message.addSubnode(uri.toXml());
					sendMessage(BBContactsBase.BBCONTACTS_MODULE_PORT_GET,
							message);
				}
			}
		}

	}

	/**
	 * Picture i is requested with token (i << 4) + 4, so index 3 gives 52.
	 */
	public void loadGallery() {
		if( contact == null || contact.getPics() == null )
			return;
		for (int i = 0; i < contact.getPics().length; i++) {
			processImage((i << 4) + 4, contact.getPics()[i]);
		}
	}
	
	/**
	 * index must lie inside the pics array. Full picture 2 uses token 40. If that token already
	 * has a stored file, the file is reported through imageReady instead of being fetched again.
	 */
	public void loadFullImage(int index) {
		if( contact == null || contact.getPics() == null )
			return;
		int token = (index << 4) + 8;
		String image = contact.imageForToken(token);
		if( image == null ) { 
			processImage(token, contact.getPics()[index]);
		} else {
			imageReady(token, image);
		}
	}

	/**
	 * Views are updated through contactsView, so call and the image replies depend on this having
	 * run.
	 */
	public void notifyBase() {
		contactsView = getCurrentView();
		contactsView.setContact(this.contact);
	}

	public void executeBlog() {
		if( contact != null )
			routeUrl(contact.getBlog());
	}

	public void executeFacebook() {
		if( contact != null && contact.getFacebook() != null ) {
			// The stored Facebook value is appended to a fixed profile URL, and the Twitter value
			// is handled the same way below.
			String url = "http://facebook.com/"+contact.getFacebook();
			routeUrl(url);
		}
	}

	public void executeTwitter() {
		if( contact != null && contact.getTwitter() != null ) {
			String url = "http://twitter.com/"+contact.getTwitter();
			routeUrl(url);
		}
	}

	/**
	 * A null link is ignored. Otherwise the link is wrapped as UriContent in a message node and
	 * sent on the link port.
	 */
	public void routeUrl(String link) {
		if( link != null ) {
			UriContent uri = new UriContent(link,null);
			if( uri != null ) {
				XmlNodeBase message = XmlNodeBase.createXmlNodeWithNameStatic(BBCONTACTS_MODULE_PORT_MESSAGE);
				if( message != null ) {
					message.addSubnode(uri.toXml());
					sendMessage(BBContactsBase.BBCONTACTS_MODULE_PORT_LINK, message);
				}
			}
		}
	}
	
	public void executeLink(int index) {
		if (contact != null && contact.getLinks() != null ) {
			// index must lie inside the links array. The same holds for the phone and email
			// indexes below.
			String link = contact.getLinks()[index].string;
			routeUrl(link);
		}
	}

	/**
	 * The onhide event runs before the system navigation back request is sent.
	 */
	public void goBack() {
		hideAction();
		XmlNodeBase backMessage = XmlNodeBase
				.createXmlNodeStatic("<Content dstmodule='system' dstport='navigation'><switch type='back'/></Content>");
		sendMessage(BBCONTACTS_MODULE_PORT_CONTENT, backMessage);
	}

	public void hideAction() {
		executeEvent(BBCONTACTS_MODULE_PORT_ONHIDE, onHideAction);
	}

	public void contentAction() {
		executeEvent(BBCONTACTS_MODULE_PORT_ONCONTENT, onContentAction);
	}

	/**
	 * The selected number becomes the body of a call node sent on the call port.
	 */
	public void routeCall(int phoneIndex) {
		if (contact != null && contact.getPhoneNumbers() != null ) {
			String tel = contact.getPhoneNumbers()[phoneIndex].string;
			if (tel != null) {
				XmlNodeBase message = XmlNodeBase
						.createXmlNodeWithNameStatic(BBCONTACTS_MODULE_PORT_MESSAGE);
				if (message != null) {
					XmlNodeBase call = XmlNodeBase
							.createXmlNodeWithNameStatic(BBCONTACTS_MODULE_PORT_CALL);
					if (call != null) {
						message.addSubnode(call);
						call.setBody(tel);
						sendMessage(BBCONTACTS_MODULE_PORT_CALL, message);
					}
				}

			}
		}
	}

	public void routeSms(int phoneIndex) {
		if (contact != null && contact.getPhoneNumbers() != null ) {
			String tel = contact.getPhoneNumbers()[phoneIndex].string;
			if (tel != null) {
				// Only the phone number is filled in this SMS content.
				SmsContent sms = new SmsContent(null, tel, null, null, null,
						null);
				if (sms != null) {
					XmlNodeBase message = XmlNodeBase
							.createXmlNodeWithNameStatic(BBCONTACTS_MODULE_PORT_MESSAGE);
					if (message != null) {
						message.addSubnode(sms.toXml());
						sendMessage(BBCONTACTS_MODULE_PORT_MESSAGE, message);
					}
				}
			}
		}
	}

	public void routeEmail(int emailIndex) {
		if (contact != null && contact.getEmails() != null ) {
			String email = contact.getEmails()[emailIndex].string;
			if (email != null) {
				EmailContent content = new EmailContent(email, null, null, null);
				if (content != null) {
					XmlNodeBase message = XmlNodeBase
							.createXmlNodeWithNameStatic(BBCONTACTS_MODULE_PORT_MESSAGE);
					if (message != null) {
						message.addSubnode(content.toXml());
						sendMessage(BBCONTACTS_MODULE_PORT_MESSAGE, message);
					}

				}
			}
		}
	}

	/**
	 * A contact must already be loaded, because it is read here without a check.
	 */
	public void routeAddress() {
		String url = contact.getGoogleMapsAddressUriQuery();
		if( url != null ) {
			routeUrl(url);
		}
	}

	/**
	 * The contact XML is marked as having direct origin and gets a display name. For first "Ann"
	 * and last "Lee" the name is "Ann Lee". Two empty strings give a length of 2, so no name is
	 * set.
	 */
	public void routeContact() {
		if (contact != null) {
			XmlNodeBase content = contact.toXml();
			content.setAttribute("origin", "direct");
			// 2 selects the first name, 1 the surname
			String first = contact.getName(2);
			String last = contact.getName(1);
			if (last != null && first != null) {
				int len = first.length()+last.length()+2;
				if( len > 2 ) {
					String name = first + " " + last;
					content.setAttribute("name", name);
				}
			} else if (first != null) {
				content.setAttribute("name", first);
			} else {
				content.setAttribute("name", last);
			}
			sendMessage(BBCONTACTS_MODULE_PORT_CONTACT, content);
		}
	}

	/**
	 * The stored context is sent again on the update port after refresh. Cached images are dropped
	 * and the id is remembered, so setContact gives the reply the same id.
	 */
	public void updateContact() {
		if (contact != null && contact.getContext() != null) {
			XmlNodeBase message = contact.getContext().deepcopy();
			if (message != null) {
				refresh();
				sendMessage(BBCONTACTS_MODULE_PORT_UPDATE, message);
				contact.removeImageCache();
				mUpdatingId = contact.getId();
			}
		}
	}

	/**
	 * Flag 4 picks work over 0x10 home, and flag 8 picks mobile over 2 fax. prop 0x0C yields the
	 * work label, a space, then the mobile label. prop 0 falls back to the work label alone.
	 */
	public String[] createPhoneProjection(StringAndProp[] phoneNumbers) {
		String [] projection = new String[phoneNumbers.length];
		for(int i = 0; i < phoneNumbers.length; i++ ) {
			String place = null;
			String type = null;
			int prop = phoneNumbers[i].prop_int;
			if (( prop & 4 ) != 0)
				place = system.getNativeResource("label_bbcontacts_work");
			else if (( prop & 0x10 ) != 0)
				place = system.getNativeResource("label_bbcontacts_home");
			if (( prop & 8 ) != 0)
				type = system.getNativeResource("label_bbcontacts_mobile");
			else if (( prop & 2 ) != 0)
				type = system.getNativeResource("label_bbcontacts_fax");

			if( place != null && type != null ) {
				projection[i] = place + " " + type;
			} else if (place != null )
				projection[i] = place;
			else if( type != null )
				projection[i] = type;
			else
				projection[i] = system.getNativeResource("label_bbcontacts_work");
		}

		return projection;
	}

	protected abstract void refresh();

	protected abstract BBContactsView getPicturesView();
	public abstract void addContact(AddressBookContent contact, String photoUri);
	protected abstract BBContactsView getCurrentView();
	protected abstract void showImageError();
	protected abstract void setFailedContactView();
	public abstract void showContact();
	protected abstract void setLoadingContactView();
	/**
	 * The subclass must call actionFinished on this callback for the photo and logo to be fetched.
	 */
	protected abstract void startDirectContact(ImageTasksCallback imageTasksCallback);

	public interface ImageTasksCallback {
		void actionFinished();
	}
}
