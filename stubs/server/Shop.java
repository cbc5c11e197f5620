// Backend stand-in: catalogue, cart, addresses, collections, footprints and orders.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.*;

import static server.Db.*;

class Shop {
	static final int HOME = 4, COLLECT = 4, TRACKS = 4, SEARCH = 5;
	private final Db d;

	Shop(Db d) {
		this.d = d;
		d.pub("index/home_info", r -> {
			JsonObject data = obj("goods", arr(slice(recommended(), 1, HOME)), "banner", arr(d.t("banners")));
			return ok("获取成功", data);
		});

		// page N is the N-th page after the batch home_info shows
		d.pub("index/goods_more", r -> more(recommended(), r.num("page", 1), HOME));

		d.pub("index/notice", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject n : d.t("notices")) out.add(obj("title", s(n, "title")));
			return ok("获取成功", arr(out));
		});

		d.pub("index/search", r -> {
			String kw = r.get("keyword");
			List<JsonObject> hits = new ArrayList<>();
			if (!kw.isEmpty()) for (JsonObject g : d.t("goods")) if (s(g, "goods_name").contains(kw)) hits.add(d.goodsItem(g));
			int p = Math.max(1, r.num("p", 1));
			return ok(hits.isEmpty() ? "没有找到相关商品" : "获取成功",
					obj("goods", arr(slice(hits, p, SEARCH)), "totalpage", pages(hits.size(), SEARCH), "pagenow", p));
		});

		d.pub("variety/all_variety", r -> ok("获取成功", arr(d.t("varieties"))));

		d.pub("variety/variety_goods", r -> ok("获取成功", arr(goodsItems(d.where("goods", "variety_id", r.get("variety_id"))))));

		d.pub("goods/goods_info", r -> {
			JsonObject g = d.one("goods", "goods_id", r.get("goods_id"));
			if (g == null) return fail(101, "商品不存在");
			String uid = d.tokens.get(r.get("token"));
			String collect = "0", cart = "0";
			if (uid != null) {
				d.t("tracks").removeIf(x -> s(x, "uid").equals(uid) && s(x, "goods_id").equals(s(g, "goods_id")));
				d.t("tracks").add(0, obj("uid", uid, "goods_id", s(g, "goods_id"), "time", nowS()));
				if (collected(uid, s(g, "goods_id")) != null) collect = "1";
				JsonObject line = cartLine(uid, s(g, "goods_id"));
				if (line != null) cart = s(line, "number");
			}
			List<JsonObject> imgs = new ArrayList<>();
			for (com.google.gson.JsonElement e : g.getAsJsonArray("img_group")) imgs.add(obj("img", e.getAsString()));
			JsonObject info = obj("goods_id", s(g, "goods_id"), "name", s(g, "goods_name"), "price", s(g, "goods_price"),
					"number", s(g, "stock"), "business", s(g, "business"), "business_img", s(g, "business_img"), "desc", s(g, "desc"));
			return ok("获取成功", obj("goods_info", info, "img_group", arr(imgs), "collect", collect, "cart", cart));
		});

		d.auth("goods/add_cart", r -> {
			JsonObject g = d.one("goods", "goods_id", r.get("goods_id"));
			if (g == null) return fail(101, "商品不存在");
			int n = r.num("number", 0);
			if (n == 0) return fail(100, "请选择数量");
			JsonObject line = cartLine(s(r.u, "id"), s(g, "goods_id"));
			int total = (line == null ? 0 : Integer.parseInt(s(line, "number"))) + n;
			if (total < 1) return fail(100, "数量不能少于1件");
			if (total > Integer.parseInt(s(g, "stock"))) return fail(102, "库存不足");
			if (line == null) d.t("carts").add(obj("uid", s(r.u, "id"), "goods_id", s(g, "goods_id"), "number", total));
			else line.addProperty("number", String.valueOf(total));
			return ok("加入购物车成功", null);
		});

		d.auth("goods/show_cart", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject line : d.where("carts", "uid", s(r.u, "id"))) {
				JsonObject g = d.one("goods", "goods_id", s(line, "goods_id"));
				if (g != null) out.add(obj("goods_id", s(g, "goods_id"), "goods_name", s(g, "goods_name"), "img_thumb", s(g, "img_thumb"),
						"cart_number", s(line, "number"), "price", s(g, "goods_price")));
			}
			return ok("获取成功", arr(out));
		});

		d.auth("goods/del_cart", r -> {
			List<String> ids = Arrays.asList(r.get("goods_id_array").split(","));
			boolean gone = d.t("carts").removeIf(x -> s(x, "uid").equals(s(r.u, "id")) && ids.contains(s(x, "goods_id")));
			return gone ? ok("删除成功", null) : fail(101, "购物车里没有这些商品");
		});

		d.auth("goods/confirm_order", r -> {
			JsonObject a = defaultAddress(s(r.u, "id"));
			return a == null ? fail(500, "您还没有添加地址") : ok("获取成功", obj("address", address(a)));
		});

		d.auth("goods/cart_order", this::cartOrder);

		d.auth("collect/add_collect", r -> {
			JsonObject g = d.one("goods", "goods_id", r.get("goods_id"));
			if (g == null) return fail(101, "商品不存在");
			if (collected(s(r.u, "id"), s(g, "goods_id")) != null) return fail(101, "您已经收藏过了");
			d.t("collects").add(0, obj("uid", s(r.u, "id"), "goods_id", s(g, "goods_id"), "time", nowS()));
			return ok("收藏成功", null);
		});

		d.auth("collect/my_collect", r -> {
			List<JsonObject> all = collections(s(r.u, "id"));
			return ok("获取成功", obj("info", arr(slice(all, 1, COLLECT)), "count", all.size()));
		});

		d.auth("collect/my_collect_more", r -> more(collections(s(r.u, "id")), r.num("page", 1), COLLECT));

		d.auth("collect/remove_collect", r -> {
			List<String> ids = Arrays.asList(r.get("goods_id").split(","));
			boolean gone = d.t("collects").removeIf(x -> s(x, "uid").equals(s(r.u, "id")) && ids.contains(s(x, "goods_id")));
			return gone ? ok("取消收藏成功", null) : fail(101, "没有收藏该商品");
		});

		d.auth("person/my_tracks", r -> ok("获取成功", arr(slice(tracks(s(r.u, "id")), 1, TRACKS))));

		d.auth("person/my_tracks_more", r -> {
			int p = Math.max(1, r.num("page", 1));
			return ok("获取成功", obj("goods", arr(slice(tracks(s(r.u, "id")), p + 1, TRACKS))));
		});

		d.auth("person/my_tracks_del", r -> {
			boolean gone = d.t("tracks").removeIf(x -> s(x, "uid").equals(s(r.u, "id")) && s(x, "goods_id").equals(r.get("goods_id")));
			return gone ? ok("删除成功", null) : fail(101, "足迹不存在");
		});

		d.auth("address/address_list", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject a : d.where("addresses", "uid", s(r.u, "id"))) out.add(address(a));
			return ok("获取成功", arr(out));
		});

		d.auth("address/address_add", r -> {
			String miss = checkAddress(r);
			if (miss != null) return fail(100, miss);
			String uid = s(r.u, "id");
			JsonObject a = obj("id", d.nextId(), "uid", uid);
			fillAddress(a, r);
			d.t("addresses").add(a);
			if (s(a, "state").equals("1") || !s(defaultAddress(uid), "state").equals("1")) makeDefault(uid, a);
			return ok("添加成功", address(a));
		});

		d.auth("address/address_edit", r -> {
			JsonObject a = ownAddress(r);
			if (a == null) return fail(101, "地址不存在");
			String miss = checkAddress(r);
			if (miss != null) return fail(100, miss);
			boolean wasDefault = s(a, "state").equals("1");
			fillAddress(a, r);
			if (s(a, "state").equals("1")) makeDefault(s(r.u, "id"), a);
			else if (wasDefault) a.addProperty("state", "1");
			return ok("修改成功", address(a));
		});

		d.auth("address/address_del", r -> {
			JsonObject a = ownAddress(r);
			if (a == null) return fail(101, "地址不存在");
			d.t("addresses").remove(a);
			List<JsonObject> rest = d.where("addresses", "uid", s(r.u, "id"));
			if (s(a, "state").equals("1") && !rest.isEmpty()) makeDefault(s(r.u, "id"), rest.get(0));
			return ok("删除成功", null);
		});

		d.auth("order/my_all_order", r -> {
			String type = r.get("type");
			List<String> states = type.equals("2") ? List.of("1") : type.equals("3") ? List.of("2", "3") : type.equals("4") ? List.of("4")
					: type.equals("5") ? List.of("6", "7", "8") : null;
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject o : newest(d.where("orders", "uid", s(r.u, "id")), "time")) {
				if (s(o, "hidden").equals("1") || (states != null && !states.contains(s(o, "state")))) continue;
				List<JsonObject> imgs = new ArrayList<>();
				int n = 0;
				for (JsonObject l : lines(o)) {
					imgs.add(obj("img", s(l, "img")));
					n += Integer.parseInt(s(l, "number"));
				}
				out.add(obj("id", s(o, "id"), "order_id", s(o, "order_id"), "total_prices", money(total(o)), "number", n,
						"state", s(o, "state"), "img_group", arr(imgs)));
			}
			return ok("获取成功", arr(out));
		});

		d.auth("order/order_info", r -> {
			JsonObject o = order(r, "id");
			if (o == null) return fail(101, "订单不存在");
			List<JsonObject> goods = new ArrayList<>();
			for (JsonObject l : lines(o))
				goods.add(obj("id", s(l, "goods_id"), "img", s(l, "img"), "name", s(l, "name"), "price", s(l, "price"), "number", s(l, "number")));
			JsonObject out = obj("id", s(o, "id"), "order_id", s(o, "order_id"), "state", s(o, "state"), "shipping_name", s(o, "shipping_name"),
					"shipping_address", s(o, "shipping_address"), "shipping_mobile", s(o, "shipping_mobile"), "total_prices", money(total(o)),
					"time", s(o, "time"), "express_name", s(o, "express_name"), "express_number", s(o, "express_number"), "goods", arr(goods));
			JsonArray a = new JsonArray();
			a.add(out);
			return ok("获取成功", a);
		});

		d.auth("order/cancel_pay", r -> {
			JsonObject o = order(r, "order_id");
			if (o == null) return fail(101, "订单不存在");
			String st = s(o, "state");
			if (st.equals("1")) {
				for (JsonObject l : lines(o)) {
					JsonObject g = d.one("goods", "goods_id", s(l, "goods_id"));
					if (g != null) g.addProperty("stock", String.valueOf(Integer.parseInt(s(g, "stock")) + Integer.parseInt(s(l, "number"))));
				}
				d.t("orders").remove(o);
				d.notify(s(r.u, "id"), "2", "您的订单" + s(o, "order_id") + "已取消");
				return ok("订单已取消", null);
			}
			if (st.equals("5") || st.equals("6")) {
				o.addProperty("hidden", "1");
				return ok("订单已删除", null);
			}
			return fail(101, "该订单不能取消");
		});

		d.auth("order/pay", r -> {
			JsonObject o = order(r, "order_id");
			if (o == null) return fail(101, "订单不存在");
			if (!s(o, "state").equals("1")) return fail(101, "订单状态不对");
			return ok("获取成功", obj("data", payString(s(o, "order_id"), total(o), "三师辣木商城订单")));
		});

		d.auth("order/receipted", r -> {
			JsonObject o = order(r, "order_id");
			if (o == null) return fail(101, "订单不存在");
			if (!s(o, "state").equals("4")) return fail(101, "订单状态不对");
			o.addProperty("state", "5");
			o.addProperty("finish_time", nowS());
			d.notify(s(r.u, "id"), "2", "您的订单" + s(o, "order_id") + "已确认收货");
			return ok("确认收货成功", null);
		});

		d.auth("order/refund", r -> {
			JsonObject o = order(r, "order_id");
			if (o == null) return fail(101, "订单不存在");
			if (!s(o, "state").equals("5")) return fail(101, "该订单不能申请退款");
			if (r.get("explanation").isEmpty()) return fail(100, "请填写退货说明");
			if (r.files.isEmpty()) return fail(100, "请添加凭证");
			List<JsonObject> imgs = new ArrayList<>();
			for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
				String path = "/Uploads/refund/" + s(o, "id") + "_" + d.nextId() + ".jpg";
				d.uploads.put(path, f.getValue());
				imgs.add(obj("img", path));
			}
			o.add("refund", obj("status", "200", "type", r.get("type"), "reason", r.get("reason"), "explanation", r.get("explanation"),
					"img_group", arr(imgs), "time", nowS(), "express_name", "", "express_number", ""));
			o.addProperty("state", "6");
			d.notify(s(r.u, "id"), "2", "您的订单" + s(o, "order_id") + "已申请退款，等待商家确认");
			return ok("申请已提交", null);
		});

		d.auth("order/show_refund_state", r -> {
			JsonObject o = order(r, "order_id");
			JsonObject rf = o == null || !o.has("refund") ? null : o.getAsJsonObject("refund");
			if (rf == null) return fail(404, "没有退款信息");
			String st = s(rf, "status");
			String msg = st.equals("200") ? "等待商家确认申请" : st.equals("201") ? "等待买家退货" : st.equals("202") ? "没有通过审核"
					: st.equals("203") ? "等待商家退款" : st.equals("204") ? "退款已完成" : "等待商家确认退货快递";
			if (!s(rf, "express_number").isEmpty()) msg += "（" + s(rf, "express_name") + " " + s(rf, "express_number") + "）";
			JsonObject out = fail(Integer.parseInt(st), msg);
			out.add("data", rf);
			return out;
		});

		d.pub("order/refund_express_list", r -> ok("获取成功", d.cfg.get("express")));

		d.auth("order/refund_express", r -> {
			if (r.get("express_name").isEmpty() || r.get("express_number").isEmpty()) return fail(100, "请填写快递信息");
			JsonObject o = order(r, "order_id");
			if (o == null || !o.has("refund") || !(s(o, "state").equals("6") || s(o, "state").equals("7"))) return fail(101, "订单状态不对");
			JsonObject rf = o.getAsJsonObject("refund");
			rf.addProperty("express_name", r.get("express_name"));
			rf.addProperty("express_number", r.get("express_number"));
			rf.addProperty("status", "205");
			return ok("提交成功", null);
		});
	}

	private JsonObject cartOrder(Req r) {
		String uid = s(r.u, "id");
		String[] ids = r.get("goods_id_array").split(","), nums = r.get("number_array").split(",");
		if (r.get("goods_id_array").isEmpty() || ids.length != nums.length) return fail(100, "请选择商品");
		JsonObject a = d.one("addresses", "id", r.get("shipping_address_id"));
		if (a == null || !s(a, "uid").equals(uid)) return fail(101, "请选择收货地址");
		List<JsonObject> lines = new ArrayList<>();
		for (int i = 0; i < ids.length; i++) {
			JsonObject g = d.one("goods", "goods_id", ids[i].trim());
			if (g == null) return fail(101, "商品不存在");
			int n;
			try { n = Integer.parseInt(nums[i].trim()); } catch (NumberFormatException e) { n = 0; }
			if (n < 1) return fail(100, "商品数量不对");
			if (n > Integer.parseInt(s(g, "stock"))) return fail(102, s(g, "goods_name") + "库存不足");
			lines.add(obj("goods_id", s(g, "goods_id"), "name", s(g, "goods_name"), "price", s(g, "goods_price"), "number", n, "img", s(g, "img_thumb")));
		}
		for (JsonObject l : lines) {
			JsonObject g = d.one("goods", "goods_id", s(l, "goods_id"));
			g.addProperty("stock", String.valueOf(Integer.parseInt(s(g, "stock")) - Integer.parseInt(s(l, "number"))));
			d.t("carts").removeIf(x -> s(x, "uid").equals(uid) && s(x, "goods_id").equals(s(l, "goods_id")));
		}
		String orderId = day(now(), "yyyyMMdd") + String.format("%05d", Integer.parseInt(d.nextId()));
		JsonObject o = obj("id", d.nextId(), "order_id", orderId, "uid", uid, "state", "1", "time", nowS(),
				"shipping_name", s(a, "consignee"), "shipping_address", s(a, "main_address") + s(a, "detail_address"),
				"shipping_mobile", s(a, "mobile"), "express_name", "", "express_number", "", "goods", arr(lines));
		d.t("orders").add(o);
		d.notify(uid, "2", "您的订单" + orderId + "已提交，等待支付");
		return ok("订单提交成功", obj("data", payString(orderId, total(o), "三师辣木商城订单")));
	}

	// the order string the Alipay SDK is handed (nothing signs or checks it here)
	static String payString(String tradeNo, double amount, String subject) {
		// An Alipay app-pay order string also carries sign, sign_type, timestamp and version
		// parameters and has its values URL-encoded. This one has none of those parameters, and
		// its biz_content is raw JSON.
		return "app_id=2016000000000000&method=alipay.trade.app.pay&charset=utf-8&biz_content={\"out_trade_no\":\"" + tradeNo
				+ "\",\"total_amount\":\"" + money(amount) + "\",\"subject\":\"" + subject + "\"}";
	}

	private List<JsonObject> recommended() {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject g : d.t("goods")) if (s(g, "recommend").equals("1")) out.add(d.goodsItem(g));
		return out;
	}

	private List<JsonObject> goodsItems(List<JsonObject> goods) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject g : goods) out.add(d.goodsItem(g));
		return out;
	}

	// the "more" lists: page N is slice N+1; no rows left -> 101 without data
	private static JsonObject more(List<JsonObject> all, int p, int size) {
		p = Math.max(1, p);
		List<JsonObject> rows = slice(all, p + 1, size);
		if (rows.isEmpty()) return fail(101, "没有更多了");
		return ok("获取成功", obj("goods", arr(rows), "totalpage", pages(all.size(), size) - 1, "pagenow", p));
	}

	private JsonObject collected(String uid, String gid) {
		for (JsonObject c : d.where("collects", "uid", uid)) if (s(c, "goods_id").equals(gid)) return c;
		return null;
	}

	private JsonObject cartLine(String uid, String gid) {
		for (JsonObject c : d.where("carts", "uid", uid)) if (s(c, "goods_id").equals(gid)) return c;
		return null;
	}

	private List<JsonObject> collections(String uid) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : newest(d.where("collects", "uid", uid), "time")) {
			JsonObject g = d.one("goods", "goods_id", s(c, "goods_id"));
			if (g != null) out.add(d.goodsItem(g));
		}
		return out;
	}

	private List<JsonObject> tracks(String uid) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : newest(d.where("tracks", "uid", uid), "time")) {
			JsonObject g = d.one("goods", "goods_id", s(c, "goods_id"));
			if (g != null) {
				JsonObject item = d.goodsItem(g);
				item.addProperty("time", s(c, "time"));
				out.add(item);
			}
		}
		return out;
	}

	private JsonObject defaultAddress(String uid) {
		List<JsonObject> all = d.where("addresses", "uid", uid);
		for (JsonObject a : all) if (s(a, "state").equals("1")) return a;
		return all.isEmpty() ? null : all.get(0);
	}

	private void makeDefault(String uid, JsonObject a) {
		for (JsonObject x : d.where("addresses", "uid", uid)) x.addProperty("state", x == a ? "1" : "2");
	}

	private static JsonObject address(JsonObject a) {
		return obj("id", s(a, "id"), "consignee", s(a, "consignee"), "mobile", s(a, "mobile"), "main_address", s(a, "main_address"),
				"detail_address", s(a, "detail_address"), "state", s(a, "state"));
	}

	private static String checkAddress(Req r) {
		if (r.get("consignee").isEmpty()) return "请填写收货人";
		if (r.get("mobile").isEmpty()) return "请填写联系电话";
		if (r.get("main_address").isEmpty() || r.get("detail_address").isEmpty()) return "请填写收货地址";
		return null;
	}

	private static void fillAddress(JsonObject a, Req r) {
		for (String k : new String[]{"consignee", "mobile", "main_address", "detail_address"}) a.addProperty(k, r.get(k));
		a.addProperty("state", r.get("state").equals("1") ? "1" : "2");
	}

	private JsonObject ownAddress(Req r) {
		JsonObject a = d.one("addresses", "id", r.get("id"));
		return a != null && s(a, "uid").equals(s(r.u, "id")) ? a : null;
	}

	// an order of this user by order_id or by row id (the app sends either)
	private JsonObject order(Req r, String param) {
		String v = r.get(param);
		if (v.isEmpty()) v = r.get(param.equals("id") ? "order_id" : "id");
		for (JsonObject o : d.where("orders", "uid", s(r.u, "id")))
			if (s(o, "order_id").equals(v) || s(o, "id").equals(v)) return s(o, "hidden").equals("1") ? null : o;
		return null;
	}

	static List<JsonObject> lines(JsonObject o) {
		List<JsonObject> out = new ArrayList<>();
		if (o.has("goods")) for (com.google.gson.JsonElement e : o.getAsJsonArray("goods")) out.add(e.getAsJsonObject());
		return out;
	}

	static double total(JsonObject o) {
		double t = 0;
		for (JsonObject l : lines(o)) t += d(l, "price") * Integer.parseInt(s(l, "number"));
		return t;
	}
}
