package com.ixbemex.xmlparser;

import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * XmlNodeBase implementation backed by an XmlPullParser. The static block registers a prototype in
 * xmlNodeImpl only when XmlNode is first loaded.
 */
public class XmlNode extends XmlNodeBase
{
    /**
     * Set only after the matching end tag is reached; it stays false if parsing throws partway.
     */
    private boolean isComplete = false;
    static
    {
        // Register this implementation with XmlNodeBase
        xmlNodeImpl = new XmlNode();
    }

    /**
     * Lets XPath build pseudo-nodes of the same concrete type.
     */
    public XmlNodeBase createXmlNode()
    {
        return new XmlNode();
    }

    public boolean isNodeComplete()
    {
        return isComplete;
    }

    /**
     * Parses an XML node from the given reader.
     * 
     * @param in
     *            The inputStreamReader
     * @param readAhead
     *            Not used by this implementation
     */
    public int parse(InputStreamReader in, StringBuffer readAhead)
    {
        // Initialize XMLPullParser
        try
        {
            // Parse errors are logged at verbose level and swallowed, and 0 is always returned, so
            // callers must check isNodeComplete. Namespace awareness is off, so names keep their
            // prefixes, e.g. "ns:item".
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(false);
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(in);
            parse(parser);
        }
        catch(XmlPullParserException ex)
        {
            Log.v("XmlNode", "parse", ex);
        }
        catch(IOException ex)
        {
            Log.v("XmlNode", "parse", ex);
        }
        return 0;
    }

    int parse(XmlPullParser xpp) throws XmlPullParserException, IOException
    {
        isComplete = false;
        int eventType;
        // Skip events until the first start tag; without one the node stays incomplete.
        for(eventType = xpp.getEventType(); eventType != XmlPullParser.START_TAG; eventType = xpp.next())
        {
            if(eventType == XmlPullParser.END_DOCUMENT)
            {
                return 0;
            }
        }
        // Zero level is a name of the starting tag
        name = xpp.getName();
        // Zero level can contain attributes, they are also our attributes
        for(int i = 0; i < xpp.getAttributeCount(); i++)
        {
            // Creation fires after the attributes are set but before any body or children are
            // read.
            setAttribute(xpp.getAttributeName(i), xpp.getAttributeValue(i));
        }
        if(handler != null)
        {
            // trigger the event
            handler.HandleXmlNodeCreate(this, name != null);
        }
        // Consumes exactly one element. Each child's recursive call stops on that child's END_TAG,
        // and next() then moves past it.
        eventType = xpp.next();
        while(eventType != XmlPullParser.END_TAG)
        {
            // A document cut off before the end tag leaves the node incomplete.
            if(eventType == XmlPullParser.END_DOCUMENT)
            {
                return 0;
            }
            if(eventType == XmlPullParser.TEXT)
            {
                // Text is trimmed and joined without a separator, so "a <b/> c" gives the body
                // "ac". Whitespace-only text is dropped.
                String tmp = (xpp.getText()).trim();
                if(tmp.length() > 0)
                {
                    body = (body == null) ? tmp : body + tmp;
                }
                eventType = xpp.next();
            }
            if(eventType == XmlPullParser.START_TAG)
            {
                XmlNode subnode = new XmlNode();
                subnode.parse(xpp);
                addSubnode(subnode);
                if(handler != null)
                {
                    // Trigger subnode trigger
                    handler.HandleXmlSubnodeFinish(this, subnode);
                }
                eventType = xpp.next();
            }
        }
        // Marked complete before the finish event, so the handler already sees isNodeComplete() as
        // true.
        isComplete = true;
        if(handler != null)
        {
            // trigger Node finish event
            handler.HandleXmlNodeFinish(this);
        }
        return 0;
    }

    /**
     * Encodes XML special characters.
     * 
     * &lt; --> &amp;lt; &gt; --> &amp;gt; &quot; --> &amp;quot; &amp; --> &amp;amp;
     * 
     * @param string
     *            Text to encode.
     * @return Modified string.
     */
    public String xmlEncode(String string)
    {
        // Characters are scanned once, so an existing "&amp;" becomes "&amp;amp;". Single quotes
        // are left unchanged.
        char[] c = string.toCharArray();
        StringBuffer fStr = new StringBuffer();
        for(int i = 0; i < string.length(); i++)
        {
            if(c[i] == '&')
            {
                fStr.append(XMLNODE_AMP);
            }
            else if(c[i] == '<')
            {
                fStr.append(XMLNODE_LT);
            }
            else if(c[i] == '>')
            {
                fStr.append(XMLNODE_GT);
            }
            else if(c[i] == '"')
            {
                fStr.append(XMLNODE_QUOTE);
            }
            else
            {
                fStr.append(c[i]);
            }
        }
        return fStr.toString();
    }
}
