/*
 * Checks framework rules through BBSystem, BBCore and LanguageEngine while a Device runs. A
 * RoutingTest.Sink registered as module "sink" records the ports that startup messages reach.
 * navigate sends a switch element to the navigation module and settles the device, so the
 * assertions that follow see the screen after the switch.
 */
package com.ixbemex.bee2bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixbemex.Device;
import com.ixbemex.language.LanguageEngine;
import com.ixbemex.xmlparser.XmlNodeBase;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The framework's rules that the app's screens rest on: startup sends and their conditions, the
 * view stack, properties, and the resource files.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {

	private Device device;
	/**
	 * A new Sink per test, so its got list holds only that test's deliveries.
	 */
	private final RoutingTest.Sink sink = new RoutingTest.Sink("sink");
	private BBSystem system;

	@Before
	public void start() {
		device = new Device().start();
		system = BBSystem.getInstance();
		// Registered under "sink", the dstmodule of the startup sends below.
		RoutingTest.register(sink);
	}

	@After
	public void end() {
		device.close();
	}

	private void navigate(String switchAttributes) {
		system.call("navigation", XmlNodeBase.createXmlNodeStatic("<message><switch " + switchAttributes + "/></message>"));
		device.settle();
	}

	@Test
	public void startupSendsOnlyWhatTheirConditionsInclude() throws Exception {
		system.setBBProperty("/Var/set", "yes");
		// /Sys/Key reads "true" and /Var/set "yes", while /Var/unset is never set. So includeif
		// passes for key, and includeifnot passes only for not_unset; the assertion below expects
		// only those two.
		BBCore.startup = XmlNodeBase.createXmlNodeStatic("<startup>"
				+ "<send includeif=\"/Sys/Key\"><message dstmodule=\"sink\" dstport=\"key\"/></send>"
				+ "<send includeif=\"/Var/unset\"><message dstmodule=\"sink\" dstport=\"unset\"/></send>"
				+ "<send includeifnot=\"/Var/unset\"><message dstmodule=\"sink\" dstport=\"not_unset\"/></send>"
				+ "<send includeifnot=\"/Var/set\"><message dstmodule=\"sink\" dstport=\"not_set\"/></send>"
				+ "<send><message dstmodule=\"sink\" dstport=\"unconditional\"/></send></startup>");
		BBCore.start();
		// Startup sends are delivered by the time settle returns, so the sink's list is read after
		// it.
		device.settle();
		assertEquals("[key, not_unset]", sink.got.toString());
	}

	@Test
	public void theViewStackPushesEachModuleOnceAndMakeBaseViewClearsIt() {
		navigate("to=\"gps\"");
		// The second switch to gps pushes nothing, so the stack holds the main view and gps, size
		// 2.
		navigate("to=\"gps\"");
		assertEquals(2, system.viewStack.size());
		// A switch to a module that does not exist leaves gps on screen.
		navigate("to=\"nowhere\"");
		assertEquals("Gps (gps)", device.moduleName());
		navigate("type=\"back\"");
		assertEquals("Switchboard (main)", device.moduleName());
		// make_base_view clears the stack down to gps alone, so one back ends the app.
		navigate("to=\"gps\" make_base_view=\"true\"");
		assertEquals(1, system.viewStack.size());
		device.back();
		assertTrue(device.ended());
	}

	@Test
	public void propertiesComeFromTheirRoot() throws Exception {
		assertEquals("Back", system.getBBProperty("/Str/RES_BACK"));
		assertNull(system.getBBProperty("/Var/name"));
		system.setBBProperty("/Var/name", "Anna");
		assertEquals("Anna", system.getBBProperty("/Var/name"));
		// A DB property is kept in the phone's storage; one never set reads as empty.
		assertEquals("", system.getBBProperty("/DB/token"));
		system.setBBProperty("/DB/token", "42");
		assertEquals("42", system.getBBProperty("/DB/token"));
		assertEquals("true", system.getBBProperty("/Sys/Key"));
		assertEquals("4.0.7.0.0.12", system.getBBProperty("/Sys/@FrameworkVersion"));
		assertNull(system.getBBProperty("/Other/x"));
		// Properties under /Sys are read-only: setting one throws BBException.
		try {
			system.setBBProperty("/Sys/Key", "false");
			fail("system properties cannot be set");
		} catch (BBException expected) {
		}
		// After a restart the /DB value is read back from storage, while /Var/name is gone again.
		device.close();
		device = new Device().start();
		assertEquals("42", BBSystem.getInstance().getBBProperty("/DB/token"));
		assertNull(BBSystem.getInstance().getBBProperty("/Var/name"));
	}

	@Test
	public void resourceFilesReadDefinesAndProperties() throws Exception {
		LanguageEngine engine = LanguageEngine.getInstance();
		// Covers the macro format: comment and blank lines are skipped, CRLF ends a line like LF,
		// and quotes are stripped. A #define value may stand on the next line, and a braced byte
		// value gives no int. The last line is read without a line feed, and "//" is never a key.
		engine.LoadMacroResources(new ByteArrayInputStream(("// a comment\n\n#define T_QUOTED \"two words\"\r\n"
				+ "T_PLAIN plain value\n#define T_GLUED\n \"on the next line\"\nT_BYTES {0x05}\nT_LAST \"no line feed\"")
				.getBytes(StandardCharsets.UTF_8)));
		assertEquals("two words", engine.getMacroValueAsString("T_QUOTED"));
		assertEquals("plain value", engine.getMacroValueAsString("T_PLAIN"));
		assertEquals("on the next line", engine.getMacroValueAsString("T_GLUED"));
		assertNull(engine.getMacroValueAsInt("T_BYTES"));
		assertEquals("no line feed", engine.getMacroValueAsString("T_LAST"));
		assertNull(engine.getMacroValueAsString("//"));

		// Property values keep the spaces after '=', while the key loses the space before it. A
		// key and '=' on separate lines are joined, text is read as UTF-8, and the last line is
		// dropped when no line feed ends it, unlike the macro reader.
		engine.loadPropertyResources(new ByteArrayInputStream(("P_SPACED = kept as written \nP_GLUED\n=joined\n"
				+ "P_UTF8=Grüße\nP_LAST=dropped").getBytes(StandardCharsets.UTF_8)));
		assertEquals(" kept as written ", engine.getPropertyValueAsString("P_SPACED"));
		assertEquals("joined", engine.getPropertyValueAsString("P_GLUED"));
		assertEquals("Grüße", engine.getPropertyValueAsString("P_UTF8"));
		assertNull(engine.getPropertyValueAsString("P_LAST"));
	}
}
