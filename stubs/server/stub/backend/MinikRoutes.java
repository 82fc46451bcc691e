// Stand-in for the app's backend (the PHP servers behind the *.example host names): the Mini-K routes: a user's
// recordings that the Mini-K box put on the server (web.php?r=new/Minik, paged), deleting one (new/Minikdel),
// publishing recordings as a work (api/addAudio2: title, description, the recordings' addresses joined by "(*)",
// the cover img2 and the photos img[i]), signing a user in on a box (new/Settopbox: user_id and the box's mac), and
// the Stripe payment token of a Mini-K room bill (client/v1/weixin/stripe: token, bill), kept once per token.
// While failing is set, api/addAudio2 publishes nothing and answers a server error (500).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MinikRoutes {
	/** Recordings per page of new/Minik. */
	static final int PAGE = 10;
	/** The host the recordings are served from. */
	static final String HOST = "http://app.minik-service.example";

	private static final List<String[]> RECORDINGS = new ArrayList<String[]>();
	private static final List<JsonObject> PUBLISHED = new ArrayList<JsonObject>();
	/** mac of a box to the id of the user signed in on it */
	private static final Map<String, String> BOXES = new HashMap<String, String>();
	private static final Map<String, String> PAYMENTS = new LinkedHashMap<String, String>();
	private static int nextId = 301;
	public static volatile boolean failing;

	private MinikRoutes() {
	}

	/** A recording the user sang on a Mini-K box, as the box puts it on the server; answers its id. */
	public static synchronized String record(String userId, String title, byte[] audio) {
		String id = String.valueOf(nextId++);
		RECORDINGS.add(new String[] {id, userId, title, HOST + Store.putFile("minik", ".mp3", audio)});
		return id;
	}

	/** The recording's address, or null when it is gone. */
	public static synchronized String path(String id) {
		String[] r = recording(id);
		return r == null ? null : r[3];
	}

	/** The works published from recordings, oldest first, as api/addAudio2 answered them. */
	public static synchronized List<JsonObject> published() {
		return new ArrayList<JsonObject>(PUBLISHED);
	}

	/** The id of the user signed in on the box of that mac, or null. */
	public static synchronized String user(String mac) {
		return BOXES.get(mac);
	}

	/** The bills paid, by their payment token. */
	public static synchronized Map<String, String> payments() {
		return new LinkedHashMap<String, String>(PAYMENTS);
	}

	private static String[] recording(String id) {
		for (String[] r : RECORDINGS) {
			if (r[0].equals(id)) {
				return r;
			}
		}
		return null;
	}

	static void register(Router r) {
		r.route("r=new/Minik", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				JsonArray list = new JsonArray();
				int skip = q.getInt("page", 0) * PAGE;
				synchronized (MinikRoutes.class) {
					for (int i = RECORDINGS.size() - 1; i >= 0 && list.size() < PAGE; i--) {
						String[] rec = RECORDINGS.get(i);
						if (rec[1].equals(q.get("user_id")) && skip-- <= 0) {
							JsonObject o = new JsonObject();
							o.addProperty("id", rec[0]);
							o.addProperty("title", rec[2]);
							o.addProperty("path", rec[3]);
							list.add(o);
						}
					}
				}
				JsonObject o = new JsonObject();
				o.addProperty("result", list.size() > 0);
				o.add("minik", list);
				return o;
			}
		});
		r.route("r=new/Minikdel", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				synchronized (MinikRoutes.class) {
					return Router.result(RECORDINGS.remove(recording(q.get("id"))));
				}
			}
		});
		r.route("r=new/Settopbox", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Account a = Store.byId(q.get("user_id"));
				String mac = q.get("mac").trim();
				if (a == null || mac.length() == 0) {
					return Router.result(false);
				}
				synchronized (MinikRoutes.class) {
					BOXES.put(mac, String.valueOf(a.id));
				}
				return Router.result(true);
			}
		});
		r.route("/api/addAudio2", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				if (failing) {
					return new Router.Raw(500, "application/json; charset=utf-8", Router.fail(Router.SYSTEM_ERROR).toString().getBytes(StandardCharsets.UTF_8));
				}
				Store.Account a = Store.bySession(q.get("key"));
				if (a == null || q.get("title").length() == 0 || q.get("attach").length() == 0) {
					return Router.fail(Router.SYSTEM_ERROR);
				}
				JsonObject w = new JsonObject();
				JsonArray img = new JsonArray();
				String cover = "";
				for (Map.Entry<String, Request.Upload> f : q.files.entrySet()) {
					Request.Upload u = f.getValue();
					if (u.bytes.length == 0) {
						continue; // the app's empty placeholder: no picture
					}
					String path = Store.putFile("img", Store.extension(u), u.bytes).substring(1);
					if (f.getKey().equals("img2")) {
						cover = path;
					} else {
						img.add(path);
					}
				}
				synchronized (MinikRoutes.class) {
					w.addProperty("id", String.valueOf(nextId++));
				}
				w.addProperty("user_id", String.valueOf(a.id));
				w.addProperty("title", q.get("title"));
				w.addProperty("record_description", q.get("description"));
				w.addProperty("attach", q.get("attach"));
				w.addProperty("status", q.get("status"));
				w.addProperty("area_id", q.get("area_id"));
				w.addProperty("add_time", q.get("add_time"));
				w.addProperty("share", "0");
				w.addProperty("img2", cover);
				w.add("img", img);
				synchronized (MinikRoutes.class) {
					PUBLISHED.add(w);
				}
				return Router.ok(w);
			}
		});
		r.route("/client/v1/weixin/stripe", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				String token = q.get("token");
				synchronized (MinikRoutes.class) {
					if (token.length() == 0 || q.get("bill").length() == 0 || PAYMENTS.containsKey(token)) {
						return Router.result(false);
					}
					PAYMENTS.put(token, q.get("bill"));
				}
				return Router.result(true);
			}
		});
	}
}
