// Stands in for the hospital's server, which can't be had: a plain HTTP server on 127.0.0.1 that
// answers the app's API, pages and images, plus the socket.io push channel (PushChannel). Its
// reference data comes from stubs/server-data.json; what users do it keeps in memory until stop().
package com.ixtalix.wjhealthy.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public class HospitalServer {
	public static final int PORT = 8082;
	public static final int PUSH_PORT = 28075;

	/** Private half of the key whose public half is common.RSA's. */
	private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAI9TVnatcyCJDBflW7D500Gg7q4DFEUIzUfHIyk4QBl6CEox7zI7bIYXfq1s5l9AFmQBIN0XI8HKQ4b0QT7P7GqRCepIHR6+QnF4+USy3DEWhPGxud4nvJRnSctcJekkFdysFtsmSGZw3vJPuW/EfusvHRrt3k3cFh8exdwguhhnAgMBAAECgYADB66AxMr1yZ/tU2Z8V9O9A/N3z03a5cQ9O7sFEJDeWQOa2fJmG/Z/4ThG31IBen/erl1s/yO84ZNK45gLhWbIk9f7ov2VgDFQ9K1Pg6jLgZCRC5q/fHyRGEELJwYxhdJ36WOPVoHZad1MXLW/tcgQY5siDtzgMkX1tnA6OFAVeQJBALF9b2cJAoiOYCUhcjou7dj9Li4TCUbHeuPyJTLONKzEVOzWxbJkAY8MobpLDNGUOpLdR1RlBqDTfTg04Lsr81kCQQDOuTK7KOYFU8ZP0j5iE99OJXH/q824wozAMuWeJXBIY2jqrT3QDufwAn+DlI508d1LIX5rwVP0AJRWu7oqR7G/AkAWHN+VQa0cIEjgN2OI1jHx19E6EksUk2O/JHr38nLjl25RN4zX5de/374CfLkzHzmQ9JqfbBrATLkMGKJrD1W5AkEAhJQT7CKjuwDqa6Dr71zNV0H+pblam8byHAXIa6+ZHmPbEr7+qKQWrj/75bht0KSZhyi4+oSnwhJpEGMfVyRZ4wJAOGtIqGvMcSUoiDAy4sBcir2WCPKVhBqkc6RwSl7Y9vExdva2fZwwmHCTGQpJiFHPsPADJYxhZNY7bEgiT8PcvQ==";

	/** Who may call a path: anyone, anyone (with the user when the token is known), or a known token only. */
	static final int OPEN = 0, USER = 1, LOGIN = 2;

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** A failure: answered as {"success":false,"result":message}. */
	static class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	/** A body that is sent as it is (pages, images) instead of in the JSON envelope. */
	static class Raw {
		final String type;
		final byte[] body;

		Raw(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	static class Req {
		String method, path, host;
		final Map<String, String> p = new HashMap<>();
		final Map<String, List<Object[]>> files = new HashMap<>();
		User user;

		/** A field's value; missing, empty and "null" are all null. */
		String s(String key) {
			String v = p.get(key);
			return v == null || v.isEmpty() || "null".equals(v) ? null : v;
		}

		String s(String key, String def) {
			String v = s(key);
			return v == null ? def : v;
		}

		int i(String key, int def) {
			try {
				return Integer.parseInt(s(key).trim());
			} catch (Exception e) {
				return def;
			}
		}

		/** The address the app used for this server, for absolute URLs. */
		String base() {
			return "http://" + (host == null ? "127.0.0.1:" + PORT : host);
		}
	}

	static class User {
		int id, sex, hospitalId, authFlag, loginFailures;
		String mobile, password, token, realname, username, idCard, idPatientArchive, hospitalCode;
		String postalAddress, postCode;
		boolean member, welcomed;
		final int[] flags = {1, 1, 1};
		final List<JSONObject> medications = new ArrayList<>(), follows = new ArrayList<>();
		final Map<String, Integer> steps = new HashMap<>();
		final Map<String, String> answers = new HashMap<>(), baselineAnswers = new HashMap<>();
		/** The fields of the last questionnaire_saveAnswer. */
		Map<String, String> baselineSaved;
		final List<JSONObject> messages = new ArrayList<>();
		final Map<Integer, Map<String, Object>> unacked = new LinkedHashMap<>();
	}

	private static final Map<String, Object[]> routes = new HashMap<>();
	private static HttpServer http;
	private static final Random random = new Random();
	/** Held while starting and stopping, apart from the state's lock (the class), which push threads take. */
	private static final Object life = new Object();

	static JSONObject data;
	static int nextId;
	/** What's new in version 2, once released (releaseUpdate); null while version 1 is the latest. */
	static String update;
	/** The data's key of the questionnaire getBaselineQuestionnaire serves (useBaseline). */
	static String baseline;
	static final Map<Integer, User> users = new LinkedHashMap<>();
	/** Picture codes by uuid (register) and by mobile (login). */
	static final Map<String, String> pictureCodes = new HashMap<>();
	/** SMS codes by mobile: {code, userId}. */
	static final Map<String, String[]> smsCodes = new HashMap<>();
	static final Map<String, byte[]> uploads = new HashMap<>();
	static final Map<String, JSONObject> orders = new LinkedHashMap<>();
	static final List<JSONObject> feedback = new ArrayList<>(), appointments = new ArrayList<>();
	static final Map<Integer, ConsultApi.Consult> consults = new LinkedHashMap<>();

	public static void start() throws IOException {
		start(PORT, PUSH_PORT);
	}

	/**
	 * Starts over with fresh state: HTTP on the bind host's port and, when pushPort > 0, the push
	 * channel on pushPort .. pushPort+4.
	 */
	public static void start(int port, int pushPort) throws IOException {
		synchronized (life) {
			stop();
			System.setProperty("java.awt.headless", "true");
			synchronized (HospitalServer.class) {
				reset();
			}
			http = HttpServer.create(new InetSocketAddress(bindHost(), port), 0);
			http.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					serve(ex);
				}
			});
			http.start();
			if (pushPort > 0) {
				PushChannel.start(pushPort);
			}
		}
	}

	/** The loopback address to listen on: the app's host setting, 127.0.0.1 by default. */
	static String bindHost() {
		return System.getProperty("wjhealthy.host", "127.0.0.1");
	}

	public static void stop() {
		synchronized (life) {
			if (http != null) {
				http.stop(0);
				http = null;
			}
			PushChannel.stop();
		}
	}

	// ---- hooks for tests ----

	/** Makes a user a paying member; nothing the app does can. */
	public static synchronized void makeMember(int userId) {
		users.get(userId).member = true;
	}

	/** The picture code last made for a uuid (register) or a mobile (login). */
	public static synchronized String pictureCode(String uuidOrMobile) {
		return pictureCodes.get(uuidOrMobile);
	}

	/** The answer a user last saved for a questionnaire (question_saveQuestionAnswer), or null. */
	public static synchronized String answer(int userId, String questionnaireId) {
		return users.get(userId).answers.get(questionnaireId);
	}

	/** The report ids (idRows) the newest consultation was started with. */
	public static synchronized String lastConsultReports() {
		String idRows = null;
		for (ConsultApi.Consult c : consults.values()) {
			idRows = c.idRows;
		}
		return idRows;
	}

	/** Serves the data's questionnaire under this key (as "baseline") to getBaselineQuestionnaire from now on. */
	public static synchronized void useBaseline(String key) {
		baseline = key;
	}

	/** The fields (answerJson, startTime, endTime...) of a user's last questionnaire_saveAnswer, or null. */
	public static synchronized Map<String, String> baselineSaved(int userId) {
		return users.get(userId).baselineSaved;
	}

	/** Version 2's package as /healthy/download/huaxi.apk serves it: a few bytes of its own, no real APK. */
	public static final byte[] APK = "huaxi.apk 2.0 (stand-in)".getBytes(StandardCharsets.UTF_8);

	/** Releases version 2 of the app: version_checkUpdate offers it with this message. */
	public static synchronized void releaseUpdate(String message) {
		update = message;
	}

	/** The hospital answers a feedback (feedback_doFeedback's id). */
	public static synchronized void answerFeedback(int id, String answer) {
		JSONObject f = need(find(feedback, "id", id), "反馈");
		put(f, "dealFlag", true);
		put(f, "statusStr", "已回复");
		put(f, "answer", answer);
		put(f, "answerTime", now());
	}

	/** Queues a message for a user: sent on the push channel ("news") and by getUnreaderMessage. */
	public static synchronized int push(int userId, String message, String functionType) {
		User u = users.get(userId);
		int id = ++nextId;
		u.messages.add(obj("message", message, "title", "示例医院", "time", now(),
				"extend", obj("function_type", functionType)));
		Map<String, Object> extend = new LinkedHashMap<>();
		extend.put("function_type", functionType);
		Map<String, Object> content = new LinkedHashMap<>();
		content.put("message", message);
		content.put("extend", extend);
		Map<String, Object> payload = new LinkedHashMap<>();
		payload.put("content", content);
		u.unacked.put(id, payload);
		PushChannel.send(userId, id, payload);
		return id;
	}

	/** The doctor answers a consultation (and the user is told by a push). */
	public static void reply(int consultId, String content) {
		int userId;
		synchronized (HospitalServer.class) {
			userId = ConsultApi.doctorReply(consults.get(consultId), content);
		}
		push(userId, "医生回复了您的咨询", "consult");
	}

	/** The consultation waits in the doctor's queue; the doctor takes it when the user next checks the queue. */
	public static synchronized void queue(int consultId) {
		consults.get(consultId).status = 3;
	}

	/** The doctor proposes another doctor: a message the user accepts or not (and a push). */
	public static void proposeOtherDoctor(int consultId, String content) {
		int userId;
		synchronized (HospitalServer.class) {
			ConsultApi.Consult c = consults.get(consultId);
			ConsultApi.record(c, 5, content, null);
			c.isRead = 0;
			userId = c.userId;
		}
		push(userId, "医生回复了您的咨询", "consult");
	}

	// ---- state ----

	private static void reset() throws IOException {
		InputStream in = HospitalServer.class.getResourceAsStream("/server-data.json");
		try {
			data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
		nextId = 10000;
		update = null;
		baseline = "baseline";
		users.clear();
		pictureCodes.clear();
		smsCodes.clear();
		uploads.clear();
		orders.clear();
		feedback.clear();
		appointments.clear();
		consults.clear();
		for (JSONObject o : list("users")) {
			User u = newUser(0, o.optString("mobile"), o.optString("password"));
			u.realname = o.optString("realname");
			u.idCard = o.optString("idCard");
			u.sex = o.optInt("sex");
			u.hospitalId = o.optInt("hospitalId");
			u.hospitalCode = o.optString("hospitalCode");
			u.idPatientArchive = o.optString("idPatientArchive");
			u.authFlag = 1;
		}
		if (routes.isEmpty()) {
			UserApi.register();
			ConsultApi.register();
			HealthApi.register();
			InfoApi.register();
			Pages.register();
		}
	}

	/** A new account; id 0 takes the next free id. */
	static User newUser(int id, String mobile, String password) {
		User u = new User();
		u.id = id == 0 ? ++nextId : id;
		u.mobile = mobile;
		u.password = password;
		users.put(u.id, u);
		return u;
	}

	static User byMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	static User byToken(String token, String userId) {
		for (User u : users.values()) {
			if (token != null && token.equals(u.token) && (userId == null || userId.equals(String.valueOf(u.id)))) {
				return u;
			}
		}
		return null;
	}

	static synchronized List<Object[]> unacked(String userId) {
		List<Object[]> list = new ArrayList<>();
		User u = userId == null ? null : users.get(Integer.valueOf(userId));
		if (u != null) {
			for (Map.Entry<Integer, Map<String, Object>> e : u.unacked.entrySet()) {
				list.add(new Object[] {e.getKey(), e.getValue()});
			}
		}
		return list;
	}

	static synchronized void acked(String userId, String id) {
		User u = userId == null ? null : users.get(Integer.valueOf(userId));
		if (u != null) {
			u.unacked.remove(Integer.valueOf(id));
		}
	}

	static String newCode(int digits) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** What RegisterPhone encrypted with common.RSA, or null. */
	static String decrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	// ---- routing ----

	static void on(String path, int mode, Handler handler) {
		routes.put(path, new Object[] {mode, handler});
	}

	private static void serve(HttpExchange ex) throws IOException {
		Req r = read(ex);
		Object[] route = routes.get(r.path);
		if (route == null) {
			route = routes.get(r.path.substring(0, r.path.lastIndexOf('/') + 1));
		}
		Object out;
		try {
			synchronized (HospitalServer.class) {
				out = route == null ? null : call((Integer) route[0], (Handler) route[1], r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (out == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else if (out instanceof Raw) {
			send(ex, 200, ((Raw) out).type, ((Raw) out).body);
		} else {
			send(ex, 200, "application/json;charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Object call(int mode, Handler handler, Req r) throws Exception {
		r.user = byToken(r.s("token"), r.s("userId"));
		if (mode == LOGIN && r.user == null) {
			return obj("success", true, "result", obj("isLogin", false));
		}
		try {
			Object result = handler.handle(r);
			if (result instanceof Raw) {
				return result;
			}
			return obj("success", true, "result", result == null ? new JSONObject() : result);
		} catch (Fail f) {
			return obj("success", false, "result", f.getMessage());
		}
	}

	private static Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getRawPath();
		r.host = ex.getRequestHeaders().getFirst("Host");
		form(r, ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher m = type == null ? null : Pattern.compile("multipart/form-data.*boundary=\"?([^\";]+)").matcher(type);
		if (m != null && m.find()) {
			multipart(r, body, m.group(1));
		} else {
			form(r, new String(body, StandardCharsets.UTF_8));
		}
		return r;
	}

	private static void form(Req r, String s) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String key = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
			r.p.put(key, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	private static void multipart(Req r, byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attr(head, "name"), file = attr(head, "filename");
			if (file != null) {
				if (!r.files.containsKey(name)) {
					r.files.put(name, new ArrayList<Object[]>());
				}
				r.files.get(name).add(new Object[] {file, content});
			} else if (name != null) {
				r.p.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Stores uploaded files under /healthy/upload/ and gives their paths. */
	static List<String> store(Req r, String field) {
		List<String> paths = new ArrayList<>();
		if (r.files.containsKey(field)) {
			for (Object[] f : r.files.get(field)) {
				String name = (String) f[0];
				String path = "/healthy/upload/" + (++nextId) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
				uploads.put(path, (byte[]) f[1]);
				paths.add(path);
			}
		}
		return paths;
	}

	// ---- JSON and data ----

	/** A JSON object of key, value pairs; a null value leaves its key out. */
	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return o;
	}

	static JSONObject rows(Collection<?> list) {
		return obj("rows", new JSONArray(list));
	}

	/** A copy of the keys given (those present). */
	static JSONObject pick(JSONObject o, String... keys) {
		JSONObject c = new JSONObject();
		for (String k : keys) {
			put(c, k, o.opt(k));
		}
		return c;
	}

	static void put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	static List<JSONObject> list(JSONArray a) {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(a.optJSONObject(i));
		}
		return list;
	}

	static List<JSONObject> list(String key) {
		return list(data.optJSONArray(key));
	}

	/** The item of a data list whose key has the value given (compared as text). */
	static JSONObject find(List<JSONObject> list, String key, Object value) {
		for (JSONObject o : list) {
			if (String.valueOf(value).equals(o.optString(key))) {
				return o;
			}
		}
		return null;
	}

	static JSONObject need(JSONObject o, String what) {
		if (o == null) {
			throw new Fail(what + "不存在");
		}
		return o;
	}

	/** Page (from 1) of a list. */
	static <T> List<T> page(List<T> all, int page, int limit) {
		int from = Math.max(0, (page - 1) * limit);
		return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + limit, all.size())));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
