// Stand-in for the app's backend: a small HTTP server (JDK HttpServer + Gson) answering the app's endpoints from in-memory data.
package com.welrenia.stub.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
	/** Base paths the app uses: ServerConfig's "pat2" and the older "patonline" of the fixed upload URLs. */
	private static final String[] BASES = { "/pat2/", "/patonline/" };
	private static final String DEFAULT_SEED = "stubs/server/data/seed.json";
	/** The verification code last sent to each phone number. */
	private static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();
	private static final Random RANDOM = new Random();

	private HttpServer server;
	private ExecutorService executor;
	private Store store;
	private AccountApi account;
	private ContentApi content;
	private CommunityApi community;
	private LinkApi link;

	/** Starts a server on 127.0.0.1: java ... StubServer [port (default 8080)] [seed file]. */
	public static void main(String[] args) throws IOException {
		StubServer s = new StubServer();
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
		System.out.println("Stub server at http://127.0.0.1:" + s.getPort() + "/pat2/");
	}

	/** The code the server made for a phone number (null when none is pending), for tests. */
	public static String verificationCodeFor(String phone) {
		return CODES.get(phone);
	}

	static String newCode(String phone) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		CODES.put(phone, code);
		return code;
	}

	/** Checks and consumes the code of a phone number. */
	static boolean checkCode(String phone, String code) {
		if (phone == null || code == null || !code.equals(CODES.get(phone))) {
			return false;
		}
		CODES.remove(phone);
		return true;
	}

	/** Starts on the port (0 picks a free one) with the seed from the class path, or the default file. */
	public StubServer start(int port) throws IOException {
		return start(port, null);
	}

	public synchronized StubServer start(int port, String seedPath) throws IOException {
		InputStream seed = seedPath != null ? new FileInputStream(seedPath) : StubServer.class.getResourceAsStream("/seed.json");
		if (seed == null) {
			seed = new FileInputStream(DEFAULT_SEED);
		}
		String seedText;
		try {
			seedText = new String(Req.readAll(seed), "UTF-8");
		} finally {
			seed.close();
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		store = new Store("http://127.0.0.1:" + getPort() + "/pat2/", new StringReader(seedText));
		account = new AccountApi(store);
		content = new ContentApi(store);
		community = new CommunityApi(store);
		link = new LinkApi(store);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		return this;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The path after the base, with leading and doubled slashes dropped ("/pat2//x/y" gives "x/y"), or null. */
	static String endpoint(String path) {
		for (String b : BASES) {
			if (path.startsWith(b)) {
				return path.substring(b.length()).replaceAll("/+", "/").replaceAll("^/", "");
			}
		}
		return null;
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String endpoint = endpoint(exchange.getRequestURI().getPath());
			if (endpoint == null) {
				send(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes("UTF-8"));
				return;
			}
			if ((endpoint.startsWith("files/") || endpoint.startsWith("file/") && !endpoint.startsWith("file/file_"))
					&& "GET".equals(exchange.getRequestMethod())) {
				serveFile(exchange, endpoint.substring(endpoint.indexOf('/') + 1));
				return;
			}
			Req req = new Req(exchange);
			Object result;
			synchronized (store) {
				result = dispatch(endpoint, req);
			}
			if (result instanceof String) {
				send(exchange, 200, "text/html; charset=UTF-8", ((String) result).getBytes("UTF-8"));
			} else if (result == null) {
				send(exchange, 404, "application/json; charset=UTF-8",
						Store.fail(-1, "unknown endpoint " + endpoint).toString().getBytes("UTF-8"));
			} else {
				send(exchange, 200, "application/json; charset=UTF-8", store.gson.toJson(result).getBytes("UTF-8"));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "application/json; charset=UTF-8", Store.fail(-1, String.valueOf(e)).toString().getBytes("UTF-8"));
		} finally {
			exchange.close();
		}
	}

	private Object dispatch(String endpoint, Req r) {
		String module = endpoint.indexOf('/') < 0 ? endpoint : endpoint.substring(0, endpoint.indexOf('/'));
		switch (module) {
		case "user":
		case "common":
		case "system":
		case "service":
			return account.handle(endpoint, r);
		case "news":
		case "ask":
		case "disease":
		case "help":
			return content.handle(endpoint, r);
		case "post":
		case "fav":
		case "diary":
			return community.handle(endpoint, r);
		case "link":
		case "group":
			return link.handle(endpoint, r);
		case "file":
			return "file/file_uploadFile".equals(endpoint) || "file/file_doUpload".equals(endpoint) ? upload(r) : null;
		default:
			return null;
		}
	}

	/** Stores the multipart "file" part under a new name and answers its URL as filePath. */
	private JsonObject upload(Req r) {
		if (r.fileData == null) {
			return Store.fail(1, "没有上传文件");
		}
		String original = r.s("fileName", r.fileName == null ? "file" : r.fileName);
		String name = store.nextId() + "_" + original.replaceAll("[^A-Za-z0-9._-]", "_");
		store.files.put(name, r.fileData);
		JsonObject o = Store.ok();
		o.addProperty("filePath", store.fileUrl(name));
		return o;
	}

	private void serveFile(HttpExchange exchange, String name) throws IOException {
		byte[] data;
		synchronized (store) {
			data = store.files.get(name);
		}
		if (data == null) {
			send(exchange, 404, "text/plain; charset=UTF-8", "no such file".getBytes("UTF-8"));
			return;
		}
		String lower = name.toLowerCase();
		String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
				: lower.endsWith(".mp3") ? "audio/mpeg" : lower.endsWith(".apk") ? "application/vnd.android.package-archive"
				: "application/octet-stream";
		send(exchange, 200, type, data);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Cache-Control", "no-cache");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A request's parameters: the query string merged with a form or multipart body; repeated keys keep all values. */
	static class Req {
		final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		byte[] fileData;
		String fileName;

		Req(HttpExchange exchange) throws IOException {
			parseForm(exchange.getRequestURI().getRawQuery());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] body = readAll(exchange.getRequestBody());
			if (type == null || body.length == 0) {
				return;
			}
			if (type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, "UTF-8"));
			} else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim());
			}
		}

		private void parseForm(String form) throws IOException {
			if (form == null) {
				return;
			}
			for (String pair : form.split("&")) {
				if (pair.length() > 0) {
					int eq = pair.indexOf('=');
					add(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}

		private void parseMultipart(byte[] body, String boundary) throws IOException {
			byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
			int at = indexOf(body, delimiter, 0);
			while (at >= 0) {
				int partStart = at + delimiter.length + 2;
				int next = indexOf(body, delimiter, partStart);
				if (next < 0 || partStart > body.length) {
					break;
				}
				int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), partStart);
				if (headerEnd > 0 && headerEnd < next) {
					String headers = new String(body, partStart, headerEnd - partStart, "UTF-8");
					byte[] data = new byte[Math.max(0, next - 2 - (headerEnd + 4))];
					System.arraycopy(body, headerEnd + 4, data, 0, data.length);
					String name = attribute(headers, "name");
					String file = attribute(headers, "filename");
					if (file != null) {
						fileData = data;
						fileName = file;
					} else if (name != null) {
						add(name, new String(data, "UTF-8"));
					}
				}
				at = next;
			}
		}

		private static String attribute(String headers, String key) {
			int i = headers.indexOf(" " + key + "=\"");
			if (i < 0) {
				i = headers.indexOf(";" + key + "=\"");
			}
			if (i < 0) {
				return null;
			}
			int from = i + key.length() + 3;
			return headers.substring(from, headers.indexOf('"', from));
		}

		private static int indexOf(byte[] data, byte[] part, int from) {
			outer: for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
				for (int j = 0; j < part.length; j++) {
					if (data[i + j] != part[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}

		void add(String key, String value) {
			if (!params.containsKey(key)) {
				params.put(key, new ArrayList<String>());
			}
			params.get(key).add(value);
		}

		String s(String key) {
			List<String> v = params.get(key);
			return v == null || v.isEmpty() ? null : v.get(0);
		}

		String s(String key, String fallback) {
			String v = s(key);
			return v == null ? fallback : v;
		}

		int i(String key, int fallback) {
			try {
				return Integer.parseInt(s(key).trim());
			} catch (RuntimeException e) {
				return fallback;
			}
		}

		List<String> all(String key) {
			List<String> v = params.get(key);
			List<String> list = new ArrayList<String>();
			if (v != null) {
				for (String s : v) {
					if (s.length() > 0) {
						list.add(s);
					}
				}
			}
			return list;
		}

		List<Integer> ints(String key) {
			List<Integer> list = new ArrayList<Integer>();
			for (String s : all(key)) {
				try {
					list.add(Integer.parseInt(s.trim()));
				} catch (NumberFormatException e) {
					// not an id
				}
			}
			return list;
		}

		int start() {
			return Math.max(0, i("start", 0));
		}

		int limit() {
			return i("limit", i("size", 20));
		}
	}
}
