/*
 * Stand-in for the joke service at http://laughline.example/api/, which can't be had: a small HTTP
 * server on this machine that computes every reply from its own data file, jokes.json beside it.
 * start() points the JVM's http.proxyHost/http.proxyPort at it, so the app keeps its URLs.
 */
package jokeservice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JokeService {
	private static final Gson GSON = new Gson();
	private static int port;
	private final List<Map<String, Object>> jokes;

	private JokeService() throws IOException {
		String data = new String(Files.readAllBytes(Paths.get("stubs/jokeservice/jokes.json")), StandardCharsets.UTF_8);
		jokes = GSON.fromJson(data, new TypeToken<List<Map<String, Object>>>() {}.getType());
	}

	/** Starts the service once per JVM and sends the JVM's HTTP through it; returns its port. */
	public static synchronized int start() throws IOException {
		if (port == 0) {
			JokeService service = new JokeService();
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/api/", service::handle);
			server.start();
			port = server.getAddress().getPort();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/");
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api/";
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("status_code", "0");
		List<Map<String, Object>> found = new ArrayList<>(jokes);
		if (path[0].equals("broadcast")) {
			found.sort(newestFirst());
			reply.put("status_code", "1");
			reply.put("info_title", jokes.size() + " jokes to laugh at");
			reply.put("info_body", "Newest: " + found.get(0).get("title"));
		} else if (path[0].equals("joke") && path.length == 2) {
			found.removeIf(j -> !j.get("id").equals(path[1]));
			page(reply, found, 0, 1, null, null);
		} else if (path[0].equals("popularjokes") || path[0].equals("latestjokes")) {
			found.sort(path[0].equals("latestjokes") ? newestFirst()
					: Comparator.comparingDouble(j -> -((Number) j.get("popularity")).doubleValue()));
			int limit = Integer.parseInt(path[1]), offset = Integer.parseInt(path[2]);
			page(reply, found, offset, limit, base + path[0] + "/" + limit + "/", "/" + path[3]);
		} else if (path[0].equals("search")) {
			Map<String, String> query = new HashMap<>();
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
			}
			String key = query.get("key").toLowerCase();
			found.removeIf(j -> !(j.get("title") + "\n" + j.get("plain_excerpt")).toLowerCase().contains(key));
			found.sort(newestFirst());
			int limit = Integer.parseInt(query.get("perpage")), offset = Integer.parseInt(query.get("offset"));
			page(reply, found, offset, limit, base + "search?key=" + URLEncoder.encode(query.get("key"), "UTF-8")
					+ "&perpage=" + limit + "&offset=", "&nobreak=1");
		}
		byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Comparator<Map<String, Object>> newestFirst() {
		return Comparator.comparing((Map<String, Object> j) -> (String) j.get("date_published")).reversed();
	}

	/** Puts the jokes at offset into the reply, with prev and next links when a url is given. */
	private static void page(Map<String, Object> reply, List<Map<String, Object>> found, int offset, int limit,
			String url, String urlEnd) {
		if (offset < 0 || offset >= found.size())
			return;
		List<Map<String, Object>> data = new ArrayList<>();
		for (Map<String, Object> joke : found.subList(offset, Math.min(found.size(), offset + limit))) {
			Map<String, Object> item = new LinkedHashMap<>(joke);
			item.remove("popularity");
			data.add(item);
		}
		reply.put("status_code", "1");
		reply.put("data", data);
		if (url != null) {
			reply.put("prev", offset == 0 ? "" : url + Math.max(0, offset - limit) + urlEnd);
			reply.put("next", url + (offset + limit) + urlEnd);
		}
	}
}
