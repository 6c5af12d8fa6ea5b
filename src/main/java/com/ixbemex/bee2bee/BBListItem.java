package com.ixbemex.bee2bee;

import android.database.Cursor;

public class BBListItem extends BBListItemBase
{
	public BBListItem(Object dbStatment)
	{
		super(dbStatment);

		// Expects a SELECT * join row: DirectoryNodes columns 0-4, then INodes columns 5-10.
		Cursor c = (Cursor)dbStatment;
		
		inodeID = c.getInt(0);
		parentID = c.getInt(1);
		itemCode = c.getString(6);
		name = c.getString(7);
		description = c.getString(8);
		icon = c.getString(9);
		data = c.getString(10);
		// nodeType is the stored nodetype column; a root's own row stores none and is a folder.
		nodeType = c.getInt(3) == BB_LIST_INODE_NONE ? BB_LIST_INODE_FOLDER : c.getInt(3);
		modified = c.getInt(4);
		displayOrder = c.getInt(2);
	}
}
