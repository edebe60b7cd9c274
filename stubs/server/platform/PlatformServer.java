// Stand-in for the delivery platform's web server (its JSON API for clerks, its SMS sender and its
// push channel), which can't be had: a loopback HTTP server over in-memory state loaded from
// data.json beside this file. Run: PlatformServer [port] [data file].
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlatformServer {
	/** One API action; returns the envelope's data (a JSONObject, or null for none). */
	public interface Action {
		Object run(Call call) throws Exception;
	}

	/** A refused call: answered with success "101" and this message. */
	public static class Refusal extends Exception {
		public Refusal(String message) {
			super(message);
		}
	}

	/** The parameters of one request (query and body), and the signed-in clerk for secured actions. */
	public static class Call {
		public final Map<String, String> params;
		public JSONObject clerk;

		Call(Map<String, String> params) {
			this.params = params;
		}

		public String get(String name) throws Refusal {
			String value = params.get(name);
			if (value == null) {
				throw new Refusal("缺少参数:" + name);
			}
			return value;
		}

		public String opt(String name, String fallback) {
			String value = params.get(name);
			return value == null || value.isEmpty() ? fallback : value;
		}
	}

	private static class Entry {
		final boolean secured;
		final boolean raw;
		final Action action;

		Entry(boolean secured, boolean raw, Action action) {
			this.secured = secured;
			this.raw = raw;
			this.action = action;
		}
	}

	private final HttpServer http;
	private final String dataFile;
	private final Map<String, Entry> actions = new HashMap<>();
	public JSONObject db;
	/** SMS codes sent, by phone number (the SMS service is not rebuilt: codes go to the log). */
	public final Map<String, String> sms = new HashMap<>();
	public final List<String> log = new ArrayList<>();
	/** Actions answered with a body that is not JSON, as a failing gateway answers (to run the app's error paths). */
	public final Set<String> garbled = new HashSet<>();

	public PlatformServer(int port, String dataFile) throws Exception {
		this.dataFile = dataFile;
		reset();
		Accounts.register(this);
		Orders.register(this);
		Pay.register(this);
		Push.register(this);
		Stats.register(this);
		Money.register(this);
		Info.register(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Reloads the state from the data file. */
	public synchronized void reset() throws IOException, JSONException {
		db = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		sms.clear();
		log.clear();
		garbled.clear();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** An action that anyone may call. */
	public void open(String name, Action action) {
		actions.put(name, new Entry(false, false, action));
	}

	/** An action for a signed-in clerk: uid and pwd (or password) must match. */
	public void secured(String name, Action action) {
		actions.put(name, new Entry(true, false, action));
	}

	/** An action that builds its whole answer itself (the old index.php API). */
	public void raw(String name, Action action) {
		actions.put(name, new Entry(false, true, action));
	}

	public synchronized void log(String line) {
		log.add(line);
		System.out.println("[server] " + line);
	}

	// ---- state helpers ----

	public JSONArray table(String name) {
		JSONArray t = db.optJSONArray(name);
		if (t == null) {
			t = new JSONArray();
			try {
				db.put(name, t);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return t;
	}

	public List<JSONObject> rows(String table) {
		List<JSONObject> list = new ArrayList<>();
		JSONArray t = table(table);
		for (int i = 0; i < t.length(); i++) {
			list.add(t.optJSONObject(i));
		}
		return list;
	}

	public JSONObject find(String table, String key, String value) {
		for (JSONObject row : rows(table)) {
			if (row.optString(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	public String nextId(String table, String key) {
		int max = 0;
		for (JSONObject row : rows(table)) {
			max = Math.max(max, Integer.parseInt(row.optString(key, "0")));
		}
		return String.valueOf(max + 1);
	}

	public String setting(String name) {
		return db.optJSONObject("settings").optString(name);
	}

	public JSONObject station(JSONObject clerk) {
		return find("stations", "stationid", clerk.optString("stationid"));
	}

	// ---- HTTP ----

	private synchronized void handle(HttpExchange ex) throws IOException {
		String answer;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), params);
			parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
			answer = answer(path, params);
		} catch (Exception e) {
			answer = failure(String.valueOf(e.getMessage())).toString();
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private String answer(String path, Map<String, String> params) throws Exception {
		// /appuser/json/<action>, /news/json/<action> -> "news/<action>", /pay?act=<act> -> "pay/<act>"
		String name;
		if (path.startsWith("/appuser/json/")) {
			name = path.substring("/appuser/json/".length());
		} else if (path.startsWith("/news/json/")) {
			name = "news/" + path.substring("/news/json/".length());
		} else if (path.equals("/pay")) {
			name = "pay/" + params.get("act");
		} else {
			name = path;
		}
		if (garbled.contains(name)) {
			log(name + " -> garbled");
			return "<html>502 Bad Gateway</html>";
		}
		Entry entry = actions.get(name);
		if (entry == null) {
			log(name + " -> unknown");
			return failure("未知接口:" + name).toString();
		}
		Call call = new Call(params);
		try {
			if (entry.secured) {
				call.clerk = signedIn(params);
			}
			Object data = entry.action.run(call);
			log(name + " " + params + " -> ok");
			if (entry.raw) {
				return data.toString();
			}
			JSONObject ok = new JSONObject();
			ok.put("success", "200");
			ok.put("errormsg", "");
			ok.put("msg", "");
			ok.put("data", data == null ? JSONObject.NULL : data);
			return ok.toString();
		} catch (Refusal r) {
			log(name + " " + params + " -> " + r.getMessage());
			return failure(r.getMessage()).toString();
		}
	}

	private JSONObject signedIn(Map<String, String> params) throws Refusal {
		JSONObject clerk = find("clerks", "clerkid", String.valueOf(params.get("uid")));
		String pwd = params.containsKey("pwd") ? params.get("pwd") : params.get("password");
		if (clerk == null || !clerk.optString("password").equals(pwd) || !clerk.optBoolean("online")) {
			throw new Refusal("nologin");
		}
		return clerk;
	}

	private static JSONObject failure(String message) {
		JSONObject fail = new JSONObject();
		try {
			fail.put("success", "101");
			fail.put("errormsg", message);
			fail.put("msg", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return fail;
	}

	private static void parse(String form, Map<String, String> into) {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
				// kept as sent
			}
			into.put(key, value);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1; ) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String data = args.length > 1 ? args[1] : "stubs/server/platform/data.json";
		PlatformServer server = new PlatformServer(port, data);
		System.out.println("platform server on " + server.url());
	}
}
