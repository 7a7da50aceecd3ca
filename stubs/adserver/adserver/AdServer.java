/* Stand-in for the maker's ad server, on the JDK's HttpServer at 127.0.0.1:3000 (the
 * ad_server_address setting). It serves the startup answer and the campaigns from the JSON files
 * beside it, the small PNGs that they name under /images/, and answers the counting calls with
 * 200, counting every request per endpoint and guid. Not the real server. */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class AdServer {
	private final HttpServer mServer;
	private final Map<String, Integer> mCounts = new HashMap<String, Integer>();

	private AdServer(HttpServer server) {
		mServer = server;
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		mServer.start();
	}

	/** Starts the server; while another run holds the port, waits for it (up to two minutes). */
	public static AdServer start() throws IOException {
		for (int i = 0; ; i++) {
			try {
				return new AdServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 3000), 0));
			} catch (BindException e) {
				if (i == 120)
					throw e;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					throw e;
				}
			}
		}
	}

	public void stop() {
		mServer.stop(0);
	}

	/** How many requests reached the endpoint (e.g. "increment_ad_requests") with this guid (null: none). */
	public synchronized int count(String endpoint, String guid) {
		Integer n = mCounts.get(key(endpoint, guid));
		return n == null ? 0 : n;
	}

	private static String key(String endpoint, String guid) {
		return endpoint.substring(endpoint.lastIndexOf('/') + 1) + " " + guid;
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		String guid = null;
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String param : query.split("&")) {
				if (param.startsWith("guid="))
					guid = param.substring(5);
			}
		}
		synchronized (this) {
			mCounts.put(key(name, guid), count(name, guid) + 1);
		}

		byte[] body = null;
		if (path.equals("/api/startup_request") || path.equals("/api/campaigns"))
			body = read(name + ".json");
		else if (path.matches("/api/(increment_ad_requests|increment_promotion_clicks|get_advert_image|get_promotion_image)"))
			body = new byte[0];
		else if (path.startsWith("/images/"))
			body = read(name);

		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private static byte[] read(String resource) throws IOException {
		InputStream in = AdServer.class.getResourceAsStream(resource);
		if (in == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}
}
