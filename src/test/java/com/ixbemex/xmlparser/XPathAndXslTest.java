/*
 * Checks XPath and XSL support by running small stylesheets over parsed sources and comparing the
 * serialized result strings. Each test builds both the stylesheet and the source with XmlNode,
 * applies them through XslTransformer.xslTransform, and checks node selection, output order,
 * copying, and parsing of incomplete text. The static block constructs an XmlNode once, so this
 * happens before any test parses.
 */
package com.ixbemex.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * XSL as the Transformer modules of config.xml apply it, with the XPath selects and tests they
 * hold, and the parsing of message text.
 */
@RunWith(RobolectricTestRunner.class)
public class XPathAndXslTest {

	static {
		// Registers the XML implementation.
		new XmlNode();
	}

	/**
	 * A fresh XmlNode parses each text, and the last test shows that bad text gives an incomplete
	 * node rather than an exception.
	 */
	private static XmlNodeBase xml(String text) {
		return new XmlNode().createXmlNode(text);
	}

	/** A Transformer's xsl:transform with one match="/" template, applied as the module does. */
	private static String transform(String template, String source) {
		// The template is pasted in verbatim, so it must be well formed on its own; the stylesheet
		// and the source are parsed separately before the shared overload applies them.
		return transform(xml("<xsl:transform><xsl:template match=\"/\">" + template + "</xsl:template></xsl:transform>"), xml(source));
	}

	private static String transform(XmlNodeBase xsl, XmlNodeBase source) {
		return XslTransformer.xslTransform(xsl, source).serialize();
	}

	@Test
	public void selectsAndTestsFindTheNodesTheirPathsName() {
		// The Content elements have n set to 1, 2 and 3, so Content[2] gives 2, the last gives 3,
		// and @n=2 selects the one whose text is "b"; the third's text is empty.
		String message = "<message mimetype=\"text/html\"><Content n=\"1\"><text>a</text></Content>"
				+ "<Content n=\"2\"><text>b</text></Content><Content n=\"3\"><text/></Content></message>";
		// Positions count per node: the second, the last and the one whose n is the number 2.
		assertEquals("<out><a>2</a><b>3</b><c>b</c></out>", transform("<out><a><xsl:value-of select=\"message/Content[2]/@n\"/></a>"
				+ "<b><xsl:value-of select=\"message/Content[position()=last()]/@n\"/></b>"
				+ "<c><xsl:value-of select=\"message/Content[@n=2]/text\"/></c></out>", message));
		// An absolute path walks its steps from the root; descendant reaches every depth.
		assertEquals("<out><a>text/html</a><b>a</b></out>", transform("<out><a><xsl:value-of select=\"/message/@mimetype\"/></a>"
				+ "<b><xsl:value-of select=\"descendant::text\"/></b></out>", message));
		// A test that meets an empty element compares its empty text.
		assertEquals("<out><none/></out>", transform("<out><xsl:choose><xsl:when test=\"message/Content/text='c'\"><c/></xsl:when>"
				+ "<xsl:otherwise><none/></xsl:otherwise></xsl:choose></out>", message));
	}

	@Test
	public void xslElementsLeaveWhatFollowsThemInPlace() {
		// The source's type is TextContent and no template matches Content, so only <b> and
		// <tail/> are left from the template's own elements.
		String content = "<Content type=\"TextContent\" title=\"label\"/>";
		// A false xsl:if, and apply-templates that finds no template, drop only themselves.
		assertEquals("<out><b>TextContent</b><tail/></out>", transform("<out><xsl:if test=\"Content/@type='UriContent'\"><a/></xsl:if>"
				+ "<b><xsl:value-of select=\"Content/@type\"/></b><xsl:apply-templates select=\"Content\"/><tail/></out>", content));
		// A when's value-of and call-template come before the element after them.
		XmlNodeBase xsl = xml("<xsl:transform><xsl:template match=\"/\"><message><xsl:choose><xsl:when test=\"Content/@title\">"
				+ "<xsl:value-of select=\"Content/@title\"/><xsl:call-template name=\"icon\"/><b/></xsl:when></xsl:choose><c/>"
				+ "</message></xsl:template><xsl:template name=\"icon\"><img src=\"text.png\"/></xsl:template></xsl:transform>");
		// The expected order is the text "label", then the called template's img, then the when's
		// <b/>, and finally the <c/> that follows the choose.
		assertEquals("<message>label<img src=\"text.png\"/><b/><c/></message>", transform(xsl, xml(content)));
		// copy-of "/" puts the source where it stands.
		assertEquals("<message><text>label</text><Content type=\"TextContent\"/></message>",
				transform("<message><text>label</text><xsl:copy-of select=\"/\"/></message>", "<Content type=\"TextContent\"/>"));
	}

	@Test
	public void copyOfCopiesAndLeavesTheSourceAsItWas() {
		// The pattern Transformer's shape: the label, then the content.
		XmlNodeBase xsl = xml("<xsl:transform><xsl:template match=\"/\"><xsl:choose>"
				+ "<xsl:when test=\"message/@mimetype='text/html'\"><message mimetype=\"text/html\"><text><xsl:value-of select=\"message/Content/@title\"/></text><xsl:copy-of select=\"message/Content\"/></message></xsl:when>"
				+ "<xsl:otherwise><message mimetype=\"other\"><text><xsl:value-of select=\"message/Content/@title\"/></text><xsl:copy-of select=\"message/Content\"/></message></xsl:otherwise>"
				+ "</xsl:choose></xsl:template></xsl:transform>");
		XmlNodeBase source = xml("<message mimetype=\"text/html\"><Content title=\"Page\"/></message>");
		// The source's mimetype is text/html, so the when branch runs and the otherwise branch,
		// which writes mimetype "other", does not.
		XmlNodeBase result = XslTransformer.xslTransform(xsl, source);
		assertEquals("<message mimetype=\"text/html\"><text>Page</text><Content title=\"Page\"/></message>", result.serialize());
		// A module that stamps the result leaves the source alone.
		result.getSubnode(1).setAttribute("srcmodule", "pattern");
		// Subnode 1 of the result is the copied Content after <text>; the source's own Content
		// must still lack the stamp, which shows copy-of made a copy rather than moving the node.
		assertNull(source.getSubnode(0).getAttribute("srcmodule"));
		assertSame(source, source.getSubnode(0).getParent());
	}

	@Test
	public void textWithoutAWholeElementParsesToAnIncompleteNode() throws Exception {
		// Neither text closes an element: one is empty and the other stops in the middle of text.
		for (String text : new String[] { "", "<message><text>cut off" }) {
			// The one-slot array lets the lambda pass its result out, because a lambda can only
			// capture effectively final locals.
			XmlNodeBase[] node = new XmlNodeBase[1];
			// On a thread of its own, so that a parse that never ends fails the test.
			Thread parse = new Thread(() -> node[0] = xml(text));
			// A daemon thread that is still stuck after the timeout does not keep the JVM running
			// after the test fails.
			parse.setDaemon(true);
			parse.start();
			parse.join(10000);
			assertFalse(text, parse.isAlive());
			// This is read only after join, so the thread's write is visible here; if the parse
			// threw, node[0] is still null and this line throws NullPointerException.
			assertFalse(node[0].isNodeComplete());
		}
	}
}
