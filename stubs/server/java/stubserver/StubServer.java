/*
 * Stand-in for the app's content and account server: a small HTTPS server on 127.0.0.1:443 that
 * answers https://api.service.example/... from its own data set (stubs/server/data), computing each
 * answer from the request. It runs in the test JVM; the JVM maps the host name to 127.0.0.1
 * (jdk.net.hosts.file) and trusts the certificate of the key store named by stub.server.keystore.
 * Start it with StubServer.start(); system properties: stub.server.keystore (PKCS12, password
 * changeit, key for api.service.example) and stub.server.data (the data folder).
 *
 * Requests and the parameters read (referrer is ignored, and so is any other parameter that a
 * request below doesn't name, e.g. version, model, uuid, appver):
 *   /app/api/production/NN/test.php?ctl=            content (Content.java)
 *     url_list                         the server list: one URL, back at this server
 *     special_list&area=               system settings, holidays and the top-page weather of the
 *                                      area (unknown or none: the first area)
 *     category_list                    tabs and cells; GET or HEAD, Last-Modified = data file time
 *     category_search&page=&num=       items whose attributes match every other parameter
 *                                      (category_id, middle_category_id, special_event_id, the
 *                                      same as special_id, tag_id, area, news_f, genre_id, any
 *                                      PARAM_NAME=PARAM_VALUE) and whose text holds search_word,
 *                                      headed by the first LIST of items.xml that the parameters
 *                                      carry; content_id with no filter but category_id answers
 *                                      that item's detail, with filters it leaves that item out
 *     action_search&query=             items whose text holds the query
 *     category_detail&content_id=      an item's detail (category_id is not needed)
 *     special_top&special_event_id=    a special top
 *     calendar_search&calendar_id=     an event calendar
 *     weather, weather_weekly&area=, notification&regist_id=
 *   /app/api/account/login.php, account.php, login.html, /api/account/adgate.php   (AccountApi.java)
 *   /img/NAME[_WxH].png                a plain image of one colour (default 320x240)
 *   /files/NAME                        a file of data/files
 * An id that the data lacks is answered with 404, which the app shows as its error screen; so is a
 * request whose data file is missing.
 * Data files may write ${host} for this server, ${day+N:pattern} for the date N days from today
 * (pattern defaults to yyyyMMdd) and ${month+N:pattern} for the month N months from now (yyyyMM).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class StubServer {

	private static HttpsServer _server;

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() {
		if (_server != null) {
			return;
		}
		try {
			char[] password = "changeit".toCharArray();
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("stub.server.keystore"))) {
				keyStore.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);

			HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(context));
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			server.createContext("/", StubServer::handle);
			server.start();
			_server = server;
		} catch (Exception e) {
			throw new IllegalStateException("stub server: " + e, e);
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		Answer a;
		try {
			Request req = new Request(ex);
			if (req.path.matches("/app/api/production/\\d+/test\\.php")) {
				a = Content.answer(req);
			} else if (req.path.startsWith("/app/api/account/") || req.path.equals("/api/account/adgate.php")) {
				a = AccountApi.answer(req);
			} else if (req.path.matches("/img/[\\w-]+\\.png")) {
				a = image(req.path.substring(5, req.path.length() - 4));
			} else if (req.path.matches("/files/[\\w.-]+")) {
				a = file(req.path.substring(7));
			} else {
				a = Answer.notFound(req.path);
			}
		} catch (FileNotFoundException e) {
			a = Answer.notFound(e.getMessage());	// a data file that is missing
		} catch (Exception e) {
			e.printStackTrace();
			a = Answer.text(500, e.toString());
		}
		try {
			ex.getResponseHeaders().set("Content-Type", a.type);
			for (Map.Entry<String, String> h : a.headers.entrySet()) {
				ex.getResponseHeaders().set(h.getKey(), h.getValue());
			}
			boolean head = ex.getRequestMethod().equals("HEAD");
			ex.sendResponseHeaders(a.status, head || a.body.length == 0 ? -1 : a.body.length);
			if (!head) {
				try (OutputStream out = ex.getResponseBody()) {
					out.write(a.body);
				}
			}
		} finally {
			ex.close();
		}
	}

	// ---------------------------------------------------------------- requests and answers

	static class Request {
		final String path;
		final String host;
		final Map<String, List<String>> params = new LinkedHashMap<>();

		Request(HttpExchange ex) {
			path = ex.getRequestURI().getPath();
			String h = ex.getRequestHeaders().getFirst("Host");
			host = "https://" + (h == null ? "api.service.example" : h);
			String query = ex.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				int eq = pair.indexOf('=');
				String name = decode(eq < 0 ? pair : pair.substring(0, eq));
				if (!name.isEmpty()) {
					params.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
				}
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;	// a stray '%' is kept as it is
			}
		}

		/** The first value given under name, or null if there is none or it is empty. */
		String get(String name) {
			List<String> values = params.get(name);
			return values == null || values.get(0).isEmpty() ? null : values.get(0);
		}

		/** The whole number given under name, or def. */
		int number(String name, int def) {
			try {
				String s = get(name);
				return s == null ? def : Integer.parseInt(s.trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	static class Answer {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<>();

		Answer(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Answer xml(Xml x) {
			return new Answer(200, "text/xml; charset=UTF-8", x.toString().getBytes(StandardCharsets.UTF_8));
		}

		static Answer json(String s) {
			return new Answer(200, "application/json; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
		}

		static Answer html(String s) {
			return new Answer(200, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
		}

		static Answer text(int status, String s) {
			return new Answer(status, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
		}

		static Answer notFound(String what) {
			return text(404, "not found: " + what);
		}

		static Answer redirect(String url) {
			Answer a = text(302, url);
			a.headers.put("Location", url);
			return a;
		}
	}

	// ---------------------------------------------------------------- data files, images, files

	static File dataFile(String name) {
		return new File(System.getProperty("stub.server.data"), name);
	}

	/** Parses a data file on each call, so edits to the data show at once. */
	static Element load(String name) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringComments(true);
		Document doc = factory.newDocumentBuilder().parse(dataFile(name));
		return doc.getDocumentElement();
	}

	static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || n.getNodeName().equals(name))) {
				list.add((Element)n);
			}
		}
		return list;
	}

	static Element child(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The first child called name whose attribute attr is value, or null. */
	static Element child(Element parent, String name, String attr, String value) {
		for (Element e : children(parent, name)) {
			if (e.getAttribute(attr).equals(value)) {
				return e;
			}
		}
		return null;
	}

	private static final int[] COLORS = {
		0x2a7ab0, 0xd05a30, 0x3a9a3a, 0x8a4ab0, 0xd0a020, 0x30a0a0, 0xb03a6a, 0x607080,
	};

	/** A PNG of one colour picked from the name; a name ending in _WxH sets the size. */
	private static Answer image(String name) throws IOException {
		int w = 320, h = 240;
		Matcher m = Pattern.compile("_(\\d{1,4})x(\\d{1,4})$").matcher(name);
		if (m.find()) {
			w = Math.max(1, Math.min(1024, Integer.parseInt(m.group(1))));
			h = Math.max(1, Math.min(1024, Integer.parseInt(m.group(2))));
		}
		int rgb = COLORS[Math.floorMod(name.hashCode(), COLORS.length)];
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			byte[] row = new byte[1 + w * 3];
			for (int x = 0; x < w; x++) {
				row[1 + x * 3] = (byte)(rgb >> 16);
				row[2 + x * 3] = (byte)(rgb >> 8);
				row[3 + x * 3] = (byte)rgb;
			}
			for (int y = 0; y < h; y++) {
				z.write(row);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte)0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		byte[] ihdr = { 0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0 };
		putInt(ihdr, 0, w);
		putInt(ihdr, 4, h);
		chunk(png, "IHDR", ihdr);
		chunk(png, "IDAT", pixels.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return new Answer(200, "image/png", png.toByteArray());
	}

	private static void putInt(byte[] b, int at, int v) {
		b[at] = (byte)(v >> 24);
		b[at + 1] = (byte)(v >> 16);
		b[at + 2] = (byte)(v >> 8);
		b[at + 3] = (byte)v;
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] head = new byte[8];
		putInt(head, 0, data.length);
		System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, head, 4, 4);
		CRC32 crc = new CRC32();
		crc.update(head, 4, 4);
		crc.update(data);
		byte[] tail = new byte[4];
		putInt(tail, 0, (int)crc.getValue());
		out.write(head);
		out.write(data);
		out.write(tail);
	}

	private static Answer file(String name) throws IOException {
		File f = dataFile("files/" + name);
		if (!f.isFile()) {
			return Answer.notFound(name);
		}
		String type = name.endsWith(".html") ? "text/html; charset=UTF-8"
				: name.endsWith(".css") ? "text/css; charset=UTF-8" : "application/octet-stream";
		return new Answer(200, type, Files.readAllBytes(f.toPath()));
	}

	// ---------------------------------------------------------------- XML output

	/**
	 * Writes one compact line of XML. Data nodes are copied without comments and without the
	 * white space between elements, so an empty element stays empty (the app reads "" from it)
	 * and line breaks inside text are written as character references (the app joins the lines
	 * of some answers).
	 */
	static class Xml {
		private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		private final String host;

		Xml(Request req) {
			host = req.host;
		}

		Xml open(String name, String... attrs) {
			tag(name, attrs);
			sb.append('>');
			return this;
		}

		Xml empty(String name, String... attrs) {
			tag(name, attrs);
			sb.append("/>");
			return this;
		}

		Xml text(String name, String text) {
			open(name);
			sb.append(esc(text));
			return close(name);
		}

		Xml close(String name) {
			sb.append("</").append(name).append('>');
			return this;
		}

		private void tag(String name, String[] attrs) {
			sb.append('<').append(name);
			for (int i = 0; i + 1 < attrs.length; i += 2) {
				sb.append(' ').append(attrs[i]).append("=\"").append(esc(attrs[i + 1])).append('"');
			}
		}

		/** Copies a data element with its attributes and content. */
		Xml node(Element e) {
			NamedNodeMap map = e.getAttributes();
			String[] attrs = new String[map.getLength() * 2];
			for (int i = 0; i < map.getLength(); i++) {
				attrs[i * 2] = map.item(i).getNodeName();
				attrs[i * 2 + 1] = map.item(i).getNodeValue();
			}
			tag(e.getNodeName(), attrs);
			List<Element> elements = children(e, null);
			// Text is trimmed and each line break with its indent becomes one "\n".
			String text = e.getTextContent().trim().replaceAll("[ \\t]*\\r?\\n\\s*", "\n");
			if (elements.isEmpty() && text.isEmpty()) {
				sb.append("/>");
				return this;
			}
			sb.append('>');
			if (elements.isEmpty()) {
				sb.append(esc(text));
			} else {
				for (Element c : elements) {
					node(c);
				}
			}
			return close(e.getNodeName());
		}

		Xml nodes(List<Element> list) {
			for (Element e : list) {
				node(e);
			}
			return this;
		}

		private String esc(String s) {
			s = expand(s, host);
			StringBuilder out = new StringBuilder();
			for (char c : s.toCharArray()) {
				switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\n': out.append("&#10;"); break;
				case '\r': break;
				default: out.append(c);
				}
			}
			return out.toString();
		}

		@Override
		public String toString() {
			return sb.toString();
		}
	}

	private static final Pattern MACRO = Pattern.compile("\\$\\{(host|day|month)([+-]\\d+)?(?::([^}]+))?\\}");

	/** Replaces ${host}, ${day+N:pattern} and ${month+N:pattern} (see the top of this file). */
	static String expand(String s, String host) {
		if (s.indexOf("${") < 0) {
			return s;
		}
		Matcher m = MACRO.matcher(s);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String value;
			if (m.group(1).equals("host")) {
				value = host;
			} else {
				boolean day = m.group(1).equals("day");
				int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
				String pattern = m.group(3) != null ? m.group(3) : day ? "yyyyMMdd" : "yyyyMM";
				value = date(day ? Calendar.DATE : Calendar.MONTH, n, pattern);
			}
			m.appendReplacement(out, Matcher.quoteReplacement(value));
		}
		m.appendTail(out);
		return out.toString();
	}

	/** Today (or this month) moved by n days (or months), in the JVM's time zone. */
	static String date(int field, int n, String pattern) {
		Calendar cal = Calendar.getInstance();
		cal.add(field, n);
		return new SimpleDateFormat(pattern, Locale.US).format(cal.getTime());
	}

	static String httpDate(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(millis);
	}
}
