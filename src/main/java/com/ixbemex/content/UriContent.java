package com.ixbemex.content;

import com.ixbemex.xmlparser.XmlNodeBase;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Represent an Uri. The actual uri string is the string returned by getUri().
 * <p>
 * The uri may be associated with some display title.
 * <p>
 * In these cases the display result is built from the title and the uri:
 * 
 * <pre>
 * [ UriTitle ] [ uri ]
 * </pre>
 */
public class UriContent extends Content {

    /**
     * Null when there is no title. Unlike the subclass fields, it is cleared by fromXml whenever
     * its subnode is absent.
     */
    private String title;

    // name/value pairs associated with the uri
    private Hashtable valuePairs;

    // checks whether a user info part (ending with '@') precedes the path
    private boolean containsUser() {

        // we want to start after the (:), skipping any slashes that follow,
        // but this code does not assume that they are there
        String uri = getUri();
        // With no colon, indexOf gives -1, so the scan starts at index 0. The uri must be
        // non-null.
        int i = uri.indexOf(':');
        i++;
        int uri_sz = uri.length();
        while (i < uri_sz && uri.charAt(i) == '/') {
            i++;
        }
        // The authority ends at the first slash after the leading slashes, or at the end of the
        // string.
        int k = uri.indexOf('/', i);
        if (k < 0) {
            k = uri_sz;
        }
        // now k is the end of the hostname/userinfo, start position of
        // the
        // path
        int at = uri.indexOf('@', i);

        return at >= i && at < k;
    }

    // prepends "http://" to uris without a scheme (also a host with a dot followed by
    // a port) and lowercases the scheme of all others
    private static String massageUri(String str) {
        if (str != null) {
            int colonIndex = str.indexOf(':');
            if (colonIndex < 0 || str.lastIndexOf('.', colonIndex) >= 0 && isColonFollowedByPortNumber(str, colonIndex))
            {
                str = "http://" + str;
            } else {
                str = str.substring(0, colonIndex).toLowerCase() + str.substring(colonIndex);
            }
        }
        return str;
    }

    private static boolean isColonFollowedByPortNumber(String str, int colonIndex) {
        boolean found = false;

        int slashIndex = str.indexOf('/', colonIndex + 1);
        if (slashIndex < 0)
            slashIndex = str.length();

        if (slashIndex > colonIndex + 1) {
            found = true;
            for (int i = colonIndex + 1; i < slashIndex; i++) {
                if (str.charAt(i) < '0' || str.charAt(i) > '9') {
                    found = false;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Creates an empty UriContent object
     */
    public UriContent() {
    }

    /**
     * Creates an Uri and a display title that is associated with it
     * (can be identical to it)
     * 
     * @param uri
     *            the actual uri
     * @param title
     *            a title that accompanies this uri, a display string.
     */
    public UriContent(String uri, String title) {
        this(uri, title, null);
    }

    public UriContent(String uri, String title, Hashtable valuePairs) {
        // The uri is normalized before it becomes the base string value.
        super(null, massageUri(uri), 0);
        this.title = title;
        this.valuePairs = valuePairs;
    }

    /**
     * Create a UriContent object from its xml representation.
     * 
     * @param contentXml
     *            a Xml parse tree that represents the content of this object
     */
    public UriContent(XmlNodeBase contentXml) {
        super(contentXml);
        fromXml(contentXml);
    }


    /**
     * Create an xml representation of this content. The returned xml structure is as follows:
     * 
     * <pre>
     * UriContent --- uri
     *             +- title
     *             +- value_pairs
     * </pre>
     * 
     *
     * @return a xml parse tree representing the content of this object
     */
    public XmlNodeBase toXml() {
        // Children are written in the order uri, title, value_pairs.
        XmlNodeBase result = super.toXml();
        XmlNodeBase cursor = result.addCreateSubnode("UriContent");

        if (getStringValue() != null) {
            XmlNodeBase subnode = cursor.addCreateSubnode("uri");
            subnode.setBody(getStringValue());
        }

        if (title != null) {
            XmlNodeBase subnode = cursor.addCreateSubnode("title");

            subnode.setBody(this.title);
        }

        // An empty table is not written, so after a round trip it reads back as null.
        if (valuePairs != null && !valuePairs.isEmpty()) {
            XmlNodeBase subnode = cursor.addCreateSubnode("value_pairs");
            Enumeration en = valuePairs.keys();

            while (en.hasMoreElements()) {
                Object key = en.nextElement();
                // Each key becomes an element name and its value a "value" attribute, both through
                // toString. Hashtable enumeration order is unspecified, so child order can vary.
                XmlNodeBase x = subnode.addCreateSubnode(key.toString());
                x.setAttribute("value", valuePairs.get(key).toString());
            }
            return result;

        }

        return result;
    }

    /**
     * Fills this UriContent with the content of a xml parse tree that
     * represents a UriContent object.
     * 
     * @param contentXml
     *            the xml parse tree with the content
     */
    public void fromXml(XmlNodeBase contentXml) {
        super.fromXml(contentXml);

        XmlNodeBase cursor = contentXml.getSubnodeByName("UriContent");
        // A missing node clears title and valuePairs but keeps the uri set by super.fromXml.
        if (cursor == null) {
            title = null;
            valuePairs = null;
            return;
        }

        XmlNodeBase uriSubnode = cursor.getSubnodeByName("uri");

        // A uri read from XML is stored as is, without the normalization the constructor applies.
        if (uriSubnode != null)
            setStringValue(uriSubnode.getBody());

        XmlNodeBase titleSubnode = cursor.getSubnodeByName("title");

        if (titleSubnode != null) {
            title = titleSubnode.getBody();
        } else {
            title = null;
        }

        XmlNodeBase valuePairs = cursor.getSubnodeByName("value_pairs");

        if (valuePairs != null) {
            // A fresh table replaces the old one. If a name repeats, the later entry overwrites
            // the earlier through put.
            this.valuePairs = new Hashtable();
            for (int i = 0; i < valuePairs.getSubnodeCount(); i++) {
                XmlNodeBase val = valuePairs.getSubnode(i);
                String name = val.getName();
                String value = val.getAttribute("value");
                this.valuePairs.put(name, value);
            }

        } else {
            this.valuePairs = null;
        }
    }

    /**
     * Gets the actual, non-display uri
     */
    public String getUri() {
        return getStringValue();
    }

    /**
     * Gets the accompanying string that is used for display in results.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Gets the uri's name value pairs
     */
    public Hashtable getValuePairs() {
        return this.valuePairs;
    }

    /**
     * Returns true if this uri contains the user information part, that is the
     * part before the @ in the uri addr
     */
    public boolean isPossiblyMaliciousUri() {
        return containsUser();
    }

    /**
     * Display result is created from the title, if not null, and the uri
     */
    public String getDisplayResult() {
        StringBuffer sbuff = new StringBuffer();

        // The title comes before the uri.
        maybeAppend(getTitle(), sbuff);
        maybeAppend(getUri(), sbuff);

        return sbuff.toString();
    }

    /**
     * Encodes a byte[] array into a URI format string.
     * <br>
     * <br>
     * 
     * The following ranges of characters are already safe and are not
     * converted:
     * <p>
     * <ul>
     * <li> 'a' - 'z'
     * <li> 'A' - 'Z'
     * <li> '0' - '9'
     * <li> '\0'
     * </ul>
     * </p>
     * All other characters are encoded into the %XX format, using two
     * uppercase hexadecimal digits of the low byte.
     */
    public static final String UriEncode(byte[] chars) {
        // An empty array gives ""; a null array throws.
        int i = 0;
        int len = chars.length;
        StringBuffer result = new StringBuffer();

        char ch;

        while (i < len) {
            // The byte-to-char cast sign-extends negative bytes, for example -1 becomes 0xFFFF.
            // Only the low byte is encoded, so -1 gives "%FF".
            ch = (char) chars[i++];
            if (!((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || ch == '\0')) {
                result.append('%');
                // This is the high nibble of the low byte. For example, '/' (0x2F) gives '2' here
                // and 'F' on the next line, which produces "%2F".
                result.append((char) (((ch >> 4) & 15) > 9 ? ((ch >> 4) & 15) - 10 + 'A' : ((ch >> 4) & 15) + '0'));
                result.append((char) ((ch & 15) > 9 ? (ch & 15) - 10 + 'A' : (ch & 15) + '0'));

            } else {
                result.append(ch);
            }

        }
        return result.toString();
    }
}
