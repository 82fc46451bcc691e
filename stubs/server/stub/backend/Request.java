// Stand-in for the app's backend (the PHP servers behind the *.example host names): one parsed HTTP request, as a
// route handler of the stand-in server sees it.
package stub.backend;

import java.util.LinkedHashMap;
import java.util.Map;

/** A request: method, path, the parameters from the query string and the body (urlencoded or multipart fields), and the uploaded files. */
public final class Request {
	public final String method;
	public final String host;
	public final String path;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();

	Request(String method, String host, String path) {
		this.method = method;
		this.host = host;
		this.path = path;
	}

	/** The parameter, or "" when it was not sent. */
	public String get(String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	/** The parameter as a number, or the default when it is missing or not a number. */
	public int getInt(String name, int def) {
		try {
			return Integer.parseInt(get(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public boolean has(String name) {
		return params.containsKey(name);
	}

	/** A file part of a multipart body. */
	public static final class Upload {
		public final String filename;
		public final String contentType;
		public final byte[] bytes;

		Upload(String filename, String contentType, byte[] bytes) {
			this.filename = filename;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}
}
