/*
 * Stands in for the H3 box's web server (port 8088, a plain stand-in of a device): api/mv?action=<A> and
 * api/singer?action=<B> with offset, limit and keyword, answered {"data":[...]} from the box's catalogue; and the
 * box's push side, /getui: the push messages for the box ({"code","type","info","cid"[,"action"]}) as the push
 * stand-in (PushManager, system property kone.getui.server) posts them; the body of the answer is the box's
 * message back to the phone, or empty when it sends none.
 */
package stub.h3;

import static stub.backend.BackendServer.readAll;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class H3Http {
	private H3Http() {
	}

	static void start() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(H3Box.HOST), H3Box.HTTP_PORT), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getRawPath();
				String body;
				if (path.equals("/getui")) {
					body = push(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
				} else {
					JsonArray data = query(path, ex.getRequestURI().getRawQuery());
					JsonObject o = new JsonObject();
					o.add("data", data);
					body = data == null ? null : o.toString();
				}
				byte[] out = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				ex.sendResponseHeaders(body == null && !path.equals("/getui") ? 404 : 200, out.length == 0 ? -1 : out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
	}

	/** The page of songs (api/mv) or singers (api/singer) asked for, or null for another path. */
	static JsonArray query(String path, String rawQuery) throws IOException {
		Map<String, String> q = params(rawQuery);
		String action = q.containsKey("action") ? q.get("action") : "";
		String keyword = q.containsKey("keyword") ? q.get("keyword").toLowerCase() : "";
		int offset = number(q.get("offset"), 0);
		int limit = number(q.get("limit"), 10);
		JsonArray page = new JsonArray();
		int n = 0;
		if (path.endsWith("/api/mv")) {
			for (H3Box.Song s : H3Box.SONGS) {
				boolean match = action.equals("AllMvs") || action.equals(s.classAction) || action.equals(s.languageAction)
						|| (action.equals("SearchMvs") && keyword.length() > 0 && (s.name.toLowerCase().contains(keyword)
								|| s.shortName.toLowerCase().contains(keyword) || s.singer.toLowerCase().contains(keyword)))
						|| (action.equals("SearchSingerMvs") && s.singer.equalsIgnoreCase(keyword));
				if (match && n++ >= offset && page.size() < limit) {
					page.add(s.json());
				}
			}
			return page;
		}
		if (path.endsWith("/api/singer")) {
			for (H3Box.Singer s : H3Box.SINGERS) {
				boolean match = action.equals("AllSinger") || action.equals(s.classAction)
						|| (action.equals("SearchSingers") && keyword.length() > 0 && (s.name.toLowerCase().contains(keyword)
								|| s.shortName.toLowerCase().contains(keyword)));
				if (match && n++ >= offset && page.size() < limit) {
					JsonObject o = new JsonObject();
					o.addProperty("singerNumber", s.number);
					o.addProperty("name", s.name);
					page.add(o);
				}
			}
			return page;
		}
		return null;
	}

	/** A push message for the box: does what it says; answers the box's message back, or null. */
	static String push(String text) throws IOException {
		H3Box.received.add(text);
		JsonObject m = new JsonParser().parse(text).getAsJsonObject();
		String type = m.has("type") ? m.get("type").getAsString() : "";
		String info = m.has("info") && !m.get("info").isJsonNull() ? m.get("info").getAsString() : "";
		JsonObject reply = new JsonObject();
		reply.addProperty("type", type);
		if (type.equals("H3_SONG_DATA")) {
			// info is the box's own URL of the list asked for; the answer is the ids of that list
			URI url = URI.create(info);
			reply.addProperty("action", m.get("action").getAsString());
			reply.addProperty("info", ids(query(url.getRawPath(), url.getRawQuery())));
		} else if (type.equals("YD_SONG_LIST")) {
			List<String> ids = H3Box.orderedIds();
			reply.addProperty("info", join(ids));
		} else if (type.equals("ADD") || type.equals("INSERT")) {
			H3Box.order(info, type.equals("INSERT"));
			return null;
		} else if (type.equals("DELETE") || type.equals("PRIORTY")) {
			H3Box.Song s = H3Box.inList(info);
			if (s != null && type.equals("DELETE")) {
				H3Box.ordered.remove(s);
			} else if (s != null) {
				H3Box.prioritise(s);
			}
			return null;
		} else {
			// the player commands and REMOTE keys: acted on, nothing sent back
			H3Box.control(type);
			return null;
		}
		return reply.toString();
	}

	private static String ids(JsonArray list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; list != null && i < list.size(); i++) {
			JsonObject o = list.get(i).getAsJsonObject();
			ids.add((o.has("id") ? o.get("id") : o.get("singerNumber")).getAsString());
		}
		return join(ids);
	}

	private static String join(List<String> ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			sb.append(sb.length() > 0 ? "," : "").append(id);
		}
		return sb.toString();
	}

	private static Map<String, String> params(String rawQuery) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (rawQuery == null) {
			return q;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	private static int number(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}
}
