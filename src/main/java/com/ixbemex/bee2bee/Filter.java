/*
 * Decides whether XML messages match criteria that init reads from configuration.
 */
package com.ixbemex.bee2bee;

import com.ixbemex.xmlparser.XmlNodeBase;

/**
 * Filter
 */
public interface Filter {
	public boolean init(XmlNodeBase config);
	public boolean match(XmlNodeBase message);
}
