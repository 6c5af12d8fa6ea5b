package com.ixbemex.content;

import com.ixbemex.xmlparser.XmlNodeBase;

/**
 * <p>
 * Encapsulates the result of decoding an ISBN. This makes no guarantees
 * about the validity of the value, merely that it was formatted correctly and
 * plausibly could be valid.
 * </p>
 * 
 */
public final class IsbnContent extends Content {
	/**
	 * These node names are shared by toXml and fromXml and must stay identical in both.
	 */
	public static final String ISBN_CONTENT = "IsbnContent";
	public static final String ISBN = "isbn";

	public IsbnContent() {
	}

	public IsbnContent(String isbn) {
		// There are no raw bytes; the ISBN is the string value, so getIsbn and getDisplayResult
		// both return it.
		super(null, isbn, 0);
	}

	public String getIsbn() {
		return getStringValue();
	}

	@Override
	public String getDisplayResult() {
		return getStringValue();
	}

	@Override
	public XmlNodeBase toXml() {
		XmlNodeBase result = super.toXml();
		XmlNodeBase current = result.addCreateSubnode(ISBN_CONTENT);
		String isbn = getIsbn();
		// With a null ISBN no node is written, and fromXml then leaves the string value as it was.
		if (isbn != null) {
			current.addCreateSubnode(ISBN).setBody(isbn);
		}

		return result;
	}

	@Override
	public void fromXml(XmlNodeBase contentXml) {
		super.fromXml(contentXml);

		// read ISBN content node
		XmlNodeBase current = contentXml.getSubnodeByName(ISBN_CONTENT);
		if (current != null) {
			XmlNodeBase parentNode = current.getSubnodeByName(ISBN);
			if (parentNode != null) {
				setStringValue(parentNode.getBody());
			}
		}
	}
}
