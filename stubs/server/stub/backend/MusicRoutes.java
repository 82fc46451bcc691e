// Stand-in for the app's backend (the PHP servers behind the *.example host names): the song catalogue routes
// (/TP/Frontend/Kone/...: hot songs, new songs, charts, topics, classes, song and singer search, singers, singers
// by id, singer portraits) answered from catalogue.json, and the favourites of each user (api/add_favorite,
// get_favorite_list, delete_favorite).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Catalogue replies are {"status":true,"data":[...]} (charts and topics: "data":{"data":[...]}), paged by "page"
 * (from 0) where the app sends one. Lists of songs are the most sung first unless said otherwise.
 */
final class MusicRoutes {
	/** Songs or singers per page. */
	static final int PAGE = 10;
	/** The hot list (Home) is at most this long. */
	static final int HOT = 100;
	/** Hot singers (Star): the singers whose songs are sung most. */
	static final int HOT_SINGERS = 8;
	private static final String K = "/TP/Frontend/Kone/";
	private static final JsonObject CATALOGUE = load();
	private static final List<JsonObject> SONGS = list("songs");
	private static final List<JsonObject> SINGERS = list("singers");
	private static final List<JsonObject> CHARTS = list("charts");
	/** user id to the favourites, oldest first */
	private static final Map<Integer, List<JsonObject>> FAVOURITES = new HashMap<Integer, List<JsonObject>>();
	private static int nextFavourite = 801;

	private MusicRoutes() {
	}

	static void register(final Router r) {
		r.route(K + "Home", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				return status(songs(byClicks(SONGS), 0, HOT));
			}
		});
		r.route(K + "New_song", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				List<JsonObject> list = new ArrayList<JsonObject>(SONGS);
				Collections.sort(list, new Comparator<JsonObject>() {
					@Override
					public int compare(JsonObject a, JsonObject b) {
						return s(b, "added").compareTo(s(a, "added"));
					}
				});
				return status(page(list, q));
			}
		});
		r.route(K + "Chart", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				JsonArray charts = new JsonArray();
				for (JsonObject c : CHARTS) {
					charts.add(fields(c, "id", "title", "summary", "image", "thumb"));
				}
				return status(nested(charts));
			}
		});
		r.route(K + "ncloud", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				int key = q.getInt("key", -1);
				if (key < 0 || key >= CHARTS.size()) {
					return status(null);
				}
				return status(page(where(SONGS, "language", s(CHARTS.get(key), "language")), q));
			}
		});
		r.route(K + "Carousel", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				return status(nested(topics(r, q)));
			}
		});
		r.route(K + "Carousel_Click", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				JsonArray topics = topics(r, q);
				int key = q.getInt("key", -1);
				if (key < 0 || key >= topics.size()) {
					return status(null);
				}
				String title = s(topics.get(key).getAsJsonObject(), "title");
				JsonArray ids = CATALOGUE.getAsJsonObject("topics").getAsJsonArray(title);
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (int i = 0; ids != null && i < ids.size(); i++) {
					JsonObject song = song(ids.get(i).getAsString());
					if (song != null) {
						list.add(song);
					}
				}
				return status(page(list, q));
			}
		});
		// the classes: variety shows by name, 趣种 by class id, 专题 by key, languages by id
		r.route("/TP/Frontend/kone/Variety", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				return status(page(tagged("variety", q.get("singer")), q));
			}
		});
		r.route(K + "Sort", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				return status(page(tagged("sorts", q.get("cid")), q));
			}
		});
		r.route("/TP/Frontend/kone/theme", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				return status(page(tagged("themes", q.get("key")), q));
			}
		});
		r.route(K + "mandarin", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				return status(page(where(SONGS, "language", q.get("lid")), q));
			}
		});
		// search: a song by title, singer or initials; a singer by name or initials; one singer's songs
		r.route(K + "Song_search", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				String word = q.get("song").trim();
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject song : byClicks(SONGS)) {
					if (word.length() > 0 && (matches(song, "title", word) || s(song, "singer").contains(word))) {
						list.add(song);
					}
				}
				return status(songs(list, 0, list.size()));
			}
		});
		r.route(K + "Singer_search", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				String word = q.get("singer").trim();
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject singer : singersByClicks()) {
					if (word.length() > 0 && matches(singer, "name", word)) {
						list.add(singer);
					}
				}
				return status(singers(list, q.getInt("page", 0)));
			}
		});
		r.route(K + "StarSearch", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				String word = q.get("title").trim();
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject song : songsOf(q.get("singer"))) {
					if (matches(song, "title", word)) {
						list.add(song);
					}
				}
				return status(page(list, q));
			}
		});
		// singers
		r.route(K + "Star", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				List<JsonObject> hot = singersByClicks();
				return status(singers(hot.subList(0, Math.min(HOT_SINGERS, hot.size())), 0));
			}
		});
		r.route(K + "Malesinger", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				return status(singers(ofClass(q, null), q.getInt("page", 0)));
			}
		});
		r.route(K + "Letter", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				return status(singers(ofClass(q, q.get("spell").trim().toUpperCase()), q.getInt("page", 0)));
			}
		});
		r.route(K + "Singer_all", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				return status(page(songsOf(q.get("singer")), q));
			}
		});
		r.route(K + "Singer_info", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				JsonObject singer = singer(q.get("singer").trim());
				List<JsonObject> list = new ArrayList<JsonObject>();
				if (singer != null) {
					list.add(singer);
				}
				return status(singers(list, 0));
			}
		});
		// songs by song_id: 'a','b' (the ids quoted, comma separated), in the order asked
		r.route(K + "Point", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (String id : q.get("song_id").split(",")) {
					JsonObject song = song(id.trim().replace("'", ""));
					if (song != null) {
						list.add(song);
					}
				}
				return status(songs(list, 0, list.size()));
			}
		});
		// singers by singer_id: 'a','b' (the ids quoted, comma separated), in the order asked
		r.route(K + "Singer", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				JsonArray list = new JsonArray();
				for (String id : q.get("singer_id").split(",")) {
					for (JsonObject singer : SINGERS) {
						if (s(singer, "singer_id").equals(id.trim().replace("'", ""))) {
							list.add(fields(singer, "singer_id", "name"));
						}
					}
				}
				return status(list);
			}
		});
		r.prefix("/kone/singer/", new Router.Handler() {
			@Override
			public Object handle(Request q) throws Exception {
				String name = q.path.substring("/kone/singer/".length());
				JsonObject singer = null;
				for (JsonObject s : SINGERS) {
					if (name.equals(s(s, "singer_id") + ".jpg")) {
						singer = s;
					}
				}
				return singer == null ? null : new Router.Raw(200, "image/jpeg", portrait(Integer.parseInt(s(singer, "singer_id"))));
			}
		});
		// favourites (type 0: songs, data: the song ids)
		r.route("/api/add_favorite", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Account a = Store.bySession(q.get("key"));
				if (a == null || q.get("data").trim().length() == 0) {
					return Router.fail(Router.SYSTEM_ERROR);
				}
				String split = q.get("split").length() > 0 ? q.get("split") : ",";
				synchronized (FAVOURITES) {
					List<JsonObject> mine = favourites(a.id);
					for (String id : q.get("data").split(java.util.regex.Pattern.quote(split))) {
						id = id.trim();
						if (id.length() > 0 && favourite(mine, id) == null) {
							JsonObject f = new JsonObject();
							f.addProperty("id", String.valueOf(nextFavourite++));
							f.addProperty("type", q.get("type").length() > 0 ? q.get("type") : "0");
							f.addProperty("data", id);
							f.addProperty("add_time", String.valueOf(System.currentTimeMillis() / 1000));
							mine.add(f);
						}
					}
				}
				return Router.result(true);
			}
		});
		r.route("/api/get_favorite_list", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Account a = Store.bySession(q.get("key"));
				if (a == null) {
					return Router.fail(Router.SYSTEM_ERROR);
				}
				JsonArray data = new JsonArray();
				synchronized (FAVOURITES) {
					List<JsonObject> mine = favourites(a.id);
					int limit = Math.max(1, q.getInt("limit", PAGE));
					long from = (long) (Math.max(1, q.getInt("page", 1)) - 1) * limit;
					// newest first
					for (long i = mine.size() - 1 - from; i >= 0 && data.size() < limit; i--) {
						if (!q.has("type") || q.get("type").equals(s(mine.get((int) i), "type"))) {
							data.add(mine.get((int) i));
						}
					}
				}
				return Router.ok(data);
			}
		});
		// ids: the favourites' ids; the song list adapters send the song ids, which name the same favourites of a user
		r.route("/api/delete_favorite", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				Store.Account a = Store.bySession(q.get("key"));
				if (a == null) {
					return Router.fail(Router.SYSTEM_ERROR);
				}
				int deleted = 0;
				synchronized (FAVOURITES) {
					List<JsonObject> mine = favourites(a.id);
					for (String id : q.get("ids").split(",")) {
						JsonObject f = favourite(mine, id.trim());
						if (f != null) {
							mine.remove(f);
							deleted++;
						}
					}
				}
				return deleted > 0 ? Router.result(true) : Router.fail(Router.SYSTEM_ERROR);
			}
		});
	}

	// ---- catalogue

	private static JsonObject load() {
		File file = new File("stubs/server/stub/backend/catalogue.json");
		try {
			Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
			try {
				return new JsonParser().parse(in).getAsJsonObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in: cannot read " + file.getAbsolutePath(), e);
		}
	}

	private static List<JsonObject> list(String name) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : CATALOGUE.getAsJsonArray(name)) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	private static String s(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** Title or name contains the word, or its initials start with it (letters, any case). */
	private static boolean matches(JsonObject o, String field, String word) {
		return s(o, field).toUpperCase().contains(word.toUpperCase()) || s(o, "spell").startsWith(word.toUpperCase());
	}

	private static JsonObject song(String songId) {
		for (JsonObject song : SONGS) {
			if (s(song, "song_id").equals(songId)) {
				return song;
			}
		}
		return null;
	}

	private static JsonObject singer(String name) {
		for (JsonObject singer : SINGERS) {
			if (s(singer, "name").equals(name)) {
				return singer;
			}
		}
		return null;
	}

	/** The singers a song names ("A/B" or "A@B"). */
	private static List<String> singersOf(JsonObject song) {
		List<String> out = new ArrayList<String>();
		for (String name : s(song, "singer").split("[/@]")) {
			out.add(name.trim());
		}
		return out;
	}

	/** The songs the singer sings, alone or with others, most sung first. */
	private static List<JsonObject> songsOf(String name) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject song : byClicks(SONGS)) {
			if (singersOf(song).contains(name.trim())) {
				out.add(song);
			}
		}
		return out;
	}

	private static List<JsonObject> byClicks(List<JsonObject> songs) {
		List<JsonObject> list = new ArrayList<JsonObject>(songs);
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return b.get("click").getAsInt() - a.get("click").getAsInt();
			}
		});
		return list;
	}

	private static List<JsonObject> where(List<JsonObject> songs, String field, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject song : byClicks(songs)) {
			if (s(song, field).equals(value.trim())) {
				out.add(song);
			}
		}
		return out;
	}

	/** The songs whose list field (sorts, themes, variety) holds the value. */
	private static List<JsonObject> tagged(String field, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject song : byClicks(SONGS)) {
			for (JsonElement e : song.getAsJsonArray(field)) {
				if (e.getAsString().equals(value.trim())) {
					out.add(song);
				}
			}
		}
		return out;
	}

	/** Singers, the most sung first (the clicks of their songs added up). */
	private static List<JsonObject> singersByClicks() {
		final Map<String, Integer> clicks = new HashMap<String, Integer>();
		for (JsonObject song : SONGS) {
			for (String name : singersOf(song)) {
				Integer c = clicks.get(name);
				clicks.put(name, (c == null ? 0 : c) + song.get("click").getAsInt());
			}
		}
		List<JsonObject> list = new ArrayList<JsonObject>(SINGERS);
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				Integer ca = clicks.get(s(a, "name")), cb = clicks.get(s(b, "name"));
				return (cb == null ? 0 : cb) - (ca == null ? 0 : ca);
			}
		});
		return list;
	}

	/** The singers of a class: cate (area, 88 all) and sex (8 all), and when given the first letter of the initials. */
	private static List<JsonObject> ofClass(Request q, String letter) {
		String cate = q.get("cate").trim(), sex = q.get("sex").trim();
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject singer : singersByClicks()) {
			if (("88".equals(cate) || cate.equals(s(singer, "area"))) && ("8".equals(sex) || sex.equals(s(singer, "sex")))
					&& (letter == null || s(singer, "spell").startsWith(letter))) {
				out.add(singer);
			}
		}
		return out;
	}

	/** The topics of the home banner and the topic list: the content list of type 4 (ContentRoutes), newest first. */
	private static JsonArray topics(Router r, Request q) {
		Request content = new Request("GET", q.host, "/api/get_content_list");
		content.params.put("type", "4");
		try {
			JsonObject answer = (JsonObject) r.find(content).handle(content);
			return answer.getAsJsonArray("data");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JsonArray page(List<JsonObject> songs, Request q) {
		int page = Math.max(0, q.getInt("page", 0));
		return songs(songs, page * PAGE, PAGE);
	}

	/** The songs from..from+count as the app parses them (model.Song.SongEntity). */
	private static JsonArray songs(List<JsonObject> songs, int from, int count) {
		JsonArray out = new JsonArray();
		for (int i = from; i < songs.size() && i < from + count; i++) {
			JsonObject song = songs.get(i);
			JsonObject o = fields(song, "id", "song_id", "title", "singer", "spell", "click", "category", "type", "volume",
					"track", "hd", "language");
			o.addProperty("number", s(song, "song_id"));
			o.addProperty("cloud", song.get("cloud").getAsBoolean());
			out.add(o);
		}
		return out;
	}

	/** A page of singers as the app parses them (model.Song.SingerEntity). */
	private static JsonArray singers(List<JsonObject> singers, int page) {
		JsonArray out = new JsonArray();
		for (int i = Math.max(0, page) * PAGE; i < singers.size() && out.size() < PAGE; i++) {
			out.add(fields(singers.get(i), "singer_id", "name"));
		}
		return out;
	}

	private static JsonObject fields(JsonObject from, String... names) {
		JsonObject o = new JsonObject();
		for (String name : names) {
			o.addProperty(name, s(from, name));
		}
		return o;
	}

	/** {"status":true,"data":data} ([] when null). */
	private static JsonObject status(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("status", true);
		o.add("data", data == null ? new JsonArray() : data);
		return o;
	}

	/** {"data":list}, the shape charts and topics come in. */
	private static JsonObject nested(JsonArray list) {
		JsonObject o = new JsonObject();
		o.add("data", list);
		return o;
	}

	/** A portrait of the singer: a JPEG of a colour of its own. */
	private static byte[] portrait(int id) throws Exception {
		BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((id * 0.137f) % 1f, 0.5f, 0.8f);
		for (int x = 0; x < 120; x++) {
			for (int y = 0; y < 120; y++) {
				image.setRGB(x, y, y < 40 + id ? color.getRGB() : color.darker().getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	// ---- favourites

	private static List<JsonObject> favourites(int userId) {
		List<JsonObject> mine = FAVOURITES.get(userId);
		if (mine == null) {
			mine = new ArrayList<JsonObject>();
			FAVOURITES.put(userId, mine);
		}
		return mine;
	}

	/** The favourite with this id, or of this song. */
	private static JsonObject favourite(List<JsonObject> mine, String id) {
		for (JsonObject f : mine) {
			if (id.equals(s(f, "id")) || id.equals(s(f, "data"))) {
				return f;
			}
		}
		return null;
	}
}
