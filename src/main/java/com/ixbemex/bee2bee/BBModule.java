/*
 * Provides the base Android layout for XML-configured modules. The static system resources must be
 * set through setSystem before any module is constructed, since the constructor takes its activity
 * from them. configure fills options with the built-in default subnodes and then the configured
 * options. buildKeys, buildMenu and buildCustomMenu turn those options into optionsKeys and
 * optionsMenus, which onKey and the menu handlers look up and pass to executeOption. executeOption
 * either sends an action's messages through system or hands a local name to executeLocalAction.
 */
package com.ixbemex.bee2bee;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbemex.mobileaccessor.android.R;
import com.ixbemex.utilities.CustomMenu;
import com.ixbemex.utilities.CustomMenuItem;
import com.ixbemex.xmlparser.XmlNodeBase;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public abstract class BBModule extends RelativeLayout implements BBModuleBase, View.OnKeyListener,
		DialogInterface.OnClickListener {
	/**
	 * Taken from the configuration's name attribute; stays "none" until configure runs.
	 */
	private String name = "none";
	private String moduleName = "none";
	private String title = null;
	private String status = null;
	private TextView titleView;

	/**
	 * Shared by every module's title view, so getTitleID returns the same value for all of them.
	 */
	private static int titleID = 1;
	/**
	 * getAndroidId hands out this value and then increments it, giving each constructed module a
	 * different view id.
	 */
	private static int dynamicID = R.style.Theme_SplashScreen; // Random Android
																// res ID
	protected static BBModuleResources system = null;
	protected static BBModulePopup popup = null;

	protected XmlNodeBase optionsUser = null;
	protected XmlNodeBase optionsDefault = null;
	/**
	 * Null until configure runs; buildMenu and buildCustomMenu assume it has been filled.
	 */
	protected Vector options = null;
	/**
	 * Maps an Android key code to either an action node or a local name string, which
	 * executeOption tells apart by type.
	 */
	protected Hashtable optionsKeys;
	/**
	 * Maps a shown MenuItem to an action node or local name; cleared at the start of each menu
	 * build.
	 */
	protected Hashtable optionsMenus;
	/**
	 * Maps a local name to its current MenuItem, or to Integer 0 when none is shown;
	 * addOrUpdateMenuItem ignores any local not already a key here.
	 */
	protected Hashtable optionsLocals;
	/**
	 * Static hint names that menu entries may use; only containsKey is checked, so the stored
	 * value is never read.
	 */
	protected static Hashtable optionsHints = null;

	public BBModule() {

		super(system.getActivity());
		// Strips the package and "BB" prefix, e.g. com.ixbemex.bee2bee.BBDetector becomes
		// "Detector"; setTitle compares against these short names.
		this.moduleName = this.getClass().getName()
				.substring("com.ixbemex.bee2bee.BB".length());

		// Key events go to the listener that system supplies, not to this class's onKey.
		this.setOnKeyListener(system.getViewOnKeyListener());
		this.setFocusableInTouchMode(true);
		optionsKeys = new Hashtable();
		optionsMenus = new Hashtable();
		optionsLocals = new Hashtable();

		setId(getAndroidId());

		// Created once and shared by all modules.
		if (optionsHints == null) {
			optionsHints = new Hashtable();
			optionsHints.put("back", 0);
		}

		// The default option is a menu entry hinted "back" whose onclick sends a back switch to
		// the system navigation port.
		optionsDefault = XmlNodeBase
				.createXmlNodeStatic("<option><action><onclick><send><message dstmodule=\"system\" dstport=\"navigation\"> <switch type=\"back\" /></message></send></onclick></action><menu name=\"back\" hints=\"back\"> <text resid=\"RES_BACK\"/></menu></option>");

	}

	public String getModuleName() {
		return moduleName;
	}

	public String getName() {
		return name;
	}

	public BBModuleBase configure(final XmlNodeBase configuration) {

		name = configuration.getAttribute("name");

		options = new Vector();

		// Load default options
		Iterator iterator = optionsDefault.getSubnodes().iterator();
		// Defaults are added before the configured options, so they come first in every key and
		// menu build.
		while (iterator.hasNext()) {
			options.add(iterator.next());
		}

		// Apply the module configuration
		iterator = configuration.getSubnodes().iterator();
		while (iterator.hasNext()) {
			XmlNodeBase node = (XmlNodeBase) iterator.next();
			String subNodeName = node.getName();
			// title and text are resolved through getBBText, options children are appended, and a
			// routing node is sent out on the "routing" port during configuration.
			if (subNodeName.equals("title"))
				title = system.getBBText(node);
			else if (subNodeName.equals("text")) {
				status = system.getBBText(node);
			} else if (subNodeName.equals("options")) {
				Iterator sit = node.getSubnodes().iterator();
				while (sit.hasNext()) {
					options.add(sit.next());
				}

			} else if (subNodeName.equals("routing"))
				sendMessage("routing", node);
		}
		return this;
	}

	/**
	 * Only stores the new title or status text and does not redraw titleView; set_event,
	 * remove_event and any other port are ignored.
	 */
	public void call(String port, XmlNodeBase message) {
		if (port.equals("set_title"))
			title = system.getBBText(message);
		else if (port.equals("set_status"))
			status = system.getBBText(message);
		else if (port.equals("set_event"))
			;
		else if (port.equals("remove_event"))
			;
	}

	public void destroy() {
	}

	protected void launchActivityForResult(Class activityClass) {
		system.startActivityForResult(this, activityClass);
	}

	protected void launchActivityForResult(Intent intent) {
		system.startActivityForResult(this, intent);
	}

	protected void onActivityResult(int resultCode, Intent data) {
	};

	/**
	 * keyCode is boxed to an Integer to match the keys stored by buildKeys and
	 * addOrUpdateHintsItem; unmapped keys return false so others can handle them.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		if (optionsKeys.containsKey(keyCode)) {
			executeOption(optionsKeys.get(keyCode));
			return true;
		} else
			return false;
	}

	protected void executeAction(XmlNodeBase actionXml) {
		XmlNodeBase onclick = actionXml.getSubnodeByName("onclick");
		if (onclick != null)
			executeEvent("onclick", onclick);

	}

	/**
	 * The source port is the event name, or name#anchor when an anchor attribute is present, e.g.
	 * "onclick#ok".
	 */
	protected void executeEvent(String portName, XmlNodeBase actionXml) {

		String port = buildPortName(portName,
				actionXml.getAttribute("anchor"));
		Iterator it = actionXml.getSubnodes().iterator();

		while (it.hasNext()) {
			XmlNodeBase actionConfig = (XmlNodeBase) it.next();
			String subActionName = actionConfig.getName();

			// Each message under each send child is sent separately; action children have no
			// effect.
			if ("send".equals(subActionName)) {
				Iterator sit = actionConfig.getSubnodes().iterator();
				while (sit.hasNext()) {
					XmlNodeBase message = (XmlNodeBase) sit.next();
					system.sendMessage(this, port, message);
				}
			} else if ("action".equals(subActionName)) {

			}
		}
	}

	protected void sendMessage(String srcPort, XmlNodeBase message) {
		system.sendMessage(this, srcPort, message);

	}

	protected void sendSyncMessage(String srcPort, XmlNodeBase message) {
		system.sendSyncMessage(this, srcPort, message);
	}

	protected String getTitle() {
		return title;
	}

	protected void setTitle(String title) {
		this.title = title;

		String moduleName = getModuleName();

		// These two modules keep the title text but get no title view.
		if (moduleName.equals("Detector")
				|| moduleName.equals("SplashScreen"))
			return;

		// A later call only changes the text of the title box the first one made, while it is shown.
		if (titleView != null && titleView.getParent() == this) {
			titleView.setText(title);
			return;
		}

		// Create the title text box
		titleView = new TextView(getContext());

		titleView.setText(title);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(20);
		titleView.setPadding(5, 5, 5, 5);
		// Every title view has the same id, the one getTitleID returns.
		titleView.setId(titleID);

		addView(titleView);
	}

	protected int getTitleHeight() {
		return 45;
	}

	protected int getTitleID() {
		return titleID;
	}

	public void onClick(DialogInterface dialog, int which) {

	}

	protected void dialog(String title, String message, int maxCount,
			int type) {
		popup.dialog(title, message, maxCount, type, this);
	}

	protected void dismissDialog(int type) {
		popup.closeDialog(type);
	}

	protected void executeOption(Object config) {

		// A null option value is treated as the local name "delete_all"; values that are neither
		// node nor string are ignored.
		if (config == null) {
			config = "delete_all";
		} // built-in for Delete All

		if (config instanceof XmlNodeBase)
			executeAction((XmlNodeBase) config);
		else if (config instanceof String)
			executeLocalAction((String) config);
	}

	protected void executeLocalAction(String local) {
	}

	/**
	 * For each option, every key child that passes filterOptionItem maps its key to the option's
	 * action node, or to its local name if present. For example, key="5" maps KEYCODE_5. A later
	 * duplicate key overwrites an earlier one.
	 */
	protected void buildKeys() {
		XmlNodeBase optionConfig;

		if (options == null)
			return;

		for (int i = 0; i < options.size(); i++) {
			optionConfig = (XmlNodeBase) options.elementAt(i);
			XmlNodeBase action = optionConfig.getSubnodeByName("action");
			for (int j = 0; j < optionConfig.getSubnodeCount(); j++) {
				XmlNodeBase subConfig = optionConfig.getSubnode(j);
				String subName = subConfig.getName();
				if (filterOptionItem(subConfig))
					continue;
				if ("key".equals(subName)) {
					String local = subConfig.getAttribute("local");
					optionsKeys
							.put(BBKeyToAndroidKeyCode(subConfig
									.getAttribute("key")), (local == null ? action
									: local));
				}
			}
		}
	}

	public boolean buildCustomMenu(CustomMenu menu) {

		resetOptionsLocals();
		
		optionsMenus.clear();
		ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();
		
		for (int i = 0; i < options.size(); i++) {
			XmlNodeBase optionConfig = (XmlNodeBase) options.get(i);
			XmlNodeBase action = optionConfig.getSubnodeByName("action");

			for (int j = 0; j < optionConfig.getSubnodeCount(); j++) {
				XmlNodeBase subConfig = optionConfig.getSubnode(j);

				if (filterOptionItem(subConfig))
					continue;
				String subName = subConfig.getName();

				if ("menu".equals(subName)) {
					String local = subConfig.getAttribute("local");

					// An entry is used when the option has an action, or when it has no action and
					// its local is "delete_all".
					if ((action != null || (action == null && local
							.equals("delete_all")))) {
						String text = system.getBBText(subConfig
								.getSubnodeByName("text"));
						// Entries whose resolved text is exactly "Back" are left out of this menu.
						if (!text.equals("Back")) {
							menuItems.add(new CustomMenuItem(text, action));
						}
					}

				}
			}
		}
		
		// A failure while setting the items is printed and swallowed, so hasItems is still
		// reported.
		try {
			menu.setMenuItems(menuItems);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return menu.hasItems();
	}

	/**
	 * Forgets all local items and menu mappings, then re-adds every unfiltered menu entry through
	 * addOrUpdateMenuItem.
	 */
	public boolean buildMenu(Menu menu) {

		resetOptionsLocals();
		optionsMenus.clear();

		for (int i = 0; i < options.size(); i++) {
			XmlNodeBase optionConfig = (XmlNodeBase) options.get(i);
			XmlNodeBase action = optionConfig.getSubnodeByName("action");
			for (int j = 0; j < optionConfig.getSubnodeCount(); j++) {
				XmlNodeBase subConfig = optionConfig.getSubnode(j);
				if (filterOptionItem(subConfig))
					continue;
				String subName = subConfig.getName();
				if ("menu".equals(subName)) {
					String local = subConfig.getAttribute("local");
					String hints = subConfig.getAttribute("hints");
					addOrUpdateMenuItem(menu, system
							.getBBText(subConfig.getSubnodeByName("text")),
							local, hints, action);
				}
			}
		}

		return menu.hasVisibleItems();
	}

	protected void addOrUpdateMenuItem(Menu menu, String text, String local,
			String hints, XmlNodeBase action) {

		// Unknown hints and unregistered locals are skipped without any menu change.
		if ((hints != null && !optionsHints.containsKey(hints))
				|| (local != null && !optionsLocals.containsKey(local)))
			return;

		if (hints != null) {
			addOrUpdateHintsItem(text, local, hints, action);
		} else {
			// After resetOptionsLocals, the first entry with a given local adds an item. A later
			// one with the same local retitles that item, or removes it when text is null.
			if (local != null) {
				// Integer 0 marks a local with no item shown.
				if (!optionsLocals.get(local).equals(0)) { // update current
															// item
					MenuItem mi = (MenuItem) optionsLocals.get(local);
					if (text != null)
						mi.setTitle(text);
					else { // delete this item
						optionsLocals.put(local, 0);
						optionsMenus.remove(mi);
						menu.removeItem(mi.getOrder());
					}
				} else { // add new item
					MenuItem mi = menu.add(text == null ? system
							.getBBResource("RES_NOT_AVAILABLE") : text);
					optionsLocals.put(local, mi);
					optionsMenus.put(mi, local);
				}
			} else {
				// Entries without a local map their MenuItem straight to the action node.
				MenuItem mi = menu
						.add(text == null ? system
								.getBBResource("RES_NOT_AVAILABLE")
								: text);
				optionsMenus.put(mi, action);
			}
		}
	}

	protected void addOrUpdateHintsItem(String text, String local,
			String hints, XmlNodeBase action) {
		// The "back" hint binds the back key to the option, so a back press runs it through onKey;
		// no menu item is made.
		if ("back".equals(hints))
			optionsKeys.put(BBKeyToAndroidKeyCode("back"),
					(local == null ? action : local));
	}

	protected void resetOptionsLocals() {
		// Keys are kept and only values reset, so previously registered locals stay eligible for
		// the next build.
		Enumeration e = optionsLocals.keys();
		while (e.hasMoreElements())
			optionsLocals.put(e.nextElement(), 0);
	}

	/**
	 * A true result means skip the item. includeif skips it when the named property is missing or
	 * empty; includeifnot skips it when the property is non-empty.
	 */
	protected boolean filterOptionItem(XmlNodeBase itemConfig) {

		String includeif = itemConfig.getAttribute("includeif");
		if (includeif != null) {
			String v = system.getBBProperty(includeif);
			if (v == null || v.length() == 0) {
				return true;
			}
		}
		String includeifnot = itemConfig.getAttribute("includeifnot");
		if (includeifnot != null) {
			String v = system.getBBProperty(includeifnot);
			if (v != null && v.length() > 0) {
				return true;
			}
		}
		return false;
	}

	public boolean handleMenuItemsSelected(MenuItem mi) {
		// Lookup uses the MenuItem object itself as the key, so only items created by the last
		// menu build match.
		if (optionsMenus.containsKey(mi)) {
			executeOption(optionsMenus.get(mi));
			return true;
		} else
			return false;
	}

	public boolean buildContextMenu(ContextMenu menu,
			ContextMenu.ContextMenuInfo menuInfo) {
		// No context menu unless a subclass builds one.
		return false;
	}

	public boolean handleContextMenuItemsSelected(MenuItem item) {
		if (optionsMenus.containsKey(item)) {
			executeOption(optionsMenus.get(item));
			return true;
		} else
			return false;
	}

	protected static void setSystem(BBModuleResources system) {
		BBModule.system = system;
	}

	protected static void setPopup(BBModulePopup popup) {
		BBModule.popup = popup;
	}

	/**
	 * For example, ("onclick", "ok") gives "onclick#ok", and a null extension gives "onclick".
	 */
	public static String buildPortName(String baseName, String extension) {
		String port = baseName;
		if (extension != null)
			port += "#" + extension;
		return port;
	}

	public static boolean isPort(String portName, String sinkPortName) {
		// Matches an exact name or a name followed by '#': "onclick" matches "onclick#ok" but not
		// "onclickx". The exact-match test runs first, so charAt stays in range.
		return sinkPortName.equals(portName)
				|| (sinkPortName.startsWith(portName) && sinkPortName
						.charAt(portName.length()) == '#');
	}

	public static String subportName(String portName) {
		// Splits at the first '#': "onclick#ok" gives "ok"; a name without '#' gives null.
		int index = portName.indexOf('#');
		return (index != -1) ? portName.substring(index + 1) : null;
	}

	protected static int getAndroidId() {
		return dynamicID++;
	}

	public static BBModule newInstance(final String className)
			throws IllegalAccessException, InstantiationException,
			ClassNotFoundException {
		// The class needs a public no-argument constructor and must extend BBModule, or the cast
		// fails.
		return (BBModule) Class.forName(className).newInstance();
	}

	/**
	 * "back" maps to the Android back key, a digit or letter to its key, e.g. "5" gives
	 * KEYCODE_5; any other key maps to the code point of its first character.
	 */
	protected static int BBKeyToAndroidKeyCode(String BBKey) {

		// Letters are lower-cased first, so "B" gives KEYCODE_B; only the exact string "back" maps
		// to the back key, so "Back" also gives KEYCODE_B. An empty key throws at charAt.
		char key = Character.toLowerCase(BBKey.charAt(0));
		if ("back".equals(BBKey))
			return KeyEvent.KEYCODE_BACK;
		else if (key >= '0' && key <= '9')
			return KeyEvent.KEYCODE_0 + key - '0';
		else if (key >= 'a' && key <= 'z')
			return KeyEvent.KEYCODE_A + key - 'a';
		else
			return BBKey.codePointAt(0);

	}

}
