package com.ixbemex.content;

import com.ixbemex.xmlparser.XmlNodeBase;

/**
 * Contains free text and the language of that text.
 */
public class TextContent extends Content {

    /**
     * Both fields are separate from the base string value, which getDisplayResult reads.
     */
    private String language;
    private String text;

    public TextContent() {
    }

    /**
     * Creates a TextContent object.
     * 
     * @param text
     *            the free text to be encapsulated in this object
     * @param language
     *            the language of this text
     */
    public TextContent(String text, String language) {
        // The base string value is set to null; the text is stored only in this class's own field.
        super(null, null, 0);
        this.language = language;
        this.text = text;
    }

    /**
     * Create a TextContent object from its xml representation.
     * 
     * @param textContent
     *            a Xml parse tree that represents the content of this object
     */
    public TextContent(XmlNodeBase textContent) {
        // Fields start null; fromXml sets only those whose subnodes are present.
        fromXml(textContent);
    }

    /**
     * Gets the language of the inner text
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Gets the inner text
     */
    public String getText() {
        return text;
    }

    /**
     * The displayed result for the user is the string value, any language info is
     * ignored.
     */
    public String getDisplayResult() {
        // This reads the base string value, not the text or language fields.
        return getStringValue();
    }

    /**
     * Create an xml representation of this content. The returned xml structure is as follows:
     * 
     * <pre>
     * TextContent --- text
     *              +- language
     * </pre>
     * 
     *
     * @return a xml parse tree representing the content of this object
     */
    public XmlNodeBase toXml() {
        XmlNodeBase result = super.toXml();
        XmlNodeBase cursor = result.addCreateSubnode("TextContent");

        // Null text or language is left out, and the matching field then stays unchanged on
        // reading.
        if (text != null)
            cursor.addCreateSubnode("text").setBody(text);
        if (language != null)
            cursor.addCreateSubnode("language").setBody(language);
        return result;
    }

    /**
     * Fills this TextContent with the content of a xml parse tree that
     * represents a TextContent object.
     * 
     * @param contentXml
     *            the xml parse tree with the content
     */
    public void fromXml(XmlNodeBase contentXml) {
        super.fromXml(contentXml);

        XmlNodeBase cursor = contentXml.getSubnodeByName("TextContent");
        // Without this node the text and language keep their current values.
        if (cursor ==null)
            return;
        
        XmlNodeBase sub = cursor.getSubnodeByName("text");

        if (sub != null)
            this.text = sub.getBody();

        sub = cursor.getSubnodeByName("language");
        if (sub != null)
            this.language = sub.getBody();
    }

    /**
     * Replaces the inner text.
     * 
     * @param xmlString
     */
    public void setText(String xmlString) {
        // Only the text field changes; the base string value and the language are untouched.
        this.text = xmlString;
    }
}
