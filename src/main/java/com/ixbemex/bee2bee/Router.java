/*
 * Routes messages between modules. Each Route is built from a config node by trying every
 * registered filter class and keeping those whose init accepts the node. dispatchCall stamps the
 * source onto the message, walks the routes in order and hands the message to each matching
 * route's destination. Routes can be inserted at a position and removed by name or owner.
 */
package com.ixbemex.bee2bee;

import com.ixbemex.xmlparser.XmlNodeBase;

import java.util.Vector;

public class Router implements BBCoreConstants {
	private Vector routes;
	private Vector filters;
	
	public class Route {
		private Vector 	matchFilters;
		public BBModuleBase 	dstModule;
		public String	dstPort;
		public String	name;
		public String	owner;
		public boolean passForward;
		
		public Route(XmlNodeBase build) throws InstantiationException, IllegalAccessException {
			matchFilters = new Vector();
			for (int i=0; i<filters.size(); i++) {
				// Each route gets its own new instance of each filter class, so filters keep
				// per-route settings.
				Filter match = (Filter)((Class)filters.elementAt(i)).newInstance();
				if (match.init(build)) {
					matchFilters.addElement(match);
				}
			}
			// With no accepted filter, name, owner, destination and passForward keep their
			// defaults, and match then returns true for every message.
			if (matchFilters.size()>0) {
				String moduleName = build.getAttribute("dstmodule");
				if (moduleName!=null) dstModule = BBCore.getModule(moduleName);
				else dstModule = null;
				dstPort = build.getAttribute("dstport");
				name = build.getAttribute("name");
				owner = build.getAttribute("owner");
				passForward = build.getAttributeAsBoolDef("continue", false);
			}
		}
		
		public boolean match(XmlNodeBase message) {
			boolean isRoute = true;
			// All filters must pass; the loop stops at the first failure.
			for (int i=0; i<matchFilters.size() && isRoute; i++) {
				isRoute = ((Filter)matchFilters.elementAt(i)).match(message); 
			}
			return isRoute;
		}
	}
	
    public Router() {
    	routes = new Vector();
    	filters = new Vector();
    	filters.addElement(FilterDirect.class);
    	filters.addElement(FilterSource.class);
    	filters.addElement(FilterXmlBinary.class);
    	filters.addElement(FilterXmlString.class);
    }
    
	public void addRoute(XmlNodeBase build) throws InstantiationException, IllegalAccessException {
		routes.addElement(new Route(build));
	}

	public void addRouteAtIndex(XmlNodeBase build, int index) throws InstantiationException, IllegalAccessException {
		routes.insertElementAt(new Route(build), index);
	}
	
	public void removeRouteWithName(String name) {
		for (int i=0; i<routes.size(); i++) {
			Route thisRoute = (Route)routes.elementAt(i);
			// Only the first route with that name is removed.
			if ((thisRoute.name!=null) && (thisRoute.name.compareTo(name)==0)) {
				routes.removeElementAt(i);
				break;
			}
		}
	}
	
	public void removeRoutesWithOwner(String owner) {
		for (int i=0; i<routes.size(); i++) {
			Route thisRoute = (Route)routes.elementAt(i);
			if ((thisRoute.owner!=null) && (thisRoute.owner.compareTo(owner)==0)) {
				routes.removeElementAt(i);
				// Stepping back keeps the element that shifted into slot i from being skipped.
				i--;
			}
		}		
	}
	
	public void dispatchCall(BBModuleBase srcModule, String port, XmlNodeBase message) {
		// Source attributes are written before matching so filters can test them.
		message.setAttribute("module", srcModule.getModuleName());
		message.setAttribute("srcmodule", srcModule.getName());
		message.setAttribute("srcport", port);
		for (int i=0; i<routes.size(); i++) {
			Route route = (Route) routes.elementAt(i);
			if (route.match(message)) {
				BBModuleBase dstModule = route.dstModule;
				// A route without a destination module takes it from the message's dstmodule
				// attribute, with settings mapped to system.
				if (dstModule==null) {
					String moduleName = message.getAttribute("dstmodule");
					if (moduleName!=null) {
						if ("settings".equals(moduleName)) moduleName = "system";
						dstModule = BBCore.getModule(moduleName);
					}
				}
				String dstPort = route.dstPort;
				if (dstPort==null) {
					dstPort = message.getAttribute("dstport");
				}
				if (dstModule!=null) dstModule.call(dstPort, message);
				// A matching route stops dispatch unless its continue attribute was set, even when
				// no module was found to call.
				if (!route.passForward) return;
			}
		}
	}

}
