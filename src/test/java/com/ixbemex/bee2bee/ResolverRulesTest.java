/*
 * Tests the beetagg and connection modules by routing their output to a Spy registered as "spy".
 * spyOn puts a route at index 0 through core's routing port, so everything beetagg sends reaches
 * the spy. lookUp starts a resolve and returns its request token, and reply builds the answer fed
 * back on content_info. The connection tests start their own StubServer on port 0 and poll until
 * the spy or a dialog is reached.
 */
package com.ixbemex.bee2bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixbemex.Device;
import com.ixbemex.content.CVBeeTaggContent;
import com.ixbemex.content.Content;
import com.ixbemex.xmlparser.XmlNodeBase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The rules the resolver flow rests on: BeeTaggSystem's request URL, token matching and pattern
 * ports, and the Connection's replies with their status and error codes.
 */
@RunWith(RobolectricTestRunner.class)
public class ResolverRulesTest {

	/** A module that records what reaches it, and the port it was sent from. */
	static class Spy extends BBModuleDeamon {
		/**
		 * got and ports run in parallel: ports at index i holds the srcport of got at index i.
		 */
		final List<XmlNodeBase> got = new ArrayList<XmlNodeBase>();
		final List<String> ports = new ArrayList<String>();

		Spy() {
			name = "spy";
		}

		public void call(String port, XmlNodeBase message) {
			// Records the sender's srcport, as the router stamps it, not the port argument, so the
			// lists show which output of beetagg each message left by.
			ports.add(message.getAttribute("srcport"));
			got.add(message);
		}
	}

	private Device device;
	private final Spy spy = new Spy();
	private BBModuleBase beetagg;

	@Before
	public void start() {
		device = new Device().start();
		// Put straight into BBCore.modules under the same name the Spy gives itself.
		BBCore.modules.put("spy", spy);
		beetagg = BBCore.getModule("beetagg");
	}

	@After
	public void end() {
		device.close();
	}

	/** Everything the source sends goes to the spy instead of the app's own routes. */
	private void spyOn(String source) {
		BBCore.getModule("core").call("routing", XmlNodeBase.createXmlNodeStatic("<routing><route index=\"0\" srcmodule=\""
				+ source + "\" dstmodule=\"spy\"/></routing>"));
	}

	private static XmlNodeBase tag(String id) throws Exception {
		// Builds the CVBeeTaggContent for a base-36 code id and turns it into XML, as the resolve
		// port takes it.
		return CVBeeTaggContent.fromB36(id, 132).toXml();
	}

	/** Looks the code up and returns the token of its request; the spy is then emptied. */
	private int lookUp(String id) throws Exception {
		beetagg.call("resolve", tag(id));
		// The last message the spy caught is the request for this lookup, and its token is the one
		// a reply must carry.
		int token = spy.got.get(spy.got.size() - 1).getAttributeAsInt("token");
		// Emptied so a test's assertions see only what its reply causes.
		spy.ports.clear();
		spy.got.clear();
		return token;
	}

	/** A resolver reply as the Connection delivers it: the body in raw_bytes, with the token. */
	private static XmlNodeBase reply(int token, String body) {
		// A null body gives Content with no bytes, the empty reply of
		// anEmptyReplyFiresTheEmptyEventAndEndsTheLookup.
		Content content = new Content(body == null ? null : body.getBytes(StandardCharsets.UTF_8), null, 0);
		XmlNodeBase reply = content.toXml();
		reply.setAttribute("status", "ok");
		reply.setAttributeAsInt("token", token);
		return reply;
	}

	@Test
	public void aLookupAsksTheConfiguredServerInClearTextForThePatternList() throws Exception {
		spyOn("beetagg");
		beetagg.call("resolve", tag("11A"));
		// The request is the message beetagg sent from its content_info port; the Content subnode
		// holds the URL as a string.
		XmlNodeBase request = spy.got.get(spy.ports.indexOf("content_info"));
		String url = Content.factoryCreate(request.getSubnodeByName("Content")).getStringValue();
		assertTrue(url, url.startsWith("http://127.0.0.1:8765/r?v="));
		assertTrue(url, url.contains("&c=8400060000000000000000000000000a&"));
		assertTrue(url, url.endsWith("&p=31"));
		assertNotNull(request.getAttribute("token"));
	}

	@Test
	public void onlyTheReplyToTheLatestLookupIsTaken() throws Exception {
		spyOn("beetagg");
		String list = "<Info><PatternList><Pattern number=\"1\" mimetype=\"text/html\"><text>a</text></Pattern></PatternList></Info>";
		int first = lookUp("11A");
		int second = lookUp("11B");
		// The reply carries the first lookup's token, but the second lookup has replaced it, so
		// nothing is sent.
		beetagg.call("content_info", reply(first, list));
		assertEquals("[]", spy.ports.toString());
		beetagg.call("content_info", reply(second, list));
		// The list has no default attribute, yet its only pattern goes out on the default port.
		assertEquals("[info_mimetype_default#text/html]", spy.ports.toString());
		// Answered once, the lookup is done: the same reply again is dropped.
		spy.ports.clear();
		// The lookup ends once answered, so the same token is not matched again.
		beetagg.call("content_info", reply(second, list));
		assertEquals("[]", spy.ports.toString());
	}

	@Test
	public void eachPatternGoesToItsPortTheDefaultAndClientSpecificOnesApart() throws Exception {
		spyOn("beetagg");
		beetagg.call("content_info", reply(lookUp("11A"), "<Info><Title>ignored</Title><PatternList default=\"2\">"
				+ "<Pattern number=\"1\" mimetype=\"text/html\"><text>page</text></Pattern>"
				+ "<Pattern number=\"2\" mimetype=\"text/vnd.ixbemex.uri.tel\"><text>call</text></Pattern>"
				+ "<Pattern number=\"3\" mimetype=\"text/plain\" clientspecific=\"module\"><text>shop</text></Pattern>"
				+ "<Pattern number=\"4\"><text>nothing</text></Pattern></PatternList></Info>"));
		// Pattern 2 is named the default and goes to info_mimetype_default. Pattern 3 is
		// client-specific, so it goes to info_clientspecific with its value in place of the
		// mimetype. Pattern 4 has no mimetype and sends nothing, and the Title is not sent.
		assertEquals("[info_mimetype#text/html,"
				+ " info_mimetype_default#text/vnd.ixbemex.uri.tel,"
				+ " info_clientspecific#module]", spy.ports.toString());
		// Each carries the pattern's first child, then the looked-up code tagged with the pattern.
		XmlNodeBase call = spy.got.get(1);
		assertEquals("call", call.getSubnode(0).getBody());
		assertEquals("CVBeeTaggContent", call.getSubnode(1).getAttribute("type"));
		assertEquals("2", call.getSubnode(1).getAttribute("pattern"));
	}

	@Test
	public void anEmptyReplyFiresTheEmptyEventAndEndsTheLookup() throws Exception {
		spyOn("beetagg");
		// A null body sends only on the empty port.
		beetagg.call("content_info", reply(lookUp("11C"), null));
		assertEquals("[empty]", spy.ports.toString());
	}

	/** Asks the connection from the spy's port "ask"; the reply comes back there. */
	private void ask(String port, String attributes, String url) {
		// Token 7 and the context subnode are echoed back in the reply, as the next test checks.
		XmlNodeBase request = XmlNodeBase.createXmlNodeStatic("<message dstmodule=\"connection\" dstport=\"" + port
				+ "\" token=\"7\" " + attributes + "><context><mine/></context></message>");
		request.addSubnode(new com.ixbemex.content.UriContent(url, null).toXml());
		// Sent from the spy's "ask" port, so the reply is addressed back to dstport "ask".
		BBCore.sendMessage(spy, "ask", request);
		// Polls at most 100 times 50 ms, about 5 s, and returns as soon as the spy has got
		// something.
		for (int i = 0; i < 100 && spy.got.isEmpty(); i++) {
			device.waitFor(50);
		}
	}

	@Test
	public void theConnectionAnswersTheSenderWithStatusTokenAndContext() throws Exception {
		StubServer server = StubServer.start(0, new File("stubs/server/data"));
		try {
			ask("request", "", server.base() + "/r?c=8400060000000000000000000000000a&p=1");
			XmlNodeBase ok = spy.got.get(0);
			assertEquals("ask", ok.getAttribute("dstport"));
			assertEquals("ok", ok.getAttribute("status"));
			assertEquals("7", ok.getAttribute("token"));
			assertNotNull(ok.getSubnodeByName("context").getSubnodeByName("mine"));
			assertTrue(Content.factoryCreate(ok).getRawBytesAsString().contains("Our website"));

			spy.got.clear();
			ask("request", "", server.base() + "/nothing/here");
			assertEquals("failed", spy.got.get(0).getAttribute("status"));
			// An unknown path gives status failed with error -2.
			assertEquals("-2", spy.got.get(0).getAttribute("error"));

			spy.got.clear();
			File dir = new File(BBSystem.getInstance().getAvailableStoragePath(), "test");
			// With file and path set, the body is written to path/file, here test/photo under the
			// available storage path.
			ask("request", "file=\"photo\" path=\"" + dir.getPath() + "\"", server.base() + "/files/photo.png");
			assertEquals("ok", spy.got.get(0).getAttribute("status"));
			assertTrue(Files.size(new File(dir, "photo").toPath()) > 0);
		} finally {
			server.stop();
		}
	}

	@Test
	public void aFailedFetchForGetContentShowsTheConnectionFailedDialogInstead() throws Exception {
		StubServer server = StubServer.start(0, new File("stubs/server/data"));
		try {
			XmlNodeBase request = XmlNodeBase.createXmlNodeStatic("<message dstmodule=\"connection\" dstport=\"request\" token=\"3\"/>");
			request.addSubnode(new com.ixbemex.content.UriContent(server.base() + "/nothing/here", null).toXml());
			// Sent from the spy's get_content port rather than ask, so the failure shows the
			// dialog checked below.
			BBCore.sendMessage(spy, "get_content", request);
			// Polls up to about 5 s, until a dialog is open.
			for (int i = 0; i < 100 && device.dialog() == null; i++) {
				device.waitFor(50);
			}
			assertTrue(device.describe(), device.describe().contains("message=\"The connection failed\""));
			// The spy gets no reply at all when the failure is shown as a dialog.
			assertEquals("[]", spy.ports.toString());
		} finally {
			server.stop();
		}
	}
}
