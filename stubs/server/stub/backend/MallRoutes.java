// Stand-in for the app's backend (the PHP servers behind the *.example host names): the member centre and points mall
// routes (web.php?r=Xinjiapo/...): goods and their shops, exchanges for points, redeem codes, the write-off of an
// exchange with the shop's password, member grades, the member profile, the push-news inbox, the order codes printed
// on the venue's receipts, the feedback page, and the goods and shop images (/stores/...).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Points: an account's "store" is what it can spend in the mall, its "integral" what it has earned in all (the grade).
 * Earning adds to both, an exchange takes from store only.
 */
public final class MallRoutes {
	/** Rows of a page of goods, exchanges and news. */
	static final int PAGE = 10;
	/** Points a completed member profile earns, once. */
	static final int PROFILE_POINTS = 100;
	private static final long DAY = 86400L;

	private static final Map<String, Shop> SHOPS = new LinkedHashMap<String, Shop>();
	private static final Map<String, Goods> GOODS = new LinkedHashMap<String, Goods>();
	private static final List<Exchange> EXCHANGES = new ArrayList<Exchange>();
	private static final List<News> NEWS = new ArrayList<News>();
	/** redeem code to the goods it gives; removed when redeemed */
	private static final Map<String, String> CODES = new HashMap<String, String>();
	/** receipt order number to its amount in cents; removed when its points are claimed */
	private static final Map<String, Integer> ORDERS = new HashMap<String, Integer>();
	/** user id to the member profile fields the user gave */
	private static final Map<String, Map<String, String>> MEMBERS = new HashMap<String, Map<String, String>>();
	private static final List<String[]> FEEDBACK = new ArrayList<String[]>();
	private static int nextId = 5001;

	private static final class Shop {
		final String id = id();
		final String name;
		final String site;
		final String contact;
		final String password;

		Shop(String name, String site, String contact, String password) {
			this.name = name;
			this.site = site;
			this.contact = contact;
			this.password = password;
		}
	}

	private static final class Goods {
		final String id = id();
		final Shop shop;
		final String name;
		final int integral;
		int amount;
		final String detail;
		final String directions;
		final long start = now() - DAY;
		final long expire = now() + 180 * DAY;

		Goods(Shop shop, String name, int integral, int amount, String detail, String directions) {
			this.shop = shop;
			this.name = name;
			this.integral = integral;
			this.amount = amount;
			this.detail = detail;
			this.directions = directions;
		}
	}

	private static final class Exchange {
		final String id = id();
		final String userId;
		final Goods goods;
		/** points paid, 0 for a redeemed code */
		final int integral;
		String status = "1";

		Exchange(String userId, Goods goods, int integral) {
			this.userId = userId;
			this.goods = goods;
			this.integral = integral;
		}
	}

	/** type: 1 a work, 2 an exchange, 3 points, 4 a redeemed code, 5 the app; status "1" unread, "2" read */
	private static final class News {
		final String id = id();
		final String userId;
		final String type;
		final String title;
		final String body;
		String status = "1";

		News(String userId, String type, String title, String body) {
			this.userId = userId;
			this.type = type;
			this.title = title;
			this.body = body;
		}
	}

	static {
		Shop songs = shop("金曲KTV", "人民路88号", "0755-88886666", "8866");
		Shop star = shop("星光量贩KTV", "滨海大道1号", "0755-66668888", "6688");
		goods(songs, "欢唱一小时券", 300, 50);
		goods(songs, "果盘", 500, 20);
		goods(songs, "啤酒一打", 800, 10);
		goods(songs, "小包房欢唱券", 1000, 10);
		goods(songs, "中包房欢唱券", 1500, 5);
		goods(songs, "大包房欢唱券", 2000, 5);
		goods(star, "无线麦克风", 3000, 2);
		goods(star, "零食拼盘", 400, 30);
		goods(star, "饮料套餐", 350, 30);
		goods(star, "生日蛋糕", 1200, 3);
		goods(star, "午夜场欢唱券", 900, 8);
		goods(star, "蓝牙音箱", 5000, 0);
		goods(star, "会员抱枕", 600, 12);
	}

	private MallRoutes() {
	}

	// what the venues hand out, and what their staff know

	/** A receipt of the venue: the text of its order QR code (Base64 of "K1|order|time|cents"). */
	public static synchronized String orderCode(int cents) {
		String order = "KO" + id();
		ORDERS.put(order, cents);
		String text = "K1|" + order + "|" + now() + "|" + cents;
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** A printed redeem code for the goods. */
	public static synchronized String redeemCode(String goodsName) {
		String code = "RC" + id();
		CODES.put(code, goods(goodsName).id);
		return code;
	}

	/** The write-off password of the shop that sells the goods (the one its staff type in). */
	public static synchronized String shopPassword(String goodsName) {
		return goods(goodsName).shop.password;
	}

	/** The feedback texts the user sent. */
	public static synchronized List<String> feedbackOf(String userId) {
		List<String> out = new ArrayList<String>();
		for (String[] f : FEEDBACK) {
			if (f[0].equals(userId)) {
				out.add(f[1]);
			}
		}
		return out;
	}

	static void register(Router r) {
		r.route("r=Xinjiapo/Goods", q -> answer(MallRoutes::goodsPage, q));
		r.route("r=Xinjiapo/Search", q -> answer(MallRoutes::search, q));
		r.route("r=Xinjiapo/Goods_info", q -> answer(MallRoutes::goodsInfo, q));
		r.route("r=Xinjiapo/Store", q -> answer(MallRoutes::store, q));
		r.route("r=Xinjiapo/Convert", q -> answer(MallRoutes::convert, q));
		r.route("r=Xinjiapo/Already", q -> answer(MallRoutes::already, q));
		r.route("r=Xinjiapo/Coupon", q -> answer(MallRoutes::coupon, q));
		r.route("r=Xinjiapo/Pwd", q -> answer(MallRoutes::writeOff, q));
		r.route("r=Xinjiapo/User_grade", q -> answer(MallRoutes::grades, q));
		r.route("r=Xinjiapo/Gather", q -> answer(MallRoutes::gather, q));
		r.route("r=Xinjiapo/Order", q -> answer(MallRoutes::order, q));
		r.route("r=Xinjiapo/News", q -> answer(MallRoutes::news, q));
		r.route("r=Xinjiapo/News_update", q -> answer(MallRoutes::newsRead, q));
		r.route("r=Xinjiapo/Unread", q -> answer(MallRoutes::unread, q));
		r.route("r=Xinjiapo/feedback", q -> new Router.Raw(200, "text/html; charset=utf-8", FEEDBACK_PAGE.getBytes(StandardCharsets.UTF_8)));
		r.route("r=Xinjiapo/Feedback_create", q -> answer(MallRoutes::feedback, q));
		r.prefix("/stores/", q -> image(q.path.substring("/stores/".length())));
	}

	private interface Route {
		Object handle(Request q);
	}

	private static synchronized Object answer(Route route, Request q) {
		return route.handle(q);
	}

	// goods and shops

	private static JsonObject goodsPage(Request q) {
		return list(page(new ArrayList<Goods>(GOODS.values()), q.getInt("page", 0)));
	}

	private static JsonObject search(Request q) {
		List<Goods> found = new ArrayList<Goods>();
		for (Goods g : GOODS.values()) {
			if (q.get("goods_name").trim().length() > 0 && g.name.contains(q.get("goods_name").trim())) {
				found.add(g);
			}
		}
		JsonObject o = list(found);
		o.addProperty("result", !found.isEmpty());
		return o;
	}

	private static JsonObject goodsInfo(Request q) {
		Goods g = GOODS.get(q.get("goods_id"));
		if (g == null) {
			return Router.fail(Router.SYSTEM_ERROR);
		}
		JsonObject o = json(g);
		o.addProperty("detail", g.detail);
		o.addProperty("directions", g.directions);
		o.addProperty("start_time", String.valueOf(g.start));
		o.addProperty("expire_time", String.valueOf(g.expire));
		return wrapped(o);
	}

	private static JsonObject store(Request q) {
		Goods g = GOODS.get(q.get("goods_id"));
		if (g == null) {
			return Router.fail(Router.SYSTEM_ERROR);
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", g.shop.id);
		o.addProperty("stores_name", g.shop.name);
		o.addProperty("site", g.shop.site);
		o.addProperty("contact", g.shop.contact);
		o.addProperty("img", "shop/" + g.shop.id + ".png");
		return wrapped(o);
	}

	// exchanges

	private static JsonObject convert(Request q) {
		Store.Account a = Store.byId(q.get("user_id"));
		Goods g = GOODS.get(q.get("goods_id"));
		int amount = Math.max(1, q.getInt("amount", 1));
		if (a == null || g == null) {
			return message(false, "兑换失败");
		}
		if (g.amount < amount) {
			return message(false, "商品已兑完");
		}
		if (a.store < g.integral * amount) {
			return message(false, "积分不足");
		}
		a.store -= g.integral * amount;
		g.amount -= amount;
		for (int i = 0; i < amount; i++) {
			EXCHANGES.add(new Exchange(a.id + "", g, g.integral));
		}
		NEWS.add(new News(a.id + "", "2", "兑换成功", "您用" + g.integral * amount + "积分兑换了" + g.name));
		return message(true, "兑换成功");
	}

	/** The user's exchanges, newest first. */
	private static JsonObject already(Request q) {
		List<Exchange> mine = new ArrayList<Exchange>();
		for (int i = EXCHANGES.size() - 1; i >= 0; i--) {
			if (EXCHANGES.get(i).userId.equals(q.get("user_id").trim())) {
				mine.add(EXCHANGES.get(i));
			}
		}
		JsonArray rows = new JsonArray();
		for (Exchange e : page(mine, q.getInt("page", 0))) {
			JsonObject o = new JsonObject();
			o.addProperty("id", e.id);
			o.addProperty("goods_id", e.goods.id);
			o.addProperty("goods_name", e.goods.name);
			o.addProperty("integral", String.format(Locale.ROOT, "%.2f", (double) e.integral));
			o.addProperty("expire_time", String.valueOf(e.goods.expire));
			o.addProperty("status", e.status);
			o.add("attachs", attachs(e.goods));
			rows.add(o);
		}
		return wrapped(rows);
	}

	private static JsonObject coupon(Request q) {
		Store.Account a = Store.byId(q.get("user_id"));
		String goodsId = CODES.get(q.get("code").trim());
		if (a == null || goodsId == null) {
			return Router.result(false);
		}
		CODES.remove(q.get("code").trim());
		Goods g = GOODS.get(goodsId);
		EXCHANGES.add(new Exchange(a.id + "", g, 0));
		NEWS.add(new News(a.id + "", "4", "兑换码已兑换", "您用兑换码兑换了" + g.name));
		return Router.result(true);
	}

	/** The shop's staff write off an exchange with the shop's password. */
	private static JsonObject writeOff(Request q) {
		Exchange e = null;
		for (Exchange x : EXCHANGES) {
			if (x.id.equals(q.get("id")) && x.goods.id.equals(q.get("goods_id"))) {
				e = x;
			}
		}
		if (e == null) {
			return message(false, "没有这条兑换记录");
		}
		if ("2".equals(e.status)) {
			return message(false, "已核销");
		}
		if (now() > e.goods.expire) {
			return message(false, "已过期");
		}
		if (!e.goods.shop.password.equals(q.get("pwd"))) {
			return message(false, "密码错误");
		}
		e.status = "2";
		return message(true, "核销成功");
	}

	// members

	private static JsonObject grades(Request q) {
		JsonArray rows = new JsonArray();
		rows.add(grade("白银会员", 0, "<p>注册即为白银会员，可在积分商城兑换礼品。</p>"));
		rows.add(grade("黄金会员", 1000, "<p>黄金会员包房预订优先，生日当月双倍积分。</p>"));
		rows.add(grade("钻石会员", 3000, "<p>钻石会员专属包房，每月赠送欢唱券。</p>"));
		return wrapped(rows);
	}

	private static JsonObject gather(Request q) {
		Store.Account a = Store.byId(q.get("user_id"));
		String[] keys = {"user_name", "email", "birthday", "gender", "contact", "nationality"};
		if (a == null) {
			return Router.fail(Router.NO_SUCH_ACCOUNT);
		}
		Map<String, String> profile = new LinkedHashMap<String, String>();
		for (String k : keys) {
			if (!"nationality".equals(k) && q.get(k).trim().length() == 0) {
				return Router.fail(Router.SYSTEM_ERROR);
			}
			profile.put(k, q.get(k).trim());
		}
		MEMBERS.put(a.id + "", profile);
		if ("0".equals(a.type)) {
			a.type = "1";
			earn(a, PROFILE_POINTS, "完善资料获得" + PROFILE_POINTS + "积分");
		}
		return Router.result(true);
	}

	/** Points for a receipt's order: its amount in yuan, once per order. */
	private static JsonObject order(Request q) {
		Store.Account a = Store.byId(q.get("user_id"));
		Integer cents = ORDERS.get(q.get("order"));
		if (a == null || cents == null || cents / 100 != q.getInt("money", -1)) {
			return Router.fail(Router.SYSTEM_ERROR);
		}
		ORDERS.remove(q.get("order"));
		String notice = "消费" + cents / 100 + "元，获得" + cents / 100 + "积分";
		earn(a, cents / 100, notice);
		JsonObject data = new JsonObject();
		data.addProperty("notice", notice);
		return Router.ok(data);
	}

	private static void earn(Store.Account a, int points, String text) {
		a.store += points;
		a.integral += points;
		NEWS.add(new News(a.id + "", "3", "积分到账", text));
	}

	// push news

	/** The user's news, newest first: {"result":true,"data":[...]} */
	private static JsonObject news(Request q) {
		List<News> mine = new ArrayList<News>();
		for (int i = NEWS.size() - 1; i >= 0; i--) {
			if (NEWS.get(i).userId.equals(q.get("user_id").trim())) {
				mine.add(NEWS.get(i));
			}
		}
		JsonArray rows = new JsonArray();
		for (News n : page(mine, q.getInt("page", 0))) {
			JsonObject o = new JsonObject();
			o.addProperty("id", n.id);
			o.addProperty("type", n.type);
			o.addProperty("title", n.title);
			o.addProperty("body", n.body);
			o.addProperty("audio_id", "");
			o.addProperty("audio_user_id", "");
			o.addProperty("status", n.status);
			rows.add(o);
		}
		return Router.ok(rows);
	}

	private static JsonObject newsRead(Request q) {
		for (News n : NEWS) {
			if (n.id.equals(q.get("id"))) {
				n.status = "2";
				return Router.result(true);
			}
		}
		return Router.result(false);
	}

	/** result true while the user has unread news */
	private static JsonObject unread(Request q) {
		for (News n : NEWS) {
			if (n.userId.equals(q.get("user_id").trim()) && "1".equals(n.status)) {
				return Router.result(true);
			}
		}
		return Router.result(false);
	}

	// feedback

	private static final String FEEDBACK_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
			+ "<meta name=\"viewport\" content=\"width=device-width\"><title>意见反馈</title></head><body>"
			+ "<form method=\"get\" action=\"web.php\"><input type=\"hidden\" name=\"r\" value=\"Xinjiapo/Feedback_create\">"
			+ "<textarea name=\"content\" placeholder=\"请写下您的意见\"></textarea><button type=\"submit\">提交</button>"
			+ "</form></body></html>";

	private static JsonObject feedback(Request q) {
		if (Store.byId(q.get("user_id")) == null || q.get("content").trim().length() == 0) {
			return Router.result(false);
		}
		FEEDBACK.add(new String[]{q.get("user_id").trim(), q.get("content").trim()});
		return Router.result(true);
	}

	// helpers

	private static Object image(String name) throws IOException {
		int seed = name.hashCode();
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x80 + (seed & 0x3F), 0x80 + (seed >> 6 & 0x3F), 0x80 + (seed >> 12 & 0x3F)));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new Router.Raw(200, "image/png", out.toByteArray());
	}

	private static Shop shop(String name, String site, String contact, String password) {
		Shop s = new Shop(name, site, contact, password);
		SHOPS.put(s.id, s);
		return s;
	}

	private static void goods(Shop shop, String name, int integral, int amount) {
		Goods g = new Goods(shop, name, integral, amount, name + "，" + shop.name + "提供。", "凭兑换记录到" + shop.name + "前台核销使用。");
		GOODS.put(g.id, g);
	}

	private static Goods goods(String name) {
		for (Goods g : GOODS.values()) {
			if (g.name.equals(name)) {
				return g;
			}
		}
		throw new IllegalArgumentException("no goods " + name);
	}

	private static JsonObject json(Goods g) {
		JsonObject o = new JsonObject();
		o.addProperty("id", g.id);
		o.addProperty("goods_name", g.name);
		o.addProperty("integral", String.valueOf(g.integral));
		o.addProperty("amount", String.valueOf(g.amount));
		o.add("attachs", attachs(g));
		return o;
	}

	private static JsonArray attachs(Goods g) {
		JsonArray a = new JsonArray();
		a.add("goods/" + g.id + "-1.png");
		a.add("goods/" + g.id + "-2.png");
		return a;
	}

	private static JsonObject grade(String title, int integral, String content) {
		JsonObject o = new JsonObject();
		o.addProperty("title", title);
		o.addProperty("integral", String.valueOf(integral));
		o.addProperty("content", content);
		return o;
	}

	/** {"result":true,"data":{"data":goods}} */
	private static JsonObject list(List<Goods> goods) {
		JsonArray rows = new JsonArray();
		for (Goods g : goods) {
			rows.add(json(g));
		}
		return wrapped(rows);
	}

	/** {"result":true,"data":{"data":data}} */
	private static JsonObject wrapped(com.google.gson.JsonElement data) {
		JsonObject inner = new JsonObject();
		inner.add("data", data);
		return Router.ok(inner);
	}

	/** {"result":result,"data":{"data":text}}: the text the app shows either way */
	private static JsonObject message(boolean result, String text) {
		JsonObject inner = new JsonObject();
		inner.addProperty("data", text);
		JsonObject o = Router.ok(inner);
		o.addProperty("result", result);
		return o;
	}

	private static <T> List<T> page(List<T> all, int page) {
		int from = Math.max(0, page) * PAGE;
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + PAGE)));
	}

	private static String id() {
		return String.valueOf(nextId++);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
