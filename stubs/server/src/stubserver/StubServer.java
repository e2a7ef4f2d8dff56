/*
 * Stand-in for the driver app's backend (the real server can't be had here).
 * A small HTTP server on the JDK's com.sun.net.httpserver: state in memory, seeded from seed.json,
 * answering each path the app calls under http://api.example/app/ with the {status,msg,data}
 * envelope that the app's code reads. Runs and tests point api.example at 127.0.0.1 through the
 * JVM's host file setting (stubs/server/hosts). The paths themselves are in DriverPaths and
 * OrderPaths; this class holds the HTTP side and the shared state.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class StubServer {
	private static final String PREFIX = "/app/";
	static final Map<String, Function<Map<String, String>, JSONObject>> ROUTES = new HashMap<>();

	private static HttpServer server;
	static JSONObject db;
	/** Push messages waiting for each client id, fetched by the push stand-in from /push/pull. */
	private static final Map<String, JSONArray> pushQueues = new HashMap<>();
	/** Files uploaded by the app, served back under upload/. */
	static final Map<String, byte[]> uploads = new HashMap<>();
	private static final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();
	private static volatile long lastAnswer;

	static {
		DriverPaths.register(ROUTES);
		OrderPaths.register(ROUTES);
		ServePaths.register(ROUTES);
		MinePaths.register(ROUTES);
		OldPaths.register(ROUTES);
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stand-in server on http://127.0.0.1:80" + PREFIX);
	}

	/** Starts the server once per JVM on 127.0.0.1:80 with the seed data. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext(PREFIX, exchange -> {
			busy.incrementAndGet();
			try {
				handle(exchange);
			} finally {
				lastAnswer = System.currentTimeMillis();
				busy.decrementAndGet();
			}
		});
		server.createContext("/push/pull", StubServer::pullPush);
		server.createContext("/", StubServer::webPage);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** Whether no request is being answered and none was for the given time. */
	public static boolean quiet(long millis) {
		return busy.get() == 0 && System.currentTimeMillis() - lastAnswer > millis;
	}

	/** Puts the state back to the seed data. */
	public static synchronized void reset() throws IOException {
		db = JSON.parseObject(new String(resource("/seed.json"), StandardCharsets.UTF_8));
		resolveTimes(db);
		DriverPaths.smsCodes.clear();
		pushQueues.clear();
		uploads.clear();
	}

	/** The last SMS code sent to a phone number, as the phone would receive it. */
	public static synchronized String smsCode(String tel) {
		return DriverPaths.smsCodes.get(tel);
	}

	/** Queues a push message for the device the driver last logged in from. */
	public static synchronized void push(String driverId, JSONObject message) {
		String cid = driver(driverId).getString("device_number");
		if (cid != null) {
			pushQueues.computeIfAbsent(cid, k -> new JSONArray()).add(message.toJSONString());
		}
	}

	/** Seed times are written relative to now, as "now-600" (ten minutes ago) or "now+604800". */
	private static void resolveTimes(Object node) {
		if (node instanceof JSONArray) {
			((JSONArray) node).forEach(StubServer::resolveTimes);
		} else if (node instanceof JSONObject) {
			for (Map.Entry<String, Object> e : ((JSONObject) node).entrySet()) {
				if (e.getValue() instanceof String && ((String) e.getValue()).startsWith("now")) {
					e.setValue(String.valueOf(now() + Long.parseLong(((String) e.getValue()).substring(3).replace("+", ""))));
				} else {
					resolveTimes(e.getValue());
				}
			}
		}
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = StubServer.class.getResourceAsStream(name)) {
			return in == null ? null : in.readAllBytes();
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
		Map<String, String> params = new HashMap<>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		try (InputStream in = exchange.getRequestBody()) {
			parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
		}
		Function<Map<String, String>, JSONObject> route = ROUTES.get(path);
		if (route != null) {
			byte[] body;
			try {
				synchronized (StubServer.class) {
					body = route.apply(params).toJSONString().getBytes(StandardCharsets.UTF_8);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				return;
			}
			reply(exchange, 200, "application/json;charset=UTF-8", body);
			return;
		}
		byte[] file = !path.startsWith("upload/") ? null : uploads.containsKey(path) ? uploads.get(path) : resource("/" + path);
		byte[] page = file != null ? null : resource("/pages/" + path + ".html"); // web pages under the base URL
		if (file != null) {
			reply(exchange, 200, "image/png", file);
		} else if (page != null) {
			reply(exchange, 200, "text/html;charset=UTF-8", page);
		} else {
			System.err.println("stand-in server: no such path " + path);
			reply(exchange, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A page of the service's other hosts (see WebPages); any other page is empty: the app reads the time of day from its Date header. */
	private static void webPage(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = new HashMap<>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		String page;
		synchronized (StubServer.class) {
			page = WebPages.page(path, params);
		}
		byte[] file = page != null || !path.contains("/main/") ? null : resource("/pages" + path.substring(path.lastIndexOf("/main/")) + ".html");
		reply(exchange, 200, "text/html;charset=UTF-8", page != null ? page.getBytes(StandardCharsets.UTF_8) : file != null ? file
				: "<html></html>".getBytes(StandardCharsets.UTF_8));
	}

	private static void pullPush(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		JSONArray messages;
		synchronized (StubServer.class) {
			messages = pushQueues.remove(params.get("cid"));
		}
		reply(exchange, 200, "application/json;charset=UTF-8",
				ok("", messages == null ? new JSONArray() : messages).toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		// Each answer closes its connection: a client never reuses one the server has since dropped as idle.
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Form and query pairs; a list sent as key[]=a&key[]=b is kept as "a,b" under key[]. */
	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			params.merge(key, value, (a, b) -> key.endsWith("[]") ? a + "," + b : b);
		}
	}

	// ---- answers ----

	static JSONObject ok(String msg, Object data) {
		JSONObject answer = new JSONObject(true);
		answer.put("status", "1");
		answer.put("msg", msg);
		if (data != null) {
			answer.put("data", data);
		}
		return answer;
	}

	/** Times are stored in seconds; an answer sends the named ones as milliseconds, where its screens format them. */
	static JSONObject millis(JSONObject answer, String... fields) {
		return times(answer, seconds -> String.valueOf(seconds * 1000), fields);
	}

	/** ... or as text, where its screens show them as given. */
	static JSONObject text(JSONObject answer, String... fields) {
		return times(answer, seconds -> new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(seconds * 1000)), fields);
	}

	private static JSONObject times(JSONObject answer, java.util.function.LongFunction<String> form, String... fields) {
		JSONObject copy = JSON.parseObject(answer.toJSONString(), com.alibaba.fastjson.parser.Feature.OrderedField); // the stored rows keep their seconds
		Object data = copy.get("data");
		for (Object row : data instanceof JSONArray ? (JSONArray) data : java.util.Collections.singletonList(data)) {
			for (String field : fields) {
				if (row instanceof JSONObject && ((JSONObject) row).getLongValue(field) > 0) {
					((JSONObject) row).put(field, form.apply(((JSONObject) row).getLongValue(field)));
				}
			}
		}
		return copy;
	}

	static JSONObject fail(String msg) {
		JSONObject answer = new JSONObject(true);
		answer.put("status", "0");
		answer.put("msg", msg);
		return answer;
	}

	// ---- state ----

	static JSONArray drivers() {
		return db.getJSONArray("drivers");
	}

	static JSONArray orders() {
		return db.getJSONArray("orders");
	}

	static JSONObject find(JSONArray list, String field, String value) {
		for (int i = 0; i < list.size(); i++) {
			JSONObject item = list.getJSONObject(i);
			if (value != null && value.equals(item.getString(field))) {
				return item;
			}
		}
		return null;
	}

	static JSONObject driver(String id) {
		return find(drivers(), "driverId", id);
	}

	/** A line on the driver's bill; sign is the billing type (1 order income, 2 fee, 3 recharge, 4 insurance, ...). */
	static void bill(String driverId, String sign, double amount) {
		JSONObject line = new JSONObject(true);
		line.put("driver_id", driverId);
		line.put("sign", sign);
		line.put("amount", String.format("%.2f", amount));
		line.put("end_time", String.valueOf(now()));
		db.getJSONArray("bills").add(line);
	}

	static JSONObject order(String id) {
		return find(orders(), "id", id);
	}

	/** The page of a list that the app asks for: first is the page index, pagesize its size. */
	static JSONArray page(JSONArray list, Map<String, String> p) {
		int size = Integer.parseInt(p.getOrDefault("pagesize", p.getOrDefault("pageSize", "15")));
		int from = Integer.parseInt(p.getOrDefault("first", "0")) * size;
		JSONArray page = new JSONArray();
		for (int i = from; i < list.size() && i < from + size; i++) {
			page.add(list.get(i));
		}
		return page;
	}

	/** Money and distances to two places, as the backend's stored decimals are. */
	static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
