// Stand-in for the app's backend (the PHP servers behind the *.example host names, api.douban.com and the file
// stores): one HTTP server on 127.0.0.1:80 and HTTPS on :443 that answers every host name of stubs/hosts.
package stub.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Started once per JVM by {@link #start()} (tests, in @BeforeClass) or by {@link #main} (README). Each group of
 * routes registers itself in one line of {@link #routes()}.
 */
public final class BackendServer {
	private static final char[] PASSWORD = "changeit".toCharArray();
	private static final Router ROUTER = new Router();
	private static final Map<String, String> SCHEMES = new ConcurrentHashMap<String, String>();
	private static boolean started;

	private BackendServer() {
	}

	private static void routes() {
		AccountRoutes.register(ROUTER);
		ContentRoutes.register(ROUTER);
		MusicRoutes.register(ROUTER);
		WorksRoutes.register(ROUTER);
		MovieRoutes.register(ROUTER);
		MinikRoutes.register(ROUTER);
		MallRoutes.register(ROUTER);
		ROUTER.prefix(Store.UPLOADS, new Router.Handler() {
			@Override
			public Object handle(Request request) {
				byte[] bytes = Store.file(request.path);
				return bytes == null ? null : new Router.Raw(200, Store.contentType(request.path), bytes);
			}
		});
	}

	public static void main(String[] args) throws Exception {
		start();
		System.err.println("backend stand-in listening on 127.0.0.1:80 and :443");
	}

	/** Starts the server unless it runs already. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		routes();
		try {
			InetAddress local = InetAddress.getByName("127.0.0.1");
			HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 50);
			http.createContext("/", new Dispatch());
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
			HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.createContext("/", new Dispatch());
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();
		} catch (BindException e) {
			System.err.println("backend stand-in: ports 80/443 are taken (" + e.getMessage() + "), another copy answers");
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in did not start", e);
		}
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore keys = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(new File(base(), "backend.jks"));
		try {
			keys.load(in, PASSWORD);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		// Builds the JDK's TLS tables now, while its own providers answer: Robolectric puts Conscrypt first during a test,
		// and the JDK's first SSLEngine made then fails (ExceptionInInitializerError), leaving every https client hanging.
		context.createSSLEngine();
		return context;
	}

	/** The scheme ("http" or "https") of the last request for the path, or null when none came. */
	public static String scheme(String path) {
		return SCHEMES.get(path);
	}

	/** stubs/server, from the project directory the JVM runs in. */
	private static File base() {
		return new File("stubs/server");
	}

	private static final class Dispatch implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			try {
				Request request = parse(exchange);
				SCHEMES.put(request.path, exchange instanceof HttpsExchange ? "https" : "http");
				Router.Handler handler = ROUTER.find(request);
				Object answer = handler == null ? null : handler.handle(request);
				if (Boolean.getBoolean("backend.log")) {
					System.err.println("backend: " + request.method + " " + request.host + exchange.getRequestURI() + " "
							+ request.params + " -> " + (answer instanceof Router.Raw ? "raw" : String.valueOf(answer)));
				}
				if (answer == null) {
					System.err.println("backend stand-in: no route for " + request.method + " " + request.host
							+ exchange.getRequestURI() + " " + request.params.keySet());
					JsonObject o = Router.fail(Router.SYSTEM_ERROR);
					o.addProperty("error", "no route " + request.path);
					send(exchange, 404, "application/json; charset=utf-8", o.toString().getBytes("UTF-8"));
				} else if (answer instanceof Router.Raw) {
					Router.Raw raw = (Router.Raw) answer;
					send(exchange, raw.status, raw.contentType, raw.bytes);
				} else {
					send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "application/json; charset=utf-8", Router.fail(Router.SYSTEM_ERROR).toString().getBytes("UTF-8"));
			} finally {
				exchange.close();
			}
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static Request parse(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		// split by hand: URI reads a path starting "//" as a host name
		String raw = exchange.getRequestURI().toString();
		int q = raw.indexOf('?');
		String rawPath = q < 0 ? raw : raw.substring(0, q);
		// one slash for several, as web servers do (the app joins some paths with an extra "/")
		String path = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8").replaceAll("/{2,}", "/");
		Request request = new Request(exchange.getRequestMethod(), host == null ? "" : host, path);
		putEncoded(request, q < 0 ? null : raw.substring(q + 1));
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/")) {
			Multipart.parse(request, type, body);
		} else if (body.length > 0) {
			putEncoded(request, new String(body, "UTF-8"));
		}
		return request;
	}

	private static void putEncoded(Request request, String encoded) throws IOException {
		if (encoded == null || encoded.length() == 0) {
			return;
		}
		for (String pair : encoded.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			request.params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	/** The whole of a request body (the box and H3 stand-ins' servers read theirs with it too). */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
