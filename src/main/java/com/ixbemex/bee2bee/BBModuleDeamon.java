package com.ixbemex.bee2bee;

import com.ixbemex.xmlparser.XmlNodeBase;

/**
 * The abstract BeeBeam module. Developers who wish to create system related
 * module should subclass this class.
 * 
 */
public abstract class BBModuleDeamon implements BBModuleBase {
	/** the name of the module, which is used also as ID to identify module instances */
	protected String moduleName = "none";
	
	/** the name of the actual module instance */
	protected String name = "none";
	
	/** the reference of the resources object */
	protected static BBModuleResourcesBase system = null;

	/**
	 * create the new object that contains all constant data and functions for
	 * the module
	 */
	public BBModuleDeamon() {
		super();
		// Subclass names must begin with MODULE_CLASS_PREFIXE, because the prefix is cut off by
		// length with no check. For example, com.ixbemex.bee2bee.BBCore yields "Core".
		moduleName = getClass().getName().substring(BBModuleBaseConstants.MODULE_CLASS_PREFIXE.length());
	}

	/**
	 * The class needs an accessible no-argument constructor and must extend BBModuleDeamon, or the
	 * cast throws ClassCastException.
	 */
	public static BBModuleDeamon newInstance(String className) throws IllegalAccessException, InstantiationException, ClassNotFoundException {
		Class<?> moduleClass = Class.forName(className);
		return (BBModuleDeamon) moduleClass.newInstance();
	}
	
	public final String getModuleName() {
		return this.moduleName;
	}

	public String getName() {
		return name;
	}

	public BBModuleBase configure(XmlNodeBase configuration) {
		name = configuration.getAttribute(BBModuleBaseConstants.CVBB_XML_ATTR_NAME);

		// forward all routing configurations
		for (int index = 0; index < configuration.getSubnodeCount(); index++) {
			XmlNodeBase routingXml = configuration.getSubnode(index);

			// Only routing children are forwarded, each sent whole on the port named "routing".
			// Other children are ignored here.
			if (routingXml.getName().equals(BBModuleBaseConstants.BBCORE_XML_ELEM_CONFIG_ROUTING)) {
				sendMessage(BBModuleBaseConstants.BBCORE_XML_ELEM_CONFIG_ROUTING, routingXml);
			}
		}

		return this;
	}
	
	public void destroy() {
		
	}
	
	public abstract void call(String srcPort, XmlNodeBase message);

	protected void sendMessage(String port, XmlNodeBase message) {
		// system is static and shared by all modules, so setSystem must run before any message is
		// sent.
		system.sendMessage(this, port, message);
	}

	protected void sendSyncMessage(String port, XmlNodeBase message) {
		system.sendSyncMessage(this, port, message);
	}

	protected void executeEvent(String anchor, XmlNodeBase xml) {
		// execute the send actions of the event
		if (xml != null) {
			// now get the instance anchor name
			String anchorName = buildPortName(anchor, xml.getAttribute(BBModuleBaseConstants.CVBB_XML_ATTR_ANCHOR));

			// The anchor is resolved once, and every message goes to that same port.
			for (int event = 0; event < xml.getSubnodeCount(); event++) {
				XmlNodeBase action = xml.getSubnode(event);
				String name = action.getName();

				// Only send actions are handled. Each child of a send becomes its own message,
				// sent in document order.
				if (BBModuleBaseConstants.XML_ELEM_SEND.equals(name)) {
					for (int message = 0; message < action.getSubnodeCount(); message++) {
						XmlNodeBase messageXml = action.getSubnode(message);
						sendMessage(anchorName, messageXml);
					}
				}
			}
		}
	}

	/**
	 * Using the conditions {@link BBModuleBaseConstants#CVBB_XML_ATTR_INCLUDEIF}, and
	 * {@link BBModuleBaseConstants#CVBB_XML_ATTR_INCLUDEIFNOT} attributes to decide if
	 * for these port the option should be included or not.
	 * 
	 * @param option
	 *            the option item configuration
	 * 
	 * @return true if the option should be excluded
	 */
	protected boolean filterOptionItem(XmlNodeBase option) {
		// check if the attribute include if exists
		String property = option.getAttribute(BBModuleBaseConstants.CVBB_XML_ATTR_INCLUDEIF);

		if (property != null) {
			String value = BBModuleDeamon.system.getBBProperty(property);

			// is the property not set or it is not exist yet, then the item will be exclude
			if (value == null || value.length() == 0) {
				return true;
			}
		}

		// check if the attribute include if not exists
		property = option.getAttribute(BBModuleBaseConstants.CVBB_XML_ATTR_INCLUDEIFNOT);

		// Both tests may apply. Either one alone is enough to exclude the option.
		if (property != null) {
			String value = BBModuleDeamon.system.getBBProperty(property);

			// is the property set then the option will be excluded
			if (value != null && value.length() > 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Set system reference pointer. This allows a module to directly access to
	 * all information and resources provided by bee2Bee framework.
	 * 
	 * @param system
	 *            the valid module resource interface
	 */
	public static void setSystem(BBModuleResourcesBase system) {
		BBModuleDeamon.system = system;
	}

	/**
	 * Build the name of port according the postfix convention and the name of the
	 * module
	 * 
	 * @param port
	 *            the base port name
	 * @param postfix
	 *            the postfix
	 * 
	 * @return the port name according the postfix
	 */
	static public String buildPortName(String port, String postfix) {
		String name = port;

		if (postfix != null) {
			// For example, port "url" with postfix "a" gives "url#a". With a null postfix the port
			// is returned unchanged.
			name = name + "#" + postfix;
		}

		return name;
	}

	/**
	 * Check if the specific port name if equal or start with the specific port,
	 * and followed by #
	 * 
	 * @param port
	 *            the port to look for
	 * @param portName
	 *            the port name
	 * 
	 * @return true if the name belongs to the port or subport
	 */
	static public boolean isPort(String port, String portName) {
		// charAt cannot overrun: if startsWith holds and equals does not, portName is longer than
		// port. "url#a" matches "url", but "urlx" does not.
		return portName.equals(port) || (portName.startsWith(port) && portName.charAt(port.length()) == '#');
	}

	/**
	 * Extract the subport name from the port name. it is defined as the string
	 * after the hash
	 * 
	 * @param portName
	 *            the name of the port
	 * 
	 * @return the sub port name or null if no sub port name is specified.
	 */
	static public String subportName(String portName) {
		int index = portName.indexOf('#');

		// Splits at the first hash, so "a#b#c" gives "b#c" and "a#" gives an empty string.
		return index != -1 ? portName.substring(index + 1) : null;
	}

}
