/*
 * An abstract XML element node that holds a name, string attributes, an ordered list of child
 * nodes, a text body and a link to its parent. Subclasses supply node creation, parsing, the
 * completeness test and text escaping; the factories here create a node of the same concrete type
 * and fill it by parsing. Typed attribute getters parse the stored strings and fall back to a
 * default when the attribute is missing or unparsable, and the typed setters store values as
 * strings. Serialisation and deep copying both recurse through the children in list order.
 */
package com.ixbemex.xmlparser;

import com.ixbemex.math.encoders.Base64Encoder;
import com.ixbemex.utilities.ConversionUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

public abstract class XmlNodeBase {
	
	/**
	 * Standard XML entity references for the five characters that must be escaped in attribute
	 * values and text.
	 */
	static final String XMLNODE_AMP = "&amp;";
	static final String XMLNODE_LT = "&lt;";
	static final String XMLNODE_GT = "&gt;";
	static final String XMLNODE_QUOTE = "&quot;";
	static final String XMLNODE_APOS = "&apos;";
	
	/**
	 * Maps attribute name to string value; null until the first setAttribute or setAttributes
	 * call, and every reader checks for that.
	 */
	Hashtable attributes;
	String name;
	/**
	 * Child nodes in document order; null until the first child is added, and pack turns an empty
	 * list back into null.
	 */
	Vector subnodes;
	/**
	 * Text content; null means no text, which together with null subnodes makes serialisation
	 * write a self-closing tag.
	 */
	String body;
	int state;
	XmlNodeHandler handler;
	/**
	 * Set by addSubnode and insertSubnode.
	 */
	XmlNodeBase parent;
	int level;
	
	static final int DECIMALPOS = 5;
	static final int DECIMALSPLIT = 46; // ASCII value for '.'
	
	/**
	 * Prototype used by the static factories; until it is assigned, createXmlNodeStatic returns
	 * null and the two factories that use its result fail with a NullPointerException.
	 */
	static XmlNodeBase xmlNodeImpl = null;
	
	
	/*************************************************************************************************
	 * 
	 * Static methods
	 * 
	 *************************************************************************************************/
	
	/**
	 * Creator / Initialiser
	 */
	
	public XmlNodeBase createXmlNode(String xml) {
		// Uses the subclass factory, so the new node has the receiver's concrete type; the
		// receiver itself is not changed by the parse.
		XmlNodeBase current = createXmlNode();
		current.parse(xml);
		return current;
	}
	
	
	
	/**
	 * Creator types
	 */

	public abstract XmlNodeBase createXmlNode();
	
	
	
	/**
	 * Creator (Factory) helpers
	 */
	
	static public XmlNodeBase createXmlNodeStatic() {
		return (xmlNodeImpl == null) ? null : xmlNodeImpl.createXmlNode(); // Should change to an exception.
	}
	
	
	public static XmlNodeBase createXmlNodeWithNameStatic(String name) {
		XmlNodeBase current = createXmlNodeStatic();
		current.setName(name);
		return current;
	}
	
	
	public static XmlNodeBase createXmlNodeStatic(String xml) {
		XmlNodeBase current = createXmlNodeStatic();
		current.parse(xml);
		return current;
	}
	
		
	/*************************************************************************************************
	 * 
	 * Callback registration / handling
	 * 
	 *************************************************************************************************/
	
	public void parse(String string) {
		// getBytes and InputStreamReader both use UTF-8, which encodes every character, so the
		// text reaches the parser as given.
		InputStreamReader r = new InputStreamReader(new ByteArrayInputStream(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		// No return buffer is wanted here, and the int result is dropped.
		parse(r, null);
	}
	
	
	abstract int parse(InputStreamReader in, StringBuffer returnBuffer);
	

	/**
	 * Transitional parser
	 */

	// Transitional parser
	public void parse(InputStreamReader in) {
		parse(in, null);
	}
	
	
	public abstract boolean isNodeComplete();
	
	
	public boolean isXmlNodeHandlerSet() {
		return handler != null;
	}
	
	public void setHandler(XmlNodeHandler handler) {
		this.handler = handler;
	}
	
	
	/*************************************************************************************************
	 * 
	 * Attribute value get/set for different types
	 * 
	 *************************************************************************************************/
	
	/**
	 * Attribute (get) quick helpers
	 */
	
	// attributes (direct access)
	
	public boolean existAttribute(String attribName) {
		return ((attributes != null) && (attributes.containsKey(attribName)));
	}
	
	public Hashtable getAttributes() {
		// An existing table is returned by reference, so changes to it alter this node; when there
		// is none, the fresh empty table is not attached.
		return (attributes == null) ? new Hashtable() : attributes;
	}
	
	// attributes (string access)
	
	public String getAttribute(String attribName) {
		return (attributes != null) ? (String)attributes.get(attribName) : null;
	}


	public String getAttributeDef(String attribName, String defaultValue) {
		String attribVal = getAttribute(attribName);
		return (attribVal == null) ? defaultValue : attribVal;
	}
	
	// attributes (integer access)
	
	public int getAttributeAsInt(String attribName) {
		return getAttributeAsIntDef(attribName, 0);
	}
	
	public int getAttributeAsIntDef(String attribName, int defaultValue) {
		String attribVal = getAttribute(attribName);
		if (attribVal != null) {
			try {
				// Only a lowercase "0x" prefix selects hexadecimal, read as a long and narrowed to
				// int: "0x1F" gives 31, "0xFFFFFFFF" gives -1, "42" gives 42, and "abc" or "0X10"
				// keep the default.
				defaultValue = (attribVal.startsWith("0x"))
					? (int) Long.parseLong(attribVal.substring(2), 16) : Integer.parseInt(attribVal);
			} catch(NumberFormatException e) {
			}
		}
		return defaultValue; 
	}
	
	// attributes (double access)
	
	public double getAttributeAsDouble(String attribName) {
		return getAttributeAsDoubleDef(attribName, 0d);
	}
	
	public double getAttributeAsDoubleDef(String attribName, double defaultValue) {
		String attribVal = getAttribute(attribName);
		if (attribVal != null) {
			try {
				defaultValue = Double.parseDouble(attribVal);
			} catch(NumberFormatException e) {
			}
		}
		return defaultValue;
	}
	
	// attributes (boolean access)
	
	public boolean getAttributeAsBool(String attribName) {
		return getAttributeAsBoolDef(attribName, false);
	}

	public boolean getAttributeAsBoolDef(String attribName,	boolean defaultValue) {
		String attribVal = getAttribute(attribName);
		if (attribVal != null) {
			try {
				defaultValue = parseBoolean(attribVal);
			} catch(NumberFormatException e) {
			}
		}
		return defaultValue;
	}
				
	/**
	 * Only "true" (in any case) or "1" count as true. A present value such as "yes" therefore
	 * gives false even when the caller's default is true.
	 */
	public boolean parseBoolean(String attribVal) {
		return attribVal.equalsIgnoreCase("true") || attribVal.equals("1");
	}	
	
	public Date getAttributeIso8601timeAsDate(String attribName) {
		return getAttributeIso8601timeAsDateDef(attribName, null);
	}
	
	public Date getAttributeIso8601timeAsDateDef(String attribName, Date defaultValue) {
		String attribVal = getAttribute(attribName);
		Date date;
		if (attribVal == null) {
			date = defaultValue;
		} else {
			// A null result from the conversion counts as unparsable and yields the default.
			Date res = ConversionUtil.isoDateStringToDate(attribVal);
			if (res == null) {
				date = defaultValue;
			}else{
				date = res;	
			}
		}
		return date;
	}
	
	
	/*************************************************************************************************
	 * 
	 * Attribute value get/set for different types
	 * 
	 *************************************************************************************************/
	
	/**
	 * Attribute (set) quick helpers
	 */
	
	// Attributes (direct access)
	
	public void setAttributes(Hashtable attributes) {
		this.attributes = attributes;
	}
	
	// Attributes (Object access)
	
	public void setAttribute(String attribName, String attribValue) {
		if (attributes == null) {
			attributes = new Hashtable();
		}
		// The old value is removed first, so a null attribValue deletes the attribute; the null
		// check is needed because Hashtable rejects null values.
		if (attributes.containsKey(attribName)) {
			attributes.remove(attribName);
		}
		if ( attribValue != null ) {
			attributes.put(attribName, attribValue);
		}
	}
	
	// Attributes (Integer access)
	
	public void setAttributeAsInt(String attribName, int attribValue) {
		// Written in decimal, so getAttributeAsIntDef reads it back in the same form; negative
		// numbers keep their minus sign.
		setAttribute(attribName, String.valueOf(attribValue));
	}
	
	// Attributes (Double access)
	
	public void setAttributeAsDouble(String attribName, double attribValue) {
		// String.valueOf may produce exponent form such as "1.0E10", which Double.parseDouble in
		// the getter reads back.
		setAttribute(attribName, String.valueOf(attribValue));		
	}
	
	// Attributes (Bool access)
	
	public void setAttributeAsBool(String attribName, boolean attribValue) {
		// Writes "true" or "false", both of which parseBoolean reads back correctly.
		setAttribute(attribName, String.valueOf(attribValue));
	}
	
	public void setAttributeAsIso8601time(String attribName, Date attribValue){
		// Uses the JVM's default time zone.
		setAttributeAsIso8601timeWithTimeZone(attribName,attribValue,TimeZone.getDefault());
	}
	
	public void setAttributeAsIso8601timeWithTimeZone(String attribName, Date attribValue,TimeZone timeZone){
		setAttribute(attribName, ConversionUtil.dateToIsoDateString(attribValue,timeZone));
	}
	
	
	/*************************************************************************************************
	 * 
	 * Xml Node information (name, body)
	 * 
	 *************************************************************************************************/
	
	/**
	 * Body/ Name quick helpers
	 */
	
	// Name (String access)
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public boolean isNameValid() {
		return (name != null);
	}

	// Body (String access)
	
	public String getBody() {
		return body;
	}
	
	public byte[] getBodyAsBinary() {
		return (body == null) ? null : new Base64Encoder().decode(body);
	}

	public void setBody(String body)    {
		this.body = body;
	}

	public void setBodyAsBinary(byte[] body) {
		// body must not be null, because its length is read before encoding.
		setBodyAsBinary(body, body.length);
	}
	
	public void setBodyAsBinary(byte[] body, int bodySize) {
		this.body = new Base64Encoder().encode(body, bodySize);
	}
	
	
	/*************************************************************************************************
	 * 
	 * Node Tree functions
	 * 
	 *************************************************************************************************/
	
	/**
	 * Subnode handling (add/remove)
	 */
	public int getSubnodeCount() {
		return (subnodes == null) ? 0 : subnodes.size();
	}
	
	public int addSubnode(XmlNodeBase subnode) {
		if (subnodes == null) {
			subnodes = new Vector();
		}
		subnodes.addElement(subnode);
		subnode.setParent(this);
		// Returns the new child's position; adding to a node with two children returns 2.
		return subnodes.size()-1;
	}
	
	// Insert sub node to specific position.
	public int insertSubnode(XmlNodeBase subnode, int index) {
		// An index equal to the child count appends. With three children, index 3 appends, while
		// index 4 returns -1 and inserts nothing; with no list yet, only index 0 is accepted.
		if ((subnodes == null) && (index==0)) {
			index=addSubnode(subnode);
		} else if ((subnodes == null) || (index>subnodes.size())) {
			index = -1;
		} else {
			subnodes.insertElementAt(subnode,index);
			subnode.setParent(this);
		}
		return index;
	}
	
	public XmlNodeBase addCreateSubnode(String name) {
		XmlNodeBase node = createXmlNode();
		node.setName(name);
		addSubnode(node);
		return node;
	}
	
	public void addCreateSubnode(String name, String body) {
		XmlNodeBase child = addCreateSubnode(name);
		// The body is assigned directly on the new child, which is already attached to this node.
		child.body = body;
	}
		
	/**
	 * Direct access to branches
	 */

	// Direct access to branches (Manual)
	public void setSubnodes(Vector subnodes) {
		this.subnodes = subnodes;
	}
	
	// Direct branch removal
	public XmlNodeBase removeSubnode(int index) {
		XmlNodeBase removed;
		// The removed node keeps its parent reference; an index past the end returns null.
		if ((subnodes != null) && (subnodes.size() > index)) {
			removed = (XmlNodeBase) subnodes.elementAt(index);
			subnodes.removeElementAt(index);
		}else {
			removed = null;
		}
		return removed;
	}
	
	
	// Direct access to branches (Selection)
	
	public XmlNodeBase getSubnode(int index){
		// Any out-of-range index, including the -1 returned by a failed name search, yields null.
		return (((subnodes != null) && (index >= 0) && (subnodes.size() > index)) ? (XmlNodeBase)subnodes.elementAt(index) : null);
	}
	

	/**
	 * Direct access to branches (Search)
	 */

	// Direct access to branches (Search) close to a tree structure (First level only)
	
	public int getSubnodeByName(String name, int startIndex) {
		// Linear scan that returns the first matching position at or after startIndex. To visit
		// every "item" child, call again with the previous result plus one until -1 comes back.
		if ((subnodes != null) && (subnodes.size() > startIndex)) {
			for(int i = startIndex; i < subnodes.size(); i++) {
				if (((XmlNodeBase) (subnodes.elementAt(i))).getName().equals(name)) {
					return i;
				}
			}
		}else {
			return -1;
		}
		return -1;
	}
	
	// Direct access to branches (Search) close to the people-oriented XPath
	
	public XmlNodeBase getSubnodeByName(String name){
		return getSubnode(getSubnodeByName(name, 0)); 
	}
	
	public XmlNodeBase getSubnodeByNameNN(String name) {
		XmlNodeBase result = getSubnode(getSubnodeByName(name, 0));
		// When nothing matches, a new empty node that is never attached is returned, so chained
		// lookups need no null checks.
		return (result == null) ? createXmlNode() : result;
	}
	
	
	/**
	 * Direct access to branches (All).
	 */
	
	public Vector getSubnodes() {
		// Like getAttributes, returns the live list when one exists.
		return (subnodes == null) ? new Vector() : subnodes;
	}
	
	/**
	 * Node tree functions
	 */
	
	public int getLevel() {
		return level;
	}

	void setParent(XmlNodeBase parent) {
		this.parent = parent;
	}

	public XmlNodeBase getParent()	{
		return parent;
	}
	
	
	/**
	 * subnode management functions
	 */
	
	// delete arrays that have 0 children from the structure (to save space)
	public void pack() {
		
		// delete attributes if attrib count=0
		if(attributes != null) {
			// Empty collections are turned into null so that serialisation writes a node whose
			// children were all removed as "<a/>" rather than "<a></a>".
			if(attributes.size()==0) {
				attributes = null;
			}
		}
		
		// delete subnodes if sub-nodes count=0, pack the rest
		if((subnodes == null) || ((subnodes!=null) && (subnodes.size()==0))) {
			// Recurses so that each descendant is packed as well.
			subnodes = null;
		}else for(int i=0;i!=subnodes.size();i++) {
			((XmlNodeBase)subnodes.elementAt(i)).pack();
		}
	}
	
	
	/*************************************************************************************************
	 * 
	 * XML Serialisations.
	 * 
	 *************************************************************************************************/
	
	// serialisation (protected)

	public void serializeToBuffer(StringBuffer buffer) {
		// Attributes appear in Hashtable enumeration order, not insertion order, and only values
		// and the body are passed through xmlEncode. For example, name a, attribute x=1, body "hi"
		// and one empty child b give <a x="1">hi<b/></a>; the body always precedes the children.
		buffer.append('<');
		buffer.append(name);
		Enumeration e;
		String key;
		
		if (attributes != null) {
			e = attributes.keys();
			while(e.hasMoreElements()) {
				key = (String) e.nextElement();
				buffer.append(" " + key + "=\"");
				buffer.append(xmlEncode((String) attributes.get(key)));
				buffer.append("\"");
			}
		}

		if (body == null && subnodes == null) {
			buffer.append("/>");
		}else {
			buffer.append(">");
			if ((body) != null) {
				buffer.append(xmlEncode(body));
			}
			if (subnodes != null) {
				e = subnodes.elements();
				while(e.hasMoreElements()) {
					XmlNodeBase subnode = (XmlNodeBase) e.nextElement();
					subnode.serializeToBuffer(buffer);
				}
			}
			
			buffer.append("</"+name+">");
		}
	}

	
	/**
	 * Serialisation (XML)
	 */
	
	// serialisation (public)
	
	public String serialize() {
		StringBuffer buf = new StringBuffer();
		serializeToBuffer(buf);
		return buf.toString();
	}

	// Other serialisation types
	
	public String toString() {
		return serialize();
	}
	

	/**
	 * Utility functions (xml based)
	 */
	
	public abstract String xmlEncode(String string);
	
	/*
	 * Return a copy of a XmlNodeBase object whose information is copied from the source
	 * instance of the object
	 */
	public XmlNodeBase deepcopy() {
		// Attributes and children are copied entry by entry, and each child copy is re-parented to
		// the new node by addSubnode. The handler reference is shared rather than copied.
		XmlNodeBase copy = createXmlNode();
		
		copy.setName(this.name);
		copy.setBody(this.body);
		copy.setHandler(this.handler);
		
		Enumeration e;
		String key;		
		if (attributes != null) {
			e = attributes.keys();
			while(e.hasMoreElements()) {
				key = (String) e.nextElement();
				copy.setAttribute(key, (String) attributes.get(key));
			}
		}		
				
		if (subnodes != null) {
			e = subnodes.elements();
			while(e.hasMoreElements()) {
				XmlNodeBase subnode = (XmlNodeBase) e.nextElement();
				copy.addSubnode(subnode.deepcopy());
			}
		}
		
		return copy;
	}
	
	/**
	 * Utility functions (Non-xml based)
	 */
	
	public String bodyFromChild(String childName) {
		// Only the first child with that name is used; a missing child gives null.
		XmlNodeBase child = getSubnodeByName(childName);
		return (child != null ? child.body : null);
	}
	
	public XmlNodeBase childCopy(String childName) {
		XmlNodeBase child = getSubnodeByName(childName);
		return (child != null ? child.deepcopy() : null);
	}

	public String attributeFromChild(String childName, String attributeName){		
		XmlNodeBase child = getSubnodeByName(childName);
		return (child != null ? child.getAttribute(attributeName) : null);
	}
	
	/**
	 * Action codes for node events.
	 */
	public interface XmlNodeAction {
		public static final int XMLNODE_SUBNODE_ADDED = 1;
		public static final int XMLNODE_SUBNODE_REMOVED = 2;
		public static final int XMLNODE_DESTROYED = 3;
	}

}
