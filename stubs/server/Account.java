// Backend stand-in: accounts (register, login, third-party binding, password reset, profile edits, version).
package server;

import com.google.gson.JsonObject;

import static server.Db.*;

class Account {
	Account(Db d) {
		d.pub("user/msg_send", r -> {
			String mobile = r.get("mobile");
			if (!mobile.matches("^1[34578][0-9]{9}$")) return fail(100, "请输入正确的手机号码");
			if (d.one("users", "mobile", mobile) != null) return fail(101, "该手机号已注册");
			d.newCode(mobile);
			return ok("验证码已发送", null);
		});

		d.pub("user/register", r -> {
			String mobile = r.get("mobile"), password = r.get("password");
			if (!mobile.matches("^1[34578][0-9]{9}$")) return fail(100, "请输入正确的手机号码");
			if (d.one("users", "mobile", mobile) != null) return fail(101, "该手机号已注册");
			if (password.isEmpty()) return fail(100, "请设置用户密码");
			if (r.get("code").isEmpty() || !r.get("code").equals(d.codes.get(mobile))) return fail(102, "验证码错误");
			d.codes.remove(mobile);
			JsonObject inviter = d.one("users", "id", r.get("inviter"));
			d.t("users").add(obj("id", d.nextId(), "mobile", mobile, "password", password, "name", "用户" + mobile.substring(7),
					"sex", "", "qq", "", "email", "", "img", "", "level", "4", "real_info", "0", "option_stock", "0",
					"parent_id", inviter == null ? "" : s(inviter, "id"), "invite_method", inviter == null ? "" : r.get("method"),
					"openids", new JsonObject()));
			return ok("注册成功", null);
		});

		d.pub("user/login", r -> {
			if (r.get("type").isEmpty() || r.get("type").equals("local")) {
				JsonObject u = d.one("users", "mobile", r.get("mobile"));
				if (u == null || r.get("password").isEmpty() || !s(u, "password").equals(r.get("password")))
					return fail(101, "账号或密码错误");
				d.login(u);
				return ok("登录成功", d.userOut(u));
			}
			if (r.get("openid").isEmpty()) return fail(100, "授权信息不完整");
			for (JsonObject u : d.t("users")) {
				JsonObject ids = u.has("openids") ? u.getAsJsonObject("openids") : null;
				if (ids != null && s(ids, r.get("type")).equals(r.get("openid"))) {
					d.login(u);
					return ok("登录成功", d.userOut(u));
				}
			}
			return fail(102, "未绑定账户");
		});

		d.pub("user/band_oauth", r -> {
			JsonObject u = d.one("users", "mobile", r.get("mobile"));
			if (u == null || r.get("password").isEmpty() || !s(u, "password").equals(r.get("password")))
				return fail(101, "账号或密码错误");
			if (r.get("type").isEmpty() || r.get("openid").isEmpty()) return fail(100, "授权信息不完整");
			if (!u.has("openids")) u.add("openids", new JsonObject());
			u.getAsJsonObject("openids").addProperty(r.get("type"), r.get("openid"));
			d.login(u);
			return ok("绑定成功", d.userOut(u));
		});

		d.auth("user/set_registration_id", r -> {
			r.u.addProperty("registration_id", r.get("registration_id"));
			return ok("设置成功", null);
		});

		d.pub("user/retrieve_msg_send", r -> {
			String mobile = r.get("mobile");
			if (d.one("users", "mobile", mobile) == null) return fail(101, "该手机号未注册");
			d.newCode(mobile);
			return ok("验证码已发送", null);
		});

		d.pub("user/retrieve_code", r -> {
			String mobile = r.get("mobile");
			if (r.get("code").isEmpty() || !r.get("code").equals(d.codes.get(mobile))) return fail(102, "验证码错误");
			d.codes.remove(mobile);
			d.verified.put(mobile, now() + 600);
			return ok("验证成功", null);
		});

		d.pub("user/retrieve_pwd", r -> {
			String mobile = r.get("mobile");
			Long until = d.verified.get(mobile);
			JsonObject u = d.one("users", "mobile", mobile);
			if (u == null || until == null || until < now()) return fail(101, "请先验证手机号");
			if (r.get("password").isEmpty()) return fail(100, "请输入新密码");
			u.addProperty("password", r.get("password"));
			d.verified.remove(mobile);
			return ok("密码重置成功", null);
		});

		d.auth("person/edit_info", r -> {
			String type = r.get("type");
			switch (type) {
				case "name": case "sex": case "qq": case "email":
					r.u.addProperty(type, r.get(type));
					return ok("修改成功", null);
				case "img":
					byte[] img = r.files.get("img");
					if (img == null || img.length == 0) return fail(100, "请选择头像");
					String path = "/Uploads/head/" + s(r.u, "id") + "_" + d.nextId() + ".jpg";
					d.uploads.put(path, img);
					r.u.addProperty("img", "http://shop.example" + path);
					return ok("头像修改成功", obj("img", s(r.u, "img")));
				case "password":
					if (!s(r.u, "password").equals(r.get("old_password"))) return fail(101, "原密码错误");
					if (r.get("new_password").isEmpty() || !r.get("new_password").equals(r.get("re_new_password")))
						return fail(100, "两次输入的密码不一致");
					r.u.addProperty("password", r.get("new_password"));
					return ok("密码修改成功", null);
				default:
					return fail(100, "参数错误");
			}
		});

		d.pub("person/update_version", r -> ok("获取成功", d.cfg.getAsJsonObject("version")));
	}
}
