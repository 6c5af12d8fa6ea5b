/*
 * Models one entry of a browsable list, which is a plain item, a folder or a link, and converts it
 * to and from the XML nodes exchanged between modules. The XML constructor reads a node's element
 * name to pick the type and default icon, then fills the code, texts, icon and Content data from
 * its subnodes; toXml writes the type, code, texts and data back out but not the icon or ids. The
 * quantity methods treat data as serialized XML that holds a BBBasketItem node and keep the
 * leading number of the name in step with it.
 */
package com.ixbemex.bee2bee;

import com.ixbemex.xmlparser.XmlNodeBase;

/** List item that can be a plain item, a folder or a link, built from or serialized to XML. */
public class BBListItemBase implements BBListConstants {
	public static final String INODE_PARENT_CODE = "parent";
	/**
	 * The type values are distinct bits (1, 2, 4), and ALL has every one of the low eight bits
	 * set.
	 */
	public static final int BB_LIST_INODE_NONE = 0;
	public static final int BB_LIST_INODE_ITEM = 1;
	public static final int BB_LIST_INODE_FOLDER = 2;
	public static final int BB_LIST_INODE_LINK = 4;
	public static final int BB_LIST_INODE_ALL = 255;
	public static final String DEFAULT_INODE_FOLDER_ICON = "folder.png";
	public static final String DEFAULT_INODE_ITEM_ICON = "item.png";
	public static final String DEFAULT_MOVE_UP_ICON = "parent.png";

	/**
	 * Gives every field a neutral default so the other constructors only overwrite what they know;
	 * ids and order of -1 mark them as unset.
	 */
	private BBListItemBase(){
		inodeID = -1;
		parentID = -1;
		nodeType = BB_LIST_INODE_NONE;
		itemCode = null;
		name = null;
		description = null;
		icon = null;
		data = null;
		modified = 0;
		displayOrder = -1;	
	}
	protected BBListItemBase(int inodeID, int parentID, String itemCode, String name, String description, String icon, String data, int modified, int displayOrder, int nodeType){
		this();
		this.inodeID = inodeID;
		this.parentID = parentID;
		this.nodeType = nodeType;
		this.itemCode = itemCode;
		this.name = name;
		this.description = description;
		this.icon = icon;
		this.data = data;
		this.modified = modified;
		this.displayOrder = displayOrder;
	}
	public BBListItemBase(String itemCode, String name, String description, String icon, String data, int nodeType){
		// Ids, modification stamp and display order all start at 0 here, not at the -1 of the
		// private defaults.
		this(0, 0, itemCode, name, description, icon, data, 0, 0, nodeType);
	}		
	public BBListItemBase(String itemCode, String name){
		// The short form always builds a folder with the folder icon and no description or data.
		this(itemCode, name, null, DEFAULT_INODE_FOLDER_ICON, null, BB_LIST_INODE_FOLDER);
	}
	
	/**
	 * Only "folder", "item" and "link" (or a "message" wrapping an item) are accepted, and any
	 * other name throws; a node with no name leaves the type NONE, so none of its subnodes are
	 * read.
	 */
	public BBListItemBase(XmlNodeBase nd) throws Exception {
		this();
		String nn = nd.getName();
		
		if(nn != null){
			if(nn.equals("message")){
				nd = normalize(nd);
				nn = nd.getName();
			}
			// A link gets no default icon, so its icon stays null unless an img subnode sets it.
			if(nn.equals("folder")){ nodeType = BB_LIST_INODE_FOLDER; icon = DEFAULT_INODE_FOLDER_ICON; }
			else if(nn.equals("item")){ nodeType = BB_LIST_INODE_ITEM; icon = DEFAULT_INODE_ITEM_ICON; }
			else if(nn.equals("link")) nodeType = BB_LIST_INODE_LINK;
			else throw new Exception("Node type unsupported");
		}
		if(nodeType != BB_LIST_INODE_NONE){
			itemCode = nd.getAttribute("name");
			for(int i = 0; i < nd.getSubnodeCount(); i++){
				XmlNodeBase subnd = nd.getSubnode(i);
				String subn = subnd.getName();
				// The first text subnode becomes the name, the second the description, and any
				// further ones are ignored.
				if(subn.equals("text")){
					if(name == null){ name = BBModule.system.getBBText(subnd); }
					else if(description == null){ description = BBModuleDeamon.system.getBBText(subnd); }
				}
				else if(subn.equals("img")){
					icon = subnd.getAttribute("src");
				}
				else if(subn.equals("Content")){
					// A Content node without an id leaves inodeID at -1, and its whole serialized
					// XML is kept as data so toXml can parse it back.
					inodeID = subnd.getAttributeAsIntDef("id", -1);					
					data = subnd.serialize();
				}
			}
		}
	}
	/** Takes the "item" subnode of a message and appends the message's "text" subnode to it */
	private XmlNodeBase normalize(XmlNodeBase nd){
		// The message's text is appended after the item's own subnodes, so it only becomes the
		// name or description if the item has fewer than two texts.
		XmlNodeBase item = nd.getSubnodeByName("item");
		item.addSubnode(nd.getSubnodeByName("text"));
		
		return item;
		
	}

	protected BBListItemBase(Object dbStatment) {
		this();
	}
	
	/**
	 * Copies only the displayed content and the stamp; ids, type, code and display order of this
	 * item are kept.
	 */
	public void setItem(BBListItemBase item) {
		name = item.name;
		description = item.description;
		icon = item.icon;
		data = item.data;
		modified = item.modified;
	}

	public XmlNodeBase toXml(){
		XmlNodeBase nd = XmlNodeBase.createXmlNodeStatic();
		switch(nodeType){
		case BB_LIST_INODE_ITEM: nd.setName("item"); break;
		case BB_LIST_INODE_FOLDER: nd.setName("folder"); break;
		case BB_LIST_INODE_LINK: nd.setName("link"); break;
		// An item whose type is NONE or any other unknown value has no XML form, so callers must
		// handle null.
		default: return null; 
		}
		nd.setAttribute("name", this.itemCode);
		
		if(name != null) {
			XmlNodeBase subnd = XmlNodeBase.createXmlNodeWithNameStatic("text");
			subnd.setBody(name);
			nd.addSubnode(subnd);
		}
		if(description != null) {
			XmlNodeBase subnd = XmlNodeBase.createXmlNodeWithNameStatic("text");
			subnd.setBody(description);
			nd.addSubnode(subnd);
		}

		if(data != null) {
			// Data is parsed back into a node, so it must hold well-formed XML.
			XmlNodeBase subnd = XmlNodeBase.createXmlNodeStatic(data);
			nd.addSubnode(subnd);
		}
		
		return nd;
		
	}	
	
	boolean isFolder() { return nodeType == BB_LIST_INODE_FOLDER; }
	
	static public BBListItemBase parentBBListItem(String text){
		return new BBListItemBase(INODE_PARENT_CODE, text, null, DEFAULT_MOVE_UP_ICON, null, BB_LIST_INODE_FOLDER);
	}
	
	public String getData() { return data; }
	public double getQuantity() { 
		XmlNodeBase dat = XmlNodeBase.createXmlNodeStatic(data);
		// Requires data to hold a BBBasketItem node with a quantity attribute.
		return dat.getSubnodeByName("BBBasketItem").getAttributeAsDouble("quantity");
	}
	/** Updates the basket quantity in the data and replaces the leading quantity in the name */
	public void setQuantity(double q) {
		XmlNodeBase dat = XmlNodeBase.createXmlNodeStatic(data);
		dat.getSubnodeByName("BBBasketItem").setAttributeAsDouble("quantity", q);
		// Replaces everything before the first space with the new value: name "2.0 Apples" with q
		// = 3 gives "3.0 Apples". The name must contain a space, since substring(-1) would throw.
		name = q + name.substring(name.indexOf(' '));
		// The data string is rewritten from the edited node, so the new quantity is stored.
		data = dat.serialize();
	}
	
	
	/** Item's inode id */
	public int inodeID;
	/** Parent's identificator */
	public int parentID;
	/** Node type (folder, item, etc) */
	public int nodeType;
	/** Item's code - text identificator */
	public String itemCode;
	/** Item's name */
	public String name;
	/** Item's description */
	public String description;
	/** Data associated with the item */
	public String data;
	/** Path to the icon's file*/
	public String icon;
	/** Item's last modification */
	public int modified;
	/** Item's order when being displayed */
	public int displayOrder;
	

}
