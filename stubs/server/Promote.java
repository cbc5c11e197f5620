// Backend stand-in: promoter figures computed from users, invitations and finished orders.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static server.Db.*;

class Promote {
	private final Db d;

	Promote(Db d) {
		this.d = d;
		d.auth("promote/my_promote", r -> {
			List<JsonObject> top = new ArrayList<>(d.t("users"));
			top.sort((a, b) -> invitees(s(b, "id")).size() - invitees(s(a, "id")).size());
			JsonObject data = obj("level", s(r.u, "level"));
			for (int i = 0; i < 3 && i < top.size(); i++) data.add(String.valueOf(i), rankItem(top.get(i)));
			return ok("获取成功", data);
		});

		d.pub("promote/rank", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject u : d.t("users")) if (!invitees(s(u, "id")).isEmpty()) out.add(u);
			out.sort((a, b) -> invitees(s(b, "id")).size() - invitees(s(a, "id")).size());
			List<JsonObject> items = new ArrayList<>();
			for (JsonObject u : out) items.add(rankItem(u));
			return ok("获取成功", arr(items));
		});

		d.auth("promote/my_consumer", r -> {
			double total = 0, year = 0, max = 0;
			int thisYear = Calendar.getInstance().get(Calendar.YEAR);
			for (JsonObject o : d.where("orders", "uid", s(r.u, "id"))) {
				if (!"5".equals(s(o, "state"))) continue;
				double t = Shop.total(o);
				total += t;
				max = Math.max(max, t);
				if (day(Long.parseLong(s(o, "time")), "yyyy").equals(String.valueOf(thisYear))) year += t;
			}
			return ok("获取成功", obj("total_spend", money(total), "year_spend", money(year), "max_spend", money(max)));
		});

		d.auth("promote/my_invited", r -> {
			List<JsonObject> sons = invitees(s(r.u, "id"));
			int[] by = new int[5];
			for (JsonObject u : sons) {
				String m = s(u, "invite_method");
				by[m.matches("[1-4]") ? Integer.parseInt(m) : 0]++;
			}
			return ok("获取成功", obj("bonuses", money(sum(rebates(s(r.u, "id"), null))), "member_total", sons.size(),
					"member_sms", by[1], "member_qq", by[2], "member_wx", by[3]));
		});

		d.auth("promote/my_menber_list", r -> {
			List<JsonObject> out = new ArrayList<>();
			if (r.num("p", 1) <= 1) for (JsonObject u : invitees(s(r.u, "id"))) out.add(obj("id", s(u, "id"), "mobile", s(u, "mobile")));
			return ok("获取成功", obj("member", arr(out)));
		});

		d.auth("promote/my_menber_info", r -> {
			JsonObject son = d.one("users", "id", r.get("id"));
			if (son == null || !s(son, "parent_id").equals(s(r.u, "id"))) return fail(101, "会员不存在");
			List<JsonObject> rows = rebates(s(r.u, "id"), s(son, "id"));
			return ok("获取成功", obj("img", s(son, "img"), "name", s(son, "name"), "level", s(son, "level"), "total", money(sum(rows)), "data", arr(rows)));
		});

		d.auth("promote/my_all_menber_info", r -> ok("获取成功", arr(rebates(s(r.u, "id"), null))));

		d.auth("promote/inviting", r -> {
			String m = r.get("method");
			if (!m.matches("[1-4]")) return fail(100, "邀请方式不对");
			return ok("获取成功", new com.google.gson.JsonPrimitive("/User/register/inviter/" + s(r.u, "id") + "/method/" + m));
		});

		d.auth("promote/promote_apply", r -> {
			if (s(r.u, "level").equals("3")) return fail(101, "您已经是推广商了");
			if (r.get("name").isEmpty() || r.get("mobile").isEmpty()) return fail(100, "请填写完整信息");
			d.t("applications").add(obj("uid", s(r.u, "id"), "name", r.get("name"), "mobile", r.get("mobile"), "time", nowS()));
			return ok("申请已提交，请等待审核", null);
		});
	}

	private List<JsonObject> invitees(String uid) { return d.where("users", "parent_id", uid); }

	private JsonObject rankItem(JsonObject u) {
		return obj("mobile", s(u, "mobile"), "sum", invitees(s(u, "id")).size(), "level", s(u, "level"), "img", s(u, "img"), "name", s(u, "name"));
	}

	// rebates of uid from finished orders of its invitees (son) and their invitees (grandson); onlySon narrows to one son
	private List<JsonObject> rebates(String uid, String onlySon) {
		JsonObject rate = d.cfg.getAsJsonObject("rebate");
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject son : invitees(uid)) {
			if (onlySon != null && !s(son, "id").equals(onlySon)) continue;
			addRows(out, son, son, null, d(rate, "son"), rate);
			for (JsonObject grandson : invitees(s(son, "id"))) addRows(out, grandson, son, grandson, d(rate, "grandson"), rate);
		}
		return newest(out, "sure_time");
	}

	private void addRows(List<JsonObject> out, JsonObject buyer, JsonObject son, JsonObject grandson, double rate, JsonObject cfg) {
		for (JsonObject o : d.where("orders", "uid", s(buyer, "id"))) {
			if (!s(o, "state").equals("5")) continue;
			String sure = s(o, "finish_time").isEmpty() ? s(o, "time") : s(o, "finish_time");
			out.add(obj("uid", s(buyer, "id"), "parent_id", s(buyer, "parent_id"), "name", s(buyer, "name"), "mobile", s(buyer, "mobile"),
					"uid_level", s(buyer, "level"), "rebates", money(Shop.total(o) * rate), "sure_time", sure, "return_period", s(cfg, "return_period"),
					"son_name", s(son, "name"), "son_mobile", s(son, "mobile"),
					"grandson_name", grandson == null ? "" : s(grandson, "name"), "grandson_mobile", grandson == null ? "" : s(grandson, "mobile")));
		}
	}

	private static double sum(List<JsonObject> rows) {
		double t = 0;
		for (JsonObject x : rows) t += d(x, "rebates");
		return t;
	}
}
