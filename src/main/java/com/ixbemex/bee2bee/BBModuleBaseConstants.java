package com.ixbemex.bee2bee;

/**
 * This interface defines all necessary constants used by different components
 * module of the BeeBeam framework.
 */
public interface BBModuleBaseConstants {
	
	/**
	 * Interface fields are implicitly public static final, so the modifiers are redundant. Each
	 * part is a signed byte, so it must stay within 0..127 to read as a plain non-negative number.
	 * Here the version is 4.0.7, with framework 0 and customization 0.
	 */
	static final byte VER_MAJOR = 4;
	static final byte VER_MINOR = 0;
	static final byte VER_MICRO = 7;
	static final byte VER_FRAMEWORK = 0;
	static final byte VER_CUSTOMIZATION= 0;
	/** the BeeBeam module prefix name */
	static final String MODULE_CLASS_PREFIXE="com.ixbemex.bee2bee.BB";
	
	/** the module instance configuration file extension */
	static final String MODULE_INSTANCE_FILE_EXT = ".bcx";

	
	/** the other market string displayed in market module */
	static final String OTHER_MARKET_STRING = "other";

	/** the iOS market string displayed in market module */
	static final String IPHONE_MARKET_STRING = "iphone";

	/** the android market string displayed in market module */
	static final String ANDROID_MARKET_STRING = "android";

	/** the symbian market string displayed in market module */
	static final String SYMBIAN_MARKET_STRING = "symbian";

	/** the name of Core module */
	static final String BBCORE_MODULE_NAME = "Core";

	/** the name of switch board module */
	static final String BBSWITCHBOARD_MODULE_NAME = "Switchboard";

	/**
	 * Switchboard style names. The two graphic variants join their words with an underscore.
	 */
	static final String BBSWITCHBOARD_STYLE_SINGLE = "single";

	static final String BBSWITCHBOARD_STYLE_SINGLE_GRAPHIC = "single_graphic";

	static final String BBSWITCHBOARD_STYLE_DOUBLE_GRAPHIC = "double_graphic";

	static final String BBSWITCHBOARD_STYLE_GRID = "grid";

	static final String BBSWITCHBOARD_XML_ATTR_NAME_DETECTED = "detected_switch";

	static final String BBSWITCHBOARD_XML_ATTR_NAME_INFO = "info_switch";

	static final String BBSWITCHBOARD_XML_ELEM_ITEMS = "items";

	static final String BBSWITCHBOARD_XML_ELEM_ITEM = "item";

	static final String BBSYSTEM_XML_ATTR_APPNUMBER = "appnumber";

	static final String BBSYSTEM_XML_ATTR_APPVERSION = "appversion";

	/**
	 * Command side values that tell apart action commands and menu commands.
	 */
	static final String BBMODULEBASE_COMMAND_ACTION_SIDE = "action_side";

	static final String BBMODULEBASE_COMMAND_MENU_SIDE = "menu_side";

	static final String BBMODULEBASE_PORT_SPECIFIC = "specificitem";

	/**
	 * the XML element name of routings, sends are configuration for every
	 * start up module
	 */
	static final String BBCORE_XML_ELEM_STARTUP_CONFIG = "startup";

	/** the xml element name of routing rule */
	static final String BBCORE_XML_ELEM_SEND = "send";

	/** the XML element name of modules configurations */
	static final String BBCORE_XML_ELEM_CONFIG_MODULES = "modules";

	/** the XML element name of routes configuration */
	static final String BBCORE_XML_ELEM_CONFIG_ROUTING = "routing";

	/**
	 * the string array XML element name that are used to transfer the content
	 * of to the specific dialog activity
	 */
	static final String STRING_ARRAY_XML_PROPERTIES = "properties";

	/**
	 * the string array XML element name that are used to transfer the content
	 * of to the specific dialog activity
	 */
	static final String STRING_ARRAY_XML_STRING = "string";
	
	/** the HTML mime type */
	static final String BB_MIMETYPE_HTML = "text/html";

	/** the plain text mime type */
	static final String BB_MIMETYPE_TEXT = "text/plain";

	/** the email mime type */
	static final String BB_MIMETYPE_EMAIL = "text/vnd.ixbemex.uri.email";

	/**
	 * URI-based content types all share the prefix text/vnd.ixbemex.uri., followed by the URI
	 * kind.
	 */
	static final String BB_MIMETYPE_TEL = "text/vnd.ixbemex.uri.tel";

	static final String BB_MIMETYPE_SMS = "text/vnd.ixbemex.uri.sms";

	static final String BB_MIMETYPE_GEO = "text/vnd.ixbemex.uri.geo";

	static final String BB_MIMETYPE_MARKET = "text/vnd.ixbemex.uri.market";

	/**
	 * One market type per platform, matching the IPHONE, ANDROID and SYMBIAN market strings above.
	 */
	static final String BB_MIMETYPE_IOS_MARKET = "text/vnd.ixbemex.uri.iosmarket";

	static final String BB_MIMETYPE_ANDROID_MARKET = "text/vnd.ixbemex.uri.androidmarket";

	static final String BB_MIMETYPE_SYMBIAN_MARKET = "text/vnd.ixbemex.uri.symbianmarket";

	static final String BB_MIMETYPE_VCARD = "text/x-vcard";

	static final String BB_MIMETYPE_VCALENDAR = "text/x-vcalendar";

	/**
	 * The +itunesapp suffix keeps this type distinct from plain text/html.
	 */
	static final String BB_MIMETYPE_HTML_ITUNES = "text/html+itunesapp";
	
	static final String BB_MIMETYPE_SYMBIAN_FILE = "application/vnd.symbian.install";
	
	static final String BB_MIMETYPE_PDF = "application/pdf";
	
	static final String BB_MIMETYPE_WORD = "application/vnd.ms-word";
	
	static final String BB_MIMETYPE_EXCEL = "application/vnd.ms-excel";
	
	static final String BB_MIMETYPE_POWERPOINT = "application/vnd.ms-powerpoint";
	
	/**
	 * This is the only wildcard type here, and it names no single video subtype.
	 */
	static final String BB_MIMETYPE_VIDEO = "video/*";

	/**
	 * Property paths for getBBProperty. They can be the value of includeif or includeifnot, where
	 * any non-empty property value counts as set.
	 */
	static final String BB_PROPERTY_SYMBIAN = "/Sys/Platform/@SymbianOS";
	
	static final String BB_PROPERTY_ANDROID = "/Sys/Platform/@Android";
	
	static final String BB_PROPERTY_IOS = "/Sys/Platform/@iOS";
	

	static final String CVBB_XML_ELEM_ONLANDINGPAGE = "onlandingpage";

	/** the module instance name */
	static final String CVBB_XML_ATTR_INSTANCE_NAME = "name";

	/** the module instance ID */
	static final String CVBB_XML_ATTR_ID = "id";

	/** the port name attribute */
	static final String CVBB_XML_ATTR_NAME = "name";

	/** the source module name attribute */
	static final String CVBB_XML_ATTR_SRC_MODULE = "srcmodule";

	/** the source port name attribute */
	static final String CVBB_XML_ATTR_SRC_PTR = "srcport";

	/** the optional original source module */
	static final String CVBB_XML_ATTR_SRCROUTING_MODULE = "srcrouting";

	/** the destination module name attribute */
	static final String CVBB_XML_ATTR_DST_MODULE = "dstmodule";

	/** the destination port name attribute */
	static final String CVBB_XML_ATTR_DST_PTR = "dstport";

	/** the content source attribute */
	static final String CVBB_XML_ATTR_SRC = "src";

	static final String CVBB_XML_ATTR_MIMETYPE = "mimetype";

	static final String CVBB_XML_ATTR_TO = "to";

	static final String CVBB_XML_ATTR_BASE_VIEW = "make_base_view";

	/**
	 * YES and NO are uppercase, while the status values ok, cancel and fail are lowercase. Keep
	 * each spelling as it stands.
	 */
	static final String CVBB_VALUE_NO = "NO";

	static final String CVBB_VALUE_YES = "YES";

	/** the title attribute of the navigation bar */
	static final String CVBB_XML_ELEM_TITLE = "title";

	/** the content element name used to wrap the message */
	static final String CVBB_XML_ELEM_MESSAGE = "message";

	/** the contract method element name of the context */
	static final String CVBB_XML_ELEM_CONTEXT = "context";

	/** the resource ID for the view */
	static final String CVBB_XML_ATTR_RESOURCEID = "resid";

	static final String CVBB_XML_ELEM_TEXT = "text";

	static final String CVBB_XML_ATTR_SIZE = "size";

	/** the back button text element name of the navigation bar */
	static final String CVBB_XML_ELEM_BACK = "back";

	/**
	 * the exit button text attribute name of the navigation bar, if this is
	 * missed means the exit button should not be displayed
	 */
	static final String CVBB_XML_ELEM_EXIT = "exit";

	/** the code element used under keys */
	static final String CVBB_XML_ELEM_KEY = "key";

	/** the event type of the key event */
	static final String CVBB_XML_ATTR_TYPE = "type";

	static final String CVBB_XML_ELEM_BACKGROUND = "background";

	static final String CVBB_XML_ELEM_RECT = "rect";

	static final String CVBB_XML_ATTR_ORIGIN = "origin";

	static final String CVBB_XML_ATTR_COLOR = "color";

	static final String CVBB_XML_ELEM_BOARDER = "border";

	static final String CVBB_XML_ATTR_BACKGROUND_COLOR = "background_color";

	static final String CVBB_XML_ATTR_STYLE = "style";

	static final String CVBB_XML_ATTR_CHUNKS = "chunks";

	// the about element
	static final String CVBB_XML_ELEM_ABOUT = "about";

	static final String CVBB_XML_ATTR_FILE_PATH = "path";

	static final String CVBB_XML_ATTR_FILE_NAME = "file";

	static final String CVBB_XML_ATTR_BLOCK = "block";

	static final String CVBB_XML_ELEM_IMAGE = "img";

	/**
	 * executeEvent appends this attribute's value to the event port after a hash. For example,
	 * anchor "btn" on port onclick gives "onclick#btn".
	 */
	static final String CVBB_XML_ATTR_ANCHOR = "anchor";

	static final String CVBB_VALUE_LANDSCAPE = "landscape";

	static final String CVBB_VALUE_PORTRAIT = "portrait";

	static final String CVBB_VALUE_SENSOR = "sensor";

	static final String CVBB_VALUE_STEP = "step";

	static final String CVBB_XML_ATTR_ORIENTATION = "orientation";

	// the onclick event name
	static final String CVBB_XML_ELEM_OPTION_ONCLICK = "onclick";

	// the onevent event name
	static final String CVBB_XML_ELEM_OPTION_ONEVENT = "onevent";

	// the action element
	static final String CVBB_XML_ELEM_ACTION = "action";

	// the call element
	static final String CVBB_XML_ELEM_CALL = "call";

	// the menu element
	static final String CVBB_XML_ELEM_COMMAND = "menu";

	// the key attribute of an option
	static final String CVBB_XML_ATTR_OPTION_KEY = "key";

	// the ontimeout event name
	static final String CVBB_XML_ELEM_ONTIMEOUT = "ontimeout";

	// the timeout to trigger the ontimeout event
	static final String CVBB_XML_ATTR_TIMEOUT = "timeout";

	// the switch element
	static final String CVBB_XML_ELEM_SWITCH = "switch";

	/**
	 * This literal repeats the values of CONTENT_XML, CVBB_XML_ATTR_DST_MODULE,
	 * CVBB_XML_ATTR_DST_PTR, PORT_SYSTEM, PORT_NAVIGATION and CVBB_XML_ELEM_SWITCH. Renaming any
	 * of those does not update this string.
	 */
	static final String CVBB_SWITCH_TO_MESSAGE = "<Content dstmodule='system' dstport='navigation'><switch/></Content>";

	/**
	 * Same message as above, with the switch element adding type='back', the CVBB_XML_ATTR_TYPE
	 * attribute.
	 */
	static final String CVBB_SWITCH_BACK_MESSAGE = "<Content dstmodule='system' dstport='navigation'><switch type='back'/></Content>";

	/**
	 * Same value as CVBB_XML_ATTR_NAME and CVBB_XML_ATTR_INSTANCE_NAME. Changing one of these
	 * constants leaves the others unchanged.
	 */
	static final String CVBB_XML_ATTR_OPTION_NAME = "name";
	static final String CVBB_XML_ATTR_OPTION_HINTS = "hints";
	static final String CVBB_XML_ATTR_OPTION_LOCAL = "local";
	
	// the onrendered event name
	static final String CVBB_XML_ELEM_ONRENDERED = "onrendered";

	// the index attribute
	static final String CVBB_XML_ATTR_INDEX = "index";

	// the options element
	static final String CVBB_XML_ELEM_OPTIONS = "options";

	/**
	 * The value is a property path. filterOptionItem drops the option when that property is
	 * missing or empty.
	 */
	static final String CVBB_XML_ATTR_INCLUDEIF = "includeif";

	/**
	 * This is the reverse test: the option is dropped when the property has a non-empty value. An
	 * option carrying both attributes is kept only when the first property is set and the second
	 * is not.
	 */
	static final String CVBB_XML_ATTR_INCLUDEIFNOT = "includeifnot";

	static final String CVBB_XML_ATTR_TOKEN = "token";

/////////////////

	/** the decoder name list payload element name */
	static final String CVBB_XML_ELEM_ACTIVE_DECODERS = "decoders";

	/** the barcode decoder element name */
	static final String CVBB_XML_ELEM_DECODER_BARCODE = "barcode";

	/**
	 * Decoder names that sit next to barcode in the decoders list.
	 */
	static final String CVBB_XML_ELEM_DECODER_DATAMATRIX = "datamatrix";

	static final String CVBB_XML_ELEM_DECODER_QRCODE = "qrcode";

	static final String CVBB_XML_ELEM_DECODER_ZAR = "zar";
		
	static final String CVBB_XML_ELEM_DECODER_BEETAGG = "beetagg";
		
	/**
	 * Expected values are ok, cancel and fail, defined just below.
	 */
	static final String CVBB_XML_ATTR_STATUS = "status";

	static final String CVBB_VALUE_OK = "ok";

	static final String CVBB_VALUE_CANCEL = "cancel";

	static final String CVBB_VALUE_FAIL = "fail";
		
	/** the port that is used to enable the detection */
	static final String PORT_ALLOW_DETECTOR = "allow_detector";

	/** the port clipboard */
	static final String PORT_CLIPBOARD = "clipboard";

	/** he new port name */
	static final String PORT_CODES_NEW = "new";

	/** the port name used to set an event */
	static final String PORT_SET_EVENT = "set_event";

	/** the port name used to remove an event */
	static final String PORT_REMOVE_EVENT = "remove_event";

	/** the port that is used to disable the detection */
	static final String PORT_DENY_DETECTOR = "deny_detector";

	/** the port which indicate the dialog is created */
	static final String PORT_DIALOG_CREATED = "dialog_created";

	/** the port which indicate the dialog is dismissed */
	static final String PORT_DIALOG_DISMISSED = "dialog_dismissed";

	static final String PORT_SET_TITLE = "set_title";

	/** the port to popup a dialog */
	static final String PORT_POPUP = "popup";

	/** the port to register for media actions */
	static final String PORT_REGISTER = "register";

	/** the port to deregister for media actions */
	static final String PORT_UNREGISTER = "unregister";

	static final String PORT_GET_CONTENT = "get_content";

	static final String PORT_ITEM = "item";

	static final String PORT_ADD = "add";

	static final String PORT_EDIT = "edit";

	static final String PORT_DELETE = "delete";

	static final String PORT_UPDATE = "update";

	static final String PORT_RESET = "reset";

	static final String PORT_SAVE = "save";

	/** the system port */
	static final String PORT_SYSTEM = "system";

	/** the navigation port */
	static final String PORT_NAVIGATION = "navigation";

	/** the port to switch to certain activity */
	static final String PORT_SHOW = "show";

	/** the port used to set the status */
	static final String PORT_SET_STATUS = "set_status";

	/** the port to get the current content */
	static final String PORT_CONTENT = "content";

	/** the port to get the default content */
	static final String PORT_CONTENT_DEFAULT = "content_default";

	/** the port to notify the content */
	static final String PORT_CONTENT_OUTPUT = "content_output";

	/** the url port */
	static final String PORT_URL = "url";

	/**
	 * Content type names. A _CV suffix on a constant does not mean its value starts with CV;
	 * compare DETECTED_CV with BEETAGG_CV. Use the constant rather than a typed-in string.
	 */
	static final String DETECTED_CV = "DetectedContent";

	static final String ADDRESSBOOK = "AddressBookContent";

	static final String CALENDAR = "CalendarContent";

	static final String BEETAGG_CV = "CVBeeTaggContent";

	static final String GEO = "GeoContent";

	static final String EMAIL_ADDRESS = "EmailContent";

	static final String NUMBER_CV = "CVNumberContent";

	static final String BBTEXT_CV = "BBTextContent";

	static final String TEXT = "TextContent";

	static final String URL_MANAGE_CV = "CVUrlManageContent";

	static final String URI = "UriContent";

	static final String PRODUCT = "ProductContent";

	static final String MARKET_CV = "MarketContent";

	static final String XML_CV = "XmlContent";

	static final String SMS = "SmsContent";

	static final String TEL = "TelContent";

	static final String ISBN = "IsbnContent";

	static final String GS1 = "GS1Content";

	/**
	 * Root element of content messages. It is the same Content element that is written literally
	 * in the switch messages.
	 */
	static final String CONTENT_XML = "Content";

	/**
	 * Names for feedback point data: the point element and its x, y, type, width and height
	 * fields, plus a point count.
	 */
	static final String CONTENT_XML_FEEDBACK = "feedback_points";

	static final String CONTENT_XML_POINT = "point";

	static final String CONTENT_XML_POINT_X = "x";

	static final String CONTENT_XML_POINT_Y = "y";

	static final String CONTENT_XML_POINT_TYPE = "type";

	static final String CONTENT_XML_POINT_WIDTH = "width";

	static final String CONTENT_XML_POINT_HEIGHT = "height";

	static final String CONTENT_XML_NUMBER_POINTS = "number_points";

	static final String CONTENT_XML_BARCODE_FORMAT = "barcode_format";

	static final String CONTENT_XML_AVERAGE_LUMINOSITY = "average_luminosity";

	/**
	 * Field names of address book content.
	 */
	static final String ADDRESS_BOOK_CONTENT_XML_NAMES = "names";

	static final String ADDRESS_BOOK_CONTENT_XML_PRONUNCIATION = "pronunciation";

	static final String ADDRESS_BOOK_CONTENT_XML_TITLE = "title";

	static final String ADDRESS_BOOK_CONTENT_XML_ORG = "org";

	static final String ADDRESS_BOOK_CONTENT_XML_PHONE_NUMBER = "phone_number";

	static final String ADDRESS_BOOK_CONTENT_XML_EMAILS = "emails";

	static final String ADDRESS_BOOK_CONTENT_XML_URL = "url";

	static final String ADDRESS_BOOK_CONTENT_XML_ADDRESS = "address";

	static final String ADDRESS_BOOK_CONTENT_XML_BIRTHDAY = "birthday";

	static final String ADDRESS_BOOK_CONTENT_XML_NOTE = "note";

	/**
	 * These are the same strings as SMS_CONTENT_XML_SUBJECT and SMS_CONTENT_XML_BODY. Editing one
	 * set does not change the other.
	 */
	static final String EMAIL_CONTENT_XML_SUBJECT = "subject";

	static final String EMAIL_CONTENT_XML_BODY = "body";

	static final String EMAIL_CONTENT_XML_EMAIL_ADDRESS = "email_address";

	static final String GEO_CONTENT_XML_LONGITUDE = "longitude";

	static final String GEO_CONTENT_XML_LATITUDE = "latitude";

	static final String GEO_CONTENT_XML_ALTITUDE = "altitude";

	static final String GEO_CONTENT_XML_POSITION = "position";

	static final String MARKET_CONTENT_XML_MARKET_TYPE = "market_type";

	static final String SMS_CONTENT_XML_SUBJECT = "subject";

	static final String SMS_CONTENT_XML_BODY = "body";

	static final String SMS_CONTENT_XML_NUMBER = "number";

	static final String SMS_CONTENT_XML_VIA = "via";

	static final String TEXT_CONTENT_XML_LANGUAGE = "language";

	static final String TEXT_CONTENT_XML_TEXT = "text";

	/**
	 * Same value as SMS_CONTENT_XML_NUMBER.
	 */
	static final String TEL_CONTENT_XML_NUMBER = "number";

	static final String URI_CONTENT_XML_URI = "uri";

	static final String URI_CONTENT_XML_TITLE = "title";

	static final String CALENDAR_CONTENT_XML_ATTENDEE = "attendee";

	static final String CALENDAR_CONTENT_XML_LOCATION = "location";

	static final String CALENDAR_CONTENT_XML_SUMMARY = "summary";

	static final String CALENDAR_CONTENT_XML_START_DATE = "start_date";

	static final String CALENDAR_CONTENT_XML_END_DATE = "end_date";

	/**
	 * "title" is also used by ADDRESS_BOOK_CONTENT_XML_TITLE, URI_CONTENT_XML_TITLE,
	 * XML_ELEM_TITLE and CVBB_XML_ELEM_TITLE.
	 */
	static final String CALENDAR_CONTENT_XML_TITLE = "title";

	/** the message element name used by all modules with xml messages */
	static final String XML_ELEM_MESSAGE = "message";

	/**
	 * The XML_ELEM_* values repeat other constants here: title, text, send, items, item, onclick
	 * and img. executeEvent only recognises send actions through XML_ELEM_SEND.
	 */
	static final String XML_ELEM_TITLE = "title";

	static final String XML_ELEM_TEXT = "text";

	// the send element
	static final String XML_ELEM_SEND = "send";

	// the options element
	static final String XML_ELEM_OPTIONS = "options";

	// the items element
	static final String XML_ELEM_ITEMS = "items";

	static final String XML_ELEM_ITEM = "item";

	static final String XML_ELEM_OPTION = "option";

	/** the onclick element name */
	static final String XML_ELEM_ONCLICK = "onclick";

	/** the IMG element name */
	static final String XML_ELEM_IMG = "img";

}
