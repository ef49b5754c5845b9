/*
 * Stand-in for the bus site m.sz-map.com, which can't be reached from here. A small HTTP server on
 * loopback, set as the JVM's HTTP proxy, so the app keeps its own addresses. It builds the pages
 * the app's screens read from the lines in stubs/lines.txt: searches, a stop's lines with their
 * nearest bus, a line's stops with the buses at them, and the site's root as an empty home page.
 * Any other path answers 404.
 */
package site;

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
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BusSite {
	static class Line {
		String name, first, last, span;
		List<String> stops = new ArrayList<>(), roads = new ArrayList<>();
		TreeMap<Integer, String> buses = new TreeMap<>();
	}

	final List<Line> lines = new ArrayList<>();
	final HttpServer server;

	/** Starts the stand-in on a free loopback port and points the JVM's HTTP proxy at it. */
	public static BusSite start() throws IOException {
		BusSite site = new BusSite();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.server.getAddress().getPort()));
		return site;
	}

	BusSite() throws IOException {
		for (String row : Files.readAllLines(Paths.get("stubs/lines.txt"))) {
			if (row.startsWith("#")) continue;
			String[] f = row.split("\\|", -1);
			Line l = new Line();
			l.name = f[0]; l.first = f[1]; l.last = f[2]; l.span = f[3];
			for (String s : f[4].split(",")) {
				l.stops.add(s.split("/")[0]);
				l.roads.add(s.split("/")[1]);
			}
			for (String b : f[5].split(",")) {
				if (!b.isEmpty()) l.buses.put(Integer.parseInt(b.split(":")[0]), b.split(":")[1]);
			}
			lines.add(l);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	void answer(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String p : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = p.split("=", 2);
			q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String path = ex.getRequestURI().getPath(), page = null;
		if (path.equals("/search") && "0".equals(q.get("st"))) page = stopSearch(q.get("kw"));
		else if (path.equals("/search") && "1".equals(q.get("st"))) page = lineSearch(q.get("kw"));
		else if (path.equals("/stop") && q.containsKey("name")) page = stopPage(q.get("name"));
		else if (path.equals("/line") && find(q.get("name")) != null) page = linePage(find(q.get("name")));
		else if (path.equals("/")) page = "";
		byte[] body = ("<html><body>" + (page == null ? "404" : page) + "</body></html>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(page == null ? 404 : 200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	Line find(String name) {
		for (Line l : lines) if (l.name.equals(name)) return l;
		return null;
	}

	static String link(String path, String name) throws IOException {
		return "<a href=\"" + path + "?name=" + URLEncoder.encode(name, "UTF-8") + "\">" + name + "</a>";
	}

	static String now() {
		return LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
	}

	String stopSearch(String kw) throws IOException {
		Map<String, String> roads = new LinkedHashMap<>();
		Map<String, Integer> served = new HashMap<>();
		for (Line l : lines) {
			for (int i = 0; i < l.stops.size(); i++) {
				String s = l.stops.get(i);
				if (!s.contains(kw)) continue;
				roads.putIfAbsent(s, l.roads.get(i));
				served.merge(s, 1, Integer::sum);
			}
		}
		StringBuilder sb = new StringBuilder("<div id=\"results\">");
		for (String s : roads.keySet()) {
			sb.append("<table><tbody><tr><th>").append(link("stop", s)).append("</th></tr><tr><td>")
				.append(roads.get(s)).append("</td></tr><tr><td>途经").append(served.get(s)).append("条线路</td></tr></tbody></table>");
		}
		return sb.append("</div>").toString();
	}

	String stopPage(String stop) throws IOException {
		StringBuilder sb = new StringBuilder("<div id=\"results\"><div><span class=\"time\">")
			.append(now()).append("</span></div>");
		for (Line l : lines) {
			int at = l.stops.indexOf(stop);
			if (at < 0) continue;
			Integer bus = l.buses.floorKey(at);
			String near = bus == null ? "暂无来车" : bus == at ? "已到站" : "还有" + (at - bus) + "站";
			sb.append("<table><tbody><tr><th>").append(link("line", l.name)).append("</th><td>").append(near)
				.append("</td></tr></tbody></table>");
		}
		return sb.append("</div>").toString();
	}

	String lineSearch(String kw) throws IOException {
		StringBuilder sb = new StringBuilder("<div id=\"results\">");
		for (Line l : lines) {
			if (!l.name.contains(kw)) continue;
			sb.append("<table><tbody><tr><th>").append(link("line", l.name)).append("</th><td><div>首班")
				.append(l.first).append("</div><div>末班").append(l.last).append("</div><span>").append(l.span)
				.append("</span></td></tr><tr><td>开往").append(l.stops.get(l.stops.size() - 1))
				.append("</td></tr></tbody></table>");
		}
		return sb.append("</div>").toString();
	}

	String linePage(Line l) throws IOException {
		String from = l.stops.get(0), to = l.stops.get(l.stops.size() - 1);
		StringBuilder sb = new StringBuilder("<div class=\"head_info\">").append(l.name).append(" ").append(from)
			.append("→").append(to).append(" 数据时间").append(now())
			.append("</div><div class=\"first_line_time\">首班").append(l.first).append(" 末班").append(l.last)
			.append("</div><div id=\"results\"><table><tbody><tr><th>").append(l.name).append("</th></tr><tr><th>")
			.append(from).append("→").append(to).append("</th></tr><tr><th>站点</th></tr>");
		for (int i = 0; i < l.stops.size(); i++) {
			sb.append("<tr><td>").append(link("stop", l.stops.get(i))).append("<span>")
				.append(l.buses.getOrDefault(i, "")).append("</span></td></tr>");
		}
		return sb.append("<tr><td>共").append(l.stops.size()).append("站</td></tr></tbody></table></div>").toString();
	}
}
