/*
 * Holds the SQL shared by the storage classes, and resolves slash-separated folder paths and child
 * deletes on top of lookups that subclasses supply. A path is walked one segment at a time:
 * getNextFolderForPath finds the folder whose item code equals the segment under the current
 * parent and reports how many characters it used. Each caller then cuts the path and makes that
 * folder the new parent until nothing is left. Deleting children turns a bitmask into one
 * deleteChildrenWithType call per set bit, followed by one cleanup.
 */
package com.ixbemex.bee2bee;

import java.util.Vector;

public abstract class BBListDBBase
{
	static final int BBLIST_ROOT_INODE_ID = 1;
	/**
	 * Content table; autoid is the entry id that DirectoryNodes.inodeid and parentid refer to.
	 */
	static final String CREATE_INODES_TABLE_STATMENT = "CREATE TABLE IF NOT EXISTS INodes (autoid integer primary key, itemcode text, name text, description text, icon text, data text)";
	/**
	 * Link table; the composite key lets one entry sit under several parents, but only once under
	 * each.
	 */
	static final String CREATE_DIRECTORY_NODES_TABLE_STATMENT = "CREATE TABLE IF NOT EXISTS DirectoryNodes (inodeid integer, parentid integer, displayorder integer, nodetype integer, modified integer, PRIMARY KEY (inodeid, parentid))";
	/**
	 * Finds entries that have no link by means of a left join, and deletes them.
	 */
	static final String CLEANUP_DIRECTORYINODES_STATMENT = "DELETE FROM INodes WHERE autoid in (select n.autoid FROM INodes n LEFT JOIN DirectoryNodes d ON n.autoid = d.inodeid WHERE d.inodeid is null)";
	static final String INSERT_INODE_STATMENT = "INSERT INTO INodes (itemcode, name, description, icon, data) values (?, ?, ?, ?, ?)";
	static final String UPDATE_INODE_STATMENT = "UPDATE INodes set name = ?, description = ?, icon = ?, data = ? where autoid = ?";
	static final String INSERT_DIRECTORYINODES_STATMENT = "INSERT INTO DirectoryNodes (inodeid, parentid, displayorder, nodetype, modified) values (?, ?, ?, ?, ?)";
	static final String DELETE_INODE_FROM_DIRECTORYINODES_STATMENT = "DELETE FROM DirectoryNodes WHERE inodeid = ? AND parentid = ? ";
	static final String DELETE_INODE_CHILDREN_FROM_DIRECTORYINODES_STATMENT = "DELETE FROM DirectoryNodes WHERE parentid = ? AND nodetype = ? ";
	static final String SELECT_INODEID_FROM_CODE_STATMENT = "SELECT autoid FROM DirectoryNodes, INodes WHERE inodeid = autoid AND parentid = ? AND itemcode = ?";
	static final String SELECT_INODEID_FROM_NAME_STATMENT = "SELECT autoid FROM DirectoryNodes, INodes WHERE inodeid = autoid AND parentid = ? AND name = ?";
	static final String SELECT_INODE_FROM_ID_STATMENT = "SELECT * FROM DirectoryNodes, INodes WHERE inodeid = autoid AND parentid = ? AND autoid = ?";
	static final String SELECT_INODE_FROM_CODE_STATMENT = "SELECT * FROM DirectoryNodes, INodes WHERE inodeid = autoid AND parentid = ? AND itemcode = ?";
	static final String SELECT_INODE_FROM_NAME_STATMENT = "SELECT * FROM DirectoryNodes, INodes WHERE inodeid = autoid AND parentid = ? AND name = ?";
	static final String SELECT_ALL_INODES_FROM_FOLDERID_STATMENT = "SELECT * FROM DirectoryNodes, INodes WHERE inodeid = autoid AND parentid = ?";
	static final String SELECT_ITEM_INODES_FROM_FOLDERID_STATMENT = "SELECT * FROM DirectoryNodes, INodes WHERE inodeid = autoid AND parentid = ? AND nodetype = 1";
	static final String SELECT_FOLDERID_FROM_CODE_STATMENT = "SELECT autoid FROM DirectoryNodes, INodes WHERE inodeid = autoid AND parentid = ? AND itemcode = ? AND nodetype = 2";
	static final String DELETE_ALL_INODES_TABLE_STATMENT = "DELETE FROM INodes";
	static final String DELETE_ALL_NODES_TABLE_STATMENT = "DELETE FROM DirectoryNodes";

	/**
	 * Returns the number of characters used, or -2 with no output slot, -3 for an empty path, -5
	 * for a leading slash and -4 when the folder is missing; the found id goes in folderid[0].
	 * Example: a/b uses 2 (a plus the slash), while b uses 1.
	 */
	private int getNextFolderForPath ( String path, int parentid, int[] folderid )
	{
		int returnValue;

		if (folderid == null || folderid.length == 0)
		{
			returnValue = -2;
		}
		else if (path == null || path.length() == 0)
		{
			returnValue = -3;
		}
		else if (isRoot(path))
		{
			returnValue = -5; // path starts with a separator
		}
		else
		{
			int pos = path.indexOf('/');
			String folderName;
			if (pos == -1)
			{
				folderName = path;
				returnValue = path.length();
			}
			else
			{
				returnValue = pos + 1;
				folderName = path.substring(0, pos);
			}

			// A segment matches only a folder link directly under parentid.
			folderid[0] = getFolderidFromCode(folderName, parentid);
			if (folderid[0] == 0)
			{
				returnValue = -4; // Folder not found
			}
		}

		return returnValue;
	}

	/**
	 * Returns the folder entry loaded through its link under the parent of the last segment, or
	 * null on any error. Example from parent 1 with /a/b: a resolves to 5 and b under 5 to 9, so
	 * the result is getINodeFromID(9, 5). A null, empty or / path loads parentid under itself,
	 * which resolves through the root's self link.
	 */
	private BBListItemBase getFolderForPath(String path, int parentid, boolean create)
	{
		if (path != null && path.equals("mystuff"))
		{
			System.out.println("mystuff");
		}
		System.out.println("getFolderForPath path=" + path + " parentid=" + parentid + " create=" + create);

		// One leading slash is stripped; a second one makes getNextFolderForPath return -5.
		if (isRoot(path)) path = path.substring(1);
		
		int[] folderid = new int[1];
		folderid[0] = parentid;
		
		int returnValue;

		do
		{
			returnValue = getNextFolderForPath ( path, parentid, folderid );
			
			System.out.println("getFolderForPath path=" + path + " returnValue=" + returnValue);

			// An empty remainder ends the walk with 0; -2 and -3 end it with an error; a positive
			// count cuts the path.
			switch (returnValue)
			{
				case -2:
				case -5:
					returnValue = -2;
					break;

				case -3:
					path = null;
					returnValue = 0;
					break;
					
				case -4:
					returnValue = -3;
					break;

				default:
					path = path.substring(returnValue);
					if (path.length() == 0) path = null;
					else parentid = folderid[0];
					returnValue = 0;
			}
		}
		while (path != null && returnValue == 0);

		BBListItemBase inode = null;
		if (returnValue == 0 && path == null)
		{
			inode = getINodeFromID(folderid[0], parentid);
		}

		if (inode == null)
		{
			System.out.println("---NULL---");
		}
		return inode;
	}

	/**
	 * Returns the id of the last folder, parentid itself for a null or empty path, -2 for a bad
	 * path such as a//b, and -3 when a segment is not found.
	 */
	public int getFolderidFromPath(String path, int parentid)
	{
		int return_value = 0;

		if (isRoot(path)) path = path.substring(1);

		int[] folderid = new int[1];
		folderid[0] = return_value;
		
		do
		{
			return_value = getNextFolderForPath ( path, parentid, folderid );

			switch (return_value)
			{
				case -2:
				case -5:
					return_value = -2;
					break;

				case -3:
					path = null;
					return_value = parentid;
					break;
					
				case -4:
					return_value = -3;
					break;

				default:
					path = path.substring(return_value);
					if (path.length() == 0) path = null;
					else parentid = folderid[0];
					return_value = folderid[0];
			}
		}
		while (path != null && return_value > 0);

		return return_value;
	}

	/**
	 * Looks up only; the create flag is passed as false.
	 */
	public BBListItemBase getFolderFromPath (  String path, int rootid )
	{
		return getFolderForPath ( path, rootid, false );
	}
   	
   /**
    * Removes the link the item was loaded through, using its own parentID; returns -2 for null.
    */
   public int deleteINode ( BBListItemBase inode )
   {
   	int error;
   	if (inode == null)
   		error = -2;
   	else
   		error = deleteINode(inode.inodeID, inode.parentID);
   	
   	return error;
   }
   
   /**
    * Returns -2 for null and -3 unless the item is a folder; otherwise the type mask is passed on
    * by the item's id.
    */
   public int deleteChildren ( BBListItemBase inode, int type )
   {
   	int error;

   	if (inode == null)
		error = -2;
	else if (inode.nodeType != BBListItemBase.BB_LIST_INODE_FOLDER)
    		error = -3;
    	else
    		error = deleteChildren(inode.inodeID, type);
	
    	return error;
   }
   
   protected abstract void cleanup();
   protected abstract int deleteChildrenWithType(int inodeid, int type);
   /**
    * Each set bit 0x01, 0x02 or 0x04 deletes children of node type 1, 2 or 4; for example, 3
    * deletes items and folders. A nonzero result skips the later bits, and 0 deletes nothing and
    * skips cleanup.
    */
   public int deleteChildren ( int inodeid, int type )
   {
   	int error = 0;
   	
   	if (type != 0)
   	{
   		if ((type & 0x01) != 0)
   			error = deleteChildrenWithType(inodeid, 1);
   		if (error == 0 && (type & 0x02) != 0)
   			error = deleteChildrenWithType(inodeid, 2);
   		if (error == 0 && (type & 0x04) != 0)
   			error = deleteChildrenWithType(inodeid, 4);

   		// Runs once after all the link removals and drops entries left with no link.
   		cleanup();
   	}
   	
   	return error;
   }
	
   /**
    * True only for a non-empty path whose first character is /.
    */
   public static boolean isRoot(String path) {
	   return path != null && path.length() > 0 && path.charAt(0) == '/';
   }
   
	public abstract int cleanAll();
	public abstract int getINodeIDFromCode ( String inodeCode, int parentid );
	public abstract int getINodeidFromName ( String inodeName, int parentid );
	public abstract BBListItemBase getINodeFromID ( int inodeid, int parentid );
	public abstract BBListItemBase getINodeFromCode ( String inodeCode, int parentid );
	public abstract BBListItemBase getINodeFromName ( String inodeName, int parentid );
	public abstract Vector getINodesFromFolderid ( int folderid, int types );
	public abstract int getFolderidFromCode ( String code, int parentid );
	public abstract int addINode ( BBListItemBase inode, int parentid );
	public abstract int updateINode ( BBListItemBase inode );
	public abstract int deleteINode ( int inodeid, int parentid );
	public abstract boolean nameExists(String name, int parentID);
}
