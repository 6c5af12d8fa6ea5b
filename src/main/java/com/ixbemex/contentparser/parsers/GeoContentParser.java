/*
 * Parses a geo: URI, with the scheme in either lowercase or uppercase, into latitude, longitude
 * and an optional altitude. It returns null when the scheme, the comma or any number is missing or
 * malformed.
 */
package com.ixbemex.contentparser.parsers;

import com.ixbemex.content.Content;
import com.ixbemex.content.GeoContent;

public final class GeoContentParser extends UriContentParser {

	/**
	 * Prevents instantiation.
	 */
	private GeoContentParser() {
	}

	/**
	 * @param content
	 *            content being parsed
	 * @return a {@link GeoContent} representing the contents, or null if it cannot be parsed
	 */
	public static Content parse(Content content) {

		String geoURI = content.getStringValue();
		if (geoURI != null && (geoURI.startsWith("geo:") || geoURI.startsWith("GEO:"))) {
			// ignore anything after '?' in the URI
			int queryStart = geoURI.indexOf('?', 4);
			String query = null;
			if (queryStart < 0) {
				query = geoURI.substring(4);
			} else {
				query = geoURI.substring(4, queryStart);
			}
			// At least one comma is required, so "geo:12.5" gives null.
			int latitudeEnd = query.indexOf(',');
			if (latitudeEnd < 0) {
				return null;
			}
			double latitude;
			double longitude;
			double altitude;
			// A second comma marks an altitude; without one, altitude is 0.0. Example:
			// "geo:47.1,8.5,400?z=10" gives latitude 47.1, longitude 8.5 and altitude 400.
			int longitudeEnd = query.indexOf(',', latitudeEnd + 1);
			try {
				latitude = Double.parseDouble(query.substring(0, latitudeEnd));
				if (longitudeEnd < 0) {
					longitude = Double
							.parseDouble(query.substring(latitudeEnd + 1));
					altitude = 0.0;
				} else {
					longitude = Double.parseDouble(query.substring(
							latitudeEnd + 1, longitudeEnd));
					altitude = Double.parseDouble(query
							.substring(longitudeEnd + 1));
				}
			} catch (NumberFormatException nfe) {
				return null;
			}
			
			// Only the scheme is lowercased, and any query after '?' stays in the stored URI.
			if (geoURI.startsWith("GEO:"))
				geoURI = "geo:" + geoURI.substring(4);
				
			return new GeoContent(geoURI, latitude, longitude, altitude, null);
		} else {
			return null;
		}
	}
}
