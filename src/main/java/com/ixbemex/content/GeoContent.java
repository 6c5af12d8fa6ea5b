/*
 * Adds a latitude, longitude and altitude to the geo: URI that UriContent holds. The values are
 * written under GEO then POSITION in the XML. When they are read back, each value is kept on its
 * own if its node is missing.
 */
package com.ixbemex.content;

import com.ixbemex.xmlparser.XmlNodeBase;

/**
 * A geographic position given as a geo: URI, with its latitude, longitude and altitude.
 */
public final class GeoContent extends UriContent {

	/**
	 * All three coordinates are 0.0 until they are set by the constructor or by fromXml.
	 */
	private double latitude;
	private double longitude;
	private double altitude;

	/**
	 * Creates an empty GeoContent object.
	 */
	public GeoContent() {
	}

	public GeoContent(String geoUri, double latitude, double longitude, double altitude, String title) {
		super(geoUri, title);
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public XmlNodeBase toXml() {
		XmlNodeBase result = super.toXml();
		// Two nested children are created, GEO and within it POSITION, and the three coordinates
		// go inside the POSITION node.
		XmlNodeBase position = result.addCreateSubnode(GEO).addCreateSubnode(GEO_CONTENT_XML_POSITION);
		// Double.toString writes, for example, 47.5 as "47.5", which readDouble parses back to the
		// same value.
		position.addCreateSubnode(GEO_CONTENT_XML_LATITUDE, Double.toString(latitude));
		position.addCreateSubnode(GEO_CONTENT_XML_LONGITUDE, Double.toString(longitude));
		position.addCreateSubnode(GEO_CONTENT_XML_ALTITUDE, Double.toString(altitude));
		return result;
	}

	public void fromXml(XmlNodeBase contentXml) {
		super.fromXml(contentXml);

		XmlNodeBase cursor = contentXml.getSubnodeByName(GEO);
		// Without this node the position keeps its current value.
		if (cursor == null || (cursor = cursor.getSubnodeByName(GEO_CONTENT_XML_POSITION)) == null)
			return;
		// Each coordinate falls back to its current value independently, so a node with only a
		// latitude leaves the longitude and altitude unchanged.
		latitude = readDouble(cursor, GEO_CONTENT_XML_LATITUDE, latitude);
		longitude = readDouble(cursor, GEO_CONTENT_XML_LONGITUDE, longitude);
		altitude = readDouble(cursor, GEO_CONTENT_XML_ALTITUDE, altitude);
	}

	private static double readDouble(XmlNodeBase node, String name, double def) {
		String body = node.bodyFromChild(name);
		// trim accepts " 8.54 ". A body that is not a number makes parseDouble throw
		// NumberFormatException out of fromXml.
		return body == null ? def : Double.parseDouble(body.trim());
	}
}
