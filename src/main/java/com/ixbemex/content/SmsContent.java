package com.ixbemex.content;

import com.ixbemex.xmlparser.XmlNodeBase;

/**
 * SMS content, retaining the number of the sender or receiver, a subject
 * and the body.
 */
public final class SmsContent extends UriContent {

    /**
     * If this is null, toXml and fromXml derive it from the uri and store the result here.
     */
    private String number;
    private String via; // the protocol that the sms was sent via
    private String subject;
    private String body; // the body of the sms

    /**
     * Creates an empty SmsContent object.
     */
    public SmsContent() {

    }
    
    /**
     * Creates a new SmsContent object.
     * 
     * @param smsUri The sms uri from which the number can be deduced - content will be displayed with this string as its value
     * @param number The number of the party that sent the sms, or to which the sms was sent
     * @param via The protocol by which the sms was sent
     * @param subject A subject of the message
     * @param body The body of the sms or null
     * @param title Optional string that accompanies the result in display
     */
    public SmsContent(String smsUri, String number, String via, String subject, String body, String title) {
        super(smsUri, title);
        this.number = number;
        this.via = via;
        this.subject = subject;
        this.body = body;
    }
    
    /**
     * Create a SmsContent object from its xml representation.
     * 
     * @param xmlContent
     *            a Xml parse tree that represents the content of this object
     */
    public SmsContent(XmlNodeBase xmlContent) {
        // Fields start null; fromXml sets only those whose subnodes are present.
        fromXml(xmlContent);
    }

    /**
     * Gets the number of the party that sent the message or to which the
     * message was sent
     */
    public String getNumber() {
        return number;
    }

    /**
     * Gets the protocol by which the message was sent
     */
    public String getVia() {
        return via;
    }

    /**
     * Gets the subject of the message
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Gets the body of the message or null if there is no body
     */
    public String getBody() {
        return body;
    }

    /**
     * Displayed results to the user are built from all the various fields
     * including the number, subject, body and via, if present
     */
    public String getDisplayResult() {
        // Fields are passed in a fixed order: number, via, subject, body, then title.
        StringBuffer sbuff = new StringBuffer();
        maybeAppend(number, sbuff);
        maybeAppend(via, sbuff);
        maybeAppend(subject, sbuff);
        maybeAppend(body, sbuff);
        maybeAppend(getTitle(), sbuff);
        return sbuff.toString();
    }

    /**
     * Create an xml representation of this content. The returned xml structure is as follows:
     * 
     * <pre>
     * SmsContent --- number
     *            +-- via
     *            +-- subject
     *            +-- body
     * </pre>
     * 
     *
     * @return a xml parse tree representing the content of this object
     */
    public XmlNodeBase toXml() {
        XmlNodeBase result = super.toXml();
        XmlNodeBase cursor = result.addCreateSubnode("SmsContent");

        // This writes back into the field, so the derived number persists after serialization.
        // Here the uri must be non-null. For example, "sms:5551234" gives "5551234", and a uri
        // with no colon is used whole.
        if (this.number == null) {
            // derive the number from the part of the uri after the scheme
            int i = getUri().indexOf(':');
            if (i > -1) {
                this.number = getUri().substring(i + 1);
            } else {
                number = getUri();
            }
        }
        
        
        if (this.number != null) {
            cursor.addCreateSubnode("number").setBody(this.number);
        }

        // Null fields are left out, and fromXml then leaves those fields unchanged.
        if (via != null)
            cursor.addCreateSubnode("via").setBody(via);
        if (subject != null)
            cursor.addCreateSubnode("subject").setBody(subject);
        if (body != null)
            cursor.addCreateSubnode("body").setBody(body);

        return result;
    }

    /**
     * Fills this SmsContent with the content of a xml parse tree that
     * represents an SmsContent object.
     * 
     * @param contentXml
     *            the xml parse tree with the content
     */
    public void fromXml(XmlNodeBase contentXml) {
        super.fromXml(contentXml);

        XmlNodeBase cursor = contentXml.getSubnodeByName("SmsContent");
        if (cursor == null)
            return;

        // This relies on super.fromXml having already set the uri, so that the fallback derivation
        // reads the new value. It follows the same rule as toXml.
        XmlNodeBase sub = cursor.getSubnodeByName("number");

        if (sub != null) {
            number = sub.getBody();
        } else {
            // derive the number from the part of the uri after the scheme
            int i = getUri().indexOf(':');
            if (i > -1) {
                this.number = getUri().substring(i + 1);
            } else {
                number = getUri();
            }

        }

        // A missing via, subject or body keeps its previous value, which is null after the XML
        // constructor.
        sub = cursor.getSubnodeByName("via");
        if (sub != null)
            via = sub.getBody();

        sub = cursor.getSubnodeByName("subject");
        if (sub != null)
            subject = sub.getBody();

        sub = cursor.getSubnodeByName("body");
        if (sub != null) {
            body = sub.getBody();
        }
    }
}
