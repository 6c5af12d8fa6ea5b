/*
 * Collects the string and byte constants that the modules share: XML element and attribute names,
 * message port names, content type names, MIME type strings, platform and market identifiers,
 * version bytes and a file extension. A class that implements the interface can use the constants
 * without qualification, and other classes can name them through the interface. BBDetector, for
 * instance, compares incoming port names against PORT_NAVIGATION and PORT_RESET and sends
 * detection results on PORT_CODES_NEW. Every field is a compile-time constant, so Java inlines the
 * values into the classes that use them, and a changed value only takes effect in classes
 * recompiled against it.
 */
package com.ixbemex.bee2bee;

/**
 * Fields declared in an interface are implicitly public, static and final, so the modifiers on
 * each line are redundant. Several names share one value: "title" appears under five names, and
 * "key", "name", "send", "items", "item", "text", "img", "options", "onclick" and "message" each
 * appear under two or more. Code that compares by value cannot tell which constant was meant, and
 * editing one of them leaves the others as they were.
 */
public interface BBCoreConstants {
	
	/**
	 * Each version part is a byte, so it must stay within -128 to 127, or the assignment stops
	 * compiling without a cast.
	 */
	public static final byte VER_MAJOR = 3;
	public static final byte VER_MINOR = 1;
	public static final byte VER_MICRO = 0;
	public static final byte VER_CUSTOMIZATION = 0;
	
	public static final String BBSYSTEM_XML_ATTR_APPNUMBER = "appnumber";
	public static final String BBSYSTEM_XML_ATTR_APPVERSION = "appversion";
		
	/**
	 * All three platform keys share the prefix /Sys/Platform/ and differ only in the last segment,
	 * which starts with @. They are keys and are separate from the lowercase market values further
	 * down.
	 */
	public static final String BB_PROPERTY_ANDROID = "/Sys/Platform/@Android";
	public static final String BB_PROPERTY_IOS = "/Sys/Platform/@iOS";
	public static final String BB_PROPERTY_SYMBIAN = "/Sys/Platform/@SymbianOS";
	
	/**
	 * These are content type names: most end in Content, and URL_MANAGE_CV, BEETAGG_CV and
	 * NUMBER_CV also start with CV. The XML field names that follow a type name, such as title and
	 * uri here, are separate constants and are not derived from it.
	 */
	public static final String URL_MANAGE_CV = "CVUrlManageContent";
	public static final String MARKET_CV = "MarketContent";
	public static final String CONTENT_XML = "Content";
	public static final String URI_CONTENT_XML_TITLE = "title";
	public static final String URI_CONTENT_XML_URI = "uri";
	public static final String MARKET_CONTENT_XML_MARKET_TYPE = "market_type";
	
	/**
	 * String.equals is case-sensitive, so a market value must match these lowercase spellings
	 * exactly; Android with a capital A, for example, is not equal to ANDROID_MARKET_STRING.
	 */
	public static final String ANDROID_MARKET_STRING = "android";
	public static final String SYMBIAN_MARKET_STRING = "symbian";
	public static final String IPHONE_MARKET_STRING = "iphone";
	public static final String OTHER_MARKET_STRING = "other";
	
	public static final String BBMODULEBASE_COMMAND_MENU_SIDE = "menu_side";
	public static final String BBMODULEBASE_COMMAND_ACTION_SIDE = "action_side";
	public static final String BBMODULEBASE_PORT_SPECIFIC = "specificitem";
	public static final String BEETAGG_CV = "CVBeeTaggContent";
	public static final String NUMBER_CV = "CVNumberContent";
	public static final String DETECTED_CV = "DetectedContent";
	public static final String ISBN = "IsbnContent";
	public static final String GS1 = "GS1Content";
	public static final String PRODUCT = "ProductContent";	
	public static final String CALENDAR = "CalendarContent";
	/**
	 * The calendar fields keep start_date and end_date as separate keys. The title here has the
	 * same value as the title keys of the URI content, the address book and the generic XML
	 * element names.
	 */
	public static final String CALENDAR_CONTENT_XML_SUMMARY = "summary";
	public static final String CALENDAR_CONTENT_XML_START_DATE = "start_date";
	public static final String CALENDAR_CONTENT_XML_END_DATE = "end_date";
	public static final String CALENDAR_CONTENT_XML_LOCATION = "location";
	public static final String CALENDAR_CONTENT_XML_ATTENDEE = "attendee";
	public static final String CALENDAR_CONTENT_XML_TITLE = "title";
	/**
	 * The email content type is EMAIL_ADDRESS, while the field that holds the address is
	 * EMAIL_CONTENT_XML_EMAIL_ADDRESS; the two names differ only by prefix and have different
	 * values.
	 */
	public static final String EMAIL_ADDRESS = "EmailContent";
	public static final String EMAIL_CONTENT_XML_SUBJECT = "subject";
	public static final String EMAIL_CONTENT_XML_BODY = "body";
	public static final String EMAIL_CONTENT_XML_EMAIL_ADDRESS = "email_address";
	public static final String TEL = "TelContent";
	public static final String TEL_CONTENT_XML_NUMBER = "number";
	public static final String BB_MIMETYPE_SMS = "text/vnd.ixbemex.uri.sms";
	public static final String BB_MIMETYPE_TEL = "text/vnd.ixbemex.uri.tel";
	/**
	 * The SMS fields reuse subject and body from email and number from TEL, so one XML key has the
	 * same name across these content types; via is the only key specific to SMS.
	 */
	public static final String SMS = "SmsContent";
	public static final String SMS_CONTENT_XML_SUBJECT = "subject";
	public static final String SMS_CONTENT_XML_BODY = "body";
	public static final String SMS_CONTENT_XML_NUMBER = "number";
	public static final String SMS_CONTENT_XML_VIA = "via";
	public static final String GEO = "GeoContent";
	public static final String GEO_CONTENT_XML_POSITION = "position";
	public static final String GEO_CONTENT_XML_ALTITUDE = "altitude";
	public static final String GEO_CONTENT_XML_LATITUDE = "latitude";
	public static final String GEO_CONTENT_XML_LONGITUDE = "longitude";
	public static final String TEXT = "TextContent";
	public static final String TEXT_CONTENT_XML_LANGUAGE = "language";
	public static final String TEXT_CONTENT_XML_TEXT = "text";
	public static final String URI = "UriContent";
	public static final String STRING_ARRAY_XML_STRING = "string";
    public static final String STRING_ARRAY_XML_PROPERTIES = "properties";
    
    /**
     * The switchboard item element names have the same values as XML_ELEM_ITEMS and XML_ELEM_ITEM,
     * while the two switch attribute names belong to the switchboard alone.
     */
    public static final String BBSWITCHBOARD_XML_ELEM_ITEMS = "items";
    public static final String BBSWITCHBOARD_XML_ELEM_ITEM = "item";
    public static final String BBSWITCHBOARD_XML_ATTR_NAME_DETECTED = "detected_switch";
    public static final String BBSWITCHBOARD_XML_ATTR_NAME_INFO = "info_switch";
    /**
     * These fields describe a detection result: feedback_points, with number_points as the count,
     * and each point carrying x, y, width, height and type.
     */
    public static final String CONTENT_XML_BARCODE_FORMAT = "barcode_format";
    public static final String CONTENT_XML_AVERAGE_LUMINOSITY = "average_luminosity";
    public static final String CONTENT_XML_FEEDBACK = "feedback_points";
    public static final String CONTENT_XML_NUMBER_POINTS = "number_points";
    public static final String CONTENT_XML_POINT = "point";
    public static final String CONTENT_XML_POINT_X = "x";
    public static final String CONTENT_XML_POINT_Y = "y";
    public static final String CONTENT_XML_POINT_WIDTH = "width";
    public static final String CONTENT_XML_POINT_HEIGHT = "height";
    public static final String CONTENT_XML_POINT_TYPE = "type";
    
    // VCALENDAR / VCARD
    public static final String BB_MIMETYPE_VCALENDAR = "text/x-vcalendar";
    public static final String BB_MIMETYPE_VCARD = "text/x-vcard";
    // URI
    public static final String BB_MIMETYPE_EMAIL = "text/vnd.ixbemex.uri.email";
    public static final String BB_MIMETYPE_VIDEO = "video/*";
    /**
     * Each platform market has its own vendor MIME type, and BB_MIMETYPE_MARKET names none.
     */
    public static final String BB_MIMETYPE_SYMBIAN_MARKET = "text/vnd.ixbemex.uri.symbianmarket";
    public static final String BB_MIMETYPE_IOS_MARKET = "text/vnd.ixbemex.uri.iosmarket";
    public static final String BB_MIMETYPE_ANDROID_MARKET = "text/vnd.ixbemex.uri.androidmarket";
    public static final String BB_MIMETYPE_PDF = "application/pdf";
    public static final String BB_MIMETYPE_EXCEL = "application/vnd.ms-excel";
    public static final String BB_MIMETYPE_WORD = "application/vnd.ms-word";
    public static final String BB_MIMETYPE_POWERPOINT = "application/vnd.ms-powerpoint";
    public static final String BB_MIMETYPE_GEO = "text/vnd.ixbemex.uri.geo";
    public static final String BB_MIMETYPE_HTML = "text/html";
    public static final String BB_MIMETYPE_HTML_ITUNES = "text/html+itunesapp";
    public static final String BB_MIMETYPE_TEXT = "text/plain";
    public static final String BB_MIMETYPE_SYMBIAN_FILE = "application/vnd.symbian.install";
    public static final String BB_MIMETYPE_MARKET = "text/vnd.ixbemex.uri.market";
    // XML Elements
    public static final String CVBB_XML_ELEM_ACTIVE_DECODERS = "decoders";
	public static final String CVBB_XML_ELEM_DECODER_QRCODE = "qrcode";
	public static final String CVBB_XML_ELEM_DECODER_DATAMATRIX = "datamatrix";
	public static final String CVBB_XML_ELEM_DECODER_BARCODE = "barcode";
	public static final String CVBB_XML_ELEM_DECODER_BEETAGG = "beetagg";
	public static final String CVBB_XML_ELEM_DECODER_ZAR = "zar";
	public static final String CVBB_XML_ELEM_EXIT = "exit";
    public static final String CVBB_XML_ELEM_BACK = "back";
    public static final String CVBB_XML_ELEM_SWITCH = "switch";
    public static final String CVBB_XML_ELEM_ABOUT = "about";
    public static final String CVBB_XML_ELEM_MESSAGE = "message";
    public static final String CVBB_XML_ELEM_CALL = "call";
    /**
     * CVBB_XML_ELEM_COMMAND has the value menu, not command, so searching configuration XML for
     * the constant's name will not find its elements.
     */
    public static final String CVBB_XML_ELEM_COMMAND = "menu";
    public static final String CVBB_XML_ELEM_ACTION = "action";
    public static final String CVBB_XML_ELEM_TITLE = "title";
    public static final String CVBB_XML_ELEM_TEXT = "text";
    public static final String CVBB_XML_ELEM_IMAGE = "img";
    public static final String CVBB_XML_ELEM_RECT = "rect";
    public static final String CVBB_XML_ELEM_KEY = "key";
    public static final String CVBB_XML_ELEM_OPTION_ONEVENT = "onevent";
    public static final String CVBB_XML_ELEM_OPTION_ONCLICK = "onclick";
    public static final String CVBB_XML_ELEM_BOARDER = "border";
    public static final String CVBB_XML_ELEM_BACKGROUND = "background";
    public static final String CVBB_XML_ELEM_ONRENDERED = "onrendered";
    /**
     * BBDetector runs the ontimeout event through a literal string equal to this value when its
     * landing page menu item is chosen.
     */
    public static final String CVBB_XML_ELEM_ONTIMEOUT = "ontimeout";
    public static final String CVBB_XML_ELEM_OPTIONS = "options";
    
    // XML Elems (Base Defintions)
    public static final String XML_ELEM_TITLE = "title";
    public static final String XML_ELEM_TEXT = "text";
    public static final String XML_ELEM_IMG = "img";
    public static final String XML_ELEM_OPTIONS = "options";
    public static final String XML_ELEM_OPTION = "option";
    public static final String XML_ELEM_ONCLICK = "onclick";
    public static final String XML_ELEM_ITEMS = "items";
    public static final String XML_ELEM_ITEM = "item";
    public static final String XML_ELEM_MESSAGE = "message";
    public static final String XML_ELEM_SEND = "send";
    
    
    // XML Attributes
    public static final String CVBB_XML_ATTR_MODULE = "module";
    public static final String CVBB_XML_ATTR_SRCROUTING_MODULE = "srcrouting";
    public static final String CVBB_XML_ATTR_DST_MODULE = "dstmodule";
    public static final String CVBB_XML_ATTR_SRC_MODULE = "srcmodule";
    public static final String CVBB_XML_ATTR_TO = "to";
    public static final String CVBB_XML_ATTR_RESOURCEID = "resid";
    public static final String CVBB_XML_ATTR_OPTION_KEY = "key";
    public static final String CVBB_XML_ATTR_OPTION_NAME = "name";
    public static final String CVBB_XML_ATTR_OPTION_LOCAL = "local";
    public static final String CVBB_XML_ATTR_OPTION_HINTS = "hints";
    
    public static final String CVBB_XML_ATTR_BACKGROUND_COLOR = "background_color";
    public static final String CVBB_XML_ATTR_SRC = "src";
    public static final String CVBB_XML_ATTR_COLOR = "color";
    public static final String CVBB_XML_ATTR_TIMEOUT = "timeout";
    public static final String CVBB_XML_ATTR_SIZE = "size";
    public static final String CVBB_XML_ATTR_ANCHOR = "anchor";
    public static final String CVBB_XML_ATTR_NAME = "name";
    /**
     * The port attribute constants end in PTR but hold srcport and dstport.
     */
    public static final String CVBB_XML_ATTR_SRC_PTR = "srcport";
    public static final String CVBB_XML_ATTR_DST_PTR = "dstport";
    public static final String CVBB_XML_ATTR_OWNER = "owner";
    public static final String CVBB_XML_ATTR_INCLUDEIF = "includeif";
    public static final String CVBB_XML_ATTR_INCLUDEIFNOT = "includeifnot";
    public static final String CVBB_XML_ATTR_CONTINUE = "continue";
    public static final String CVBB_XML_ATTR_STYLE = "style";
    public static final String CVBB_XML_ATTR_TYPE = "type";
    public static final String CVBB_XML_ATTR_MIMETYPE = "mimetype";
	/**
	 * The constant's name ends in BASE_VIEW while its value is make_base_view.
	 */
	public static final String CVBB_XML_ATTR_BASE_VIEW = "make_base_view";

    
    // Switchboard module
    public static final String BBSWITCHBOARD_MODULE_NAME = "Switchboard";
    // Switchboard strings
    public static final String BBSWITCHBOARD_STYLE_SINGLE = "single";
    public static final String BBSWITCHBOARD_STYLE_GRID = "grid";
    public static final String BBSWITCHBOARD_STYLE_SINGLE_GRAPHIC = "single_graphic";
    public static final String BBSWITCHBOARD_STYLE_DOUBLE_GRAPHIC = "double_graphic";


	public static final String BBCORE_XML_ELEM_CONFIG_ROUTING = "routing";
	
    public static final String BBCORE_MODULE_NAME = "Core";
    public static final String BBCORE_XML_ELEM_SEND = "send";
    public static final String BBCORE_XML_ELEM_STARTUP_CONFIG = "startup";
    public static final String BBCORE_XML_ELEM_CONFIG_MODULES = "modules";
    public static final String BBCORE_XML_ATTR_XMLSTRING = "xmlstring";
    public static final String BBCORE_XML_ATTR_BINARY_START = "codebinarystart";
    public static final String BBCORE_XML_ATTR_STRING_PATTERN = "codestringpattern";
    public static final String BBCORE_XML_ATTR_STRING_ATTRIBUTE = "attribute";
    public static final String BBCORE_XML_ATTR_BINARY_END = "codebinaryend";
    public static final String BBCORE_XML_ATTR_XMLBINARY = "xmlbinary";
    
    /**
     * BBDetector.call compares against PORT_NAVIGATION and PORT_RESET and also accepts start,
     * stop, deny_detector and allow_detector, which have no constant here. It sends results on
     * PORT_CODES_NEW, whose value is new.
     */
    public static final String PORT_CONTENT = "content";
    public static final String PORT_CONTENT_DEFAULT = "content_default";
    public static final String PORT_CONTENT_OUTPUT = "content_output";
    public static final String PORT_GET_CONTENT = "get_content";
    public static final String PORT_NAVIGATION = "navigation";
    public static final String PORT_SYSTEM = "system";
	public static final String PORT_SHOW = "show";
	public static final String PORT_POPUP = "popup";
    public static final String PORT_RESET = "reset";
	public static final String PORT_URL = "url";
	public static final String PORT_CLIPBOARD = "clipboard";
	public static final String PORT_REGISTER = "register";
	public static final String PORT_UNREGISTER = "unregister";
	public static final String PORT_EDIT = "edit";
	public static final String PORT_ADD = "add";
	public static final String PORT_DELETE = "delete";
	public static final String PORT_UPDATE = "update";
	public static final String PORT_SAVE = "save";
	public static final String PORT_CODES_NEW = "new";
	/**
	 * PORT_ITEM shares the value item with the item element constants.
	 */
	public static final String PORT_ITEM = "item";
	public static final String PORT_REMOVE_EVENT = "remove_event";
	public static final String PORT_SET_TITLE = "set_title";
	public static final String PORT_SET_EVENT = "set_event";
	public static final String PORT_SET_STATUS = "set_status";
	
	public static final String BBTEXT_CV = "BBTextContent";
	public static final String XML_CV = "XmlContent";
	
    public static final String APP_NAME = "BeeTagg QR Reader";
    
	/**
	 * Among the address book field names, title equals the other title keys and url equals
	 * PORT_URL, so a value match alone cannot tell a port from a field.
	 */
	public static final String ADDRESSBOOK = "AddressBookContent";
	public static final String ADDRESS_BOOK_CONTENT_XML_PRONUNCIATION = "pronunciation";
	public static final String ADDRESS_BOOK_CONTENT_XML_TITLE = "title";
	public static final String ADDRESS_BOOK_CONTENT_XML_PHONE_NUMBER = "phone_number";	
	public static final String ADDRESS_BOOK_CONTENT_XML_EMAILS = "emails";
	public static final String ADDRESS_BOOK_CONTENT_XML_URL = "url";
	public static final String ADDRESS_BOOK_CONTENT_XML_NOTE = "note";
	public static final String ADDRESS_BOOK_CONTENT_XML_ADDRESS = "address";
	public static final String ADDRESS_BOOK_CONTENT_XML_NAMES = "names";
	public static final String ADDRESS_BOOK_CONTENT_XML_ORG = "org";
	public static final String ADDRESS_BOOK_CONTENT_XML_BIRTHDAY = "birthday";
	
	// File Extensions
	public static final String MODULE_INSTANCE_FILE_EXT = ".bcx";
}
