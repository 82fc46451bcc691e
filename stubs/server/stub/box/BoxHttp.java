/*
 * Stands in for the KTV box's HTTP upload server (port 8080): the app POSTs multipart forms whose field yc_http_cmd
 * names the action (httpCmd_pushPicture, httpCmd_pushSong, httpCmd_pushMpg, httpCmd_kSongLogin), with a file part
 * where there is one. The box keeps each upload (its fields and the file's name and bytes) and answers OK; while
 * failing is set it keeps none and answers a server error.
 * /getui is the box's push side (4G mode): the push stand-in POSTs the app's push JSON there (system property
 * kone.getui.server) and hands the answer body, the box's push message, back to the app.
 */
package stub.box;

import static stub.backend.BackendServer.readAll;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BoxHttp {
	/** One upload: its form fields, and the file part's name and bytes (null when there is none). */
	public static final class Upload {
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public String fileName;
		public byte[] file;
	}

	public static final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());
	public static volatile boolean failing;

	private BoxHttp() {
	}

	static void start() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(KtvBox.HOST), 8080), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				byte[] body = readAll(ex.getRequestBody());
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				int code = failing ? 500 : 400;
				if (!failing && "POST".equals(ex.getRequestMethod()) && type != null && type.contains("boundary=")) {
					uploads.add(parse(body, type.substring(type.indexOf("boundary=") + 9)));
					code = 200;
				}
				byte[] out = (code == 200 ? "OK" : "BAD REQUEST").getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(code, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.createContext("/getui", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				String reply = KtvBox.push(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
				byte[] out = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
	}

	/** The upload of the given action last received, or null. */
	public static Upload last(String cmd) {
		synchronized (uploads) {
			for (int i = uploads.size() - 1; i >= 0; i--) {
				if (cmd.equals(uploads.get(i).fields.get("yc_http_cmd"))) {
					return uploads.get(i);
				}
			}
		}
		return null;
	}

	private static Upload parse(byte[] body, String boundary) {
		Upload up = new Upload();
		// ISO-8859-1 keeps every byte as one char, so the file part comes back byte for byte.
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String sep = "--" + boundary;
		for (String part : all.split(java.util.regex.Pattern.quote(sep))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String value = part.substring(headEnd + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			String name = attr(head, "name");
			String file = attr(head, "filename");
			if (file != null) {
				up.fileName = new String(file.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				up.file = value.getBytes(StandardCharsets.ISO_8859_1);
			} else if (name != null) {
				up.fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return up;
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int start = i + key.length() + 3;
		return head.substring(start, head.indexOf('"', start));
	}
}
