/*
 * The core module keeps the module registry and the Router that carries messages between modules
 * in static fields. configCore reads a configuration tree: children of a modules node become
 * instances through createModuleInstance, the Core node supplies the startup node, and routing
 * children become routes. start then sends the startup messages. The constructor has to run first,
 * because it creates the registry and the router. destroyAll destroys every module and sets the
 * shared fields to null, so they must be built again before they are used.
 */
package com.ixbemex.bee2bee;

import com.ixbemex.xmlparser.XmlNodeBase;

import java.util.Enumeration;
import java.util.Hashtable;

public class BBCore extends BBModuleDeamonSingleton {
	
	static Router router;
	static Hashtable modules;
	static XmlNodeBase startup;
	
	public BBCore () {
		super ();
	    // Constructing another BBCore replaces the static registry and router, which drops every
	    // earlier module and route.
	    singleInstance = this;
		modules = new Hashtable ();
		router = new Router ();
	}
	
	public BBModuleBase configure(XmlNodeBase xml) {
		return super.configure(xml);
	}

	public void call(String port, XmlNodeBase xml)
	{
		// Only the routing port is handled; a route error is printed and ends the call.
		if(port.equals ("routing"))
		{
			try {
				configRoutes(xml);
			} catch (InstantiationException e) {
				e.printStackTrace ();
				return;
			} catch (IllegalAccessException e) {
				e.printStackTrace ();
				return;
			}
		}
	}

	public void destroy ()
	{
	}

	public static void destroyAll ()
	{
		Enumeration e = modules.elements ();
		
		while (e.hasMoreElements ())
		{
			BBModuleBase m = (BBModuleBase) e.nextElement ();
			
			m.destroy ();
		}
		
		router = null;
		modules = null;
		singleInstance = null;
		startup = null;
	}
	
	public static void sendMessage (BBModuleBase fromModule, 
			                       String fromPort,
			                       XmlNodeBase xml) {
		try {
			// Errors from dispatch are printed here and never reach the sending module.
			router.dispatchCall (fromModule, fromPort, xml);
		}catch (Exception e) {
		e.printStackTrace ();
		}
	}
	public static BBModuleBase getModule(String name)
	{
		return (BBModuleBase) modules.get(name);
	}
	
	public static boolean createModuleInstance(XmlNodeBase config)
		throws IllegalAccessException, InstantiationException, ClassNotFoundException, IllegalArgumentException, SecurityException {
		
		boolean result = false;
		String modnewname = config.getAttribute ("name");
		
		// A name that is already registered returns false and creates nothing.
		if (modules.containsKey(modnewname) == false) {
			// The class comes from the node name: a node named Foo loads
			// com.ixbemex.bee2bee.BBFoo.
			String classpath = "com.ixbemex.bee2bee.BB" + config.getName ();
			BBModuleBase mib;
			if (modnewname.equals ("system")) {
				// The name system always maps to the BBSystem singleton, whatever the node is
				// called.
				mib = BBSystem.getInstance ();
			}
			else {
				mib = (BBModuleBase) (Class.forName(classpath).newInstance ());
			}
			// The module is registered before configure runs, so getModule already finds it during
			// its own configuration.
			modules.put(modnewname, mib);
			mib.configure(config);
			result = true;
		}

		return result;
	}
	
	public static boolean removeModuleInstance(String moduleInstanceName)
	{
		boolean result = false;
		BBModuleBase oldMod = getModule(moduleInstanceName);
		
		if (oldMod != null) {
			
			// The module's routes are removed before it is destroyed, so no message is routed to
			// it afterwards.
			router.removeRoutesWithOwner (oldMod.getName());
			modules.remove(moduleInstanceName);
			oldMod.destroy();
			result = true;
		}
		
		return result;
	}
	
	public static void configCore(XmlNodeBase config) 
		throws InstantiationException, IllegalAccessException, ClassNotFoundException, IllegalArgumentException, SecurityException{
		
		// Subnodes are handled in document order.
		for (int i = 0; i < config.getSubnodeCount(); i++) {
			
			XmlNodeBase sub = config.getSubnode(i);
			String sn = sub.getName();
			
			if(sn.equals("modules")) {
				
				for(int n = 0; n < sub.getSubnodeCount(); n++) {
					createModuleInstance	(sub.getSubnode(n));
				}
			}else if(sn.equals("Core")) {
				startup = config.getSubnodeByName("Core").getSubnodeByName("startup");
			}
			else if (sn.equals("routing")) {
				configRoutes (sub);
			}
		}
	}
	
	private static void configRoutes (XmlNodeBase config) 
			throws InstantiationException, IllegalAccessException {
		
		if (config == null) {
			return;
		}
		
		for(int n = 0; n < config.getSubnodeCount(); n++){
			
			XmlNodeBase nr = config.getSubnode (n);
			// A missing index attribute gives -1, which appends the route; index 0, for example,
			// inserts it first.
			int index = nr.getAttributeAsIntDef ("index", -1);
			
			if (index != -1)
				router.addRouteAtIndex (nr, index);
			else
				router.addRoute(nr);
		}
	}

	public static void start () {
		// Requires configCore to have seen a Core node with a startup child; otherwise startup is
		// null.
		for (int i = 0; i < startup.getSubnodeCount(); i++ ) {
			
			XmlNodeBase e = startup.getSubnode(i);
			
			if (e.getName().equals("send"))	{
				
				/*
				 * A Message sent from within the core module
				 * has ever the core module itself
				 * as a source module
				 */
				String toInclude = e.getAttribute("includeif"); 
				String toIncludeNot = e.getAttribute("includeifnot");
				// A send block fires when its includeif property is set or its includeifnot
				// property is unset; a block with neither attribute sends nothing. Each child is
				// dispatched with the core as the source and startup as the port.
				if ((toInclude != null && system.getBBProperty(toInclude) != null) ||
				   (toIncludeNot != null && system.getBBProperty(toIncludeNot) == null)) {
					for(int q = 0; q < e.getSubnodeCount(); q++) {
						sendMessage (singleInstance, "startup", e.getSubnode(q));
					}
				}
			}
		}
	}
}
