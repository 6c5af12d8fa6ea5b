package com.ixbemex.bee2bee;

import com.ixbemex.xmlparser.XmlNodeBase;

/**
 * Direct filter
 */
public class FilterDirect  implements Filter, BBCoreConstants {

	public FilterDirect() {
	}

	/**
	 * Initialise from configuration
	 * @param config
	 * @return true / false
	 */
	public boolean init(XmlNodeBase config) {
		// Applies only when the configuration has a srcrouting attribute.
		return config.getAttribute("srcrouting") != null;
	}

	/**
	 * Match
	 * @param message
	 * @return true / false
	 */
	public boolean match(XmlNodeBase message) {
		// Any message that has both dstmodule and dstport matches, whatever their values.
		boolean ret = false;
		
		String dstmodule = message.getAttribute("dstmodule");
		if (dstmodule != null) {
			String dstport = message.getAttribute("dstport");
			if (dstport != null)
				ret = true;
		}

		return ret;
	}
}
