package com.ixbemex.content;

import com.ixbemex.xmlparser.XmlNodeBase;

/**
 * <p>
 * Encapsulates the result of decoding a email address. This makes no guarantees
 * about the validity of the value, merely that it was formatted correctly and
 * plausibly could be valid.
 * </p>
 */
public final class EmailAddressContent extends UriContent {

	private String emailAddress;
	private String subject;
	private String body;

	public EmailAddressContent() {
	}

	/**
	 * The mailto URI becomes the UriContent URI, with a null title.
	 */
	public EmailAddressContent(String emailAddress, String subject, String body,
			String mailtoUri) {
		super(mailtoUri, null);
		this.emailAddress = emailAddress;
		this.subject = subject;
		this.body = body;
	}

	/**
	 * @return email address or null if not available
	 */
	public String getEmailAddress() {
		return emailAddress;
	}

	/**
	 * @return subject or null if not available
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * @return body or null if not available
	 */
	public String getBody() {
		return body;
	}

	/**
	 * @return mailto: URI representing the address
	 */
	public String getMailtoUri() {
		return getUri();
	}

	@Override
	public String getDisplayResult() {
		StringBuffer result = new StringBuffer();
		maybeAppend(emailAddress, result);
		maybeAppend(subject, result);
		maybeAppend(body, result);
		return result.toString();
	}

	@Override
	public XmlNodeBase toXml() {
		XmlNodeBase result = super.toXml(); // call to Content

		// current is dereferenced below, so the tree from super.toXml() must already hold an
		// EmailContent subnode.
		XmlNodeBase current = result.getSubnodeByName("EmailContent");

		// derive the address from the part of the URI after the scheme
		if (emailAddress == null) {
			int index = getUri().indexOf(':');
			if (index > -1)
				emailAddress = getUri().substring(index + 1);
			else
				emailAddress = getUri();
		}

		if (emailAddress != null) {
			XmlNodeBase node = current.addCreateSubnode("email_address");
			node.setBody(emailAddress);
		}
		if (subject != null) {
			XmlNodeBase node = current.addCreateSubnode("subject");
			node.setBody(subject);
		}
		if (body != null) {
			XmlNodeBase node = current.addCreateSubnode("body");
			node.setBody(body);
		}

		return result;
	}

	@Override
	public void fromXml(XmlNodeBase contentXml) {
		// Reads the node names toXml writes; a missing subnode leaves its field unchanged.
		super.fromXml(contentXml);

		// read EmailAddressContentNodes
		XmlNodeBase current = contentXml.getSubnodeByName("EmailContent");

		if (current != null) {
			XmlNodeBase parentNode = current.getSubnodeByName("email_address");
			if (parentNode != null) {
				emailAddress = parentNode.getBody();
			}

			parentNode = current.getSubnodeByName("subject");
			if (parentNode != null) {
				subject = parentNode.getBody();
			}
			parentNode = current.getSubnodeByName("body");
			if (parentNode != null) {
				body = parentNode.getBody();
			}
		}
	}

}
