/*
 * Style values for switchboard configuration. "grid" is the value configureBoard compares against
 * to choose a GridView instead of a ListView.
 */
package com.ixbemex.bee2bee;

public interface BBSwitchboardConstants extends BBModuleBaseConstants {

	//----------------------------------------------------
	// Switchboard constants
	//----------------------------------------------------

	// Values
	static final String BBSWITCHBOARD_STYLE_GRID					= "grid";

	 static final String BBSWITCHBOARD_STYLE_DOUBLE_GRAPHIC			= "double_graphic";	
	
}
