// Backend stand-in: news, cases, natural therapies, pavilions, quality notices, videos and the user's messages.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.Db.*;

class Content {
	static final int SIZE = 4, MESSAGES = 10;
	private final Db d;

	Content(Db d) {
		this.d = d;
		d.pub("news/news_list", r -> {
			List<JsonObject> all = newest(d.t("news"), "time");
			JsonObject hot = null;
			for (JsonObject n : all) if (s(n, "hot").equals("1")) { hot = n; break; }
			if (hot == null && !all.isEmpty()) hot = all.get(0);
			List<JsonObject> rest = new ArrayList<>();
			for (JsonObject n : all) if (n != hot) rest.add(item(n));
			JsonObject data = page(rest, r.num("p", 1), SIZE, "news");
			if (hot != null) data.add("hot_news", item(hot));
			return ok("获取成功", data);
		});
		d.pub("news/news_info", r -> info("news", r.get("id"), true));
		d.pub("news/cases_list", r -> ok("获取成功", page(items(d.t("cases")), r.num("p", 1), SIZE, "cases")));
		d.pub("news/cases_info", r -> info("cases", r.get("id"), true));
		d.pub("news/therapy_list", r -> ok("获取成功", page(items(d.where("therapies", "type", r.get("type"))), r.num("p", 1), SIZE, "news")));
		d.pub("news/therapy_info", r -> info("therapies", r.get("id"), true));
		d.pub("news/publicity_list", r -> ok("获取成功", page(items(d.t("publicity")), r.num("p", 1), SIZE, "list")));
		d.pub("news/publicity_info", r -> info("publicity", r.get("id"), false));
		d.pub("news/museum_list", r -> ok("获取成功", page(pavilions("museums"), r.num("p", 1), SIZE, "museum")));
		d.pub("news/museum_info", r -> pavilion("museums", "museum", r.get("id")));
		d.pub("news/vacationing_list", r -> ok("获取成功", page(pavilions("vacationings"), r.num("p", 1), SIZE, "vacationing")));
		d.pub("news/vacationing_info", r -> pavilion("vacationings", "vacationing", r.get("id")));

		// one list, never paged by the app: everything on page 1
		d.pub("video/video_list", r -> {
			List<JsonObject> out = new ArrayList<>();
			if (r.num("page", 1) <= 1)
				for (JsonObject v : d.t("videos")) out.add(obj("path", s(v, "path"), "title", s(v, "title"), "img", s(v, "img")));
			return ok("获取成功", obj("video", arr(out)));
		});

		d.auth("notice/notice_list", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject m : newest(d.where("messages", "uid", s(r.u, "id")), "time"))
				out.add(obj("type", s(m, "type"), "time", s(m, "time"), "content", s(m, "content")));
			return ok("获取成功", page(out, r.num("p", 1), MESSAGES, "data"));
		});
	}

	private static JsonObject item(JsonObject n) {
		return obj("id", s(n, "id"), "title", s(n, "title"), "banner", s(n, "banner"), "time", s(n, "time"), "times", s(n, "times"));
	}

	private static List<JsonObject> items(List<JsonObject> rows) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject n : newest(rows, "time")) out.add(item(n));
		return out;
	}

	private JsonObject info(String table, String id, boolean count) {
		JsonObject n = d.one(table, "id", id);
		if (n == null) return fail(101, "内容不存在");
		if (count) n.addProperty("times", String.valueOf(Integer.parseInt("0" + s(n, "times")) + 1));
		JsonObject out = item(n);
		out.addProperty("content", s(n, "content"));
		return ok("获取成功", out);
	}

	private List<JsonObject> pavilions(String table) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject p : d.t(table)) out.add(obj("id", s(p, "id"), "title", s(p, "title"), "img", s(p, "img"), "city", s(p, "city")));
		return out;
	}

	private JsonObject pavilion(String table, String key, String id) {
		JsonObject p = d.one(table, "id", id);
		if (p == null) return fail(101, "内容不存在");
		List<JsonObject> imgs = new ArrayList<>();
		for (JsonElement e : p.getAsJsonArray("img_group")) imgs.add(obj("img", e.getAsString()));
		JsonObject info = obj("title", s(p, "title"), "address", s(p, "address"), "tel", s(p, "tel"), "desc", s(p, "desc"));
		return ok("获取成功", obj(key, info, "img_group", arr(imgs)));
	}
}
