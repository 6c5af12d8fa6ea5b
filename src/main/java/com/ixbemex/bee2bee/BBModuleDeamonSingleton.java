package com.ixbemex.bee2bee;

import com.ixbemex.xmlparser.XmlNodeBase;

/**
 * The abstract BeeBeam module. Developers who wish to create a singleton
 * system related module should subclass this class.
 *
 */
public abstract class BBModuleDeamonSingleton extends BBModuleDeamon
{
	/** the singleton instance that is used to manage the singleton object */
	public static BBModuleDeamonSingleton singleInstance = null;
		
	/**
	 * create the new object that contains all constant data and functions for
	 * the module
	 */
	public BBModuleDeamonSingleton() {
		super();
	}
	
	public static BBModuleDeamon newInstance(String className) throws IllegalAccessException, InstantiationException, ClassNotFoundException, IllegalArgumentException, SecurityException {
		Class<?> moduleClass = Class.forName(className);
		// Each call creates a new object and does not read or assign singleInstance.
		return (BBModuleDeamon) moduleClass.newInstance();
	}

	public String getName() {
		// singleInstance must be assigned before this call, otherwise a NullPointerException is
		// thrown.
		return BBModuleDeamonSingleton.singleInstance.name;
	}
	
	public BBModuleBase configure(XmlNodeBase configuration) {
		super.configure(configuration);
		
		// assign this name to the singleton
		BBModuleDeamonSingleton.singleInstance.name = this.name;
		
		return BBModuleDeamonSingleton.singleInstance;
	}

	protected void sendMessage(String port, XmlNodeBase message) {
		super.sendMessage(port, message);
	}
		
}
