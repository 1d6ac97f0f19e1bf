// Stand-in for the app's servers, which can't be had here: shop.example (sjapi), admin.example and
// updates.example (Outrange) and the patrol service (hpwgservice.jsp). It listens on 127.0.0.1:80;
// stubs/hosts maps the names to it. Reads answer from data.tsv (host, path, the parameters a
// request must carry, body); writes keep what they were sent and answer from it.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandInServer {
	static final String DATA = "stubs/server/data.tsv";
	static final File UPLOADS = new File("target/uploads");
	static HttpServer server;
	static final Map<String, Set<String>> praises = new HashMap<>();
	static final List<Map<String, String>> applications = new ArrayList<>();
	static final Map<String, List<String>> patrol = new HashMap<>();

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stand-in server on 127.0.0.1:80");
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", StandInServer::handle);
		server.start();
	}

	static void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
		if (type.startsWith("application/x-www-form-urlencoded")) {
			params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
		}
		String answer;
		synchronized (StandInServer.class) {
			answer = type.startsWith("multipart/form-data") ? upload(host, path, type, body) : write(path, params);
			if (answer == null) {
				answer = read(host, path, params);
			}
		}
		byte[] out = answer == null ? "not found".getBytes() : answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static String write(String path, Map<String, String> p) {
		if (path.endsWith("/praise.php") && p.containsKey("d")) {
			Set<String> who = praises.computeIfAbsent(p.get("d"), k -> new HashSet<>());
			who.add(p.get("x"));
			return String.valueOf(who.size());
		}
		if (path.endsWith("/Outrange/add")) {
			applications.add(p);
			return String.valueOf(applications.size());
		}
		String method = p.get("method");
		if (path.endsWith("/hpwgservice.jsp") && method != null && !method.equals("login")) {
			List<String> records = patrol.computeIfAbsent(method, k -> new ArrayList<>());
			records.add(p.get("data"));
			return String.valueOf(records.size());
		}
		return null;
	}

	static String upload(String host, String path, String type, byte[] body) throws IOException {
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf("\r\n\r\n", text.indexOf("filename=")) + 4;
		int end = text.indexOf("\r\n" + boundary, start);
		if (!path.endsWith("/upload.php") || start < 4 || end < 0) {
			return null;
		}
		UPLOADS.mkdirs();
		String name = (UPLOADS.list().length + 1) + ".jpg";
		Files.write(new File(UPLOADS, name).toPath(), text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
		return "http://" + host + path.replace("upload.php", "uploads/" + name);
	}

	static String read(String host, String path, Map<String, String> p) throws IOException {
		for (String line : Files.readAllLines(new File(DATA).toPath(), StandardCharsets.UTF_8)) {
			String[] row = line.split("\t", 4);
			if (row.length == 4 && row[0].equals(host) && row[1].equals(path)
					&& p.entrySet().containsAll(parse(row[2]).entrySet())) {
				return row[3];
			}
		}
		return null;
	}

	static Map<String, String> parse(String s) {
		Map<String, String> p = new HashMap<>();
		if (s == null || s.equals("-")) {
			return p;
		}
		for (String pair : s.split("&")) {
			String[] kv = pair.split("=", 2);
			p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return p;
	}
}
