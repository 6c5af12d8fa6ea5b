/*
 * Keeps a tree of folders and items in a database supplied by the subclass through getDataBase,
 * and serves the entries of one current folder to a list view through numberItems and getItem.
 * configure reads the style, limits and a property bit set from XML, resolves the virtual root
 * folder, and fills the cache. Messages reach call with a port of the form command:path, and they
 * add, update, delete or move between entries, or send a folder's contents back out. Moving
 * between folders only changes currentLocation and sets updateNeeded. updateCurrentINode rebuilds
 * currentINodes from the database only when that flag is set, while add, update and delete also
 * patch currentINodes directly.
 */
package com.ixbemex.bee2bee;

import com.ixbemex.xmlparser.XmlNodeBase;

import java.util.Vector;

public abstract class BBListBase extends BBModule implements BBListConstants, BBListDataSource {
	

	/**
	 * Style name from the "style" attribute, falling back to BBLIST_DEFAULT_STYLE.
	 */
	protected String style;

	protected BBListDBBase db = null;

	/**
	 * Path of the shown folder made of '/'-separated codes, such as "/a/b", resolved below
	 * virtualINode; null stands for the virtual root itself.
	 */
	protected String currentLocation = null;

	protected String currentDatabase = null;

	/**
	 * Path of the folder that acts as root, read from configuration and resolved once into
	 * virtualINode.
	 */
	protected String virtualRoot = null;

	/**
	 * Deep copy of a folder description that resetDatabase rebuilds the database from.
	 */
	protected XmlNodeBase defaultDb = null;

	BBListItemBase virtualINode;

	protected int maxElements = BBLIST_DEFAULT_MAX_ELEMENTS;

	/**
	 * Bit set of the BBListConstants flags, filled by OR in configure and tested with & by the
	 * allow methods.
	 */
	protected int properties = NONE;

	protected int enumerationType = ENUMERATION_NONE; // do not enumerate

	/**
	 * True means currentINodes is stale; it starts true so the first updateCurrentINode fills the
	 * cache.
	 */
	protected boolean updateNeeded = true;

	BBListItemBase currentINode;

	/**
	 * Entries of currentINode as shown, with the parent entry at index 0 when one is added.
	 */
	Vector currentINodes;

	
	
	/**
	 * The steps depend on each other: db must come from getDataBase before virtualINode is
	 * resolved, and both must be set before updateCurrentINode, which reads virtualINode.inodeID.
	 */
	public BBModuleBase configure(XmlNodeBase configuration) {
		super.configure(configuration);

		currentINodes = new Vector();

		style = configuration.getAttributeDef("style", BBLIST_DEFAULT_STYLE);

		maxElements = configuration.getAttributeAsIntDef(BBLIST_XML_ATT_MAX_ELEMENTS, BBLIST_DEFAULT_MAX_ELEMENTS);

		enumerationType = configuration.getAttributeAsIntDef(BBLIST_XML_ATT_ENUMERATION_TYPE, ENUMERATION_NONE);

		// A true attribute sets its bit. With no attributes, ALLOW_FOLDERS, ALLOW_DELETE,
		// ALLOW_OPENING, EDITABLE and DELETE_LAST are set, which gives 2+4+8+16+64 = 94.
		properties |= configuration.getAttributeAsBoolDef(BBLIST_XML_ATT_ALLOW_DUPLICATION, false) ? ALLOW_DUPLICATION : NONE;
		properties |= configuration.getAttributeAsBoolDef(BBLIST_XML_ATT_ALLOW_FOLDERS, true) ? ALLOW_FOLDERS : NONE;
		properties |= configuration.getAttributeAsBoolDef(BBLIST_XML_ATT_ALLOW_DELETE, true) ? ALLOW_DELETE : NONE;
		properties |= configuration.getAttributeAsBoolDef(BBLIST_XML_ATT_ALLOW_OPENING, true) ? ALLOW_OPENING : NONE;
		properties |= configuration.getAttributeAsBoolDef(BBLIST_XML_ATT_DESCENT, false) ? DESCENT : NONE;
		properties |= configuration.getAttributeAsBoolDef(BBLIST_XML_ATT_EDITABLE, true) ? EDITABLE : NONE;
		properties |= configuration.getAttributeAsBoolDef(BBLIST_XML_ATT_DELETE_LAST, true) ? DELETE_LAST : NONE;

		// A repeated element overrides the earlier one, and a folder element becomes the default
		// database copy.
		for (int i = 0; i < configuration.getSubnodeCount(); i++) {
			XmlNodeBase node = configuration.getSubnode(i);

			if (node.getName().equals(BBLIST_XML_ELEM_VIRTUAL_ROOT)) {
				virtualRoot = system.getBBText(node);
			}
			else if (node.getName().equals(BBLIST_XML_ELEM_CURRENT_DATABASE)) {
				currentDatabase = system.getBBText(node);
			}
			else if (node.getName().equals(BBLIST_XML_ELEM_CURRENT_LOCATION)) {
				currentLocation = system.getBBText(node);
			}
			else if (node.getName().equals(BBLIST_XML_ELEM_FOLDER)) {
				resetDefaultDatabase(node);
			}
		}

		if (currentDatabase == null) {
			currentDatabase = getName();
		}

		goToFolder(currentLocation);
		db = getDataBase();

		virtualINode = db.getFolderFromPath(virtualRoot, BBListDBBase.BBLIST_ROOT_INODE_ID);

		// updateNeeded starts true, so this call fills currentINodes right away.
		updateCurrentINode();

		return this;
	}

	/**
	 * A port "delete:/a/b" gives command "delete" and path "/a/b". Without ':' the path is ""
	 * rather than null.
	 */
	public void call(String port, XmlNodeBase message) {
		String command = getPortCommand(port);
		String path = getPortPath(port);

		if (BBLIST_MODULE_PORT_ADD.equals(command)) {
			addINode(message, path);
		}
		else if (BBLIST_MODULE_PORT_UPDATE.equals(command)) {
			updateINode(message, path);
		}
		else if (BBLIST_MODULE_PORT_ALL.equals(command)) {

			// A root path is resolved from the virtual root, and any other path from the current
			// folder.
			BBListItemBase folder = db.getFolderFromPath(path, getRootID(path));
			if (folder != null) {
				sendAllINodesFromFolder(folder, message.getAttribute("srcmodule"), message.getAttribute("srcport"));
			}

		}
		else if (BBLIST_MODULE_PORT_CURRENT.equals(command)) {

			sendAllINodesFromFolder(currentINode, message.getAttribute("srcmodule"), message.getAttribute("srcport"));

		}
		else if (BBLIST_MODULE_PORT_GOTO.equals(command)) {

			goToFolder(path);

			// With show set, a switch message asks the system navigation to bring this module to
			// the front.
			if (message.getAttributeAsBoolDef(BBLIST_XML_ATT_SHOW, false)) {
				XmlNodeBase node = XmlNodeBase.createXmlNodeStatic("<Content dstmodule='system' dstport='navigation'><switch/></Content>");
				node.getSubnode(0).setAttribute("to", getName());
				sendMessage(command, node);
			}
		}
		else if (BBLIST_MODULE_PORT_DELETE.equals(command)) {

			deleteINodeWithName(message.getAttribute("name"), path);

		}
		else if (BBLIST_MODULE_PORT_DELETE_ALL.equals(command)) {

			// This calls the int overload, so 2 is taken as a folder id whose children are
			// cleared, not as a path.
			deleteAllINodes(2);

		}
		else if (BBLIST_MODULE_PORT_RESET.equals(command)) {

			resetDefaultDatabase(message);

		}
		else if ("update_item".equals(command)) {

			updateExistingItem(message);

		}
		else {
			// Commands not handled here go on to BBModule.
			super.call(port, message);
		}
	}

	

	/**
	 * The id is set only when the item, Content and AddressBookContent elements are all present.
	 * Otherwise the node comes back unchanged.
	 */
	protected XmlNodeBase setIdForContent(XmlNodeBase dialogINode, int id) {
		XmlNodeBase itemXmlNode;
		XmlNodeBase contentXmlNode;
		XmlNodeBase contentXmlNodeBase;
		if ((itemXmlNode = dialogINode.getSubnodeByName(BBLIST_XML_ELEM_ITEM)) != null) {
			if ((contentXmlNode = itemXmlNode.getSubnodeByName(BBLIST_XML_ELEM_CONTENT)) != null) {
				if ((contentXmlNodeBase = contentXmlNode.getSubnodeByName("AddressBookContent")) != null) {
					dialogINode.getSubnodeByName(BBLIST_XML_ELEM_ITEM).getSubnodeByName(BBLIST_XML_ELEM_CONTENT).getSubnodeByName("AddressBookContent").setAttributeAsInt("id", id);
				}
			}
		}
		return dialogINode;
	}

	/**
	 * Returns the name attribute of item/Content, or null when either element is missing.
	 */
	protected String getDialogMessage(XmlNodeBase dialogINode) {
		String message = null;
		XmlNodeBase itemXmlNode;
		XmlNodeBase contentXmlNode;
		if ((itemXmlNode = dialogINode.getSubnodeByName(BBLIST_XML_ELEM_ITEM)) != null) {
			if ((contentXmlNode = itemXmlNode.getSubnodeByName(BBLIST_XML_ELEM_CONTENT)) != null) {
				message = contentXmlNode.getAttribute("name");
			}
		}
		return message;
	}

	/**
	 * Nothing is sent if the message node cannot be created.
	 */
	protected void reportSaved(int id) {
		XmlNodeBase messageXmlNode = XmlNodeBase.createXmlNodeWithNameStatic("message");
		if (messageXmlNode != null) {
			messageXmlNode.setAttributeAsInt("id", id);
			sendMessage(BBLIST_MODULE_PORT_SAVED, messageXmlNode);
		}
	}

	/**
	 * Looks up the stored item by the item_id code under folder id 2 and reads its quantity from
	 * the BBBasketItem element of its data. The quantity stays 0 when no item is found. The
	 * incoming node is then sent on with that quantity to a fixed destination module and port.
	 */
	private void updateExistingItem(XmlNodeBase data) {

		String uid = data.getAttribute("item_id");
		BBListItemBase inode = db.getINodeFromCode(uid, 2);

		double quantity = 0;

		if (inode != null) {
			XmlNodeBase xmlNodeBase = XmlNodeBase.createXmlNodeStatic(inode.getData());
			XmlNodeBase subnode = xmlNodeBase.getSubnodeByName("BBBasketItem");
			quantity = subnode.getAttributeAsDouble("quantity");
		}

		data.setAttribute("dstmodule", "pestalozzi");
		data.setAttribute("dstport", "item_updated");
		data.setAttributeAsDouble("quantity", quantity);

		sendMessage("temp", data);
	}
	

	/**
	 * Null data marks a folder entry, so the list descends into it, or goes up for the parent
	 * entry. Otherwise the data is parsed and sent on "onclick:" plus the current path. Data that
	 * fails to parse is dropped.
	 */
	public void executeOption(String itemName, String data, int id) {

		if (data == null && BBListItemBase.INODE_PARENT_CODE.equals(itemName)) {
			goOutFolder();
		}
		else if (data == null) {
			goInFolder(itemName);
		}
		else {

			XmlNodeBase xmlNodeBase = XmlNodeBase.createXmlNodeStatic(data);

			if (xmlNodeBase != null) {

				xmlNodeBase.setAttributeAsInt("id", id);
				// At location "/a/b" the port is "onclick:/a/b".
				String portName = "onclick:" + currentLocation;

				xmlNodeBase.setAttributeAsInt("content_origin", 6);
				
				sendMessage(portName, xmlNodeBase);

			}
		}
	}
	

	/**
	 * The count includes the parent entry when one is shown.
	 */
	public int numberItems() {
		return (currentINodes == null) ? 0 : currentINodes.size();
	}

	/**
	 * An index at or past the end gives null instead of an exception.
	 */
	public Object getItem(int index) {
		return (currentINodes != null && index < currentINodes.size()) ? currentINodes.elementAt(index) : null;
	}

	/**
	 * Only the cache changes. The database is not touched.
	 */
	public void addItem(Object item) {
		if (item != null) {
			currentINodes.addElement((BBListItemBase) item);
		}
	}

	/**
	 * Replaces the first cached entry whose itemCode matches, or, failing that, whose inodeID
	 * matches and is not -1.
	 */
	public void updateItem(Object item) {
		if (item != null) {
			for (int i = 0; i < currentINodes.size(); i++) {
				BBListItemBase inode = (BBListItemBase) currentINodes.elementAt(i);
				if ((inode.itemCode != null && inode.itemCode.equals(((BBListItemBase) item).itemCode)) || inode.inodeID != -1 && inode.inodeID == ((BBListItemBase) item).inodeID) {
					currentINodes.setElementAt((BBListItemBase) item, i);
					break;
				}
			}
		}
	}

	/**
	 * Removes the first element that equals the item.
	 */
	public void removeItem(Object item) {
		if (item != null) {
			currentINodes.removeElement((BBListItemBase) item);
		}
	}

	/**
	 * False for null, "" and "/". For "/a" it is true.
	 */
	public boolean existParent() {
		return (currentLocation != null && currentLocation.length() != 0 && (currentLocation.length() != 1 || currentLocation.charAt(0) != BBLIST_PATH_SPLIT));
	}

	public boolean allowFolders() {
		return ((properties & ALLOW_FOLDERS) != 0);
	}

	public boolean allowDelete() {
		return ((properties & ALLOW_DELETE) != 0);
	}

	public boolean allowOpenning() {
		return ((properties & ALLOW_OPENING) != 0);
	}

	public boolean isEditable() {
		return ((properties & EDITABLE) != 0);
	}

	/**
	 * Called once in configure, and the result is kept in db.
	 */
	protected abstract BBListDBBase getDataBase();

	/**
	 * From null the location becomes "/a", and from "/a" it becomes "/a/b". The cache is only
	 * marked stale.
	 */
	public void goInFolder(String folder) {

		if (folder != null) {

			if (currentLocation != null) {
				currentLocation = currentLocation + BBLIST_PATH_SPLIT + folder;
			}
			else {
				currentLocation = BBLIST_PATH_SPLIT + folder;
			}
			invalidateData();
		}

	}

	/**
	 * The location is cut at the last '/'. "/a/b" becomes "/a", while "/a" (slash at 0) and "a"
	 * (no slash) become null. Returns -1 only when already at null.
	 */
	public int goOutFolder() {
		int returnValue = 0;

		if (currentLocation != null) {
			int i = currentLocation.lastIndexOf(BBLIST_PATH_SPLIT);
			if (i > 0) {
				currentLocation = currentLocation.substring(0, i);
				invalidateData();
			}
			else {
				currentLocation = null;
				invalidateData();
			}
		}
		else {
			returnValue = -1;
		}

		return returnValue;
	}

	/**
	 * The cache is marked stale only when the location really changes, and a null path clears it.
	 */
	public void goToFolder(String path) {
		if (path != null) {
			if (currentLocation == null || !currentLocation.equals(path)) {
				currentLocation = path;
				invalidateData();
			}
		}
		else if (currentLocation != null) {
			currentLocation = null;
			invalidateData();
		}
	}

	
	/**
	 * Handles the add port. The subclass decides how the message becomes an entry.
	 */
	protected abstract int addINode(XmlNodeBase inodeXmlNode, String path);

	/**
	 * A deep copy is kept, so later changes to the message do not affect the default database.
	 */
	public void resetDefaultDatabase(XmlNodeBase database) {
		defaultDb = database.deepcopy();
	}

	/**
	 * Reads currentINode, so it needs updateCurrentINode to have run first.
	 */
	protected int getRootID(String path) {
		int rootID = currentINode.inodeID;

		if (BBListDBBase.isRoot(path)) {
			rootID = virtualINode.inodeID;
		}

		return rootID;
	}

	/**
	 * Clears the database, then creates one top folder under BBLIST_ROOT_INODE_ID. Its code comes
	 * from defaultDb's name attribute, or the module name, and its display name from the text
	 * subnode. Each subnode of defaultDb is then added beneath it through the recursive XML
	 * addINode. Without defaultDb, only an empty folder named after the module is created.
	 */
	protected void resetDatabase() {

		db.cleanAll();

		if (defaultDb != null) {

			String defaultDbCode = defaultDb.getAttributeDef("name", getName());
			String defaultDbName = defaultDbCode;
			XmlNodeBase defaultDbText = defaultDb.getSubnodeByName("text");
			if (defaultDbText != null) {
				defaultDbName = system.getBBText(defaultDbText);
			}

			BBListItemBase inode = new BBListItemBase(defaultDbCode, defaultDbName);

			db.addINode(inode, BBListDBBase.BBLIST_ROOT_INODE_ID);

			for (int i = 0; i < defaultDb.getSubnodeCount(); i++) {
				XmlNodeBase subnode = defaultDb.getSubnode(i);
				// Children are placed under inode.inodeID as it stands after db.addINode.
				addINode(subnode, null, inode.inodeID);
			}
		}
		else {
			db.addINode(new BBListItemBase(getName(), getName()), BBListDBBase.BBLIST_ROOT_INODE_ID);
		}
	}

	/**
	 * Always returns 0. It does nothing while updateNeeded is false.
	 */
	protected int updateCurrentINode() {
		int returnValue = 0;

		if (updateNeeded) {

			currentINodes.removeAllElements();

			currentINode = db.getFolderFromPath(currentLocation, virtualINode.inodeID);
			// A folder that is not there shows the root instead.
			if (currentINode == null) {
				currentLocation = null;
				currentINode = db.getFolderFromPath(currentLocation, virtualINode.inodeID);
			}

			Vector inodes = new Vector();

			// When folders are allowed, all entries are listed and a parent entry is added below
			// the root. Otherwise only items are listed, with no parent entry.
			if (allowFolders()) {
				inodes = db.getINodesFromFolderid(currentINode.inodeID, BBListItemBase.BB_LIST_INODE_ALL);
				if (existParent()) {
					currentINodes.addElement(BBListItemBase.parentBBListItem(system.getBBResource("text_parent")));
				}
			}
			else {
				inodes = db.getINodesFromFolderid(currentINode.inodeID, BBListItemBase.BB_LIST_INODE_ITEM);
			}

			// With descent the newest entries come first, after the parent entry.
			int first = currentINodes.size();
			for (int i = 0; i < inodes.size(); i++) {
				// For database order A, B, C with a parent entry, every insert goes to index 1 and
				// gives parent, C, B, A. Without descent the entries are appended.
				currentINodes.insertElementAt((BBListItemBase) inodes.elementAt(i), ((properties & DESCENT) != 0) ? first : currentINodes.size());
			}

			// The folder name becomes the title.
			setTitle(currentINode.name);
			updateNeeded = false;
		}

		return returnValue;
	}

	protected void invalidateData() {
		updateNeeded = true;
	}

	

	/**
	 * The root folder is chosen by getRootID(null).
	 */
	public int addINode(BBListItemBase inode) {
		return addINode(inode, null);
	}

	public int addINode(XmlNodeBase inodeXmlNode) {
		return addINode(inodeXmlNode, null);
	}

	public int addINode(BBListItemBase inode, String path) {
		return addINode(inode, path, getRootID(path));
	}

	/**
	 * Writes to the database only. The cache is left as it is.
	 */
	public int updateINode(BBListItemBase inode) {
		return db.updateINode(inode);
	}

	/**
	 * Adds or updates an entry. Returns -1 when the XML cannot be turned into an item. The entry
	 * is looked up by itemCode, else by a non-zero inodeID, inside the folder given by path. A
	 * match is merged and written back, and a miss is added as a new entry. For example, stored
	 * quantity 2 plus a message quantity 3 with update_quantity gives 5.
	 */
	public int updateINode(XmlNodeBase iNodeXml, String path) {
		int returnValue = 0;

		BBListItemBase inode = null;
		try {
			inode = new BBListItemBase(iNodeXml);
		}
		catch (Exception exception) {
			returnValue = -1;
		}

		if (inode != null) {

			int rootID = getRootID(path);

			if (path != null) {
				rootID = db.getFolderidFromPath(path, rootID);
				// A folder id of 0 means the path was not found. The call stops here and still
				// returns 0.
				if (rootID == 0) {
					return returnValue;
				}
			}

			BBListItemBase itemToUpdate = null;
			if (inode.itemCode != null) {
				itemToUpdate = db.getINodeFromCode(inode.itemCode, rootID);
			}
			else if (inode.inodeID != 0) {
				itemToUpdate = db.getINodeFromID(inode.inodeID, rootID);
			}

			if (itemToUpdate != null) {

				boolean update_quantity = iNodeXml.getAttributeAsBool("update_quantity");
				if (update_quantity) {
					double old_quantity = itemToUpdate.getQuantity();
					double new_quantity = inode.getQuantity();
					inode.setQuantity(old_quantity + new_quantity);
				}

				// The default item icon and a missing name keep the stored values.
				if (inode.icon.equals(BBListItemBase.DEFAULT_INODE_ITEM_ICON)) {
					inode.icon = itemToUpdate.icon;
				}

				if (inode.name == null) {
					inode.name = itemToUpdate.name;
				}

				// The merged values are copied into the stored object, so the cache entry and the
				// database keep the same instance.
				itemToUpdate.setItem(inode);

				returnValue = updateINode(itemToUpdate);

				if (returnValue == 0) {
					updateItem(itemToUpdate);
					invalidateData();
				}
			}
			else {
				returnValue = db.addINode(inode, rootID);
				if (returnValue == 0) {
					addItem(inode);
					invalidateData();
				}
			}
		}

		return returnValue;
	}

	/**
	 * Returns -1 only for null, and 0 otherwise. When deleteChildren returns 0, the entry leaves
	 * the cache and is announced with currentLocation as the path.
	 */
	public int deleteINode(BBListItemBase inode) {
		int returnValue = 0;

		if (inode != null) {
			if ((db.deleteChildren(inode.inodeID, inode.parentID) == 0)) {
				deleteINode(inode, currentLocation);
			}
		}
		else {
			returnValue = -1;
		}

		return returnValue;
	}

	/**
	 * Always returns 0. Without a name, the last path segment is the code. "a" and "/a" both look
	 * up "a" in the root folder, and "/x/a" looks up "a" inside "/x". With a name, the path names
	 * the folder that holds it.
	 */
	public int deleteINodeWithName(String inodeName, String path) {

		int returnValue = 0;

		BBListItemBase inode = null;
		int rootID = getRootID(path);

		if (inodeName == null) {
			int i = path.lastIndexOf(BBLIST_PATH_SPLIT);
			if (i < 0) {
				inode = db.getINodeFromCode(path, rootID);
			}
			else if (i == 0) {
				inode = db.getINodeFromCode(path.substring(1), rootID);
			}
			else {
				String parent = path.substring(0, i);
				rootID = db.getFolderidFromPath(parent, rootID);
				if (rootID != 0) {
					inode = db.getINodeFromCode(path.substring(i + 1), rootID);
				}
			}
		}
		else {
			if (path != null) {
				rootID = db.getFolderidFromPath(path, rootID);
			}
			inode = db.getINodeFromCode(inodeName, rootID);
		}

		if (inode != null) {
			// The children are removed before the entry itself, and the cache and listeners are
			// updated only when both steps return 0.
			if (db.deleteChildren(inode.inodeID, BBListItemBase.BB_LIST_INODE_ALL) == 0 && db.deleteINode(inode.inodeID, inode.parentID) == 0) {
				deleteINode(inode, path);
				invalidateData();
			}
		}

		return returnValue;
	}

	protected void deleteINode(BBListItemBase inode, String path) {
		removeItem(inode);
		// A path of "/a" gives the port "delete:/a", and a null path gives plain "delete".
		String portName = (path == null) ? BBLIST_MODULE_PORT_DELETE : BBLIST_MODULE_PORT_DELETE + ':' + path;
		sendMessage(portName, inode.toXml());
	}

	/**
	 * Returns -1 when the folder is not found. Otherwise it returns the result of clearing, and
	 * announces the folder only on success.
	 */
	protected int deleteAllINodes(String inodeName) {
		int returnValue = -1;

		BBListItemBase inode = db.getFolderFromPath(inodeName, getRootID(inodeName));
		if (inode != null) {
			returnValue = deleteAllINodes(inode.inodeID);

			if (returnValue == 0) {
				String portName = (inodeName == null) ? BBLIST_MODULE_PORT_DELETE : BBLIST_MODULE_PORT_DELETE + ':' + inodeName;
				sendMessage(portName, inode.toXml());
			}
		}

		return returnValue;
	}

	protected int deleteAllINodes(int rootID) {
		// The mask is 5, or 7 when folders are allowed.
		int lMask = 5;
		if (allowFolders()) {
			lMask |= 2;
		}
		int returnValue = db.deleteChildren(rootID, lMask);

		if (returnValue == 0) {
			// The whole cache is dropped, parent entry included, until the next rebuild.
			currentINodes.removeAllElements();
			invalidateData();
		}
		return returnValue;
	}

	/**
	 * Always returns 0. The folder's XML carries every child's XML as subnodes and is addressed to
	 * the given module and port. Folders are included only when allowed.
	 */
	protected int sendAllINodesFromFolder(BBListItemBase folder, String module, String port) {

		int result = 0;
		Vector inodes = new Vector();

		if (allowFolders()) {
			inodes = db.getINodesFromFolderid(folder.inodeID, BBListItemBase.BB_LIST_INODE_ALL);
		}
		else {
			inodes = db.getINodesFromFolderid(folder.inodeID, BBListItemBase.BB_LIST_INODE_ITEM);
		}

		if (inodes != null) {
		
			XmlNodeBase inodeXmlNode = folder.toXml();
			inodeXmlNode.setAttribute("dstmodule", module);
			inodeXmlNode.setAttribute("dstport", port);
			for (int i = 0; i < inodes.size(); i++) {
				BBListItemBase item = (BBListItemBase) inodes.elementAt(i);
				inodeXmlNode.addSubnode(item.toXml());
			}
			sendMessage("all", inodeXmlNode);
		}

		return result;
	}

	/**
	 * Unlike the XML overload, this does not touch the cache and does not mark it stale.
	 */
	protected int addINode(BBListItemBase inode, String path, int rootID) {
		int returnValue;

		if (path != null) {
			rootID = db.getFolderidFromPath(path, rootID);

		}

		returnValue = db.addINode(inode, rootID);

		return returnValue;
	}

	/**
	 * Returns -1 when the XML cannot be parsed, and 0 without changes when the path is not found.
	 * After a successful add, a folder's subnodes are added one by one under its new id. Those
	 * children also pass through addItem, so the cache holds them until the next rebuild.
	 */
	protected int addINode(XmlNodeBase inodeXmlNode, String path, int rootID) {
		int returnValue = 0;

		BBListItemBase inode = null;
		try {
			inode = new BBListItemBase(inodeXmlNode);
		}
		catch (Exception exception) {
			returnValue = -1;
		}

		if (inode != null) {

			if (path != null) {
				rootID = db.getFolderidFromPath(path, rootID);
				if (rootID == 0) {
					return returnValue;
				}
			}

			inode.parentID = rootID;
			returnValue = db.addINode(inode, rootID);

			if (returnValue == 0) {
				addItem(inode);

				if (inode.isFolder()) {
					for (int i = 0; i < inodeXmlNode.getSubnodeCount(); i++) {
						XmlNodeBase subnode = inodeXmlNode.getSubnode(i);
						addINode(subnode, null, inode.inodeID);
					}
				}

				invalidateData();
			}
		}

		return returnValue;
	}

	/**
	 * Only the first ':' counts, and only past index 0. "add:/a" gives "add", while ":x" and "add"
	 * are returned whole.
	 */
	public static String getPortCommand(String port) {
		String command;

		int iPathPort = port.indexOf(BBLIST_PATH_START);
		if (iPathPort >0) {
			command = port.substring(0, iPathPort);
		}
		else {
			command = port;
		}

		return command;
	}

	/**
	 * Everything after the first ':' is the path, so "goto:/a:b" gives "/a:b".
	 */
	public static String getPortPath(String port) {
		String path = "";

		int iPathPort = port.indexOf(BBLIST_PATH_START);
		if (iPathPort > 0) {
			path = port.substring(iPathPort + 1);
		}

		return path;
	}

}
