/*
 * Test helpers that act on the running app the way its modules do. scan() builds a detector
 * Content and sends it from main so the parser acts on it, and send() posts any addressed XML
 * message. showActedContent() installs a Transformer and routes that turn acted content into
 * popups, and icons() reads the row icons of the visible list. Each sender calls device.settle()
 * so the app has finished reacting before the caller looks at the screen.
 */
package com.ixbemex.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixbemex.Device;
import com.ixbemex.bee2bee.BBCore;
import com.ixbemex.bee2bee.BBListItemBase;
import com.ixbemex.bee2bee.BBSystem;
import com.ixbemex.xmlparser.XmlNodeBase;

import java.util.ArrayList;
import java.util.List;

/**
 * What the scanner and other modules do to the history while the user looks at it: a scanned
 * text handed to the parser, a message sent through the routes, and the acting routes' view of
 * the content that comes out on port content.
 */
class Scans {

	/**
	 * A code read by the detector: its text goes to the parser as the detector's Content does.
	 * The app acts on it; the user then comes back to the screen the scan was made on.
	 */
	static void scan(Device device, String text) {
		// Kept so the loop below can tell when the user is back on the screen where the scan
		// started.
		String screen = device.moduleName();
		XmlNodeBase content = XmlNodeBase.createXmlNodeStatic("<Content type=\"DetectedContent\" decode_hints=\"0\""
				+ " dstmodule=\"parser\" dstport=\"content\"><string_value/><DetectedContent barcode_format=\"8\"/></Content>");
		// The scanned text is set as the body of string_value, so it is never parsed as XML.
		content.getSubnodeByName("string_value").setBody(text);
		BBSystem.getInstance().sendMessage(BBCore.getModule("main"), "scan", content);
		device.settle();
		// Up to three steps undo what acting on the scan opened: OK on a dialog, otherwise Back.
		// It stops once no other app is showing and the screen matches again; the cap stops a
		// screen that never returns from looping forever.
		for (int i = 0; i < 3 && (device.otherApp() != null || !screen.equals(device.moduleName())); i++) {
			if (device.dialog() != null) {
				device.button("OK");
			} else {
				device.back();
			}
		}
	}

	/** A message a module sends, addressed with dstmodule and dstport. */
	static void send(Device device, String xml) {
		BBSystem.getInstance().sendMessage(BBCore.getModule("main"), "test", XmlNodeBase.createXmlNodeStatic(xml));
		device.settle();
	}

	/**
	 * Routes every bare Content of the given types sent on port content, as the acting routes
	 * pick it up, to a popup that shows its type and text.
	 */
	static void showActedContent(Device device, String... types) throws Exception {
		// The transformer puts the Content's type in the title and joins its string_value and its
		// TextContent text into the popup text, so both content forms show their text.
		BBCore.createModuleInstance(XmlNodeBase.createXmlNodeStatic("<Transformer name=\"acted\"><xsl:transform>"
				+ "<xsl:template match=\"/\"><message dstmodule=\"system\" dstport=\"popup\">"
				+ "<title><xsl:value-of select=\"Content/@type\"/></title><text><xsl:value-of select=\"Content/string_value\"/>"
				+ "<xsl:value-of select=\"Content/TextContent/text\"/></text></message></xsl:template></xsl:transform></Transformer>"));
		StringBuilder routes = new StringBuilder("<routing dstmodule=\"core\" dstport=\"routing\">");
		for (String type : types) {
			// One route per type at index 0. It matches the type attribute of messages on port
			// content and sends them to acted.
			routes.append("<route index=\"0\" srcport=\"content\" xmlstring=\".\" attribute=\"type\" codestringpattern=\"")
					.append(type).append("\" dstmodule=\"acted\" dstport=\"content\"/>");
		}
		send(device, routes.append("</routing>").toString());
	}

	/** The icon each row of the list on screen shows, in order: its file, or "none" if none shows. */
	static List<String> icons(Device device) {
		ListView list = find(device.top().getWindow().getDecorView());
		List<String> icons = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			// Relies on the row layout: the row's first child is a group whose first child is the
			// icon view.
			ImageView image = (ImageView) ((ViewGroup) row.getChildAt(0)).getChildAt(0);
			// The file name comes from the list item stored as the row's tag; a row whose image
			// has no drawable counts as none.
			icons.add(image.getDrawable() == null ? "none" : ((BBListItemBase) row.getTag()).icon);
		}
		return icons;
	}

	/**
	 * Depth-first search for the first ListView that is shown, so a hidden list in the same window
	 * is skipped; returns null if there is none.
	 */
	private static ListView find(View v) {
		if (v instanceof ListView && v.isShown()) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView found = find(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
