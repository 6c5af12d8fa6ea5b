/*
 * Base record for decoded content: raw bytes with a separate valid length, a string value, decode
 * hints, an id and an optional XML context node. toXml writes these into a node whose type
 * attribute is the simple class name, and factoryCreate uses that name to instantiate the matching
 * class in this package and reload it through fromXml. The subclasses shown extend toXml and
 * fromXml by calling the base version first and then handling their own subnode. Static helpers
 * turn bytes into hex and join non-empty strings with newlines.
 */
package com.ixbemex.content;

import com.ixbemex.xmlparser.XmlNodeBase;

import java.io.UnsupportedEncodingException;

public class Content implements ContentConstants
{
    /**
     * After appendRawBytes the array may be longer than rawBytesLen; only the first rawBytesLen
     * bytes are valid.
     */
    private byte[] rawBytes;
    private int rawBytesLen;
    private XmlNodeBase context;
    /**
     * -1 means no id, and toXml then omits the id attribute.
     */
    private int id;
    private String stringValue;
    private int decodeHints;
    String mimeType;

    protected Content()
    {
        setRawBytes(null);
        stringValue = null;
        decodeHints = 0;
        context = null;
        id = -1;
    }

    public Content(byte[] rawBytes, String stringValue, int decodeHints)
    {
        this.stringValue = stringValue;
        setRawBytes(rawBytes);
        this.decodeHints = decodeHints;
        this.context = null;
        this.id = -1;
    }
    
    public Content(XmlNodeBase contentXml)
    {
        this();
        fromXml(contentXml);
    }

    /**
     * Any failure, such as a missing or unknown type, a class without an accessible no-argument
     * constructor, a failed cast or an exception in fromXml, yields null.
     */
    public static Content factoryCreate(XmlNodeBase contentXml)
    {
        String type = contentXml.getAttribute("type");

        Content content;

        try
        {
            content = (Content)Class.forName("com.ixbemex.content." + type).newInstance();
            content.fromXml(contentXml);
        }
        catch (Exception e)
        {
        	content = null;
        }
        
        return content;
    }
    
    /**
     * Returns the backing array, which may extend past getRawBytesLen.
     */
    public final byte[] getRawBytes()
    {
        return rawBytes;
    }

    public final byte getRawByte(int pos)
    {
        return rawBytes[pos];
    }
    
    /**
     * Resets the valid length to the whole array, or 0 for null.
     */
    public void setRawBytes(byte[] rawBytes)
    {
    	this.rawBytes = rawBytes;
    	if (rawBytes == null)
    		rawBytesLen = 0;
    	else
    		rawBytesLen = rawBytes.length;
    }

	/**
	 * Lets the valid length differ from the array length, as appendRawBytes needs after growing
	 * the buffer.
	 */
	public void setRawBytes(byte[] rawBytes, int len) 
	{
    	this.rawBytes = rawBytes;
    	this.rawBytesLen = len;
	}
	
	public int getRawBytesLen() 
	{
		return rawBytesLen;
	}
    
    public XmlNodeBase getContext()
    {
        return context;
    }

    public void setContext(XmlNodeBase context)
    {
        this.context = context;
    }

    public int getId()
    {
        return this.id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public final String getStringValue()
    {
        return stringValue;
    }

    public void setStringValue(String text)
    {
        this.stringValue = text;
    }

    public int getDecodeHints()
    {
        return decodeHints;
    }

    public void setDecodeHints(int decodeHints)
    {
        this.decodeHints = decodeHints;
    }

    /**
     * Falls back to a byte count such as "[12 bytes]" when there is no string value.
     */
    public String getDisplayResult()
    {
        return stringValue == null ? "[" + rawBytesLen + " bytes]" : stringValue;
    }

    @Override
    public String toString()
    {
        return getDisplayResult();
    }

    /**
     * Two lowercase hex digits per byte, high nibble first; masking after >>> drops the sign
     * extension, so (byte) 0xFF gives "ff".
     */
    public static final String toHexString(byte[] buffer)
    {
        StringBuffer b = new StringBuffer();
        for (int j = 0;j < buffer.length;j++)
        {
            b.append(intToHexChar((buffer[j] >>> 4) & 0xF));
            b.append(intToHexChar(buffer[j] & 0xF));
        }

        return b.toString();
    }

    /**
     * Maps 0..9 to '0'..'9' and 10..15 to 'a'..'f'.
     */
    public static final char intToHexChar(int b)
    {
        return (char)((b >= 0 && b <= 9) ? (b + 48) : (b - 10 + 97));
    }
    
    /**
     * Null or empty values are skipped, and a newline goes before a value only if result already
     * has text; "a" then "b" into an empty buffer gives "a", newline, "b".
     */
    public static void maybeAppend(String value, StringBuffer result)
    {
        if (value != null && value.length() > 0) 
        {
            if (result.length() > 0)
            {
                result.append('\n');
            }
            result.append(value);
        }
    }

    public static void maybeAppend(String[] value, StringBuffer result)
    {
        if (value != null) 
        {
            for (int i=0;i<value.length;i++)
            {
                if (value[i] != null && value[i].length() > 0) 
                {
                    if (result.length() > 0)
                    {
                        result.append('\n');
                    }
                    result.append(value[i]);
                }
            }
        }
    }

    public XmlNodeBase toXml()
    {
    	XmlNodeBase newNode = XmlNodeBase.createXmlNodeStatic();
       
        // only for main node (description of Content, contains all sub nodes)
        newNode.setName(CONTENT_XML);

        // The package prefix is stripped here and added back by factoryCreate when reloading.
        String className = getClass().getName();
        int pkgSep = className.lastIndexOf('.');
        if (pkgSep > -1)
        {
            className = className.substring(pkgSep+1);
        }
        newNode.setAttribute("type", className);
        newNode.setAttributeAsInt("decode_hints", decodeHints);

        if (mimeType != null) 
        {
        	XmlNodeBase mimeNode = newNode.createXmlNode();
        	mimeNode.setName("mime_type");
        	mimeNode.setBody(mimeType);
        	newNode.addSubnode(mimeNode);
        }
        
        if (context != null)
        {
            newNode.addSubnode(context.deepcopy());
        }
        
        if (id != -1)
        {
        	newNode.setAttributeAsInt(CONTENT_XML_ID, id);
        }
        
        if (stringValue != null) 
        {
        	XmlNodeBase stringNode = newNode.createXmlNode();
        	stringNode.setName("string_value");
        	stringNode.setBody(stringValue);
        	newNode.addSubnode(stringNode);
        }

        if (rawBytes != null) 
        {
        	XmlNodeBase rawNode = newNode.createXmlNode();
        	rawNode.setName("raw_bytes");
        	// Only the first rawBytesLen bytes are written, so spare capacity from appendRawBytes
        	// is left out.
        	rawNode.setBodyAsBinary(rawBytes, rawBytesLen);
        	newNode.addSubnode(rawNode);
        }

        return newNode;        
    }    
    
    /**
     * Only fields whose nodes are present are overwritten, except decode hints and id, which fall
     * back to 0 and -1.
     */
    public void fromXml(XmlNodeBase contentXml)
    {
        decodeHints = contentXml.getAttributeAsIntDef("decode_hints", 0);
        id = contentXml.getAttributeAsIntDef(CONTENT_XML_ID, -1);

        XmlNodeBase mimeNode = contentXml.getSubnodeByName("mime_type");
        if (mimeNode != null) 
        {
        	mimeType = mimeNode.getBody();
        }
        
        // The context is looked up under CONTENT_XML_CONTENT, so it is restored only if the node
        // toXml wrote carries that name.
        XmlNodeBase subnode = contentXml.getSubnodeByName(CONTENT_XML_CONTENT);
        if (subnode != null)
        {
        	context = subnode.deepcopy();
        }

        XmlNodeBase stringNode = contentXml.getSubnodeByName("string_value");
        if (stringNode != null) 
        {
        	stringValue = stringNode.getBody();
        }
        
        XmlNodeBase rawNode = contentXml.getSubnodeByName("raw_bytes");
        if (rawNode != null) 
        {
        	// The valid length becomes the full decoded array length.
        	setRawBytes(rawNode.getBodyAsBinary());
        }
    }

	public void setMimeType(String mimeType) 
	{
		this.mimeType = mimeType;
	}

	/**
	 * Appends len bytes from append, growing the array to exactly the needed size when capacity
	 * runs out; 4 valid bytes plus 3 give a 7-byte array with length 7. A null append is ignored.
	 */
	public void appendRawBytes(byte[] append, int len) 
	{
		if (append != null) 
		{
			if (this.rawBytes == null) 
			{
				byte[] temp=new byte[len];
				System.arraycopy(append, 0, temp, 0, len);
				setRawBytes(temp);
			} 
			else 
			{
				if (this.rawBytes.length < this.rawBytesLen+len)
				{
					// The two-argument setter keeps the old valid length, so the copy below starts
					// right after the existing bytes.
					setRawBytes(resizeArray(this.rawBytes, this.rawBytesLen + len), this.rawBytesLen);
				}
				System.arraycopy(append, 0, this.rawBytes, this.rawBytesLen, len);
				this.rawBytesLen += len;
			}
		}
	}

	/**
	 * Decodes only the valid bytes as UTF-8 and returns null when there are none.
	 */
	public String getRawBytesAsString() throws UnsupportedEncodingException
	{
		String returnValue = null;
		
		if (rawBytes != null && rawBytesLen> 0)
		{
			returnValue = new String(this.rawBytes, 0, this.rawBytesLen, "UTF-8");
		}
		
		return returnValue;
	}

	/**
	 * Copies the whole old array, so newSize must be at least its length.
	 */
	protected static byte[] resizeArray (byte[] oldArray, int newSize)
	{
	   byte[] newArray = new byte[newSize];
	   System.arraycopy (oldArray,0,newArray,0,oldArray.length);
	   return newArray; 
	}		
}
