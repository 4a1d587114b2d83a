/*
 * Stand-in for the app's data server (R.string.app_dataurl), which can't be had here. It is not
 * part of the app. It serves the paths the app asks for, computing every reply from the data
 * files in stubs/data, in GB2312 as the app reads it. Parameters sit in the path
 * ("name-a=1&b=2.htm"), their values URL-encoded in GB2312; "sid" only defeats caches.
 * Run it alone from the project folder with: java stubs/DataServer.java
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataServer {
	private static final Charset GB = Charset.forName("GB2312");
	private static final Path DATA = Path.of("stubs", "data");
	private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
	private static final String[] DAYS = {"today", "tomorrow", "TwoDayLater", "ThreeDayLater"};
	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		System.out.println("data server at " + start());
	}

	/**
	 * Listens at the host and port that app_dataurl names, once; returns that URL.
	 */
	public static synchronized String start() throws IOException {
		Matcher url = Pattern.compile("app_dataurl\">(http://([^:/]+):(\\d+)/)")
				.matcher(Files.readString(Path.of("res", "values", "strings.xml")));
		url.find();
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress(url.group(2), Integer.parseInt(url.group(3))), 0);
			} catch (BindException alreadyRunning) {
				return url.group(1);
			}
			server.createContext("/", DataServer::handle);
			server.start();
		}
		return url.group(1);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath().substring(1);
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		byte[] body = null;
		String type = "text/html; charset=gb2312";
		try {
			if (path.startsWith("pic/")) {
				body = Files.readAllBytes(DATA.resolve(path.replace("..", "")));
				type = "image/png";
			} else if (path.endsWith(".htm")) {
				String page = path.substring(0, path.length() - 4);
				int dash = page.indexOf('-');
				Map<String, String> p = params(dash < 0 ? "" : page.substring(dash + 1));
				String text = reply(dash < 0 ? page : page.substring(0, dash), p, base);
				body = text == null ? null : text.getBytes(GB);
			}
		} catch (NoSuchFileException | RuntimeException e) {
			body = null;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	private static String reply(String name, Map<String, String> p, String base) throws IOException {
		switch (name) {
		case "Android/tq":
			return weather(p.get("City"));
		case "Android/city":
			List<String> cities = new ArrayList<>();
			for (String[] r : lines("weather.txt")) {
				cities.add("{\"Title\":" + q(r[0]) + "}");
			}
			return "{\"list\":[" + String.join(",", cities) + "]}";
		case "API/new_list":
			return news(p, base);
		case "Android/newview":
			for (String[] r : lines("news.txt")) {
				if (r[0].equals(p.get("id"))) {
					return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\">"
							+ "<title>" + r[4] + "</title></head><body><h2>" + r[4] + "</h2><p>" + r[5] + "</p></body></html>";
				}
			}
			return null;
		case "API/tv_list":
		case "API/movie_list":
		case "API/game_list":
		case "API/animal_list":
		case "API/xiaoshuo_list":
			return happy(name.substring(4, name.length() - 5), p, base);
		case "Android/websitehome":
			return websites(null, 7);
		case "Android/websitesub":
			return websites(p.get("SiteClass"), Integer.MAX_VALUE);
		default:
			return null;
		}
	}

	/** Four days from today for a city of weather.txt, else {"msg": ...}. */
	private static String weather(String city) throws IOException {
		for (String[] r : lines("weather.txt")) {
			if (r[0].equals(city)) {
				StringBuilder json = new StringBuilder("{\"cityName\":" + q(city));
				LocalDate day = LocalDate.now();
				for (int i = 0; i < DAYS.length; i++, day = day.plusDays(1)) {
					String[] d = r[i + 1].split(",");
					json.append(",\"" + DAYS[i] + "\":[{\"week\":" + q(WEEK[day.getDayOfWeek().getValue() - 1])
							+ ",\"time\":" + q(day.getMonthValue() + "月" + day.getDayOfMonth() + "日")
							+ ",\"title\":" + q(d[0]) + ",\"temp\":" + q(d[2]) + ",\"img\":" + q("pic/" + d[1] + ".png") + "}]");
				}
				return json.append("}").toString();
			}
		}
		return "{\"msg\":" + q("暂无" + city + "的天气") + "}";
	}

	/** Headlines (jdzt=1) or category ID's news, page p of s rows (15 when s is absent). */
	private static String news(Map<String, String> p, String base) throws IOException {
		List<String> rows = new ArrayList<>();
		for (String[] r : lines("news.txt")) {
			if (p.containsKey("ID") ? r[1].equals(p.get("ID")) : r[2].equals(p.get("jdzt"))) {
				rows.add("{\"ID\":" + q(r[0]) + ",\"Title\":" + q(r[4])
						+ ",\"Picture\":" + q(r[3].isEmpty() ? "" : base + "pic/" + r[3] + ".png")
						+ ",\"Description\":" + q(r[5]) + "}");
			}
		}
		return page(rows, p);
	}

	/** Page p of s items of one kind whose Title holds k. */
	private static String happy(String kind, Map<String, String> p, String base) throws IOException {
		List<String> rows = new ArrayList<>();
		int id = 0;
		for (String[] r : lines("happy.txt")) {
			id++;
			if (r[0].equals(kind) && r[1].contains(p.getOrDefault("k", ""))) {
				rows.add("{\"ID\":" + q(String.valueOf(id)) + ",\"Title\":" + q(r[1])
						+ ",\"Picture\":" + q(base + "pic/" + kind + ".png") + ",\"Length\":" + q(r[2])
						+ ",\"Link\":" + q("http://www.baidu.com/s?wd=" + URLEncoder.encode(r[1], StandardCharsets.UTF_8)) + "}");
			}
		}
		return page(rows, p);
	}

	/** With no category, one entry per category of its first links; else one per group of it. */
	private static String websites(String category, int most) throws IOException {
		Map<String, List<String>> entries = new LinkedHashMap<>();
		for (String[] r : lines("websites.txt")) {
			if (category == null || r[0].equals(category)) {
				List<String> links = entries.computeIfAbsent(category == null ? r[0] : r[1], k -> new ArrayList<>());
				if (links.size() < most) {
					links.add("{\"Title\":" + q(r[2]) + ",\"Link\":" + q(r[3]) + "}");
				}
			}
		}
		List<String> json = new ArrayList<>();
		entries.forEach((title, links) -> json.add("{\"Title\":" + q(title) + ",\"Links\":[" + String.join(",", links) + "]}"));
		return String.join(",", json);
	}

	private static String page(List<String> rows, Map<String, String> p) {
		int size = Integer.parseInt(p.getOrDefault("s", "15"));
		int from = Math.min(rows.size(), (Integer.parseInt(p.getOrDefault("p", "1")) - 1) * size);
		return String.join(",", rows.subList(from, Math.min(rows.size(), from + size)));
	}

	private static List<String[]> lines(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(line.split("\\|", -1));
			}
		}
		return rows;
	}

	private static Map<String, String> params(String text) {
		Map<String, String> p = new HashMap<>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), GB));
			}
		}
		return p;
	}

	private static String q(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
