// Stand-in for the app's backend (the PHP servers behind the *.example host names): the account routes: register,
// login, third-party bind, profile, password, email and phone binding, captcha and SMS codes, follows, blacklist,
// push client id, version check.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class AccountRoutes {
	private AccountRoutes() {
	}

	static void register(Router r) {
		r.route("/api/register", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				String name = q.has("email") ? q.get("email") : q.get("mobile");
				if (name.length() == 0 || q.get("password").length() == 0) {
					return Router.fail(Router.SYSTEM_ERROR);
				}
				if (Store.byName(name) != null) {
					return Router.fail(Router.ACCOUNT_EXISTS);
				}
				Store.Account a = Store.create();
				if (q.has("email")) {
					a.email = name;
				} else {
					a.mobile = name;
				}
				a.password = q.get("password");
				return Router.ok(session(a));
			}
		});
		r.route("/api/login", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Account a = Store.byName(q.get("name"));
				if (a == null) {
					return Router.fail(Router.NO_SUCH_ACCOUNT);
				}
				if (!a.password.equals(q.get("password"))) {
					return Router.fail(Router.WRONG_NAME_OR_PASSWORD);
				}
				return Router.ok(session(a));
			}
		});
		r.route("/api/bind", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				String type = q.get("type");
				String id = q.get("unionid").length() > 0 ? q.get("unionid") : q.get("auth");
				if (type.length() == 0) {
					return Router.fail(Router.SYSTEM_ERROR);
				}
				// without an id (the app sends none for Weibo) the sign-in can't find an earlier account: a new one
				Store.Account a = id.length() == 0 ? null : Store.byThirdParty(type, id);
				if (a == null) {
					a = Store.create();
					a.thirdParty.put(type, id);
					a.nickname = q.get("nickname");
					a.avatar = q.get("avatar");
				}
				JsonObject data = session(a);
				data.addProperty("phone", a.mobile.length() > 0);
				return Router.ok(data);
			}
		});
		r.route("/api/get_profile", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Account a = Store.bySession(q.get("key"));
				return a == null ? Router.fail(Router.SYSTEM_ERROR) : Router.ok(profile(a));
			}
		});
		r.route("/api/logout", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				return Store.endSession(q.get("key")) ? Router.result(true) : Router.fail(Router.SYSTEM_ERROR);
			}
		});
		r.route("/api/update", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Account a = Store.bySession(q.get("key"));
				String email = q.get("name").trim();
				if (a == null || !"email".equals(q.get("type"))) {
					return Router.fail(Router.SYSTEM_ERROR);
				}
				int at = email.indexOf('@');
				if (at < 1 || email.indexOf('.', at) < 0) {
					return Router.fail(Router.SYSTEM_ERROR);
				}
				Store.Account other = Store.byName(email);
				if (other != null && other != a) {
					return Router.fail(Router.ACCOUNT_EXISTS);
				}
				a.email = email;
				return Router.result(true);
			}
		});
		r.route("/api/update_password", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Account a = Store.bySession(q.get("key"));
				if (a == null || q.get("newPassword").length() == 0) {
					return Router.fail(Router.SYSTEM_ERROR);
				}
				if (!a.password.equals(q.get("oldPassword"))) {
					return Router.fail(Router.WRONG_NAME_OR_PASSWORD);
				}
				a.password = q.get("newPassword");
				return Router.result(true);
			}
		});
		r.route("/api/reset_password", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				String mobile = q.get("name");
				Store.Account a = Store.byName(mobile);
				if (a == null) {
					return Router.fail(Router.NO_SUCH_ACCOUNT);
				}
				if (!"1".equals(a.status)) {
					return Router.fail(Router.PHONE_FROZEN);
				}
				if (!Store.smsSentRecently(mobile)) {
					return Router.fail(Router.CODE_INVALID);
				}
				if (q.get("password").length() == 0) {
					return Router.fail(Router.SYSTEM_ERROR);
				}
				a.password = q.get("password");
				return Router.result(true);
			}
		});
		r.route("/api/update_profile", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Account a = Store.bySession(q.get("key"));
				if (a == null) {
					return Router.fail(Router.SYSTEM_ERROR);
				}
				Request.Upload avatar = q.files.get("avatar");
				if (avatar != null) {
					if (avatar.bytes.length == 0) {
						return Router.fail(Router.SYSTEM_ERROR);
					}
					a.avatar = Store.putFile("avatar", Store.extension(avatar), avatar.bytes);
				}
				if (q.has("nickname")) {
					a.nickname = q.get("nickname");
				}
				if (q.has("area")) {
					a.address = q.get("area");
				}
				if (q.has("sign")) {
					a.sign = q.get("sign");
				}
				if (q.has("sex")) {
					a.sex = q.get("sex");
				}
				return Router.result(true);
			}
		});
		// 图片验证码: a new code for the phone on every request, as a PNG
		r.route("r=audio/yanzhen", new Router.Handler() {
			@Override
			public Object handle(Request q) throws IOException {
				return new Router.Raw(200, "image/png", captchaImage(Store.newCaptcha(q.get("phone"))));
			}
		});
		r.route("r=audio/Sendsms", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				String sent = Store.sendSms(q.get("phone"), q.get("code"));
				JsonObject data = new JsonObject();
				if (sent.startsWith("!")) {
					data.addProperty("error", sent.substring(1));
					JsonObject o = Router.ok(data);
					o.addProperty("result", false);
					return o;
				}
				data.addProperty("code", sent);
				return Router.ok(data);
			}
		});
		r.route("r=Xinjiapo/Set_cid", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Account a = Store.byId(q.get("user_id"));
				if (a == null) {
					return Router.fail(Router.NO_SUCH_ACCOUNT);
				}
				a.cid = q.get("cid");
				return Router.result(true);
			}
		});
		// 上传经纬度（登录后）
		r.route("r=new/Addgrid", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Account a = Store.byId(q.get("user_id"));
				if (a == null) {
					return Router.fail(Router.NO_SUCH_ACCOUNT);
				}
				a.lat = q.get("lat");
				a.lng = q.get("lng");
				return Router.result(true);
			}
		});
		// 绑定手机（platform_id 1）或微信unionid（2）
		r.route("r=new/Binding", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Account a = Store.byId(q.get("user_id"));
				String value = q.get("value").trim();
				if (a == null || value.length() == 0) {
					return Router.fail(Router.SYSTEM_ERROR);
				}
				if ("1".equals(q.get("platform_id"))) {
					Store.Account other = Store.byName(value);
					if (other != null && other != a) {
						return Router.fail(Router.ACCOUNT_EXISTS);
					}
					a.mobile = value;
				} else if ("2".equals(q.get("platform_id"))) {
					Store.Account other = Store.byThirdParty("weixin", value);
					if (other != null && other != a) {
						return Router.fail(Router.ACCOUNT_EXISTS);
					}
					a.thirdParty.put("weixin", value);
				} else {
					return Router.fail(Router.SYSTEM_ERROR);
				}
				return Router.result(true);
			}
		});
		// 绑定状态: type 1 手机, 2 微信
		r.route("r=new/Type", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Account a = Store.byId(q.get("user_id"));
				if (a == null) {
					return Router.fail(Router.NO_SUCH_ACCOUNT);
				}
				boolean bound = "1".equals(q.get("type")) ? a.mobile.length() > 0 : a.thirdParty.containsKey("weixin");
				return Router.result(bound);
			}
		});
		r.route("r=new/Fans_num", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Account a = Store.byId(q.get("user_id"));
				if (a == null) {
					return Router.fail(Router.NO_SUCH_ACCOUNT);
				}
				int[] counts = Store.followCounts(a.id);
				JsonObject data = new JsonObject();
				data.addProperty("follow", counts[0]);
				data.addProperty("fans", counts[1]);
				return Router.ok(data);
			}
		});
		r.route("/api/add_follow", new FollowHandler(0));
		r.route("r=new/Check_follow", new FollowHandler(1));
		r.route("r=new/Cancel_follow", new FollowHandler(2));
		r.route("r=new/Index_black", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Account a = Store.byId(q.get("user_id"));
				if (a == null) {
					return Router.fail(Router.NO_SUCH_ACCOUNT);
				}
				JsonArray rows = new JsonArray();
				for (Store.Black b : Store.blacklist(a.id)) {
					Store.Account black = Store.byId(String.valueOf(b.blackId));
					JsonObject row = new JsonObject();
					row.addProperty("id", String.valueOf(b.id));
					row.addProperty("user_id", String.valueOf(b.userId));
					row.addProperty("black_id", String.valueOf(b.blackId));
					row.addProperty("nickname", black == null ? "" : black.nickname);
					row.addProperty("avatar", black == null ? "" : black.avatar);
					row.addProperty("add_time", String.valueOf(b.time));
					rows.add(row);
				}
				return Router.ok(rows);
			}
		});
		r.route("r=new/Add_black", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Account a = Store.byId(q.get("user_id"));
				Store.Account black = Store.byId(q.get("black_id"));
				if (a == null || black == null || a == black) {
					return Router.fail(Router.NO_SUCH_ACCOUNT);
				}
				return Router.result(Store.addBlack(a.id, black.id) != null);
			}
		});
		r.route("r=new/Delete_black", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				return Router.result(Store.deleteBlack(q.get("id")));
			}
		});
		r.route("/api/get_version", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Release release = Store.release();
				JsonObject data = new JsonObject();
				data.addProperty("version", String.valueOf(release.code));
				data.addProperty("title", release.name);
				// the path only: the about screen puts its host in front
				data.addProperty("attach", release.apk);
				return Router.ok(data);
			}
		});
		// 自动检查更新: result true only when the release is newer than the version the app sent
		r.route("r=new/Edition", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Release release = Store.release();
				if (compareVersions(release.name, q.get("version")) <= 0) {
					return Router.result(false);
				}
				JsonObject data = new JsonObject();
				data.addProperty("version", release.name);
				data.addProperty("content", release.notes);
				data.addProperty("attach", "http://" + q.host + release.apk);
				return Router.ok(data);
			}
		});
	}

	/** data of login, register and bind: a new session key and the user id */
	private static JsonObject session(Store.Account a) {
		JsonObject data = new JsonObject();
		data.addProperty("key", Store.newSession(a));
		data.addProperty("user_id", String.valueOf(a.id));
		return data;
	}

	private static JsonObject profile(Store.Account a) {
		JsonObject data = new JsonObject();
		data.addProperty("id", String.valueOf(a.id));
		data.addProperty("name", a.mobile.length() > 0 ? a.mobile : a.email);
		data.addProperty("type", a.type);
		data.addProperty("mobile", a.mobile);
		data.addProperty("email", a.email);
		data.addProperty("status", a.status);
		JsonObject p = new JsonObject();
		p.addProperty("avatar", a.avatar);
		p.addProperty("nickname", a.nickname);
		p.addProperty("address", a.address);
		p.addProperty("sign", a.sign);
		p.addProperty("sex", a.sex);
		p.addProperty("integral", String.valueOf(a.integral));
		p.addProperty("store", String.valueOf(a.store));
		p.addProperty("type", a.type);
		data.add("profile", p);
		return data;
	}

	/** add_follow (0: result false when already followed), Check_follow (1: result true when followed), Cancel_follow (2). */
	private static final class FollowHandler implements Router.Handler {
		private final int op;

		FollowHandler(int op) {
			this.op = op;
		}

		@Override
		public Object handle(Request q) {
			Store.Account a = Store.byId(q.get("user_id"));
			Store.Account followed = Store.byId(q.get("follow_id"));
			if (a == null || followed == null || a == followed) {
				return Router.fail(Router.NO_SUCH_ACCOUNT);
			}
			if (op == 0) {
				return Router.result(Store.follow(a.id, followed.id));
			}
			if (op == 1) {
				return Router.result(Store.follows(a.id, followed.id));
			}
			return Router.result(Store.unfollow(a.id, followed.id));
		}
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? number(x[i]) : 0;
			int s = i < y.length ? number(y[i]) : 0;
			if (p != s) {
				return p < s ? -1 : 1;
			}
		}
		return 0;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The digits drawn as seven-segment figures (no fonts needed). */
	static byte[] captchaImage(String code) throws IOException {
		// segments a b c d e f g of 0-9
		int[] masks = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
		BufferedImage image = new BufferedImage(20 * code.length() + 8, 36, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xEE, 0xEE, 0xE0));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(new Color(0x30, 0x30, 0x80));
		for (int i = 0; i < code.length(); i++) {
			int m = masks[code.charAt(i) - '0'];
			int x = 6 + 20 * i;
			int y = 4;
			int[][] seg = {{x + 2, y, 10, 3}, {x + 12, y + 2, 3, 12}, {x + 12, y + 16, 3, 12}, {x + 2, y + 27, 10, 3},
					{x, y + 16, 3, 12}, {x, y + 2, 3, 12}, {x + 2, y + 13, 10, 3}};
			for (int s = 0; s < 7; s++) {
				if ((m & (1 << s)) != 0) {
					g.fillRect(seg[s][0], seg[s][1], seg[s][2], seg[s][3]);
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
