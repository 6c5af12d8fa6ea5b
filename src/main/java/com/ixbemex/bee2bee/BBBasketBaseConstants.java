/*
 * Collects the string constants that the basket classes share: query-parameter prefixes for
 * building request URLs, values of the XML storage attribute, XML element and attribute names,
 * module port names used as path parts, and the default item image name. Classes get them, along
 * with the inherited BBModuleBaseConstants, by implementing this interface.
 */
package com.ixbemex.bee2bee;

/**
 * Constant definitions for the Basket-Bee2Bee class hierarchy
 */
public interface BBBasketBaseConstants extends BBModuleBaseConstants
{
	String BBBASKET_GOTO							= "goto:/";
	
	// URL parameters
	String BBBASKET_URL_PARAM_VERSION				= "?v=";
	/**
	 * These prefixes start with "&" and follow the "?v=" version prefix, which must open the
	 * query; "?v=" + 2 + "&u=" + "abc" gives "?v=2&u=abc".
	 */
	String BBBASKET_URL_PARAM_USER_ID				= "&u=";
	String BBBASKET_URL_PARAM_TIME					= "&t=";
	String BBBASKET_URL_PARAM_PRODUCTS				= "&p=";
	String BBBASKET_URL_PARAM_CHECKSUM				= "&c=";
	String BBBASKET_URL_PARAM_CURRENT_TIME			= "&ct=";
	String BBBASKET_URL_PARAM_FILEGET_TIME			= "&fgt=";
	String BBBASKET_URL_PARAM_FILEDELETE_TIME		= "&fdt=";
	String BBBASKET_URL_PARAM_DB					= "&db=";
	String BBBASKET_URL_PARAM_DB_TIME				= "&dbt=";
	String BBBASKET_URL_PARAM_FILE					= "&file=";
	
	// Storage types:
	String BBBASKET_XML_STORAGE_XML					= "localxml";
	/**
	 * The storage attribute named below takes either this value or "localxml".
	 */
	String BBBASKET_XML_STORAGE_DB					= "localdb";
	
	// XML elements
	String BBBASKET_XML_ELEM_REQUESTS				= "requests";
	String BBBASKET_XML_ELEM_DATABASE				= "db";
	String BBBASKET_XML_ELEM_FOLDER					= "folder";
	String BBBASKET_XML_ELEM_GET					= "get";
	String BBBASKET_XML_ELEM_DELETE					= "delete";
	String BBBASKET_XML_ELEM_SYNC					= "sync";
	String BBBASKET_XML_ELEM_ORDER					= "order";
	String BBBASKET_XML_ELEM_ORDER_URL				= "url";
	String BBBASKET_XML_ELEM_ITEMS					= "items";
	String BBBASKET_XML_ELEM_NOT_FOUND_ACTION		= "not_found_action";
	String BBBASKET_XML_ELEM_RANGEOFFSET			= "rangeoffset";
	String BBBASKET_XML_ELEM_COLLECTOR				= "collector";
	String BBBASKET_XML_ELEM_NEW_ITEM				= "item";
	
	// XML attributes
	String BBBASKET_XML_ATTR_STORAGE				= "storage";
	String BBBASKET_XML_ATTR_SHIFT					= "shift";
	/**
	 * These four attribute names match the URL parameter names ct, fgt, fdt and dbt above without
	 * their "&" and "="; changing one side alone breaks that match.
	 */
	String BBBASKET_XML_ATTR_CURRENT_TIME			= "ct";
	String BBBASKET_XML_ATTR_FILEGET_TIME			= "fgt";
	String BBBASKET_XML_ATTR_FILEDELETE_TIME		= "fdt";
	String BBBASKET_XML_ATTR_DB_TIME				= "dbt";
	String BBBASKET_XML_ATTR_CODESTRING				= "codestring";
	String BBBASKET_XML_ATTR_CODEBINARY				= "codebinary";
	
	// BBTree path part modules
	String BBBASKET_MODULE_DETECTOR            	    = "detector";
	/**
	 * Some port names share values with XML element names above ("sync", "items", "db"), but they
	 * are separate constants, so changing one leaves the other as it is.
	 */
	String BBBASKET_MODULE_PORT_SET_SYNC_URL       	= "set_sync_url";
	String BBBASKET_MODULE_PORT_SET_ORDER_URL      	= "set_order_url";
	String BBBASKET_MODULE_PORT_REQUEST_SYNC       	= "request_sync";
	String BBBASKET_MODULE_PORT_REQUEST_ORDER      	= "request_order";
	String BBBASKET_MODULE_PORT_SYNC               	= "sync";
	String BBBASKET_MODULE_PORT_CHECKOUT           	= "checkout";
	String BBBASKET_MODULE_PORT_REGISTER           	= "register";
	String BBBASKET_MODULE_PORT_UNREGISTER         	= "unregister";
	String BBBASKET_MODULE_PORT_ITEM_SCANNED       	= "item_scanned";
	String BBBASKET_MODULE_PORT_ITEM_DETAILS	   	= "item_details";
	String BBBASKET_MODULE_PORT_ALL_ITEMS          	= "all";
	String BBBASKET_MODULE_PORT_ITEMS              	= "items";
	String BBBASKET_MODULE_PORT_ITEM_INFO          	= "item_info";
	String BBBASKET_MODULE_PORT_ITEM_EDIT          	= "item_edit";
	String BBBASKET_MODULE_PORT_ITEM_SHOW_DETAILS  	= "item_show_details";
	String BBBASKET_MODULE_PORT_UPDATE_DB          	= "db";
	String BBBASKET_MODULE_PORT_GET_FILE           	= "file";
	
	/**
	 * Has the same value as DEFAULT_PRODUCT_IMAGE in BBBasketProductViewActivity, which declares
	 * its own copy instead of using this constant.
	 */
	String BBBASKET_DEFAULT_ITEM_IMAGE				= "product.png";

	
}
