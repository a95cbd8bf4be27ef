/*
 * Stand-in for the portal servers the app calls (every host in its URLs): one small HTTP server on
 * this machine, answering each path the app calls from an in-memory store that the calls change
 * and from the seed data beside it (seed.json, and the placeholder pictures it names under pictures/).
 * Run alone with: PortalServer [port].
 */
package com.caldanor.xian.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PortalServer {

	/** Answers one call; null means the path is not served (404). */
	public interface Route {
		String handle(Call call) throws Exception;
	}

	/** One request as the routes see it. */
	public static class Call {
		public final String method;
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, byte[]> files = new LinkedHashMap<>();
		final Map<String, String> headers = new LinkedHashMap<>();
		String session;
		String setSession;
		byte[] file;

		Call(String method, String path) {
			this.method = method;
			this.path = path;
		}

		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		public String header(String name) {
			return headers.get(name.toLowerCase());
		}
	}

	private final HttpServer http;
	private final Map<String, Route> routes = new LinkedHashMap<>();
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final Map<String, List<JSONObject>> tables = new ConcurrentHashMap<>();
	private final List<Call> calls = new CopyOnWriteArrayList<>();
	/** The seed data: cities, departments, halls, news, notices, banners, matters, ... */
	public final JSONObject seed;

	public PortalServer(int port) throws IOException {
		try (InputStream in = PortalServer.class.getResourceAsStream("seed.json")) {
			seed = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		route("c/api.inlcity/getDateTime", call -> new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		route("upload/*", call -> file(call, call.path));
		route("bsp/uploadify", call -> file(call, call.param("path")));
		UserRoutes.register(this);
		HallRoutes.register(this);
		AccountRoutes.register(this);
		ConsultRoutes.register(this);
		HomeRoutes.register(this);
		CollectionRoutes.register(this);
		NewsRoutes.register(this);
		MyListRoutes.register(this);
		ItemRoutes.register(this);
	}

	public static void main(String[] args) throws IOException {
		PortalServer server = new PortalServer(args.length > 0 ? Integer.parseInt(args[0]) : 8899).start();
		System.out.println("portal stand-in on " + server.url());
	}

	public PortalServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	/** Where the app is to send its requests, for the xian.server setting. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Serves a path; a path ending in "*" serves every path that starts with the rest. */
	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** The calls received so far, oldest first. */
	public List<Call> calls() {
		return Collections.unmodifiableList(calls);
	}

	/** A table of the in-memory store, made empty on first use. */
	public List<JSONObject> table(String name) {
		return tables.computeIfAbsent(name, key -> new CopyOnWriteArrayList<>());
	}

	/** A list of the seed data, copied so that calls may change it. */
	public List<JSONObject> seeded(String name) {
		List<JSONObject> table = tables.get(name);
		if (table == null) {
			table = table(name);
			JSONArray rows = seed.getJSONArray(name);
			for (int i = 0; rows != null && i < rows.size(); i++) {
				table.add(rows.getJSONObject(i));
			}
		}
		return table;
	}

	/** The user the call's session belongs to, or null. */
	public String user(Call call) {
		return call.session == null ? null : sessions.get(call.session);
	}

	/** Starts a session for the user; the reply sets its cookie. */
	public void login(Call call, String user) {
		call.setSession = UUID.randomUUID().toString();
		sessions.put(call.setSession, user);
	}

	public void logout(Call call) {
		if (call.session != null) {
			sessions.remove(call.session);
		}
	}

	/**
	 * Replies with the bytes of the file a call stored at the path (table "uploads") or of the seed's
	 * picture there (pictures/ beside seed.json); null (404) when there is neither.
	 */
	public String file(Call call, String path) throws IOException {
		for (JSONObject upload : table("uploads")) {
			if (path.equals(upload.getString("path"))) {
				call.file = upload.getBytes("bytes");
			}
		}
		try (InputStream in = call.file != null ? null : PortalServer.class.getResourceAsStream("pictures/" + path)) {
			call.file = in == null ? call.file : readAll(in);
		}
		return call.file == null ? null : "";
	}

	/** A reply in the portal's error shape, which the app reads as an error. */
	public static String error(String code, String message) {
		JSONObject error = new JSONObject();
		error.put("code", code);
		error.put("error", message);
		JSONObject body = new JSONObject();
		body.put("error", error);
		return body.toJSONString();
	}

	/** A reply in the shape {state, message[, data]} that many of the app's beans read. */
	public static String state(int state, String message, Object data) {
		JSONObject reply = new JSONObject();
		reply.put("state", state);
		reply.put("message", message);
		if (data != null) {
			reply.put("data", data);
		}
		return reply.toJSONString();
	}

	public static String state(int state, String message) {
		return state(state, message, null);
	}

	/** A number parameter, or otherwise when it is missing or not a number. */
	public static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		// a path that the app joined to its host with a "/" too many starts with "//": a path, not a host
		URI uri = URI.create(exchange.getRequestURI().toString().replaceFirst("^/+", "/"));
		String path = uri.getPath().replaceFirst("^/+", "");
		Call call = new Call(exchange.getRequestMethod(), path);
		parseQuery(uri.getRawQuery(), call.params);
		for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
			call.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
		}
		String contentType = call.header("content-type");
		byte[] body = readAll(exchange.getRequestBody());
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), call);
		} else {
			parseQuery(new String(body, StandardCharsets.UTF_8), call.params);
		}
		String cookie = call.header("cookie");
		if (cookie != null) {
			for (String part : cookie.split(";\\s*")) {
				if (part.startsWith("SESSION=")) {
					call.session = part.substring(8);
				}
			}
		}
		calls.add(call);
		int status = 200;
		String reply;
		try {
			Route route = find(path);
			reply = route == null ? null : route.handle(call);
			if (reply == null) {
				status = 404;
				reply = "<!DOCTYPE html><html><body>404 " + path + "</body></html>";
			}
		} catch (Exception e) {
			status = 500;
			reply = String.valueOf(e);
		}
		if (call.setSession != null) {
			exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + call.setSession + "; Path=/");
		}
		byte[] bytes = call.file != null && status == 200 ? call.file : reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", bytes == call.file ? "application/octet-stream" : "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Route find(String path) {
		Route route = routes.get(path);
		if (route == null) {
			for (Map.Entry<String, Route> entry : routes.entrySet()) {
				String key = entry.getKey();
				if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))) {
					return entry.getValue();
				}
			}
		}
		return route;
	}

	private static void parseQuery(String query, Map<String, String> into) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Call call) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
			String name = attribute(head, "name");
			if (name == null) {
				continue;
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (attribute(head, "filename") != null) {
				call.files.put(name, bytes);
			} else {
				call.params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attribute(String head, String name) {
		int at = head.indexOf(" " + name + "=\"");
		if (at < 0) {
			at = head.indexOf(";" + name + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int start = at + name.length() + 3;
		return head.substring(start, head.indexOf('"', start));
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
