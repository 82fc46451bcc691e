// Stand-in for the movie section's hosts: the backend's hot-movie topics (api/get_content_list type 19), Douban's movie
// subject API (https://api.douban.com/v2/movie/subject/{id}) and its poster images (img3.douban.com), answered from
// stubs/server/douban_movies.json (the films of src/main/db/kone_movie.db.sql by their douBanId), and the Qiniu file
// stores: the form upload (POST to kone.qiniu.upload, default http://upload.qiniu.example/, fields token, key, file)
// keeps each file in the bucket its token's policy names, and the store hosts serve it back by key (movieimage.*,
// image-cdn.example: bucket movieimage; json-store.example, json-cdn.example, movieinfo.*: bucket movieinfo).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class MovieRoutes {
	/** Douban subjects by id, as the API answers them. */
	private static final Map<String, JsonObject> SUBJECTS = new LinkedHashMap<String, JsonObject>();
	/** Poster path on the Douban image host to the subject id it belongs to. */
	private static final Map<String, String> POSTERS = new HashMap<String, String>();
	/** Qiniu buckets: bucket to key to bytes. */
	private static final Map<String, Map<String, byte[]>> BUCKETS = new HashMap<String, Map<String, byte[]>>();

	private MovieRoutes() {
	}

	static void register(Router r) {
		load(new File("stubs/server", "douban_movies.json"));
		// The hot-movie topics of the movie home: their content is the movieIds of the local movie list.
		topic("港片经典", "20003<br />20007<br />20002<br />", new Color(0xB0, 0x30, 0x30));
		topic("诺兰的科幻", "20005<br />20006<br />", new Color(0x20, 0x40, 0x90));

		r.prefix("/v2/movie/subject/", new Router.Handler() {
			@Override
			public Object handle(Request q) throws Exception {
				String id = q.path.substring("/v2/movie/subject/".length());
				JsonObject subject = SUBJECTS.get(id);
				if (subject != null) {
					return subject;
				}
				JsonObject o = new JsonObject();
				o.addProperty("msg", "movie_not_found");
				o.addProperty("code", 5000);
				o.addProperty("request", "GET " + q.path);
				return new Router.Raw(404, "application/json; charset=utf-8", o.toString().getBytes("UTF-8"));
			}
		});
		r.prefix("/view/movie_poster_cover/", new Router.Handler() {
			@Override
			public Object handle(Request q) throws Exception {
				String id = POSTERS.get(q.path);
				if (id == null) {
					return null;
				}
				return new Router.Raw(200, "image/jpeg", poster(SUBJECTS.get(id).get("title").getAsString()));
			}
		});
		r.route("/", new Router.Handler() {
			@Override
			public Object handle(Request q) throws Exception {
				return "POST".equals(q.method) ? upload(q) : null;
			}
		});
		r.prefix("/", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				byte[] bytes = stored(bucketOf(q.host), q.path.substring(1));
				return bytes == null ? null : new Router.Raw(200, Store.contentType(q.path), bytes);
			}
		});
	}

	/** The file a Qiniu bucket holds under the key, or null. */
	public static synchronized byte[] stored(String bucket, String key) {
		Map<String, byte[]> files = BUCKETS.get(bucket);
		return files == null ? null : files.get(key);
	}

	/** The bucket whose files the store host serves, or null. */
	private static String bucketOf(String host) {
		String h = host.split(":")[0];
		if (h.startsWith("movieimage.") || h.equals("image-cdn.example")) {
			return "movieimage";
		}
		if (h.startsWith("movieinfo.") || h.equals("json-store.example") || h.equals("json-cdn.example")) {
			return "movieinfo";
		}
		return null;
	}

	/**
	 * Qiniu's form upload: the token is AccessKey:sign:urlsafe-base64(put policy), the policy names the bucket
	 * ("scope") and when the token ends ("deadline", seconds). Answers {"hash","key"} as Qiniu does, or its error.
	 */
	private static Object upload(Request q) throws Exception {
		String[] token = q.get("token").split(":");
		JsonObject policy = null;
		if (token.length == 3) {
			try {
				policy = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(token[2]), StandardCharsets.UTF_8)).getAsJsonObject();
			} catch (RuntimeException e) {
				policy = null;
			}
		}
		if (policy == null || !policy.has("scope")) {
			return qiniuError(401, "bad token");
		}
		if (!policy.has("deadline") || policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
			return qiniuError(401, "expired token");
		}
		Request.Upload file = q.files.get("file");
		if (file == null || file.bytes.length == 0) {
			return qiniuError(400, "file is empty");
		}
		String bucket = policy.get("scope").getAsString();
		String key = q.has("key") ? q.get("key") : etag(file.bytes);
		synchronized (MovieRoutes.class) {
			Map<String, byte[]> files = BUCKETS.get(bucket);
			if (files == null) {
				files = new HashMap<String, byte[]>();
				BUCKETS.put(bucket, files);
			}
			files.put(key, file.bytes);
		}
		JsonObject o = new JsonObject();
		o.addProperty("hash", etag(file.bytes));
		o.addProperty("key", key);
		return o;
	}

	private static Router.Raw qiniuError(int status, String error) throws IOException {
		JsonObject o = new JsonObject();
		o.addProperty("error", error);
		return new Router.Raw(status, "application/json; charset=utf-8", o.toString().getBytes("UTF-8"));
	}

	/** Qiniu's etag of a file up to 4 MB: urlsafe-base64 of 0x16 and the SHA-1 of the bytes. */
	private static String etag(byte[] bytes) throws Exception {
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(bytes);
		byte[] tagged = new byte[sha1.length + 1];
		tagged[0] = 0x16;
		System.arraycopy(sha1, 0, tagged, 1, sha1.length);
		return Base64.getUrlEncoder().encodeToString(tagged);
	}

	private static void load(File file) {
		try {
			JsonArray all = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
			for (JsonElement e : all) {
				JsonObject subject = e.getAsJsonObject();
				String id = subject.get("id").getAsString();
				SUBJECTS.put(id, subject);
				for (Map.Entry<String, JsonElement> image : subject.getAsJsonObject("images").entrySet()) {
					String url = image.getValue().getAsString();
					POSTERS.put(url.substring(url.indexOf('/', url.indexOf("//") + 2)), id);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("movie data " + file, e);
		}
	}

	/** Publishes a hot-movie topic with a banner image of its own in the list of type 19. */
	private static void topic(String title, String movieIds, Color color) {
		JsonObject o = new JsonObject();
		o.addProperty("title", title);
		o.addProperty("content", movieIds);
		o.addProperty("image", Store.putFile("movie", ".png", image(color, 320, 160, "png")));
		ContentRoutes.add("19", o);
	}

	/** A poster: a colour of the film's own over the frame. */
	private static byte[] poster(String title) {
		return image(new Color(Color.HSBtoRGB((title.hashCode() & 0xff) / 255f, 0.6f, 0.7f)), 135, 200, "jpg");
	}

	private static byte[] image(Color color, int w, int h, String format) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.setColor(color.darker());
		g.fillRect(0, h * 3 / 4, w, h / 4);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, format, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
