// Stands in for the Umeng community server that com.umeng.comm.core's requests call (<CommunityServerUrl>v1/...):
// users, feeds, comments, topics and spam reports live in memory. Replies are JSON
// {"err_code": n, "err_msg": "...", "data": ...} as com.umeng.comm.core.nets.Response parses them.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 社区替身服务：登录、资料、发布/转发/评论 feed、话题列表、举报。
 */
public class CommunityHandler implements HttpHandler {

	// 话题：id, 名称, 描述
	private static final String[][] TOPICS = { { "t1", "大乐透", "大乐透开奖与讨论" }, { "t2", "选号心得", "分享选号方法" } };

	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> sourceUsers = new HashMap<String, String>(); // source:source_uid -> user id
	private final Map<String, JSONObject> feeds = new LinkedHashMap<String, JSONObject>();
	private final List<Map<String, List<String>>> comments = new ArrayList<Map<String, List<String>>>();
	private final List<String> spamReports = new ArrayList<String>();

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceFirst("^.*?/comm/", "");
		String route = ex.getRequestMethod() + " " + path;
		System.out.println("[standin] community " + route);
		Map<String, List<String>> p = params(ex);
		Object data;
		try {
			data = answer(route, p);
		} catch (IllegalArgumentException e) {
			send(ex, reply(1, e.getMessage(), null));
			return;
		}
		if (data == null) {
			byte[] bytes = ("not found: " + route).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(404, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
			return;
		}
		send(ex, reply(0, "", data));
	}

	private Object answer(String route, Map<String, List<String>> p) {
		switch (route) {
		case "POST v1/user/": {
			String key = one(p, "source") + ":" + one(p, "source_uid");
			JSONObject user = users.get(sourceUsers.get(key));
			if (user == null) {
				user = new JSONObject(true);
				user.put("id", "u" + (users.size() + 1));
				users.put(user.getString("id"), user);
				sourceUsers.put(key, user.getString("id"));
			}
			JSONObject info = JSON.parseObject(one(p, "user_info"));
			if (info != null) {
				user.putAll(info);
			}
			return user;
		}
		case "GET v1/user/profile":
			return user(one(p, "fuid") != null ? one(p, "fuid") : one(p, "uid"));
		case "PUT v1/user/profile": {
			JSONObject user = user(one(p, "uid"));
			user.put("name", one(p, "name"));
			user.put("gender", Integer.parseInt(one(p, "gender")));
			return user;
		}
		case "GET v1/user/feeds": {
			List<JSONObject> list = new ArrayList<JSONObject>(feeds.values());
			Collections.reverse(list);
			int start = Math.min(Integer.parseInt(one(p, "start")), list.size());
			return list.subList(start, Math.min(start + Integer.parseInt(one(p, "count")), list.size()));
		}
		case "POST v1/feed/":
			return newFeed(p, null);
		case "POST v1/feed/forward":
			return newFeed(p, feed(one(p, "feed_id")));
		case "POST v1/feed/comment": {
			JSONObject feed = feed(one(p, "feed_id"));
			feed.put("comment_count", feed.getIntValue("comment_count") + 1);
			comments.add(p);
			return Collections.singletonMap("id", "c" + comments.size());
		}
		case "GET v1/topics/": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (String[] t : TOPICS) {
				JSONObject topic = topic(t[0]);
				topic.put("desc", t[2]);
				list.add(topic);
			}
			return list.subList(0, Math.min(Integer.parseInt(one(p, "count")), list.size()));
		}
		case "POST v1/spammer/feed":
			spamReports.add(feed(one(p, "target_id")).getString("id"));
			return Collections.emptyMap();
		default:
			return null;
		}
	}

	private JSONObject newFeed(Map<String, List<String>> p, JSONObject origin) {
		JSONObject feed = new JSONObject(true);
		feed.put("id", "f" + (feeds.size() + 1));
		feed.put("content", one(p, "content"));
		feed.put("type", Integer.valueOf(one(p, "type")));
		feed.put("create_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		feed.put("location", one(p, "location"));
		feed.put("custom", one(p, "custom"));
		feed.put("comment_count", 0);
		if (one(p, "uid") != null) {
			feed.put("creator", user(one(p, "uid")));
		}
		List<JSONObject> topics = new ArrayList<JSONObject>();
		for (String id : p.getOrDefault("topic_ids", Collections.emptyList())) {
			topics.add(topic(id));
		}
		feed.put("topics", topics);
		List<JSONObject> related = new ArrayList<JSONObject>();
		for (String id : p.getOrDefault("related_uids", Collections.emptyList())) {
			related.add(user(id));
		}
		feed.put("related_user", related);
		if (origin != null) {
			feed.put("origin_feed", origin);
		}
		feeds.put(feed.getString("id"), feed);
		return feed;
	}

	private JSONObject user(String id) {
		if (!users.containsKey(id)) {
			throw new IllegalArgumentException("no such user: " + id);
		}
		return users.get(id);
	}

	private JSONObject feed(String id) {
		if (!feeds.containsKey(id)) {
			throw new IllegalArgumentException("no such feed: " + id);
		}
		return feeds.get(id);
	}

	/** The topic with its feed count. */
	private JSONObject topic(String id) {
		for (String[] t : TOPICS) {
			if (t[0].equals(id)) {
				int count = 0;
				for (JSONObject feed : feeds.values()) {
					count += feed.getJSONArray("topics").stream().anyMatch(x -> id.equals(((JSONObject) x).get("id"))) ? 1 : 0;
				}
				JSONObject topic = new JSONObject(true);
				topic.put("id", id);
				topic.put("name", t[1]);
				topic.put("feeds_count", count);
				return topic;
			}
		}
		throw new IllegalArgumentException("no such topic: " + id);
	}

	private static String one(Map<String, List<String>> p, String key) {
		return p.containsKey(key) ? p.get(key).get(0) : null;
	}

	/** Query and form parameters, and the text parts of a multipart body (file parts are dropped). */
	private static Map<String, List<String>> params(HttpExchange ex) throws IOException {
		Map<String, List<String>> p = new LinkedHashMap<String, List<String>>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		String query = ex.getRequestURI().getRawQuery();
		String form = type.startsWith("application/x-www-form-urlencoded") ? body : "";
		for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.computeIfAbsent(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), k -> new ArrayList<String>())
						.add(URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		if (type.startsWith("multipart/form-data") && boundary.find()) {
			for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
				int end = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
				if (name.find() && !part.substring(0, end).contains("filename=")) {
					String value = part.substring(end + 4, part.length() - 2);
					p.computeIfAbsent(name.group(1), k -> new ArrayList<String>())
							.add(new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		}
		return p;
	}

	private static String reply(int code, String message, Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("err_code", code);
		m.put("err_msg", message);
		m.put("data", data);
		return JSON.toJSONString(m, SerializerFeature.DisableCircularReferenceDetect);
	}

	private static void send(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
