package com.ixbemex.bee2bee;

import com.ixbemex.xmlparser.XmlNodeBase;

/**
 * Thej system framework implements this interface to controls all the modules.
 * In addition it defines also the relationship between activities and
 * application, and all basic services the BeeBeam framework provides.
 *
 */
public interface BBModuleResourcesBase
{
	/**
	 * Search for a text string described by the given XML node
	 *
	 * @param id The XML node describing the text
	 * @return	the text string or null if no could be found
	 */
	String getBBText(XmlNodeBase id);
	
	/**
	 * Returns the ID of the application
	 */
	byte[] getApplicationId();
	
	/**
	 * Returns the version of the BeamBeam application. The version consists of
	 * 3 major, minor and micro version numbers and one version number for the framework
	 * and one version number for the customizer.
	 * 
	 * @return byte array of the version numbers of the application
	 */
	byte[] getVersion();
	
	/**
	 * Returns the application version as special string, this is typical major minor and micro and then the framework version
	 * separate by dots. 
	 */
	String getVersionAsString();
	
	/**
	 * Sends sends a synchronized message to a specific module using an existing and valid port. The port
	 * parameter is currently only used to remember the source of the module. The destination module must
	 * later on call BBModuleBase.call to deliver the request.
	 * 
	 * @param srcModule The source module (reference) that calls this function
	 * @param port The source port that has created the request ans sollte receive the answer
	 * @param message the actual message as xml node
	 */
	void sendSyncMessage(BBModuleBase srcModule, String port, XmlNodeBase message);
	
	/**
	 * Sends a message to another module using an existing and valid port. The port
	 * parameter is currently only used to remember the source of the module. The destination module must
	 * later on call BBModuleBase.call to deliver the request.
	 * 
	 * @param module The source module (reference) that calls this function
	 * @param port The source port that has created the request ans sollte receive the answer
	 * @param message the actual message as xml node
	 */
	void sendMessage(BBModuleBase module, String port, XmlNodeBase message);

	/**
	 * Set a property for the BeeBeam properties in the current external properties storage.
	 *
	 * @param path The path to the property
	 * @param value	The value to set as a string
	 */
	void setBBProperty(String path, String value) throws BBException;
	
	/**
	 * Get a property for the BeeBeam properties in the current external properties storage.
	 *
	 * @param path The path to the property
	 * @return	The value of the property or null if not found
	 */
	String getBBProperty(String path);
	
	/**
	 * Check the resource file for a given token, which is a symbolic name refering to one value within the resource.
	 *
	 * @param token The name of the token
	 * @return the property value or null
	 */
	String getNativeResource(String token);

	/**
	 * Looks up a property resource (properties.<lang>) by its id.
	 *
	 * @param id The id of the property
	 * @return the property value or null
	 */
	String getBBResource(String id);
	
	/**
	 * Return the root directory where the application is running. The trailing slash is included.
	 *
	 * @return	the root directory of the current application
	 */
	String getApplicationPath();
	
	/**
	 * Return the path to the external storing.
	 *
	 * @return	the path to the memory card or null if no external sd card storage is available
	 */
	String getMemoryCardPath();
	
	/**
	 * Return the root directory of the available storage space. On some platform this is the root path to
	 * the memory card, on other devices this is the root directory of those system directory that has sufficient 
	 * free space.
	 *
	 * @return	the root directory of the current application
	 */
	String getAvailableStoragePath();
	
	/**
	 * Returns the current system time
	 * 
	 * @return	The current time
	 */
	String getCurrentTime();
	
	/**
	 * Returns the capture type
	 *
	 * @return The capture type as byte
	 */
	byte getCaptureType();
}
