/*
 * Stand-in for the driver app's backend (the real server can't be had here).
 * A small HTTP server on the JDK's com.sun.net.httpserver: state in memory, seeded from seed.json,
 * answering each path the app calls under http://api.example/app/ with the {status,msg,data}
 * envelope that the app's code reads. Runs and tests point api.example at 127.0.0.1 through the
 * JVM's host file setting (stubs/server/hosts).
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
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class StubServer {
	private static final String PREFIX = "/app/";
	private static final Map<String, Function<Map<String, String>, JSONObject>> ROUTES = new HashMap<>();
	private static final SecureRandom RANDOM = new SecureRandom();

	private static HttpServer server;
	private static JSONObject db;
	private static final Map<String, String> smsCodes = new HashMap<>();
	/** Push messages waiting for each client id, fetched by the push stand-in from /push/pull. */
	private static final Map<String, JSONArray> pushQueues = new HashMap<>();

	static {
		ROUTES.put("Customer/sendms", StubServer::sendSms);
		ROUTES.put("Servicepersonnel/findPassword", StubServer::findPassword);
		ROUTES.put("Servicepersonnel/changePassword", StubServer::changePassword);
		ROUTES.put("Servicepersonnel/login", StubServer::login);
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
		server.createContext(PREFIX, StubServer::handle);
		server.createContext("/push/pull", StubServer::pullPush);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** Puts the state back to the seed data. */
	public static synchronized void reset() throws IOException {
		try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
			db = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		smsCodes.clear();
		pushQueues.clear();
	}

	/** Queues a push message for the device a driver last logged in from. */
	static void pushToDriver(JSONObject driver, JSONObject message) {
		String cid = driver.getString("device_number");
		if (cid != null) {
			pushQueues.computeIfAbsent(cid, k -> new JSONArray()).add(message.toJSONString());
		}
	}

	private static void pullPush(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		JSONArray messages;
		synchronized (StubServer.class) {
			messages = pushQueues.remove(params.get("cid"));
		}
		reply(exchange, 200, ok("", messages == null ? new JSONArray() : messages).toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	/** The last SMS code sent to a phone number, as the phone would receive it. */
	public static synchronized String smsCode(String tel) {
		return smsCodes.get(tel);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
		Map<String, String> params = new HashMap<>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		try (InputStream in = exchange.getRequestBody()) {
			parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
		}
		Function<Map<String, String>, JSONObject> route = ROUTES.get(path);
		byte[] body;
		int code = 200;
		if (route == null) {
			code = 404;
			body = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
		} else {
			synchronized (StubServer.class) {
				body = route.apply(params).toJSONString().getBytes(StandardCharsets.UTF_8);
			}
		}
		reply(exchange, code, body);
	}

	private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			params.put(key, value);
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

	static JSONObject findDriver(String field, String value) {
		for (int i = 0; i < drivers().size(); i++) {
			JSONObject driver = drivers().getJSONObject(i);
			if (value != null && value.equals(driver.getString(field))) {
				return driver;
			}
		}
		return null;
	}

	/** A driver as the app sees it: everything but the password. */
	static JSONObject publicDriver(JSONObject driver) {
		JSONObject copy = new JSONObject(true);
		copy.putAll(driver);
		copy.remove("password");
		return copy;
	}

	// ---- paths ----

	private static JSONObject sendSms(Map<String, String> p) {
		String tel = p.get("tel");
		if (findDriver("phonenumber", tel) == null) {
			return fail("该手机号未注册");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		smsCodes.put(tel, code);
		JSONObject answer = ok("验证码已发送", null);
		answer.put("Code", code);
		return answer;
	}

	private static JSONObject findPassword(Map<String, String> p) {
		String mobile = p.get("mobile");
		JSONObject driver = findDriver("phonenumber", mobile);
		if (driver == null) {
			return fail("该手机号未注册");
		}
		if (smsCodes.remove(mobile) == null) {
			return fail("请先获取验证码");
		}
		driver.put("password", p.get("newpwd"));
		return ok("密码重置成功", null);
	}

	/** The app sends the driver's id as "mobile". */
	private static JSONObject changePassword(Map<String, String> p) {
		JSONObject driver = findDriver("driverId", p.get("mobile"));
		if (driver == null) {
			return fail("司机不存在");
		}
		if (!driver.getString("password").equals(p.get("oldpwd"))) {
			return fail("原密码错误");
		}
		driver.put("password", p.get("newpwd"));
		return ok("密码修改成功", null);
	}

	private static JSONObject login(Map<String, String> p) {
		JSONObject driver = findDriver("account", p.get("account"));
		if (driver == null || !driver.getString("password").equals(p.get("password"))) {
			return fail("登录密码错误！");
		}
		driver.put("device_number", p.get("device_number"));
		return ok("登录成功", publicDriver(driver));
	}
}
