package com.ixbemex.language;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Single instance class that loads language resources (macros and properties) from streams into caches.
 * Later on languages resources are used directly from cache.
 *
 */
public final class LanguageEngine
{
    private static final char SPC = ' ';

    private static LanguageEngine instance = null;

    /**
     * Prefix comment identifiers in language files.
     */
    private static String COMMENT = "//";

    /**
     * Macro identifier in language files.
     */
    private static String DEFINE = "#define ";

    /**
     * Macro resources cache (key, value ) = (macro, value) pair.
     */
    private Hashtable macroResCache = new Hashtable();

    /**
     * Property resources cache (key, value) = ( name = value) pair.
     */
    private Hashtable propResCache = new Hashtable();

    /**
     * Get the single instance of the engine, creating it on first use.
     * @return Object The single object of class LanguageEngine.
     */
    public static final LanguageEngine getInstance()
    {
        if (instance == null)
        {
            instance = new LanguageEngine(); //NOPMD
        }
        return instance;
    }

    /**
     * Used to destroy object of class LanguageEngine.
     */
    public static final void destroyInstance()
    {
        // The next getInstance creates a new engine with empty caches, while references already
        // handed out keep the old one.
        instance = null;
    }

    // private constructor to avoid instantiation.
    private LanguageEngine()
    {}

    /**
     * @token Read name value pair and return as it is.
     * @param isr Input stream reader.
     * @param strRefLine Receives the macro name.
     * @param strRefValue Receives the macro value read from resource file.
     * @return boolean true when a macro was read, false at end of input or on error.
     */
    private boolean readMacro(InputStreamReader isr, StringBuffer strRefLine, StringBuffer strRefValue)
    {
        int c;
        StringBuffer line = new StringBuffer();
        strRefLine.setLength(0);
        strRefValue.setLength(0);
        for (;;)
        {
            try
            {
                c = isr.read();
                // A line ends at a line feed or at end of input. Carriage returns are dropped
                // below, so CRLF files read the same as LF files.
                if ((c == 10) || (c == -1))
                {
                    String macroLine = line.toString();
                    macroLine = macroLine.trim();
                    // The "#define " prefix is optional; any line that is neither blank nor a
                    // comment is parsed the same way.
                    if (macroLine.startsWith(DEFINE))
                    {
                        macroLine = macroLine.substring(DEFINE.length());
                        macroLine = macroLine.trim();
                    }
                    else if (macroLine.length() == 0 || macroLine.startsWith(COMMENT))
                    {
                        // Blank and comment lines are skipped, and at end of input there is
                        // nothing left to return.
                        if (c == -1)
                        {
                            return false;
                        }
                        line.setLength(0);
                        continue;
                    }
                    int x;
                    // The name ends at the first space or tab, and everything after that single
                    // separator, trimmed, is the value. For example, "#define MAX_ITEMS 10" gives
                    // name MAX_ITEMS and value 10.
                    for (x = 0; x < macroLine.length(); x++)
                    {
                        int ch = macroLine.charAt(x);
                        if ((ch == SPC) || (ch == 9))
                        {
                            break;
                        }
                    }
                    if (x != macroLine.length())
                    {
                        strRefLine.append(macroLine.substring(0, x).trim());
                        strRefValue.append(macroLine.substring(x + 1).trim());
                        // Only the opening quote and the first quote after it are removed, so
                        // "abc" x becomes abc x.
                        if ((strRefValue.length() > 0) && (strRefValue.charAt(0) == '"'))
                        {
                            strRefValue.deleteCharAt(0);
                            x = strRefValue.toString().indexOf('"');
                            if (x != -1)
                            {
                                strRefValue.deleteCharAt(x);
                            }
                        }
                        line.setLength(0);
                        return true;
                    }
                    if (c == -1)
                    {
                        return false;
                    }
                }
                else if (c != 13)
                {
                    line.append((char) c);
                }
            }
            catch (IOException e)
            {
                // A read error ends loading as if the input had ended; macros stored so far stay
                // in the cache.
                return false;
            }
        }
    }

    /**
     * @token Macro Parser.
     * @param macroValue Macro value.
     * @return Object byte arrays for brace-enclosed hex lists, an Integer for numbers,
     *         otherwise the value as string without surrounding quotes.
     */
    private Object macroParser(String macroValue)
    {
        Object returnObj = null;
        int numOfSets;
        int pos = 0;
        String tempStr;
        Vector tempVec = new Vector();
        tempStr = macroValue;

        // A value containing a brace is parsed as hex byte lists; any other value becomes an
        // Integer or a string.
        pos = tempStr.indexOf('{');
        if (pos != -1)
        {
            numOfSets = 0;
            // With more than one brace, the first is taken as the outer one and is not counted.
            // For example, {{0x01,0x02},{0x03,0x04}} yields two arrays, {1, 2} and {3, 4}.
            if (pos == tempStr.lastIndexOf('{'))
            {
                numOfSets = 1;
            }
            else
            {
                // Counts the opening braces after the first one.
                pos = tempStr.indexOf('{', pos + 1);
                while (pos != -1)
                {
                    numOfSets++;
                    pos = tempStr.indexOf('{', pos + 1);
                }
            }

            byte[][] retByteArray = new byte[numOfSets][];
            int startCount = 0;
            int endCount = 0;
            pos = 0;
            for (int i = 0; i < retByteArray.length; i++)
            {
                startCount = tempStr.indexOf("0x", startCount);
                endCount = tempStr.indexOf(',', endCount);
                pos = tempStr.indexOf('}', pos + 1);
                if ((endCount > pos) || (endCount == -1))
                {
                    endCount = pos;
                }
                // Each entry runs from just after 0x to the next comma, or to the closing brace
                // for the last entry of a set.
                while (startCount != -1 && startCount < pos)
                {
                    startCount = startCount + 2;
                    tempVec.addElement(tempStr.substring(startCount, endCount).trim());
                    startCount = tempStr.indexOf("0x", startCount);
                    endCount = endCount + 1;
                    endCount = tempStr.indexOf(',', endCount);
                    if ((endCount > pos) || (endCount == -1))
                    {
                        endCount = pos;
                    }
                }

                endCount = tempStr.indexOf('{', pos);
                retByteArray[i] = new byte[tempVec.size()];
                for (int j = 0; j < tempVec.size(); j++)
                {
                    // The digits are read as base 16 and cut to a byte, so 0xFF gives -1.
                    retByteArray[i][j] = (byte) Integer.parseInt((String) tempVec.elementAt(j), 16);
                }
                tempVec.removeAllElements();
            }
            returnObj = retByteArray;
        }
        else
        {
            try
            {
                // Integer.valueOf reads decimal only, with an optional sign, so 0x10 falls through
                // to the string case.
                returnObj = Integer.valueOf(tempStr);
            }
            catch (NumberFormatException e)
            {
                if ((macroValue.length() > 0) && (macroValue.charAt(0) == '"'))
                {
                    macroValue = macroValue.substring(1);
                    pos = macroValue.indexOf('"');
                    if (pos != -1)
                    {
                        macroValue = macroValue.substring(0, pos);
                    }
                }
                returnObj = macroValue;
            }
        }
        return returnObj;

    }

    /**
     * Add macro resource {name, value} pair to cache.
     * @param name Macro name.
     * @param value Macro value.
     */
    public void AddMacroResource(String name, Object value)
    {
        macroResCache.put(name, value);
    }

    /**
     * Loads macros from input stream into the macro cache.
     * @param inputStream Input stream from where LanguageEngine will try to read macro.
     */
    public void LoadMacroResources(InputStream inputStream)
        throws IOException
    {
        StringBuffer strRefLine = new StringBuffer();
        StringBuffer strRefValue = new StringBuffer();
        // Nothing is read when the stream reports no available bytes. This method never closes the
        // stream.
        if (inputStream == null || inputStream.available() == 0)
        {
            return;
        }
        InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
        // A later macro with the same name replaces the earlier one. Values are stored as raw
        // strings and parsed again on each getMacroValueAsInt call.
        while (readMacro(isr, strRefLine, strRefValue))
        {
            macroResCache.put(strRefLine.toString(), strRefValue.toString());
        }
    }

    /**
     * Search and returns the macro value as string.
     * @param macroName Macro name.
     * @return String The macro value as in macro source file.
     */
    public String getMacroValueAsString(String macroName)
    {
        String returnStr = null;
        if (macroResCache != null)
        {
            Object obj = macroResCache.get(macroName);
            // Values added through AddMacroResource that are not strings give null here.
            if (obj != null && obj instanceof String)
            {
                returnStr = (String) obj;
            }
        }
        return returnStr;
    }

    /**
     * Search and returns the macro value as Integer.
     * @param macroName Macro name.
     * @return Integer The macro value as in macro source file.
     */
    public Integer getMacroValueAsInt(String macroName)
    {
        Integer returnValue = null;
        if (macroResCache != null)
        {
            Object obj = macroResCache.get(macroName);
            if (obj != null)
            {
                if (obj instanceof String)
                {
                    // Brace lists parse to byte arrays, not Integers, so they also give null.
                    obj = macroParser((String) obj);
                    if (obj != null)
                    {
                        if (obj instanceof Integer)
                        {
                            returnValue = (Integer) obj;
                        }
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * Loads properties from input stream into the property cache and closes the stream.
     * @param inputStream Input stream from where LanguageEngine will try to read property.
     */
    public void loadPropertyResources(InputStream inputStream)
        throws IOException
    {
        StringBuffer strRefLine = new StringBuffer();
        StringBuffer strRefValue = new StringBuffer();
        InputStreamReader isr;
        if (inputStream == null || inputStream.available() == 0)
        {
            return;
        }
        // The reader decodes with the platform default charset; readProperty then re-encodes each
        // line and decodes it as UTF-8.
        isr = new InputStreamReader(inputStream);
        while (readProperty(isr, strRefLine, strRefValue))
        {
            propResCache.put(strRefLine.toString(), strRefValue.toString());
        }
        // Both the reader and the stream are closed, and close errors are ignored.
        if (isr != null)
        {
            try
            {
                isr.close();
            }
            catch (IOException e)
            {}
        }
        if (inputStream != null)
        {
            try
            {
                inputStream.close();
            }
            catch (IOException e1)
            {}
        }
    }

    /**
     * @token Read property name and value.
     * @param isr Input stream reader.
     * @param propName Property name.
     * @param propValue Property value.
     * @return boolean true if the property is read as a pair of name and value.
     */
    private boolean readProperty(InputStreamReader isr, StringBuffer propName, StringBuffer propValue)
    {
        int c;
        StringBuffer line = new StringBuffer();
        propName.setLength(0);
        propValue.setLength(0);
        String str = null;
        // Comments are not recognized; a line is read as name=value.

        for (;;)
        {
            try
            {
                c = isr.read();
            }
            catch (IOException ioe)
            {
                return false;
            }

            if (c == 10 || c == -1)
            {
                // Any text on a last line that has no line feed is dropped.
                if (c == -1)
                {
                    // End of input ends the reading.
                    return false;
                }
                try
                {
                    // getBytes uses the default charset, so when that charset maps each byte to
                    // one char, this restores the original bytes and decodes them as UTF-8.
                    str = new String(line.toString().getBytes(), "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                // The name ends at the first '=', and only the name is trimmed. For example,
                // "title = A=B" gives name title and value " A=B".
                int x = str.indexOf('=');
                if (x != -1)
                {
                    propName.append(str.substring(0, x).trim());
                    str = str.substring(x + 1);
                    propValue.append(str);
                    line.setLength(0);
                    return true;
                }
            }
            else if (c != 13)
            {
                line.append((char) c);
            }
        }
    }

    /**
     * Search and returns the value of user property resources.
     * @param propName Property name.
     * @return String properties value.
     */
    public String getPropertyValueAsString(String propName)
    {
        String returnStr = null;
        if (propResCache != null)
        {
            Object obj = propResCache.get(propName);
            if (obj != null && obj instanceof String)
            {
                returnStr = (String) obj;
            }
        }
        return returnStr;
    }

    /**
     * Get property cache of language engine.
     *
     * @return cache which contains property names and values.
     */
    public Hashtable getPropResCache()
    {
        // The live table is returned, so changes made through it affect later lookups.
        return propResCache;
    }

    /**
     * Get macros cache of language engine.
     *
     * @return cache which contains macro names and values.
     */
    public Hashtable getMacroResCache()
    {
        // The live table is returned, so changes made through it affect later lookups.
        return macroResCache;
    }
}
