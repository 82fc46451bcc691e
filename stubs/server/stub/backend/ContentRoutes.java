// Stand-in for the app's backend (the PHP servers behind the *.example host names): the content lists of the home
// screen (api/get_content_list: 4 topics, 5 top, 6 news and notices), newest first.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ContentRoutes {
	private static final Map<String, List<JsonObject>> CONTENT = new HashMap<String, List<JsonObject>>();
	private static int nextId = 301;

	static {
		add("4", item("title", "经典粤语", "summary", "一起唱粤语老歌", "image", "/uploads/topic/cantonese.png", "thumb", "/uploads/topic/cantonese_s.png"));
		add("4", item("title", "毕业季", "summary", "唱给同学的歌", "image", "/uploads/topic/graduation.png", "thumb", "/uploads/topic/graduation_s.png"));
		add("5", item("title", "本周热唱"));
		add("6", item("title", "欢迎使用K-One", "content", "扫码绑定包房后即可点歌。", "add_time", "1796090400"));
		add("6", item("title", "新歌上架", "content", "本周新增歌曲已可点播。", "add_time", "1797298200"));
	}

	private ContentRoutes() {
	}

	static void register(Router r) {
		r.route("/api/get_content_list", new Router.Handler() {
			@Override
			public Object handle(Request q) {
				JsonArray data = new JsonArray();
				synchronized (CONTENT) {
					List<JsonObject> items = CONTENT.get(q.get("type"));
					int limit = q.getInt("limit", Integer.MAX_VALUE);
					for (int i = items == null ? -1 : items.size() - 1; i >= 0 && data.size() < limit; i--) {
						data.add(items.get(i));
					}
				}
				return Router.ok(data);
			}
		});
	}

	/** Publishes an item (its fields as name, value pairs) in the list of the given type; returns its id. */
	static String add(String type, JsonObject item) {
		synchronized (CONTENT) {
			item.addProperty("id", String.valueOf(nextId++));
			List<JsonObject> items = CONTENT.get(type);
			if (items == null) {
				items = new ArrayList<JsonObject>();
				CONTENT.put(type, items);
			}
			items.add(item);
			return item.get("id").getAsString();
		}
	}

	private static JsonObject item(String... fields) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < fields.length; i += 2) {
			o.addProperty(fields[i], fields[i + 1]);
		}
		return o;
	}
}
