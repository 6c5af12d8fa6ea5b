/*
 * Stand-in for the maker's servers, which can't be had: the code resolver that the app asks what
 * a scanned code offers, the files the offers point to (contact photos, logos, pictures), and
 * the basket collector that takes a basket's orders and syncs its product catalogue.
 * It serves on this machine, from the data files under stubs/server/data, with no canned
 * answers: the resolver looks each code up in data/codes and answers its patterns from there;
 * the collector records each order (target/collector-orders.txt and a line on stdout) and
 * answers a sync from its catalogues, data/collector/db/<name>.txt (a row a line, tab-separated:
 * stamp, product id, title, description, image file, unit, request; the image files in
 * data/collector/files) and the file deletions in data/collector/deleted.txt (stamp, file).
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
	private final List<String> collectorLog = java.util.Collections.synchronizedList(new ArrayList<String>());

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
			if (path.equals("/collector/order")) {
				order(exchange, query);
			} else if (path.equals("/collector/sync")) {
				sync(exchange, query);
			} else if (path.startsWith("/files/")) {
				file(exchange, "files", path.substring("/files/".length()));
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

	/** A file of a data folder (data/files for /files/), by its path. */
	private void file(HttpExchange exchange, String folder, String name) throws IOException {
		File dir = new File(data, folder).getCanonicalFile();
		File file = new File(dir, URLDecoder.decode(name, StandardCharsets.UTF_8)).getCanonicalFile();
		if (!file.getPath().startsWith(dir.getPath() + File.separator) || !file.isFile()) {
			answer(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		String type = Files.probeContentType(file.toPath());
		answer(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
	}

	/**
	 * An order: its products and quantities (p, each followed by a tab) are recorded, and the
	 * answer gives the order's number and how many products it holds.
	 */
	private synchronized void order(HttpExchange exchange, Map<String, String> query) throws IOException {
		String[] p = query.getOrDefault("p", "").split("\t");
		StringBuilder products = new StringBuilder();
		for (int i = 0; i + 1 < p.length; i += 2) {
			products.append(products.length() > 0 ? ", " : "").append(p[i]).append(" x ").append(p[i + 1]);
		}
		File record = new File("target/collector-orders.txt");
		int number = record.isFile() ? Files.readAllLines(record.toPath()).size() + 1 : 1;
		String line = "order " + number + " from " + query.get("u") + ": " + products;
		record.getParentFile().mkdirs();
		Files.write(record.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
				java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
		log(line);
		answer(exchange, 200, "text/xml", ("<order number=\"" + number + "\" products=\"" + p.length / 2 + "\"/>")
				.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The collector's sync URL: with "file" one catalogue file, with "db" the rows of that
	 * catalogue newer than dbt as SQL, else what is due since the client's stamps: a <get> for
	 * each image of a row newer than fgt, a <delete> for each deletion newer than fdt, and a
	 * <db> for each catalogue with rows newer than dbt.
	 */
	private void sync(HttpExchange exchange, Map<String, String> query) throws Exception {
		if (query.containsKey("file")) {
			log("file " + query.get("file"));
			file(exchange, "collector/files", query.get("file"));
			return;
		}
		if (query.containsKey("db")) {
			File db = new File(data, "collector/db/" + new File(query.get("db")).getName() + ".txt");
			if (!db.isFile()) {
				answer(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			List<String[]> rows = rows(db, stamp(query.get("dbt")));
			log("db " + query.get("db") + " since " + query.get("dbt") + ": " + rows.size() + " rows");
			// One line a row, applied as the client reads it: the row, then its stamp as the
			// catalogue's.
			for (String[] row : rows) {
				StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO items (productid, title, description, img, units, request, modified) VALUES (");
				for (int i = 1; i < 6; i++) {
					sql.append('\'').append(row[i].replace("'", "''")).append("', ");
				}
				sql.append(Long.parseLong(row[6])).append(", ").append(Long.parseLong(row[0])).append(");");
				sql.append("UPDATE config SET modified = '").append(Long.parseLong(row[0])).append("'\n");
				out.write(sql.toString().getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
			out.close();
			return;
		}
		File[] dbs = new File(data, "collector/db").listFiles();
		java.util.Arrays.sort(dbs);
		StringBuilder out = new StringBuilder("<sync>");
		int[] due = new int[3];
		for (File db : dbs) {
			for (String[] row : rows(db, stamp(query.get("fgt")))) {
				out.append("<get file=\"").append(row[4]).append("\" ct=\"").append(row[0]).append("\"/>");
				due[0]++;
			}
		}
		File deleted = new File(data, "collector/deleted.txt");
		for (String[] row : deleted.isFile() ? rows(deleted, stamp(query.get("fdt"))) : new ArrayList<String[]>()) {
			out.append("<delete file=\"").append(row[1]).append("\" ct=\"").append(row[0]).append("\"/>");
			due[1]++;
		}
		for (File db : dbs) {
			if (!rows(db, stamp(query.get("dbt"))).isEmpty()) {
				out.append("<db name=\"").append(db.getName().replaceFirst("\\.txt$", "")).append("\"/>");
				due[2]++;
			}
		}
		log("sync dbt=" + query.get("dbt") + " fgt=" + query.get("fgt") + " fdt=" + query.get("fdt") + ": " + due[0]
				+ " files, " + due[1] + " deletions, " + due[2] + " catalogues due");
		answer(exchange, 200, "text/xml", out.append("</sync>").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Records a collector request: a line on stdout, and in the list collectorLog gives. */
	private void log(String line) {
		System.out.println("collector: " + line);
		collectorLog.add(line);
	}

	/** What the collector was asked, in order, one line a request. */
	public List<String> collectorLog() {
		return new ArrayList<String>(collectorLog);
	}

	/** A client's stamp; none yet ("null") is 0. */
	private static long stamp(String value) {
		return value == null || value.equals("null") ? 0 : Long.parseLong(value);
	}

	/** The tab-separated rows of a data file newer than the stamp (their first field), oldest first. */
	private static List<String[]> rows(File file, long since) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String[] row = line.split("\t");
			if (line.trim().length() > 0 && Long.parseLong(row[0]) > since) {
				rows.add(row);
			}
		}
		rows.sort((a, b) -> Long.compare(Long.parseLong(a[0]), Long.parseLong(b[0])));
		return rows;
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
