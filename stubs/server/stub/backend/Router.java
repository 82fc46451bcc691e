// Stand-in for the app's backend (the PHP servers behind the *.example host names): maps the paths the app calls to
// the route handlers of the stand-in server, whatever host name the app used.
package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Routes by path, host ignored. Keys: a path ("/api/login", "/TP/Frontend/Kone/Home"), a route of the
 * web.php?r=X/Y and index.php?r=X/Y kind ("r=new/Fans"), or with {@link #prefix} the start of a path
 * ("/uploads/").
 */
public final class Router {
	/** data.error_code values the app's screens handle */
	public static final int SYSTEM_ERROR = 1000;
	public static final int ACCOUNT_EXISTS = 1001;
	public static final int WRONG_NAME_OR_PASSWORD = 1008;
	public static final int PHONE_FROZEN = 1009;
	public static final int NO_SUCH_ACCOUNT = 1022;
	public static final int CODE_INVALID = 1023;

	/** A route: gets the parsed request, answers a JSON object (or a {@link Raw} body). */
	public interface Handler {
		Object handle(Request request) throws Exception;
	}

	/** A body that is not JSON: an image, a file. */
	public static final class Raw {
		public final int status;
		public final String contentType;
		public final byte[] bytes;

		public Raw(int status, String contentType, byte[] bytes) {
			this.status = status;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	private final Map<String, Handler> byPath = new HashMap<String, Handler>();
	private final Map<String, Handler> byRoute = new HashMap<String, Handler>();
	private final Map<String, Handler> byPrefix = new LinkedHashMap<String, Handler>();

	public void route(String key, Handler handler) {
		Handler old = key.startsWith("r=") ? byRoute.put(key.substring(2), handler) : byPath.put(key, handler);
		if (old != null) {
			System.err.println("backend stand-in: route " + key + " registered twice, the later one answers");
		}
	}

	public void prefix(String pathPrefix, Handler handler) {
		byPrefix.put(pathPrefix, handler);
	}

	/** The handler for the request, or null. */
	Handler find(Request request) {
		String r = request.params.get("r");
		if (r != null && (request.path.endsWith("web.php") || request.path.endsWith("index.php"))) {
			return byRoute.get(r);
		}
		Handler handler = byPath.get(request.path);
		if (handler == null && request.path.length() > 1 && request.path.endsWith("/")) {
			handler = byPath.get(request.path.substring(0, request.path.length() - 1));
		}
		if (handler != null) {
			return handler;
		}
		String best = null;
		for (String p : byPrefix.keySet()) {
			if (request.path.startsWith(p) && (best == null || p.length() > best.length())) {
				best = p;
			}
		}
		return best == null ? null : byPrefix.get(best);
	}

	/** {"result":true,"data":data} */
	public static JsonObject ok(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("result", true);
		o.add("data", data == null ? new JsonObject() : data);
		return o;
	}

	/** {"result":false,"data":{"error_code":code}} */
	public static JsonObject fail(int errorCode) {
		JsonObject data = new JsonObject();
		data.addProperty("error_code", errorCode);
		JsonObject o = new JsonObject();
		o.addProperty("result", false);
		o.add("data", data);
		return o;
	}

	/** {"result":result,"data":{}} */
	public static JsonObject result(boolean result) {
		JsonObject o = new JsonObject();
		o.addProperty("result", result);
		o.add("data", new JsonObject());
		return o;
	}
}
