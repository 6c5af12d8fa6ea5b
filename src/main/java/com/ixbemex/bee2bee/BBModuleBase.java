/*
 * The contract every module meets: configure it from XML, identify it by module and instance name,
 * deliver messages to a sink port through call, and destroy it.
 */
package com.ixbemex.bee2bee;

import com.ixbemex.xmlparser.XmlNodeBase;

public interface BBModuleBase extends BBModuleBaseConstants{
		public BBModuleBase configure(final XmlNodeBase configuration);
		public String getModuleName();
		public String getName();
		public void call(final String sinkPort, final XmlNodeBase message);
		public void destroy();
}
