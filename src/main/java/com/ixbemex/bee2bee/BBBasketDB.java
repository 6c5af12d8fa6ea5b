/*
 * Wraps an Android SQLite database that holds basket items and a one-row config table. open builds
 * it through OpenHelper, which on first creation makes both tables and inserts the config row
 * under the given name. The query methods then read item rows through Cursors and turn each into a
 * BBBasketItem via getBasketItemFromStatement, or read the modified, fileget and filedelete values
 * from config. executeSqlScript runs semicolon-separated SQL in one transaction, and the base
 * class's filedelete update goes through it. open must be called before any query, because the
 * queries use the database field without a null check.
 */
package com.ixbemex.bee2bee;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixbemex.utilities.CVLogAndroid;

import java.io.File;
import java.util.Vector;

/**
 * A class that holds a reference to the SQLite database of basket items.
 *
 */
public class BBBasketDB extends BBBasketDataBase
{
	/**
	 * Stays null until open runs; close leaves the reference in place.
	 */
	private SQLiteDatabase 					database= null;
	private static final String 			STATEMENT_SEPARATOR		= ";";

	/**
	 *	Creates or opens an sql database.
	 *  @param context 	the current context
	 *  @param name		database name
	 */
	public void open(Context context, String name)
	{
		// getWritableDatabase runs OpenHelper.onCreate the first time a database of this name is
		// created.
		database = new OpenHelper(context, name).getWritableDatabase();
	}	
	
	/**
	 * Closes the database if it is open.
	 */
	public void close()
    {
		if (database != null) database.close();
	}

	/**
	 * Get basket item from DB cursor
	 * 
	 * @param dbStatment cursor positioned on an item row.
	 * @param path image path.
	 * @return item with the row values.
	 */
	protected BBBasketItem getBasketItemFromStatement(Object dbStatment, String path)
	{
		Cursor c = (Cursor)dbStatment;
		String itemid		= c.getString(ITEMID_COLOUMN_INDEX);
		String title		= c.getString(TITLE_COLUMN_INDEX);
		String description	= c.getString(DESCRIPTION_COLUMN_INDEX);
		// Prefixes the stored file name with the image folder, so path "/sdcard/b" and img
		// "milk.png" give "/sdcard/b/milk.png".
		String image		= path + File.separatorChar + c.getString(IMAGE_COLUMN_INDEX);
		String unit			= c.getString(UNIT_COLUMN_INDEX);
		int request			= c.getInt(REQUEST_COLUMN_INDEX);
		double modified		= c.getDouble(MODIFIED_COLUMN_INDEX);
		
		// The items table has no quantity column, so every item read from it gets
		// DEFAULT_QUANTITY, which is 1.
		return new BBBasketItem(itemid, title, description, image, unit, request, BBBasketItem.DEFAULT_QUANTITY, modified);
	}
	/**
	 * returns the overall modified time of items in the database.
	 * 
	 * @return database modification value string. 
	 */
	public String getDBModifiedValue()
	{
		Cursor c = database.rawQuery(SELECT_MODIFIER_STATMENT, null);
		String returnValue = null;
		// With no config row the result is null; onCreate inserts a single row, and the first row
		// returned is the one read.
		if (c.moveToFirst())
				returnValue = c.getString(0);
		c.close();
		return returnValue;
	}
	
	/**
	 * return the fileget modified value.
	 * 
	 * @return fileget modified value
	 */
	public String getFileGetModifiedValue()
	{
		Cursor c = database.rawQuery(SELECT_FILEGETMODIFIER_STATMENT, null );
		String returnValue = null;
		if (c.moveToFirst())
				returnValue = c.getString(0);
		c.close();
		return returnValue;
	}
	/**
	 * return the filedelete modified value.
	 * 
	 * @return filedelete modified value
	 */
	public String getFileDeleteModifiedValue()
	{
		Cursor c = database.rawQuery(SELECT_FILEDELETEMODIFIER_STATMENT, null );
		String returnValue = null;
		if (c.moveToFirst())
				returnValue = c.getString(0);
		c.close();
		return returnValue;
	}
	
	/**
	 * retrieves a basket item by an its id (ex. barcode).
	 * @param itemid product id.
	 * @param path image path.
	 * @return Basket item.
	 */
	public BBBasketItem getBasketItemWithID(String itemid, String path)
	{
		BBBasketItem item = null;
		// The id is bound as a parameter and matched exactly against productid, the primary key,
		// so this yields at most one row.
		Cursor c = database.rawQuery(SELECT_ITEM_FROM_ID_STATMENT, new String[] {itemid});
		if (c.moveToFirst())	
			item = getBasketItemFromStatement(c, path);
		c.close();
		return item;
	}

	/**
	 * retrieves basket items by their title.
	 * @param path image path.
	 * @param title product name.
	 * @return {@link BBBasketItem}s vector with equal title, empty if none found.
	 */
	protected Vector getBasketItemsWithTitle(String title, String path)
	{
		Vector items = new Vector();
		// Titles must match exactly; every matching row is converted, in the order the query
		// returns them.
		Cursor c = database.rawQuery(SELECT_ITEM_FROM_TITLE_STATEMENT, new String[] {title});
		if (c.moveToFirst()) 
			while (!c.isAfterLast())
			{
				BBBasketItem item = getBasketItemFromStatement(c, path);
				items.add(item);
				c.moveToNext();
			}
		c.close();
		return items;
	}
	
	/**
	 * Update the value of the fileget modifier in the database 
	 * @param fgt new value
	 * @return	exit code
	 */
	@Override
	public int updataFileGetModified(String fgt)
	{
		int returnValue = 0;
		try
		{
			// Returns -1 when open has not run; the value is bound to "UPDATE config SET fileget =
			// ?" rather than appended as text, as the base class does.
			if (database == null)
				returnValue = -1;
			else
				database.execSQL(UPDATE_FILEGET_STATMENT + "?", new Object[] {fgt});
		}
		catch (Exception e)
		{
			CVLogAndroid.debugAndroid("", "BBBasketDB", "fileget=" + fgt + "\n" + CVLogAndroid.traceToString(e));
		}
		return returnValue;
	}

	public int executeSqlScript(String statement)
	{
		// Exit codes are 0 for success, -1 when the database is not open, -2 for a null statement
		// and -3 when a statement failed.
		int returnValue = 0;
		try
		{
			if (database == null)
				returnValue = -1;
			else if (statement == null)
				returnValue = -2;
			else
			{
				database.beginTransaction();
				try
				{
					// Splits at every semicolon, including one inside a quoted literal; a trailing
					// separator adds no empty statement, because "a;b;" splits to "a" and "b".
					String sts[] = statement.split(STATEMENT_SEPARATOR);
					for (String st : sts)
					{
						database.execSQL(st);
					}
					// Without this mark, endTransaction rolls back, so an exception in any
					// statement undoes the earlier ones and the method returns -3.
					database.setTransactionSuccessful();
				}
				finally
				{
					database.endTransaction();
				}
			}
		}
		catch (Exception e)
		{
			CVLogAndroid.debugAndroid("", "BBBasketDB", "statement=" + statement + "\n" + CVLogAndroid.traceToString(e));
			returnValue = -3;
		}
		return returnValue;
	}

	
	/**
	 * creates a new database with given name.
	 *
	 */
	private static class OpenHelper extends SQLiteOpenHelper
	{
		protected String name;
		
		public OpenHelper(Context context, String name)
		{
			// Schema version is 1 and onUpgrade is empty, so raising the version changes no
			// existing tables.
			super(context, name,null, 1);
			this.name = name;
		}
	
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(CREATE_ITEMS_TABLE);
			db.execSQL(CREATE_CONFIG_TABLE);
			// The config row stores the database name and starts modified, fileget and filedelete
			// at 0.
			db.execSQL(INSERT_CONFIG_DATA, new Object[] {name} );
		}
	
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	
	}

		
}
