/*
 * Tests Router alone, without the app running. setUp builds a new XmlNode, a new BBCore and a new
 * Router, and registers the Sinks a, b and source in BBCore.modules. route adds route elements in
 * order, and send dispatches a message as if source had sent it on the given port. Each Sink
 * records only the ports it is called on, so each test compares those lists.
 */
package com.ixbemex.bee2bee;

import static org.junit.Assert.assertEquals;

import com.ixbemex.xmlparser.XmlNode;
import com.ixbemex.xmlparser.XmlNodeBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The router's rules: route order, continue, and each filter. */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest {

	/** A module that records what reaches it. */
	static class Sink implements BBModuleBase {
		/**
		 * The registry key and what dstmodule matches. getModuleName always returns "Sink", which
		 * is what a route's module attribute compares and what the router stamps as module.
		 */
		final String name;
		final List<String> got = new ArrayList<String>();

		Sink(String name) {
			this.name = name;
		}

		public BBModuleBase configure(XmlNodeBase configuration) {
			return this;
		}

		public String getModuleName() {
			return "Sink";
		}

		public String getName() {
			return name;
		}

		public void call(String port, XmlNodeBase message) {
			got.add(port);
		}

		public void destroy() {
		}
	}

	private Router router;
	private Sink a;
	private Sink b;
	private Sink source;

	@Before
	public void setUp() {
		new XmlNode();
		new BBCore();
		a = register(new Sink("a"));
		b = register(new Sink("b"));
		source = register(new Sink("source"));
		router = new Router();
	}

	/**
	 * Returns the module with its own type, so fields can be assigned from the call.
	 */
	static <T extends BBModuleBase> T register(T module) {
		BBCore.modules.put(module.getName(), module);
		return module;
	}

	private void route(String xml) throws Exception {
		router.addRoute(XmlNodeBase.createXmlNodeStatic(xml));
	}

	private void send(String port, String xml) {
		router.dispatchCall(source, port, XmlNodeBase.createXmlNodeStatic(xml));
	}

	@Test
	public void theFirstMatchingRouteDeliversAndStopsUnlessItContinues() throws Exception {
		// The first route delivers to a and continues, the second delivers to b and stops, and the
		// third is never tried.
		route("<route srcport='out' dstmodule='a' dstport='first' continue='true'/>");
		route("<route srcport='out' dstmodule='b' dstport='second'/>");
		route("<route srcport='out' dstmodule='a' dstport='third'/>");
		send("out", "<message/>");
		assertEquals("[first]", a.got.toString());
		assertEquals("[second]", b.got.toString());
	}

	@Test
	public void theSourceFilterComparesEveryGivenAttributeExactly() throws Exception {
		route("<route srcmodule='source' srcport='out' module='Sink' dstmodule='a' dstport='hit'/>");
		route("<route srcmodule='source' dstmodule='b'/>");
		send("out", "<message dstport='missed'/>");
		// "out#x" does not equal srcport 'out', so the first route fails and the second one, with
		// no srcport, takes it.
		send("out#x", "<message dstport='missed'/>");
		assertEquals("[hit]", a.got.toString());
		// The second route has no dstport: the message's own is taken.
		assertEquals("[missed]", b.got.toString());
	}

	@Test
	public void theXmlStringFilterTestsTheFirstNodeOfItsPath() throws Exception {
		route("<route xmlstring='.' attribute='type' codestringpattern='UriContent' dstmodule='a' dstport='uri'/>");
		route("<route xmlstring='Content/DetectedContent' attribute='barcode_format' codestringpattern='6' dstmodule='a' dstport='ean'/>");
		route("<route srcport='out' dstmodule='b' dstport='rest'/>");
		// xmlstring '.' is the message root. The compare is case-sensitive, so 'uricontent' falls
		// through to rest.
		send("out", "<Content type='UriContent'/>");
		send("out", "<Content type='uricontent'/>");
		send("out", "<message><Content><DetectedContent barcode_format='6'/></Content></message>");
		// Only the first Content node on the path is tested; its format 1 fails, although the
		// second Content has 6.
		send("out", "<message><Content><DetectedContent barcode_format='1'/></Content><Content><DetectedContent barcode_format='6'/></Content></message>");
		assertEquals("[uri, ean]", a.got.toString());
		assertEquals("[rest, rest]", b.got.toString());
	}

	@Test
	public void theXmlBinaryFilterKeepsCodesWithinItsInclusiveRange() throws Exception {
		// Code 0A and 1F fall inside the inclusive range. 20 matches no route, so it reaches no
		// sink. FF is at least F0, and that route has no end, so it goes to b. A message with no
		// code reaches nothing.
		route("<route xmlbinary='true' codebinarystart='0A' codebinaryend='1F' dstmodule='a' dstport='in'/>");
		route("<route xmlbinary='true' codebinarystart='F0' dstmodule='b' dstport='open'/>");
		for (String code : new String[] { "Cg==", "Hw==", "IA==", "/w==" }) { // 0A, 1F, 20, FF
			send("out", "<message><CVBeeTaggContent><code>" + code + "</code></CVBeeTaggContent></message>");
		}
		send("out", "<message><CVBeeTaggContent/></message>");
		assertEquals("[in, in]", a.got.toString());
		assertEquals("[open]", b.got.toString());
	}

	@Test
	public void theDirectRouteDeliversWhereTheMessageSaysAndSettingsMeansTheSystem() throws Exception {
		Sink system = register(new Sink("system"));
		// A srcrouting route delivers to the message's own dstmodule and dstport; "settings" is
		// sent to the module "system".
		route("<route srcrouting='true'/>");
		send("out", "<message dstmodule='a' dstport='p'/>");
		send("out", "<message dstmodule='settings' dstport='s'/>");
		// With no dstport in the message, this one reaches no sink.
		send("out", "<message dstmodule='b'/>");
		assertEquals("[p]", a.got.toString());
		assertEquals("[s]", system.got.toString());
		assertEquals("[]", b.got.toString());
	}

	@Test
	public void aRouteWithoutFiltersTakesEveryMessageToItsOwnAddressAndTheSourceIsStamped() throws Exception {
		// This route's dstmodule and dstport are not used: the message goes to its own a and p.
		route("<route dstmodule='b' dstport='ignored'/>");
		XmlNodeBase message = XmlNodeBase.createXmlNodeStatic("<message dstmodule='a' dstport='p'/>");
		router.dispatchCall(source, "out#1", message);
		assertEquals("[p]", a.got.toString());
		assertEquals("[]", b.got.toString());
		// Dispatch writes the sender's module name, name and port into the message itself.
		assertEquals("Sink", message.getAttribute("module"));
		assertEquals("source", message.getAttribute("srcmodule"));
		assertEquals("out#1", message.getAttribute("srcport"));
	}
}
