package com.ixbemex.content;

import com.ixbemex.xmlparser.XmlNodeBase;

import java.util.Hashtable;

/**
 * <p>
 * Encapsulates the result of decoding an app market link. This makes no guarantees
 * about the validity of the value, merely that it was formatted correctly and
 * plausibly could be valid.
 * </p>
 */
public class MarketContent extends UriContent {

	/**
	 * Only key presence matters; the Integer values are all 0. The table is static and mutable, so
	 * adding a key makes that type accepted by every instance.
	 */
	public static Hashtable marketTypes = new Hashtable();
	static {
		marketTypes.put("other", new Integer(0));
		marketTypes.put("android", new Integer(0));
		marketTypes.put("iphone", new Integer(0));
	}

	String marketType = "other"; // default
	
	public MarketContent() {
	}

	public MarketContent(XmlNodeBase xmlContent) {
		fromXml(xmlContent);
	}

	public MarketContent(String marketUri, String title, String marketType) {

		super(marketUri, title);
		this.marketType = marketType;

		// A null or unlisted type is replaced with "other".
		checkMarketType();
	}

	@Override
	public String getDisplayResult() {
		StringBuffer result = new StringBuffer();
		maybeAppend(getUri(), result);
		maybeAppend(getTitle(), result);
		return result.toString();
	}

	/* xml support */
	@Override
	public XmlNodeBase toXml() {
		XmlNodeBase result;

		result = super.toXml(); // call to Content
		XmlNodeBase current = result.addCreateSubnode("MarketContent");

		// market type
		checkMarketType();
		current.setAttribute("market_type", marketType);
		
		return result;
	}

	@Override
	public void fromXml(XmlNodeBase contentXml) {
		super.fromXml(contentXml);

		// read MarketContentNodes
		XmlNodeBase current = contentXml.getSubnodeByName("MarketContent");
		if (current != null) {
			// A missing attribute yields null, which checkMarketType turns into "other".
			marketType = current.getAttribute("market_type");
			checkMarketType();
		}
	}
	
	// unknown market types fall back to "other"
	protected void checkMarketType() {
		if (marketType != null && marketTypes.containsKey(marketType)) {
		} else {
			marketType = "other";
		}
	}
	
}
