// Stand-in for the app's backend (the PHP servers behind the *.example host names): the works routes: publish and
// delete works (the audio file, cover and photos kept and served back), the feeds, a user's works, likes, comments,
// plays, shares, visitors, reports, the fans lists, friend search, and nearby people and works from the lat/lng the
// accounts stored (new/Addgrid).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Works and what hangs on them, in memory for the life of the JVM. Lists are newest first unless said otherwise. */
public final class WorksRoutes {
	/** Page size of the lists the app pages without sending a limit (new/Audio, new/Dynamic, new/Nearby). */
	static final int PAGE = 10;

	private static final List<Work> WORKS = new ArrayList<Work>();
	private static final List<Like> LIKES = new ArrayList<Like>();
	private static final List<Comment> COMMENTS = new ArrayList<Comment>();
	private static final List<See> SEES = new ArrayList<See>();
	private static final List<String[]> REPORTS = new ArrayList<String[]>();
	private static int nextId = 501;

	private WorksRoutes() {
	}

	static final class Work {
		final int id;
		final int userId;
		String title = "";
		String attach = "";
		String share = "0";
		String img2 = "";
		final List<String> img = new ArrayList<String>();
		long addTime;
		String status = "1";
		String score = "";
		String areaId = "";
		String description = "";
		int plays;
		int shareTimes;

		Work(int id, int userId) {
			this.id = id;
			this.userId = userId;
		}
	}

	private static final class Like {
		final int audioId;
		final int userId;
		final long time;

		Like(int audioId, int userId, long time) {
			this.audioId = audioId;
			this.userId = userId;
			this.time = time;
		}
	}

	private static final class Comment {
		final int id;
		final int audioId;
		final int judgeId;
		final String content;
		final String parentId;
		final String parent;
		final long time;

		Comment(int id, int audioId, int judgeId, String content, String parentId, String parent, long time) {
			this.id = id;
			this.audioId = audioId;
			this.judgeId = judgeId;
			this.content = content;
			this.parentId = parentId;
			this.parent = parent;
			this.time = time;
		}
	}

	/** seeId looked at audioId of userId */
	private static final class See {
		final int seeId;
		final int audioId;
		final String audioName;
		final int userId;
		final long time;
		boolean looked;

		See(int seeId, int audioId, String audioName, int userId, long time) {
			this.seeId = seeId;
			this.audioId = audioId;
			this.audioName = audioName;
			this.userId = userId;
			this.time = time;
		}
	}

	// ---- for tests: what another user does on another device

	/** Publishes a work of the user as the upload route does (the photos' bytes as given); answers its id. */
	public static String publish(String userId, String title, byte[] audio, byte[]... photos) {
		Store.Account a = Store.byId(userId);
		Work w;
		synchronized (WorksRoutes.class) {
			w = new Work(nextId++, a.id);
		}
		w.title = title;
		w.addTime = now();
		w.attach = Store.putFile("audio", ".mp3", audio);
		for (byte[] photo : photos) {
			w.img.add(Store.putFile("img", ".png", photo).substring(1));
		}
		synchronized (WorksRoutes.class) {
			WORKS.add(w);
		}
		return String.valueOf(w.id);
	}

	/** Publishes a work as publish does, with the score the box gave the singing; answers its id. */
	public static String publish(String userId, String title, String score, byte[] audio) {
		String id = publish(userId, title, audio);
		synchronized (WorksRoutes.class) {
			work(id).score = score;
		}
		return id;
	}

	/** Whether the work is still on the server. */
	public static synchronized boolean exists(String audioId) {
		return work(audioId) != null;
	}

	/** The reports received: {user_id, audio_id or "", comment_id or "", content}. */
	public static synchronized List<String[]> reports() {
		return new ArrayList<String[]>(REPORTS);
	}

	static void register(Router r) {
		r.route("/api/add_audio", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Account a = Store.bySession(q.get("key"));
				Request.Upload attach = q.files.get("attach");
				if (a == null || attach == null || attach.bytes.length == 0) {
					return Router.fail(Router.SYSTEM_ERROR);
				}
				Work w;
				synchronized (WorksRoutes.class) {
					w = new Work(nextId++, a.id);
				}
				w.title = q.get("title");
				w.score = q.get("score");
				w.areaId = q.get("area_id");
				w.description = q.get("description");
				w.status = q.has("status") ? q.get("status") : "1";
				try {
					w.addTime = Long.parseLong(q.get("add_time").trim());
				} catch (NumberFormatException e) {
					w.addTime = now();
				}
				w.attach = Store.putFile("audio", ext(attach.filename, ".mp3"), attach.bytes);
				for (Map.Entry<String, Request.Upload> f : q.files.entrySet()) {
					Request.Upload u = f.getValue();
					if (u.bytes.length == 0) {
						continue; // the app's empty placeholder: no picture
					}
					if (f.getKey().equals("img2")) {
						w.img2 = Store.putFile("cover", ext(u.filename, ".png"), u.bytes).substring(1);
					} else if (f.getKey().startsWith("img[")) {
						w.img.add(Store.putFile("img", ext(u.filename, ".png"), u.bytes).substring(1));
					}
				}
				synchronized (WorksRoutes.class) {
					WORKS.add(w);
					return Router.ok(json(w));
				}
			}
		});
		r.route("/api/get_audio_detail", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				synchronized (WorksRoutes.class) {
					Work w = work(q.get("id"));
					return w == null ? Router.fail(Router.SYSTEM_ERROR) : Router.ok(json(w));
				}
			}
		});
		// 最新分享 and the rankings: public works, most played first (type=score: best scored first); page counts from 1
		r.route("/api/get_audio_list2", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				final boolean byScore = q.get("type").equals("score");
				synchronized (WorksRoutes.class) {
					List<Work> list = publicWorks();
					Collections.sort(list, new Comparator<Work>() {
						@Override
						public int compare(Work a, Work b) {
							if (byScore && score(a) != score(b)) {
								return Double.compare(score(b), score(a));
							}
							return a.plays != b.plays ? b.plays - a.plays : b.id - a.id;
						}
					});
					return Router.ok(page(list, q.getInt("page", 1) - 1, q.getInt("limit", 20)));
				}
			}
		});
		// 好友动态: public works of the users the user follows; page counts from 0
		r.route("r=new/Dynamic", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Account a = Store.byId(q.get("user_id"));
				if (a == null) {
					return Router.fail(Router.NO_SUCH_ACCOUNT);
				}
				synchronized (WorksRoutes.class) {
					List<Work> list = new ArrayList<Work>();
					for (Work w : newestFirst(publicWorks())) {
						if (Store.follows(a.id, w.userId)) {
							list.add(w);
						}
					}
					JsonObject o = Router.ok(null);
					o.add("user", page(list, q.getInt("page", 0), PAGE));
					return o;
				}
			}
		});
		// a user's works, newest first; page counts from 0
		r.route("r=new/Audio", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				synchronized (WorksRoutes.class) {
					List<Work> list = new ArrayList<Work>();
					for (Work w : WORKS) {
						if (String.valueOf(w.userId).equals(q.get("user_id").trim())) {
							list.add(w);
						}
					}
					JsonObject o = Router.ok(null);
					o.add("res", page(newestFirst(list), q.getInt("page", 0), PAGE));
					return o;
				}
			}
		});
		r.route("r=new/Audiolist", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				int n = 0;
				synchronized (WorksRoutes.class) {
					for (Work w : WORKS) {
						if (String.valueOf(w.userId).equals(q.get("user_id").trim())) {
							n++;
						}
					}
				}
				JsonObject count = new JsonObject();
				count.addProperty("count", String.valueOf(n));
				JsonObject o = Router.ok(null);
				o.add("count", count);
				return o;
			}
		});
		r.route("r=new/Parent", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Account a = Store.byId(q.get("parent_id"));
				if (a == null) {
					return Router.fail(Router.NO_SUCH_ACCOUNT);
				}
				JsonObject user = person(a);
				JsonObject o = Router.ok(null);
				o.add("user", user);
				return o;
			}
		});
		r.route("r=audio/AudioDel", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				synchronized (WorksRoutes.class) {
					return Router.result(delete(work(q.get("audio_id"))));
				}
			}
		});
		// the session user's works of the ids (comma separated)
		r.route("/api/delete_audio", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Account a = Store.bySession(q.get("key"));
				if (a == null) {
					return Router.fail(Router.SYSTEM_ERROR);
				}
				boolean any = false;
				synchronized (WorksRoutes.class) {
					for (String id : q.get("ids").split(",")) {
						Work w = work(id);
						if (w != null && w.userId == a.id) {
							any |= delete(w);
						}
					}
				}
				return Router.result(any);
			}
		});
		// 点赞列表
		r.route("r=audio/AudioDetail", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				JsonArray data = new JsonArray();
				synchronized (WorksRoutes.class) {
					for (int i = LIKES.size() - 1; i >= 0; i--) {
						Like l = LIKES.get(i);
						if (String.valueOf(l.audioId).equals(q.get("audio_id").trim())) {
							data.add(person(Store.byId(String.valueOf(l.userId))));
						}
					}
				}
				return Router.ok(data);
			}
		});
		// 点赞: result false when already liked
		r.route("r=audio/AudioDetailAdd", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Account a = Store.byId(q.get("user_id"));
				synchronized (WorksRoutes.class) {
					Work w = work(q.get("audio_id"));
					if (a == null || w == null || like(w.id, a.id) != null) {
						return Router.result(false);
					}
					LIKES.add(new Like(w.id, a.id, now()));
					return Router.result(true);
				}
			}
		});
		r.route("r=audio/AudioDetailDel", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Account a = Store.byId(q.get("user_id"));
				synchronized (WorksRoutes.class) {
					Work w = work(q.get("audio_id"));
					Like l = a == null || w == null ? null : like(w.id, a.id);
					return Router.result(l != null && LIKES.remove(l));
				}
			}
		});
		r.route("r=audio/Comment", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				JsonArray data = new JsonArray();
				synchronized (WorksRoutes.class) {
					for (int i = COMMENTS.size() - 1; i >= 0; i--) {
						Comment c = COMMENTS.get(i);
						if (String.valueOf(c.audioId).equals(q.get("audio_id").trim())) {
							JsonObject o = person(Store.byId(String.valueOf(c.judgeId)));
							o.remove("user_id");
							o.addProperty("id", String.valueOf(c.id));
							o.addProperty("judge_id", String.valueOf(c.judgeId));
							o.addProperty("time", String.valueOf(c.time));
							o.addProperty("content", c.content);
							o.addProperty("parent", c.parent);
							o.addProperty("parent_id", c.parentId);
							data.add(o);
						}
					}
				}
				return Router.ok(data);
			}
		});
		r.route("r=audio/CommentAdd", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Account a = Store.byId(q.get("user_id"));
				synchronized (WorksRoutes.class) {
					Work w = work(q.get("audio_id"));
					if (a == null || w == null || q.get("content").length() == 0) {
						return Router.result(false);
					}
					COMMENTS.add(new Comment(nextId++, w.id, a.id, q.get("content"), q.get("parent_id"), q.get("parent"), now()));
					return Router.result(true);
				}
			}
		});
		r.route("r=audio/CommentDel", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				synchronized (WorksRoutes.class) {
					for (Comment c : COMMENTS) {
						if (String.valueOf(c.id).equals(q.get("id").trim())) {
							return Router.result(COMMENTS.remove(c));
						}
					}
					return Router.result(false);
				}
			}
		});
		r.route("/api/playAudio", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				synchronized (WorksRoutes.class) {
					Work w = work(q.get("audio_id"));
					if (w != null) {
						w.plays++;
					}
					return Router.result(w != null);
				}
			}
		});
		r.route("r=new/Share_times", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				synchronized (WorksRoutes.class) {
					Work w = work(q.get("audio_id"));
					if (w != null) {
						w.shareTimes++;
					}
					return Router.result(w != null);
				}
			}
		});
		// 谁看了谁的作品
		r.route("r=new/Addsee", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Account see = Store.byId(q.get("see_id"));
				synchronized (WorksRoutes.class) {
					Work w = work(q.get("audio_id"));
					if (see == null || w == null || see.id == w.userId) {
						return Router.result(false);
					}
					SEES.add(new See(see.id, w.id, q.get("audio_name"), w.userId, now()));
					return Router.result(true);
				}
			}
		});
		// 最近访客: type 0 the count not looked at yet, type 1 the list (then all looked at)
		r.route("r=new/Check", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Account a = Store.byId(q.get("user_id"));
				if (a == null) {
					return Router.fail(Router.NO_SUCH_ACCOUNT);
				}
				JsonObject o = Router.ok(null);
				synchronized (WorksRoutes.class) {
					if ("0".equals(q.get("type"))) {
						int n = 0;
						for (See s : SEES) {
							if (s.userId == a.id && !s.looked) {
								n++;
							}
						}
						JsonObject count = new JsonObject();
						count.addProperty("count", String.valueOf(n));
						o.add("see", count);
						return o;
					}
					JsonArray see = new JsonArray();
					for (int i = SEES.size() - 1; i >= 0; i--) {
						See s = SEES.get(i);
						if (s.userId == a.id) {
							s.looked = true;
							JsonObject row = new JsonObject();
							row.addProperty("see_id", String.valueOf(s.seeId));
							row.addProperty("audio_id", String.valueOf(s.audioId));
							row.addProperty("audio_name", s.audioName);
							row.addProperty("nickname", Store.byId(String.valueOf(s.seeId)).nickname);
							row.addProperty("add_time", String.valueOf(s.time));
							see.add(row);
						}
					}
					o.add("see", see);
					return o;
				}
			}
		});
		// the likes of the user's works (where={"user_id":..})
		r.route("r=new/Likes", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				String owner = whereUser(q);
				JsonArray res = new JsonArray();
				synchronized (WorksRoutes.class) {
					for (int i = LIKES.size() - 1; i >= 0; i--) {
						Like l = LIKES.get(i);
						Work w = work(String.valueOf(l.audioId));
						if (w != null && String.valueOf(w.userId).equals(owner) && l.userId != w.userId) {
							JsonObject row = new JsonObject();
							row.addProperty("user_id", owner);
							row.addProperty("audio_id", String.valueOf(w.id));
							row.addProperty("nickname", Store.byId(String.valueOf(l.userId)).nickname);
							row.addProperty("time", String.valueOf(l.time));
							res.add(row);
						}
					}
				}
				JsonObject o = Router.ok(null);
				o.add("res", res);
				return o;
			}
		});
		// the comments on the user's works (where={"user_id":..})
		r.route("r=new/Comments", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				String owner = whereUser(q);
				JsonArray res = new JsonArray();
				synchronized (WorksRoutes.class) {
					for (int i = COMMENTS.size() - 1; i >= 0; i--) {
						Comment c = COMMENTS.get(i);
						Work w = work(String.valueOf(c.audioId));
						if (w != null && String.valueOf(w.userId).equals(owner) && c.judgeId != w.userId) {
							JsonObject row = new JsonObject();
							row.addProperty("audio_id", String.valueOf(w.id));
							row.addProperty("judge_id", String.valueOf(c.judgeId));
							row.addProperty("nickname", Store.byId(String.valueOf(c.judgeId)).nickname);
							row.addProperty("parent", c.parent);
							row.addProperty("time", String.valueOf(c.time));
							res.add(row);
						}
					}
				}
				JsonObject o = Router.ok(null);
				o.add("res", res);
				return o;
			}
		});
		// 举报作品 / 举报评论
		Router.Handler report = new Router.Handler() {
			@Override
			public Object handle(Request q) {
				if (Store.byId(q.get("user_id")) == null || q.get("content").length() == 0) {
					return Router.result(false);
				}
				synchronized (WorksRoutes.class) {
					if (q.has("audio_id") ? work(q.get("audio_id")) == null : comment(q.get("comment_id")) == null) {
						return Router.result(false);
					}
					REPORTS.add(new String[] {q.get("user_id"), q.get("audio_id"), q.get("comment_id"), q.get("content")});
					return Router.result(true);
				}
			}
		};
		r.route("r=new/Report", report);
		r.route("r=new/Comment_add", report);
		// type 1: whom the user follows, 2: who follows the user
		r.route("r=new/Fans", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Account a = Store.byId(q.get("user_id"));
				if (a == null) {
					return Router.fail(Router.NO_SUCH_ACCOUNT);
				}
				boolean fans = "2".equals(q.get("type"));
				JsonArray res = new JsonArray();
				for (Store.Account b : Store.accounts()) {
					long time = fans ? Store.followedAt(b.id, a.id) : Store.followedAt(a.id, b.id);
					if (time > 0) {
						JsonObject row = person(b);
						row.addProperty("add_time", String.valueOf(time));
						res.add(row);
					}
				}
				JsonObject o = Router.ok(null);
				o.add("res", res);
				return o;
			}
		});
		// 搜索好友 by nickname
		r.route("r=new/Search", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				String name = q.get("nickname").trim();
				JsonArray res = new JsonArray();
				for (Store.Account b : Store.accounts()) {
					if (name.length() > 0 && b.nickname.contains(name) && !String.valueOf(b.id).equals(q.get("user_id"))) {
						res.add(person(b));
					}
				}
				JsonObject o = Router.ok(null);
				o.addProperty("result", res.size() > 0);
				o.add("res", res);
				return o;
			}
		});
		// 附近的人 (res) and 附近的作品 (rows), nearest first, from the lat/lng sent; page counts from 0
		r.route("r=new/Nearby", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				final double lat;
				final double lng;
				try {
					lat = Double.parseDouble(q.get("lat"));
					lng = Double.parseDouble(q.get("lng"));
				} catch (NumberFormatException e) {
					return Router.fail(Router.SYSTEM_ERROR);
				}
				String me = q.get("user_id").trim();
				final Map<Integer, Double> km = new HashMap<Integer, Double>();
				List<Store.Account> people = new ArrayList<Store.Account>();
				List<Work> works = new ArrayList<Work>();
				for (Store.Account b : Store.accounts()) {
					try {
						double[] at = {Double.parseDouble(b.lat), Double.parseDouble(b.lng)};
						if (at[0] != -1.0 || at[1] != -1.0) { // -1.0: the app had no location fix
							km.put(b.id, distance(lat, lng, at[0], at[1]));
						}
					} catch (NumberFormatException e) {
						continue; // no location stored
					}
					if (km.containsKey(b.id) && !String.valueOf(b.id).equals(me)) {
						people.add(b);
					}
				}
				synchronized (WorksRoutes.class) {
					for (Work w : newestFirst(publicWorks())) {
						if (km.containsKey(w.userId) && !String.valueOf(w.userId).equals(me)) {
							works.add(w);
						}
					}
					Collections.sort(people, new Comparator<Store.Account>() {
						@Override
						public int compare(Store.Account a, Store.Account b) {
							return Double.compare(km.get(a.id), km.get(b.id));
						}
					});
					Collections.sort(works, new Comparator<Work>() {
						@Override
						public int compare(Work a, Work b) {
							return Double.compare(km.get(a.userId), km.get(b.userId));
						}
					});
					int from = q.getInt("page", 0) * PAGE;
					JsonArray res = new JsonArray();
					for (int i = from; i < people.size() && i < from + PAGE; i++) {
						JsonObject row = person(people.get(i));
						row.addProperty("juli", String.valueOf(km.get(people.get(i).id)));
						res.add(row);
					}
					JsonArray rows = new JsonArray();
					for (int i = from; i < works.size() && i < from + PAGE; i++) {
						JsonObject row = json(works.get(i));
						row.addProperty("juli", String.valueOf(km.get(works.get(i).userId)));
						rows.add(row);
					}
					JsonObject o = Router.ok(null);
					o.add("res", res);
					o.add("rows", rows);
					return o;
				}
			}
		});
	}

	// ---- helpers (callers hold the class lock where they touch the lists)

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String ext(String filename, String def) {
		int dot = filename == null ? -1 : filename.lastIndexOf('.');
		return dot < 0 ? def : filename.substring(dot).toLowerCase();
	}

	private static Work work(String id) {
		for (Work w : WORKS) {
			if (String.valueOf(w.id).equals(id.trim())) {
				return w;
			}
		}
		return null;
	}

	private static Comment comment(String id) {
		for (Comment c : COMMENTS) {
			if (String.valueOf(c.id).equals(id.trim())) {
				return c;
			}
		}
		return null;
	}

	private static Like like(int audioId, int userId) {
		for (Like l : LIKES) {
			if (l.audioId == audioId && l.userId == userId) {
				return l;
			}
		}
		return null;
	}

	/** Deletes the work with its likes, comments and visits. */
	private static boolean delete(Work w) {
		if (w == null || !WORKS.remove(w)) {
			return false;
		}
		for (int i = LIKES.size() - 1; i >= 0; i--) {
			if (LIKES.get(i).audioId == w.id) {
				LIKES.remove(i);
			}
		}
		for (int i = COMMENTS.size() - 1; i >= 0; i--) {
			if (COMMENTS.get(i).audioId == w.id) {
				COMMENTS.remove(i);
			}
		}
		for (int i = SEES.size() - 1; i >= 0; i--) {
			if (SEES.get(i).audioId == w.id) {
				SEES.remove(i);
			}
		}
		return true;
	}

	private static List<Work> publicWorks() {
		List<Work> list = new ArrayList<Work>();
		for (Work w : WORKS) {
			if (!"0".equals(w.status)) {
				list.add(w);
			}
		}
		return list;
	}

	private static List<Work> newestFirst(List<Work> list) {
		List<Work> out = new ArrayList<Work>(list);
		Collections.reverse(out);
		return out;
	}

	private static JsonArray page(List<Work> list, int page, int size) {
		JsonArray data = new JsonArray();
		for (int i = Math.max(0, page) * size; i < list.size() && i < (Math.max(0, page) + 1) * size; i++) {
			data.add(json(list.get(i)));
		}
		return data;
	}

	private static String whereUser(Request q) {
		try {
			JsonElement where = new JsonParser().parse(q.get("where"));
			return where.getAsJsonObject().get("user_id").getAsString().trim();
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** user_id, nickname, avatar, sign of an account */
	private static JsonObject person(Store.Account a) {
		JsonObject o = new JsonObject();
		o.addProperty("user_id", String.valueOf(a.id));
		o.addProperty("nickname", a.nickname);
		o.addProperty("avatar", a.avatar);
		o.addProperty("sign", a.sign);
		return o;
	}

	/** A work as the app's RecordEntity reads it. */
	private static JsonObject json(Work w) {
		Store.Account a = Store.byId(String.valueOf(w.userId));
		int likes = 0;
		for (Like l : LIKES) {
			likes += l.audioId == w.id ? 1 : 0;
		}
		int comments = 0;
		for (Comment c : COMMENTS) {
			comments += c.audioId == w.id ? 1 : 0;
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", String.valueOf(w.id));
		o.addProperty("user_id", String.valueOf(w.userId));
		o.addProperty("title", w.title);
		o.addProperty("avatar", a == null ? "" : a.avatar);
		o.addProperty("nickname", a == null ? "" : a.nickname);
		o.addProperty("user_signature", a == null ? "" : a.sign);
		o.addProperty("attach", w.attach);
		o.addProperty("share", w.share);
		o.addProperty("comment", String.valueOf(comments));
		o.addProperty("count", String.valueOf(comments));
		o.addProperty("like", String.valueOf(likes));
		o.addProperty("dianzan", String.valueOf(likes));
		o.addProperty("add_time", String.valueOf(w.addTime));
		o.addProperty("status", w.status);
		o.addProperty("score", w.score);
		o.addProperty("area_id", w.areaId);
		o.addProperty("record_description", w.description);
		o.addProperty("plays", String.valueOf(w.plays));
		o.addProperty("share_times", String.valueOf(w.shareTimes));
		o.addProperty("img2", w.img2);
		JsonArray img = new JsonArray();
		for (String path : w.img) {
			img.add(path);
		}
		o.add("img", img);
		return o;
	}

	/** The work's score as a number; 0 when it has none. */
	private static double score(Work w) {
		try {
			return Double.parseDouble(w.score.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Kilometres between two points (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}
}
