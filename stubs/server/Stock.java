// Backend stand-in: Alipay binding, option-stock holdings, listings, offers, deals, records and shareholder meetings.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static server.Db.*;

/**
 * Registers authenticated "stock/" handlers with the Db passed in, each reading the caller's user
 * object and shared tables and changing those JsonObjects in place, with pages of SIZE items.
 * Selling first requires binding real-name details, then deducts shares and either opens a listing
 * (type 1) or writes a buyback record at the newest share price (type 2). Other users bid on an
 * open listing, and re-bidding updates their earlier offer; the listing owner's confirmation
 * closes the listing and marks every other open offer as rejected. The accepted buyer can then
 * fetch a payment string for the offer.
 */
class Stock {
	static final int SIZE = 4;
	private final Db d;

	Stock(Db d) {
		this.d = d;
		d.auth("stock/set_stock_info", r -> {
			if (s(r.u, "real_info").equals("1")) return fail(101, "您已经绑定过了");
			if (r.get("realname").isEmpty() || r.get("id_card").isEmpty() || r.get("alipay").isEmpty()) return fail(100, "请填写完整信息");
			for (String k : new String[]{"realname", "id_card", "alipay"}) r.u.addProperty(k, r.get(k));
			r.u.addProperty("real_info", "1");
			return ok("绑定成功", null);
		});

		d.auth("stock/voucher", r -> {
			if (!s(r.u, "real_info").equals("1")) return fail(101, "请先绑定支付宝");
			return ok("获取成功", obj("realname", s(r.u, "realname"), "id_card", s(r.u, "id_card"), "option_stock", s(r.u, "option_stock"),
					"alipay", s(r.u, "alipay")));
		});

		d.auth("stock/center", r -> {
			String uid = s(r.u, "id");
			double rewards = 0, sold = 0, bought = 0;
			for (JsonObject x : d.where("rewards", "uid", uid)) rewards += d(x, "option_stock");
			for (JsonObject x : d.t("records")) {
				if (s(x, "seller_id").equals(uid)) sold += d(x, "money");
				if (s(x, "buyer_id").equals(uid)) bought += d(x, "money");
			}
			return ok("获取成功", obj("stock_money", money(rewards), "today_price", price(), "seller_num", money(sold), "buyer_num", money(bought),
					"option_stock", s(r.u, "option_stock")));
		});

		d.auth("stock/get_shares_price", r -> ok("获取成功", obj("shares", price())));

		d.auth("stock/sell_stock", r -> {
			int n = r.num("number", 0), have = Integer.parseInt("0" + s(r.u, "option_stock"));
			String type = r.get("type"), uid = s(r.u, "id");
			if (n < 1 || !(type.equals("1") || type.equals("2"))) return fail(100, "请输入正确的数量");
			if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= d.cfg.get("close_hour").getAsInt()) return fail(104, "已经过了交易时间了");
			if (n > have) return fail(101, "超出了拥有的数量");
			r.u.addProperty("option_stock", String.valueOf(have - n));
			if (type.equals("1")) {
				d.t("listings").add(obj("id", d.nextId(), "uid", uid, "number", n, "add_time", nowS(), "state", "1"));
				d.notify(uid, "6", "您的" + n + "股期权股已挂出出售");
			} else {
				String amount = money(n * Double.parseDouble(price()));
				d.t("records").add(obj("seller", d.realname(r.u), "buyer", "平台", "number", n, "money", amount, "time", nowS(), "type", "2",
						"seller_id", uid, "buyer_id", ""));
				d.notify(uid, "6", "平台已回购您的" + n + "股期权股，金额" + amount + "元");
			}
			return ok("提交成功", null);
		});

		d.auth("stock/buy_stock_list", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject l : newest(d.where("listings", "state", "1"), "add_time")) {
				String state = s(l, "uid").equals(s(r.u, "id")) ? "3" : myOffer(s(l, "id"), s(r.u, "id")) != null ? "2" : "1";
				out.add(obj("id", s(l, "id"), "name", d.realname(d.one("users", "id", s(l, "uid"))), "option_stock", s(l, "number"),
						"add_time", s(l, "add_time"), "state", state));
			}
			return ok("获取成功", page(out, r.num("p", 1), SIZE, "data"));
		});

		// stock_id is a listing id, or the id of an earlier offer when re-bidding
		d.auth("stock/buy_stock", r -> {
			JsonObject l = d.one("listings", "id", r.get("stock_id"));
			if (l == null) {
				JsonObject o = d.one("offers", "id", r.get("stock_id"));
				if (o != null) l = d.one("listings", "id", s(o, "listing_id"));
			}
			if (l == null) return fail(100, "该股权不存在");
			String uid = s(r.u, "id");
			if (s(l, "uid").equals(uid)) return fail(103, "不能购买自己的股权");
			if (!s(l, "state").equals("1")) return fail(104, "该股权已经被别人买走");
			double offer;
			try { offer = Double.parseDouble(r.get("offer")); } catch (NumberFormatException e) { offer = 0; }
			if (offer <= 0) return fail(100, "请输入正确的出价");
			JsonObject o = myOffer(s(l, "id"), uid);
			if (o == null) d.t("offers").add(o = obj("id", d.nextId(), "listing_id", s(l, "id"), "uid", uid));
			o.addProperty("price", money(offer));
			o.addProperty("time", nowS());
			o.addProperty("offer_state", "1");
			o.addProperty("state", "1");
			d.notify(s(l, "uid"), "6", d.realname(r.u) + "对您出售的" + s(l, "number") + "股期权股出价" + money(offer) + "元");
			return ok("出价成功", null);
		});

		d.auth("stock/buy_shares_list", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject o : newest(d.t("offers"), "time")) {
				JsonObject l = d.one("listings", "id", s(o, "listing_id"));
				if (l == null || !s(l, "uid").equals(s(r.u, "id")) || s(o, "offer_state").equals("3")) continue;
				out.add(offerItem(o, l, d.one("users", "id", s(o, "uid"))));
			}
			return ok("获取成功", page(out, r.num("p", 1), SIZE, "data"));
		});

		d.auth("stock/confirm_deal", r -> {
			JsonObject o = d.one("offers", "id", r.get("id"));
			JsonObject l = o == null ? null : d.one("listings", "id", s(o, "listing_id"));
			if (l == null || !s(l, "uid").equals(s(r.u, "id"))) return fail(101, "订单不存在");
			if (!s(o, "offer_state").equals("1") || !s(l, "state").equals("1")) return fail(101, "订单状态不对");
			o.addProperty("offer_state", "2");
			o.addProperty("state", "2");
			l.addProperty("state", "2");
			for (JsonObject x : d.where("offers", "listing_id", s(l, "id")))
				if (x != o && s(x, "offer_state").equals("1")) {
					x.addProperty("offer_state", "3");
					d.notify(s(x, "uid"), "6", "您对" + s(l, "number") + "股期权股的出价未被接受，可重新竞价");
				}
			d.notify(s(o, "uid"), "6", "卖家已同意您的出价，请尽快提交货款");
			return ok("确认成功", null);
		});

		d.auth("stock/takeover_shares_list", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject o : newest(d.where("offers", "uid", s(r.u, "id")), "time")) {
				JsonObject l = d.one("listings", "id", s(o, "listing_id"));
				if (l != null) out.add(offerItem(o, l, d.one("users", "id", s(l, "uid"))));
			}
			return ok("获取成功", page(out, r.num("p", 1), SIZE, "data"));
		});

		// hands over the Alipay string (data itself); the deal stays unpaid, as no payment is ever confirmed here
		d.auth("stock/takeover_pay", r -> {
			JsonObject o = d.one("offers", "id", r.get("id"));
			if (o == null || !s(o, "uid").equals(s(r.u, "id"))) return fail(101, "订单不存在");
			if (!s(o, "offer_state").equals("2") || !s(o, "state").equals("2")) return fail(101, "订单状态不对");
			return ok("订单已生成", new com.google.gson.JsonPrimitive(Shop.payString("GQ" + s(o, "id"), d(o, "price"), "期权股转让")));
		});

		d.auth("stock/trading_record", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject x : newest(d.t("records"), "time"))
				out.add(obj("seller", s(x, "seller"), "buyer", s(x, "buyer"), "number", s(x, "number"), "money", s(x, "money"),
						"time", s(x, "time"), "type", s(x, "type")));
			return ok("获取成功", page(out, r.num("p", 1), SIZE, "data"));
		});

		d.auth("stock/shares_list", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject x : newest(d.where("rewards", "uid", s(r.u, "id")), "time"))
				out.add(obj("time", s(x, "time"), "option_stock", s(x, "option_stock")));
			return ok("获取成功", page(out, r.num("p", 1), SIZE, "data"));
		});

		d.auth("stock/meeting_list", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject m : newest(d.t("meetings"), "meeting_time"))
				out.add(obj("id", s(m, "id"), "title", s(m, "title"), "meeting_time", s(m, "meeting_time"), "state", s(m, "state")));
			return ok("获取成功", page(out, r.num("p", 1), SIZE, "data"));
		});

		d.auth("stock/meeting_info", r -> {
			JsonObject m = d.one("meetings", "id", r.get("id"));
			if (m == null) return fail(101, "会议不存在");
			int agree = 0, against = 0;
			for (JsonObject v : d.where("votes", "meeting_id", s(m, "id"))) {
				if (s(v, "vote").equals("1")) agree++;
				else against++;
			}
			List<JsonObject> count = List.of(obj("count", agree), obj("count", against));
			return ok("获取成功", obj("title", s(m, "title"), "content", s(m, "content"), "count", arr(count)));
		});

		d.auth("stock/vote", r -> {
			JsonObject m = d.one("meetings", "id", r.get("id"));
			if (m == null) return fail(100, "会议不存在");
			if (!s(m, "state").equals("0")) return fail(102, "投票已结束");
			for (JsonObject v : d.where("votes", "meeting_id", s(m, "id")))
				if (s(v, "uid").equals(s(r.u, "id"))) return fail(101, "你已经投过票了，请勿重复投票");
			if (!(r.get("vote").equals("1") || r.get("vote").equals("2"))) return fail(100, "投票失败");
			d.t("votes").add(obj("meeting_id", s(m, "id"), "uid", s(r.u, "id"), "vote", r.get("vote")));
			return ok("投票成功", null);
		});
	}

	// today's price: the newest entry of the price history
	private String price() {
		List<JsonObject> h = newest(d.t("share_price"), "time");
		return h.isEmpty() ? "0.00" : s(h.get(0), "price");
	}

	private JsonObject myOffer(String listingId, String uid) {
		for (JsonObject o : d.where("offers", "listing_id", listingId)) if (s(o, "uid").equals(uid)) return o;
		return null;
	}

	private JsonObject offerItem(JsonObject o, JsonObject l, JsonObject other) {
		return obj("id", s(o, "id"), "realname", d.realname(other), "number", s(l, "number"), "price", s(o, "price"), "time", s(o, "time"),
				"state", s(o, "state"), "offer_state", s(o, "offer_state"));
	}
}
