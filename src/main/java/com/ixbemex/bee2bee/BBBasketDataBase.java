/*
 * Declares the SQL text and cursor column positions for the items and config tables, plus the
 * abstract query and script methods that a concrete store such as BBBasketDB implements. The two
 * modifier updates are built here by appending the new value to an UPDATE statement and passing it
 * to executeSqlScript, so they work on any subclass that implements that method.
 */
package com.ixbemex.bee2bee;

import java.util.Vector;

/**
 * Abstract class representing a general database.
 */
public abstract class BBBasketDataBase {
  // SQL statements and database structure constants
	protected static final String CREATE_CONFIG_TABLE
		= "CREATE TABLE config (dbname text primary key, modified text, fileget text, filedelete text)";
	protected static final String CREATE_ITEMS_TABLE = "CREATE TABLE items (productid text primary key, title text, description text, img text, units text, request integer DEFAULT 0, modified integer DEFAULT 0)";
	protected static final String SELECT_MODIFIER_STATMENT = "SELECT modified FROM config";
	protected static final String SELECT_FILEGETMODIFIER_STATMENT="SELECT fileget FROM config";
	protected static final String SELECT_FILEDELETEMODIFIER_STATMENT="SELECT filedelete FROM config";
	protected static final String SELECT_ITEM_FROM_ID_STATMENT="SELECT * FROM items WHERE productid = ?";
	protected static final String SELECT_ITEM_FROM_TITLE_STATEMENT="SELECT * FROM items WHERE title = ?";
	protected static final String UPDATE_ITEM_STATMENT="UPDATE items SET productid = ?, title = ?, description = ?, img = ?, units = ?, request = ? ? where productid = ?";
	protected static final String DELETE_ITEM_FROM_ID_STATMENT="DELETE FROM items WHERE productid = ?";
	protected static final String INSERT_CONFIG_DATA = "INSERT INTO config (dbname, modified, fileget, filedelete) values (?, 0, 0, 0)";
	protected static final String UPDATE_FILEGET_STATMENT="UPDATE config SET fileget = ";
	protected static final String UPDATE_FILEDELETE_STATMENT="UPDATE config SET filedelete = ";
  
	//Columns indexes from the result cursor
	protected static final int ITEMID_COLOUMN_INDEX=0;
	protected static final int TITLE_COLUMN_INDEX=1;
	protected static final int DESCRIPTION_COLUMN_INDEX=2;
	protected static final int IMAGE_COLUMN_INDEX=3;
	protected static final int UNIT_COLUMN_INDEX=4;
	protected static final int REQUEST_COLUMN_INDEX=5;
	protected static final int MODIFIED_COLUMN_INDEX=6;
	/**
	 * Positions in the config table row: dbname is 0 and modified is 1.
	 */
	protected static final int CONFIG_NAME_COLUMN_INDEX = 0;
	protected static final int CONFIG_MODIFIED_COLUMN_INDEX = 1;
	/**
	 * One past the last items column, which equals the items table's column count of 7.
	 */
	protected static final int LAST_COLUMN_INDEX = 7;
  
	/**
	 * Update the value of the fileget modifier in the database 
	 * @param fgt new value
	 * @return	exit code
	 */
	public int updataFileGetModified(String fgt){
		// The value is appended as SQL text, so "5" gives "UPDATE config SET fileget = 5";
		// BBBasketDB overrides this method to bind the value instead.
		String sql=UPDATE_FILEGET_STATMENT+fgt;
		return executeSqlScript(sql);
	}
  
	/**
	 * Update the value of the filedelete modifier in the database 
	 * @param fdt new value
	 * @return	exit code
	 */
	public int updataFileDeleteModified(int fdt){
		// The int is appended, so 12 gives "UPDATE config SET filedelete = 12", and
		// executeSqlScript's exit code is returned.
		String sql=UPDATE_FILEDELETE_STATMENT+fdt;
		return executeSqlScript(sql);
	}
  
	/**the abstract methods of the base database*/
	public abstract void close();
	protected abstract BBBasketItem getBasketItemFromStatement(Object dbStatment, String path);
	public abstract String getDBModifiedValue();
	public abstract String getFileGetModifiedValue();
	public abstract String getFileDeleteModifiedValue();
	public abstract BBBasketItem getBasketItemWithID(String itemid, String path);
	protected abstract Vector getBasketItemsWithTitle(String title, String path);
	public abstract int executeSqlScript(String statement);
}
