/*
 * Matches messages whose "srcmodule", "srcport" and "module" attributes equal the configured
 * values, comparing with compareTo. A criterion that is not configured is skipped, and init
 * returns false when none are set. Each check runs only while the earlier ones have passed.
 */
package com.ixbemex.bee2bee;

import com.ixbemex.xmlparser.XmlNodeBase;

/**
 * Module filter
 */
public class FilterSource implements Filter, BBCoreConstants {

	// Data
	private String module;
	private String srcModule;
	private String srcPort;

	public FilterSource() {
	}

	/**
	 * Initialise from configuration
	 * @param config
	 * @return true / false
	 */
	public boolean init(XmlNodeBase config) {
		module	= config.getAttribute("module");
		srcModule	= config.getAttribute("srcmodule");
		srcPort		= config.getAttribute("srcport");
		return ((module != null) || (srcModule != null) || (srcPort != null));
	}

	/**
	 * Match
	 * @param message
	 * @return true / false
	 */
	public boolean match(XmlNodeBase message) {
		// With no criteria set, every message matches.
		boolean ret = true;
		String temp;

		if (srcModule != null) {
			temp = message.getAttribute("srcmodule");
			// A message that lacks the attribute fails. For example, configured srcmodule="menu"
			// against a message with no srcmodule gives false.
			if ((temp != null) && (srcModule.compareTo(temp) == 0)) {
				// OK
			}
			else
				ret = false;
		}
		if (ret && (srcPort != null)) {
            temp = message.getAttribute("srcport");
			if ((temp != null) && (srcPort.compareTo(temp) == 0)) {
				// Is source
			}
			else
				ret = false;
		}
		if (ret && (module != null)) {
            temp = message.getAttribute("module");
			if ((temp != null) && (module.compareTo(temp) == 0)) {
				// Is module
			}
			else
				ret = false;
		}

		return ret;
	}
}
