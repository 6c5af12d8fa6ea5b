/*
 * Stores the list tree in an SQLite file: INodes rows hold each entry's content, and
 * DirectoryNodes rows link an entry to a parent with its node type, display order and modified
 * value. open must run before the queries, because they all use the database field that it sets.
 * Lookups join the two tables on inodeid = autoid and filter by parent, so an entry linked under
 * two parents can be reached through either link. Deletes remove links first, and cleanup then
 * drops any entry that no link still refers to.
 */
package com.ixbemex.bee2bee;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixbemex.xmlparser.XmlNodeBase;

import java.util.Vector;

public class BBListDB extends BBListDBBase
{
	/**
	 * Null until open succeeds and again after close; while it is null, addINode and updateINode
	 * return -1.
	 */
	private SQLiteDatabase database = null;

	private static class OpenHelper extends SQLiteOpenHelper {
		private static final int DATABASE_VERSION = 2;
		/**
		 * Set only by onCreate, which the helper runs inside getWritableDatabase when the file has
		 * no schema yet.
		 */
		public boolean created = false;

		public OpenHelper (Context context, String dbName)
		{
			super(context, dbName, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate (SQLiteDatabase db)
		{
			db.execSQL(CREATE_INODES_TABLE_STATMENT);
			db.execSQL(CREATE_DIRECTORY_NODES_TABLE_STATMENT);
			created = true;
		}

		@Override
		public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Only a version 1 file is converted; any other older version is left as it is.
			if (oldVersion == 1)
			{
				convertDBFromVersion1(db);
			}
		}
		
		/**
		 * Rows with data become items (nodetype 1) and rows without data become folders (nodetype
		 * 2).
		 */
		private void convertDBFromVersion1(SQLiteDatabase db)
		{
			// Every INodes row is visited, and its data column decides both its node type and
			// whether its XML is rewritten.
			Cursor c1 = db.rawQuery("SELECT autoid, data FROM INodes", null);
			if (c1.moveToFirst())
			{
				do
				{
					int id = c1.getInt(0);
					String data = c1.getString(1);
					if (data != null)
					{
						db.execSQL("UPDATE DirectoryNodes SET nodetype=1 WHERE inodeid='" + id + "'");

						XmlNodeBase dataNode = XmlNodeBase.createXmlNodeStatic(data);
						
						if (dataNode.existAttribute("dstmodule"))
						{
							dataNode.setAttribute("dstmodule", null);
						}

						if (dataNode.existAttribute("dstport"))
						{
							dataNode.setAttribute("dstport", null);
						}
						
						if (dataNode.existAttribute("type"))
						{
							String type = dataNode.getAttribute("type");
							// Example: type CVUrlManageContent becomes UriContent, while
							// AddressBookContent keeps its type, gains origin=direct and has any
							// existing srcmodule and srcport values replaced.
							if (type.equals("CVUrlManageContent"))
							{
								dataNode.setAttribute("type", "UriContent");
							}
							else if (type.equals("AddressBookContent"))
							{
								dataNode.setAttribute("origin", "direct");
								
								if (dataNode.existAttribute("srcmodule"))
								{
									dataNode.setAttribute("srcmodule", "contacts");
								}
								
								if (dataNode.existAttribute("srcport"))
								{
									dataNode.setAttribute("srcport", "contact");
								}
							}
						}
						
						int pos;
						// Only the first subnode with this name is removed; -1 means there is
						// none.
						pos = dataNode.getSubnodeByName("CVUrlManageContent", 0);
						if (pos != -1)
						{
							dataNode.removeSubnode(pos);
						}
						
						db.execSQL("UPDATE INodes SET data=? WHERE autoid=?", new Object[] { dataNode.serialize(), Integer.valueOf(id) });
					}
					else
					{
						db.execSQL("UPDATE DirectoryNodes SET nodetype=2 WHERE inodeid='" + id + "'");
					}
				} while (c1.moveToNext());
			}
			c1.close();
		}
	}

	/**
	 * Does nothing while a database is already open. list.resetDatabase is called only when the
	 * helper has just created the tables, never for an existing or upgraded file.
	 */
	public void open (BBList list)
	{
		if (database == null) {
			// Each currentDatabase name gets its own file with .sqlite appended.
			OpenHelper helper = new OpenHelper(BBList.system.getActivity(), list.currentDatabase + ".sqlite");

			database = helper.getWritableDatabase();
			if (helper.created)
			{
				list.resetDatabase();
			}
		}
	}

	public void close ()
	{
		if (database != null) {
			database.close();
			database = null;
		}
	}

	@Override
	protected void cleanup()
	{
		// Deletes every INodes row that no DirectoryNodes row links to.
		database.execSQL(CLEANUP_DIRECTORYINODES_STATMENT);
	}

	@Override
	protected int deleteChildrenWithType(int inodeid, int type)
	{
		// Removes the links of one node type under inodeid; the INodes rows of those children stay
		// until cleanup runs.
		database.execSQL(DELETE_INODE_CHILDREN_FROM_DIRECTORYINODES_STATMENT, new Object[] { new Integer(inodeid), new Integer(type) });
		return 0;
	}
	
	public int cleanAll()
	{
		database.execSQL(DELETE_ALL_INODES_TABLE_STATMENT);
		database.execSQL(DELETE_ALL_NODES_TABLE_STATMENT);
		return 0;
	}
	
	/**
	 * Returns the id of an entry linked directly under parentid with this code, or 0 when none
	 * matches; when several match, the first row wins.
	 */
	public int getINodeIDFromCode ( String inodeCode, int parentid )
	{
		int inodeid = 0;
		Cursor c = database.rawQuery(SELECT_INODEID_FROM_CODE_STATMENT, new String[] { String.valueOf(parentid), inodeCode });
		if (c.moveToFirst()) {
			inodeid = c.getInt(0);
		}
		c.close();
		return inodeid;
	}
	
	public int getINodeidFromName ( String inodeName, int parentid )
	{
		int inodeid = 0;
		Cursor c = database.rawQuery(SELECT_INODEID_FROM_NAME_STATMENT, new String[] { String.valueOf(parentid), inodeName });
		if (c.moveToFirst()) {
			inodeid = c.getInt(0);
		}
		c.close();
		return inodeid;
	}
	
	/**
	 * Loads the entry through its link under parentid, so an entry that is linked only elsewhere
	 * gives null. SELECT * puts the DirectoryNodes columns before the INodes columns, which is the
	 * index order BBListItem reads.
	 */
	public BBListItemBase getINodeFromID ( int inodeid, int parentid )
	{
		BBListItemBase li = null;
		Cursor c = database.rawQuery(SELECT_INODE_FROM_ID_STATMENT, new String[] { String.valueOf(parentid), String.valueOf(inodeid) });
		if (c.moveToFirst()) {
			li = new BBListItem(c);
		}
		c.close();
		return li;
	}
	
	public BBListItemBase getINodeFromCode (  String inodeCode, int parentid )
	{
		BBListItemBase li = null;
		Cursor c = database.rawQuery(SELECT_INODE_FROM_CODE_STATMENT, new String[] { String.valueOf(parentid), inodeCode });
		if (c.moveToFirst()) {
			li = new BBListItem(c);
		}
		c.close();
		return li;
	}

	public BBListItemBase getINodeFromName (  String inodeName, int parentid )
	{
		BBListItemBase li = null;
		Cursor c = database.rawQuery(SELECT_INODE_FROM_NAME_STATMENT, new String[] { String.valueOf(parentid), inodeName });
		if (c.moveToFirst()) {
			li = new BBListItem(c);
		}
		c.close();
		return li;
	}

	/**
	 * Only types 0xff returns every child link; any other value returns items (nodetype 1) only,
	 * whatever bits it holds. Example: listing folder 1, where the root is linked under itself,
	 * skips that self link.
	 */
	@SuppressWarnings("unchecked")
	public Vector<BBListItemBase> getINodesFromFolderid ( int folderid, int types)
	{
		Vector<BBListItemBase> nodes = new Vector<BBListItemBase>();
		Cursor c;
		
		if (types == 0xff)
		{
			c = database.rawQuery(SELECT_ALL_INODES_FROM_FOLDERID_STATMENT, new String[] { String.valueOf(folderid) });
		}
		else
		{
			c = database.rawQuery(SELECT_ITEM_INODES_FROM_FOLDERID_STATMENT, new String[] { String.valueOf(folderid) });
		}
		if (c.moveToFirst())
		{
			do
			{
				// A folder is not one of its own entries.
				if (c.getInt(0) != folderid)
					nodes.add(new BBListItem(c));
			}
			while (c.moveToNext());
		}
		c.close();
		
		return nodes;
	}

	/**
	 * Only folder links (nodetype 2) match; 0 means there is no such folder, which path lookup
	 * treats as not found.
	 */
	public int getFolderidFromCode (  String code, int parentid )
	{
		int inodeid = 0;
		Cursor c = database.rawQuery(SELECT_FOLDERID_FROM_CODE_STATMENT, new String[] { String.valueOf(parentid), code });
		if (c.moveToFirst()) {
			inodeid = c.getInt(0);
		}
		c.close();
		return inodeid;
	}

	/**
	 * Returns -1 with no open database, -2 for a null inode, and otherwise 0 after both rows are
	 * written; the new id and parentid are stored back into inode.
	 */
	public int addINode ( BBListItemBase inode, int parentid )
	{
		int returnValue = 0;

		if (database == null) {
			returnValue = -1;
		}

		else if (inode == null) {
			returnValue = -2;
		}

		else {
			inode.description = getDescriptionFromData(inode.description, inode.data);
			database.execSQL(INSERT_INODE_STATMENT, new Object[] {
				inode.itemCode, inode.name, inode.description, inode.icon, inode.data });
			// last_insert_rowid is read on the same connection straight after the insert, so it
			// gives the autoid of the row just added.
			Cursor c = database.rawQuery("select last_insert_rowid()", null);
			c.moveToFirst();

			inode.inodeID = c.getInt(0);
			c.close();
			inode.parentID = parentid;

			// New links always get displayorder 0. The seeded root is linked under itself so that its
			// path resolves; that link has no node type, so deleting children never removes it.
			database.execSQL(INSERT_DIRECTORYINODES_STATMENT, new Object[] {
				inode.inodeID, inode.parentID, 0, inode.inodeID == parentid ? BBListItemBase.BB_LIST_INODE_NONE : inode.nodeType, inode.modified });
		}

		return returnValue;
	}

	/**
	 * A given description is kept. A null one is filled from the body of the description subnode
	 * under BBBasketItem, and it stays null when either subnode is missing.
	 */
	private String getDescriptionFromData(String description, String data) {
		if (description == null && data != null) {
			XmlNodeBase bbbasketitem = XmlNodeBase.createXmlNodeStatic(data).getSubnodeByName("BBBasketItem");
			if (bbbasketitem != null && bbbasketitem.getSubnodeByName("description") != null) {
				description = bbbasketitem.getSubnodeByName("description").getBody();
			}
		}
		return description;
	}

	/**
	 * Changes only the INodes content columns; the item code, links, node type and modified value
	 * stay. Returns -1 with no open database, -2 for a null inode, else 0.
	 */
	public int updateINode ( BBListItemBase inode )
	{
		int returnValue = 0;

		if (database == null) {
			returnValue = -1;
		}

		else if (inode == null) {
			returnValue = -2;
		}

		else {
			inode.description = getDescriptionFromData(inode.description, inode.data);
			database.execSQL(UPDATE_INODE_STATMENT, new Object[] {
				inode.name, inode.description, inode.icon, inode.data, inode.inodeID });
		}

		return returnValue;
	}
	
	/**
	 * Removes the one link under parentid; cleanup then deletes the entry only if no other parent
	 * still links to it.
	 */
	public int deleteINode ( int inodeid, int parentid )
	{
		database.execSQL(DELETE_INODE_FROM_DIRECTORYINODES_STATMENT, new Object[] { new Integer(inodeid), new Integer(parentid) });
		cleanup();
		return 0;
	}

	/**
	 * True when at least one entry with exactly this name is linked directly under parentID.
	 */
	public boolean nameExists(String name, int parentID)
	{
    	Cursor c = database.rawQuery("select autoid from DirectoryNodes, INodes where inodeid = autoid and parentid = ? and name = ?", new String[] {
    		Integer.toString(parentID), name });
		int nRows = c.getCount();
		c.close();
    	return nRows > 0;
	}
}
