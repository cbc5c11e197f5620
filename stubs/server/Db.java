// Backend stand-in: the in-memory state seeded from data.json, the envelope and the row helpers.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

public class Db {
	interface Route { JsonObject go(Req r) throws Exception; }

	static class Req {
		String path;
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new LinkedHashMap<>();
		JsonObject u;
		String get(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
		int num(String k, int def) { try { return Integer.parseInt(get(k)); } catch (NumberFormatException e) { return def; } }
	}

	static final SecureRandom RND = new SecureRandom();
	final Map<String, Route> routes = new HashMap<>();
	final Map<String, List<JsonObject>> tables = new HashMap<>();
	final JsonObject cfg = new JsonObject();
	final Map<String, String> tokens = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final Map<String, Long> verified = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	final long started = now();
	int seq = 1000;

	Db() throws Exception {
		String f = System.getProperty("sglm.data", "stubs/server/data.json");
		JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(new File(f).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		relTimes(root);
		for (Map.Entry<String, JsonElement> e : root.entrySet()) {
			JsonElement v = e.getValue();
			if (v.isJsonArray() && v.getAsJsonArray().size() > 0 && v.getAsJsonArray().get(0).isJsonObject()) {
				List<JsonObject> rows = new ArrayList<>();
				for (JsonElement x : v.getAsJsonArray()) rows.add(x.getAsJsonObject());
				tables.put(e.getKey(), rows);
			} else cfg.add(e.getKey(), v);
		}
	}

	// times written as "-N" in data.json are N seconds before the start
	private void relTimes(JsonElement e) {
		if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) relTimes(x);
		if (!e.isJsonObject()) return;
		for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
			JsonElement v = x.getValue();
			if (x.getKey().endsWith("time") && v.isJsonPrimitive() && v.getAsString().startsWith("-"))
				x.setValue(new com.google.gson.JsonPrimitive(String.valueOf(started + Long.parseLong(v.getAsString()))));
			else relTimes(v);
		}
	}

	void pub(String path, Route r) { routes.put(path.toLowerCase(), r); }

	void auth(String path, Route r) {
		routes.put(path.toLowerCase(), q -> {
			String uid = tokens.get(q.get("token"));
			if (uid == null) return fail(401, "请先登录");
			q.u = one("users", "id", uid);
			return r.go(q);
		});
	}

	// ---- rows
	List<JsonObject> t(String name) { return tables.computeIfAbsent(name, k -> new ArrayList<>()); }

	JsonObject one(String table, String key, String val) {
		for (JsonObject o : t(table)) if (s(o, key).equals(val)) return o;
		return null;
	}

	List<JsonObject> where(String table, String key, String val) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : t(table)) if (s(o, key).equals(val)) out.add(o);
		return out;
	}

	String nextId() { return String.valueOf(++seq); }

	void notify(String uid, String type, String content) {
		t("messages").add(0, obj("uid", uid, "type", type, "time", nowS(), "content", content));
	}

	String newCode(String mobile) {
		String code = String.valueOf(100000 + RND.nextInt(900000));
		codes.put(mobile, code);
		// The code is only printed to standard output, not sent as an SMS. It is kept in codes so
		// that BackendServer.smsCode can hand it back to a caller.
		System.out.println("SMS code for " + mobile + ": " + code);
		return code;
	}

	JsonObject goodsItem(JsonObject g) {
		return obj("goods_id", s(g, "goods_id"), "goods_name", s(g, "goods_name"), "goods_price", s(g, "goods_price"),
				"img_thumb", s(g, "img_thumb"), "time", s(g, "time"), "goods_state", s(g, "goods_state"));
	}

	JsonObject userOut(JsonObject u) {
		return obj("token", s(u, "token"), "mobile", s(u, "mobile"), "name", s(u, "name"), "img", s(u, "img"), "level", s(u, "level"),
				"real_info", s(u, "real_info"), "sex", s(u, "sex"), "qq", s(u, "qq"), "email", s(u, "email"));
	}

	String login(JsonObject u) {
		String token = Long.toHexString(RND.nextLong()) + Long.toHexString(RND.nextLong());
		tokens.put(token, s(u, "id"));
		u.addProperty("token", token);
		return token;
	}

	String realname(JsonObject u) {
		if (u == null) return "";
		return !s(u, "realname").isEmpty() ? s(u, "realname") : !s(u, "name").isEmpty() ? s(u, "name") : s(u, "mobile");
	}

	// ---- static helpers
	static long now() { return System.currentTimeMillis() / 1000; }
	static String nowS() { return String.valueOf(now()); }

	static String s(JsonObject o, String k) {
		if (o == null || !o.has(k) || o.get(k).isJsonNull()) return "";
		JsonElement e = o.get(k);
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static double d(JsonObject o, String k) {
		try { return Double.parseDouble(s(o, k)); } catch (NumberFormatException e) { return 0; }
	}

	static String money(double v) { return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).toPlainString(); }

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
			else o.addProperty((String) kv[i], v == null ? "" : String.valueOf(v));
		}
		return o;
	}

	static JsonArray arr(Collection<? extends JsonElement> items) {
		JsonArray a = new JsonArray();
		for (JsonElement e : items) a.add(e);
		return a;
	}

	static JsonObject ok(String msg, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("status", 200);
		o.addProperty("message", msg);
		if (data != null) o.add("data", data);
		return o;
	}

	static JsonObject fail(int status, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("message", msg);
		return o;
	}

	static <T> List<T> slice(List<T> all, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	static int pages(int n, int size) { return (n + size - 1) / size; }

	// {key:[...page p...], totalpage, pagenow}; totalpage at least 1 so that the lists stop
	static JsonObject page(List<JsonObject> all, int p, int size, String key) {
		if (p < 1) p = 1;
		return obj(key, arr(slice(all, p, size)), "totalpage", Math.max(1, pages(all.size(), size)), "pagenow", p);
	}

	static List<JsonObject> newest(List<JsonObject> rows, String timeKey) {
		List<JsonObject> out = new ArrayList<>(rows);
		out.sort((a, b) -> Long.compare(Long.parseLong("0" + s(b, timeKey)), Long.parseLong("0" + s(a, timeKey))));
		return out;
	}

	static String day(long t, String fmt) { return new SimpleDateFormat(fmt).format(new Date(t * 1000)); }
}
