/*
 * Stand-in for the maker's servers, which can't be had: the code resolver that the app asks what
 * a scanned code offers, and the files the offers point to (contact photos, logos, pictures).
 * It serves on this machine, from the data files under stubs/server/data, with no canned
 * answers: the resolver looks each code up in data/codes and answers its patterns from there.
 * The text "{server}" in a served data file stands for this server's own base URL.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StubServer {

	/** The pattern number that asks for the list of a code's patterns. */
	static final int PATTERN_LIST = 31;

	private final HttpServer http;
	private final File data;
	private final String base;

	private StubServer(int port, File data) throws IOException {
		this.data = data;
		this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		this.base = "http://127.0.0.1:" + http.getAddress().getPort();
		http.createContext("/", this::handle);
	}

	/** Starts a server on the port (0: any free one) that serves the given data folder. */
	public static StubServer start(int port, File data) throws IOException {
		StubServer server = new StubServer(port, data);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	/** The base URL, "http://127.0.0.1:port". */
	public String base() {
		return base;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			if (path.startsWith("/files/")) {
				file(exchange, path.substring("/files/".length()));
			} else if (query.containsKey("c") && query.containsKey("p")) {
				resolve(exchange, query.get("c"), Integer.parseInt(query.get("p")));
			} else {
				answer(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			answer(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	/**
	 * The resolver: a code's data file holds its patterns; pattern 31 asks for the list of them,
	 * any other number for that pattern's content. An unknown code gets an empty answer.
	 */
	private void resolve(HttpExchange exchange, String code, int pattern) throws Exception {
		File file = new File(data, "codes/" + code.toLowerCase() + ".xml");
		if (!file.isFile()) {
			answer(exchange, 200, "text/xml", new byte[0]);
			return;
		}
		Element root = parse(file).getDocumentElement();
		StringBuilder out = new StringBuilder();
		if (pattern == PATTERN_LIST) {
			String def = root.getAttribute("default");
			out.append("<Info><PatternList default=\"").append(def.length() > 0 ? def : "1").append("\">");
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && ((Element) n).getTagName().equals("Pattern")) {
					out.append(serialize(n));
				}
			}
			out.append("</PatternList></Info>");
		} else {
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && String.valueOf(pattern).equals(((Element) n).getAttribute("number"))) {
					for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
						if (c instanceof Element) {
							out.append(serialize(c));
							break;
						}
					}
				}
			}
			if (out.length() == 0) {
				answer(exchange, 404, "text/plain", new byte[0]);
				return;
			}
		}
		answer(exchange, 200, "text/xml", out.toString().replace("{server}", base).getBytes(StandardCharsets.UTF_8));
	}

	/** A file of data/files, by its path. */
	private void file(HttpExchange exchange, String name) throws IOException {
		File dir = new File(data, "files").getCanonicalFile();
		File file = new File(dir, URLDecoder.decode(name, StandardCharsets.UTF_8)).getCanonicalFile();
		if (!file.getPath().startsWith(dir.getPath() + File.separator) || !file.isFile()) {
			answer(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		String type = Files.probeContentType(file.toPath());
		answer(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
	}

	static Document parse(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	static String serialize(Node node) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter out = new StringWriter();
		t.transform(new DOMSource(node), new StreamResult(out));
		return out.toString();
	}

	static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Runs the server alone: StubServer [port] [data folder]. */
	public static void main(String[] args) throws Exception {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
				new File(args.length > 1 ? args[1] : "stubs/server/data"));
		System.out.println("stub server on " + server.base());
	}
}
