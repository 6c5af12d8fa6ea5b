/*
 * Names shared by the list module: the XML element and attribute names read in configure, bit
 * flags for the properties set, enumeration kinds, style names, defaults, port command and action
 * names, and the two characters used to build paths and port strings.
 */
package com.ixbemex.bee2bee;

public interface BBListConstants extends BBModuleBaseConstants {

	public static final String BBLIST_MODULE_NAME 				= "List";

	// elements
	public static final String BBLIST_XML_ELEM_VIRTUAL_ROOT 	= "virtual_root";
	/**
	 * Child elements of the configuration node. The virtual root, database and location elements
	 * are read as text, while a folder element is copied whole as the default database.
	 */
	public static final String BBLIST_XML_ELEM_CURRENT_DATABASE = "current_database";
	public static final String BBLIST_XML_ELEM_CURRENT_LOCATION = "current_location";
	public static final String BBLIST_XML_ELEM_FOLDER 			= "folder";
	public static final String BBLIST_XML_ELEM_LINK 			= "link";
	
	public static final String BBLIST_XML_ELEM_ITEM 			= "item";
	public static final String BBLIST_XML_ELEM_CONTENT 			= "Content";

	
	
	// attributes
	public static final String BBLIST_XML_ATT_MAX_ELEMENTS 		= "max";
	/**
	 * Attributes on the configuration node. The boolean ones each set one flag below, and show is
	 * read from goto messages.
	 */
	public static final String BBLIST_XML_ATT_ENUMERATION_TYPE 	= "enumeration_type";
	public static final String BBLIST_XML_ATT_ALLOW_DUPLICATION = "allow_duplication";
	public static final String BBLIST_XML_ATT_ALLOW_FOLDERS 	= "allow_folders";
	public static final String BBLIST_XML_ATT_ALLOW_DELETE 		= "allow_delete";
	public static final String BBLIST_XML_ATT_ALLOW_OPENING 	= "allow_openning";
	public static final String BBLIST_XML_ATT_EDITABLE 			= "editable";
	public static final String BBLIST_XML_ATT_DESCENT 			= "descent";
	public static final String BBLIST_XML_ATT_DELETE_LAST 		= "delete_last";
	public static final String BBLIST_XML_ATT_SHOW 				= "show";

	
	// 0-Disable,1-Enable
	public static final int NONE 						= 0;
	/**
	 * Each flag is a separate bit, so flags combine with | and are tested with &. For example,
	 * ALLOW_FOLDERS | EDITABLE = 2 | 16 = 18.
	 */
	public static final int ALLOW_DUPLICATION 			= 1 << 0;
	public static final int ALLOW_FOLDERS 				= 1 << 1;
	public static final int ALLOW_DELETE 				= 1 << 2;
	public static final int ALLOW_OPENING 				= 1 << 3;
	public static final int EDITABLE 					= 1 << 4;
	public static final int DESCENT 					= 1 << 5;
	public static final int DELETE_LAST 				= 1 << 6;

	// ["None","Standard"]
	public static final int ENUMERATION_NONE 			= 0;
	public static final int ENUMERATION_STANDARD 		= 1;

	// [	"single",
	//		"single_graphic", 
	//		"single_large_graphic", 
	//		"double",
	//		"double_graphic", 
	//		"double_number", 
	//		"grid"	]
	public static final String BBLIST_STYLE_SINGLE 				= "single";
	public static final String BBLIST_STYLE_SINGLE_GRAPHIC 		= "single_graphic";
	public static final String BBLIST_STYLE_SINGLE_LARGE_GRAPHIC= "single_large_graphic";
	public static final String BBLIST_STYLE_DOUBLE 				= "double";
	public static final String BBLIST_STYLE_DOUBLE_GRAPHIC 		= "double_graphic";
	public static final String BBLIST_STYLE_DOUBLE_NUMBER 		= "double_number";
	public static final String BBLIST_STYLE_GRID 				= "grid";

	/**
	 * Used when the configuration has no style attribute.
	 */
	public static final String BBLIST_DEFAULT_STYLE 			= BBLIST_STYLE_SINGLE_LARGE_GRAPHIC;

	// defaults
	public static final int 	BBLIST_DEFAULT_MAX_ELEMENTS 	= 50;

	// Input for ports
	public static final String BBLIST_MODULE_PORT_ALL 			= "all";
	public static final String BBLIST_MODULE_PORT_CURRENT 		= "current";
	public static final String BBLIST_MODULE_PORT_ADD 			= "add";
	public static final String BBLIST_MODULE_PORT_UPDATE 		= "update";
	public static final String BBLIST_MODULE_PORT_GOTO 			= "goto";
	public static final String BBLIST_MODULE_PORT_DELETE 		= "delete";
	public static final String BBLIST_MODULE_PORT_DELETE_ALL 	= "delete_all";
	public static final String BBLIST_MODULE_PORT_RESET 		= "reset";
	public static final String BBLIST_MODULE_PORT_SAVED 		= "saved";
	public static final String BBLIST_MODULE_PORT_SET_TITLE 	= "set_title";
	
	// Actions
	public static final String BBLIST_ACTION_RENAME 			= "rename";
	public static final String BBLIST_ACTION_DELETE 			= "delete";
	public static final String BBLIST_ACTION_DELETE_ALL 		= "delete_all";
	public static final String BBLIST_ACTION_EDIT 				= "edit";
	public static final String BBLIST_ACTION_ON_CLICK 			= "onclick";
	public static final String BBLIST_ACTION_PARENT 			= "parent";

	/**
	 * Joins folder codes in a path. A path made of this character alone counts as the root in
	 * existParent.
	 */
	public static final char BBLIST_PATH_SPLIT 					= '/';


	/**
	 * Separates the command from the path in a port name, as in "goto:/a".
	 */
	public static final char BBLIST_PATH_START 					= ':';

	

	/**
	 * The same 0 that updateINode and the XML addINode read as a folder path that was not found.
	 */
	public static final int BB_LIST_INODE_NONEID = 0;

}
