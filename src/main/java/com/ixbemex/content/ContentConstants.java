/*
 * Names shared by content classes and their XML form: type names of content classes, and element
 * and attribute names used when writing and reading that XML. BEETAGG_CV, NUMBER_CV and
 * URL_MANAGE_CV equal the simple names of CVBeeTaggContent, CVNumberContent and
 * CVUrlManageContent, which also use them as the names of their own subnodes.
 */
package com.ixbemex.content;

public interface ContentConstants
{
    /**
     * UriContent type name followed by its element names.
     */
    String URI                  		   = "UriContent";
    String URI_CONTENT_XML_TITLE   		   = "title";
    String URI_CONTENT_XML_URI     		   = "uri";
    String URI_CONTENT_XML_VALUE_PAIRS     = "value_pairs";
    String URI_CONTENT_XML_VALUE           = "value";
    
    /**
     * Email content type name followed by its element names.
     */
    String EMAIL_ADDRESS                   = "EmailContent";
    String EMAIL_CONTENT_XML_SUBJECT       = "subject";
    String EMAIL_CONTENT_XML_BODY          = "body";
    String EMAIL_CONTENT_XML_EMAIL_ADDRESS = "email_address";

    /**
     * SMS content type name followed by its element names.
     */
    String SMS                   = "SmsContent";
    String SMS_CONTENT_XML_NUMBER       = "number";
    String SMS_CONTENT_XML_SUBJECT      = "subject";
    String SMS_CONTENT_XML_BODY         = "body";
    String SMS_CONTENT_XML_VIA          = "via";

    /**
     * Telephone content type name and its number element.
     */
    String TEL                    = "TelContent";
    String TEL_CONTENT_XML_NUMBER = "number";

    /**
     * Text content type name followed by its element names.
     */
    String TEXT                       = "TextContent";
    String TEXT_CONTENT_XML_LANGUAGE  = "language";
    String TEXT_CONTENT_XML_TEXT      = "text";

    String BBTEXT_CV                    	= "BBTextContent";
    
    /**
     * Subnode name under which CVBeeTaggContent writes and reads its code, texts and decoded URL.
     */
    String BEETAGG_CV			            = "CVBeeTaggContent";
    String CVBB_XML_ATTR_RESOURCEID         = "resid";
    String CVBB_XML_ATTR_TYPE               = "type";
    String XML_CV			                = "XmlContent";
    String DETECTED_CV			            = "DetectedContent";
    String MARKET_CV			            = "MarketContent";
    /**
     * Subnode name that CVNumberContent uses for its number child.
     */
    String NUMBER_CV			            = "CVNumberContent";
    /**
     * Subnode name that CVUrlManageContent uses for its url child.
     */
    String URL_MANAGE_CV			        = "CVUrlManageContent";
    /**
     * Market type attribute name followed by the market type strings.
     */
    String MARKET_CONTENT_XML_MARKET_TYPE	= "market_type";
    String ANDROID_MARKET_STRING			= "android";
    String IPHONE_MARKET_STRING				= "iphone";
    String SYMBIAN_MARKET_STRING			= "symbian";
    String OTHER_MARKET_STRING				= "other";
    

    String ISBN = "IsbnContent";

    /**
     * Geo content type name followed by its position element names.
     */
    String GEO      = "GeoContent";
    String GEO_CONTENT_XML_POSITION = "position";
    String GEO_CONTENT_XML_LATITUDE = "latitude";
    String GEO_CONTENT_XML_LONGITUDE = "longitude";
    String GEO_CONTENT_XML_ALTITUDE = "altitude";

    String PRODUCT                  = "ProductContent";

    String ADDRESSBOOK              = "AddressBookContent";
    
    String CALENDAR                 = "CalendarContent";
    
    /**
     * Calendar element names, used under the CalendarContent type.
     */
    String CALENDAR_CONTENT_XML_TITLE  	= "title";
    String CALENDAR_CONTENT_XML_LOCATION = "location";
    String CALENDAR_CONTENT_XML_SUMMARY  = "summary";
    String CALENDAR_CONTENT_XML_START_DATE     = "start_date";
    String CALENDAR_CONTENT_XML_END_DATE       = "end_date";
    String CALENDAR_CONTENT_XML_ATTENDEE       = "attendee";

    /**
     * Root element name that Content.toXml gives every content node.
     */
    String CONTENT_XML  				= "Content";
    /**
     * Name under which Content.fromXml looks for the stored context.
     */
    String CONTENT_XML_CONTENT          = "context";
    String CONTENT_XML_BARCODE_FORMAT   = "barcode_format";
    /**
     * Feedback point element and the names of its x, y and type fields.
     */
    String CONTENT_XML_FEEDBACK  		= "feedback_points";
    String CONTENT_XML_POINT_X     		= "x";
    String CONTENT_XML_POINT_Y     		= "y";
    String CONTENT_XML_POINT_TYPE     	= "type";
    String CONTENT_XML_AVERAGE_LUMINOSITY    	= "average_luminosity";
    String CONTENT_XML_CONTENT_ORIGIN     		= "content_origin";
    /**
     * Attribute holding the content id; Content writes it only for ids other than -1.
     */
    String CONTENT_XML_ID     					= "id";

    /**
     * Element names for string arrays and their properties.
     */
    String STRING_ARRAY_XML_STRING 			  = "string";
    String STRING_ARRAY_XML_PROPERTIES 		  = "properties";
    
    String GS1 = "GS1Content";
    
    /**
     * Element names used for address book content.
     */
    String ADDRESS_BOOK_CONTENT_XML_PRONUNCIATION = "pronunciation";
    String ADDRESS_BOOK_CONTENT_XML_URL = "url";
    String ADDRESS_BOOK_CONTENT_XML_NOTE = "note";
    String ADDRESS_BOOK_CONTENT_XML_BIRTHDAY = "birthday";
    String ADDRESS_BOOK_CONTENT_XML_TITLE = "title";
    String ADDRESS_BOOK_CONTENT_XML_PHONE_NUMBER = "phone_number";
    String ADDRESS_BOOK_CONTENT_XML_ADDRESS = "address";
    String ADDRESS_BOOK_CONTENT_XML_EMAILS = "emails";
    String ADDRESS_BOOK_CONTENT_XML_ORG = "org";
    String ADDRESS_BOOK_CONTENT_XML_NAMES = "names";
}
