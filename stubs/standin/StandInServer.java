// Stands in for the app's own servers, which can't be had here: the lottery app server
// (<AppServerUrl><method>_ltServer.action) and the login (SSO) server (<Ssq_SsoServerUrl><method>_server.action,
// <method>_authServer.action, verifyImage.jsp), as the app calls them. Draws and news come
// from the data files draws.txt and news.txt; accounts live in memory; SMS codes are printed, not sent.
package standin;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 替身服务器：彩票数据（开奖、消息、纠错、预测参数、统计、走势图、上报）与账号（登录、注册、短信验证码、资料）。
 */
public class StandInServer {

	private static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	private static final String PROMOTION_ID = "p1";
	// The name of the app's JS bridge on its promotion page (the app's string js_init_auth_external).
	private static final String BRIDGE = "javascript:init_auth_external.";
	// Type, AssociationSize, MaxGen, MutateRate, CrossRate, FixRate: 1 推荐, 2 平均, 3 大奖
	private static final String[][] PRESETS = { { "1", "49", "112", "0.0618", "0.618", "0.0618" },
			{ "2", "100", "200", "0.01", "0.5", "0.01" }, { "3", "300", "400", "0.05", "0.8", "0.05" } };

	private final HttpServer server;
	private final TreeMap<Integer, Draw> draws = new TreeMap<Integer, Draw>();
	private final List<String[]> news = new ArrayList<String[]>(); // id|type|modify|title|content[|link[|image]]
	private final List<String[]> changes = new ArrayList<String[]>(); // id, period, reason, modify
	private final List<Map<String, String>> boughtReports = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> luckyReports = new ArrayList<Map<String, String>>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final List<Account> accounts = new ArrayList<Account>();
	private final Map<String, Account> tokens = new HashMap<String, Account>();
	private final Map<String, String> joined = new HashMap<String, String>(); // userName → time joined
	private final Set<String> awardsSeen = new HashSet<String>();
	private final SecureRandom random = new SecureRandom();

	private static class Draw {
		int period;
		String date;
		int[] balls = new int[7];
		long pool;
		List<int[]> details = new ArrayList<int[]>(); // level, count, award
	}

	private static class Account {
		String userName, nickname, cellphone, password;
		Map<Integer, String> thirdParty = new TreeMap<Integer, String>();
	}

	/** A value of stubs/standin.properties; a System property of the same key wins. */
	public static String setting(String key) {
		if (System.getProperty(key) != null) {
			return System.getProperty(key);
		}
		Properties p = new Properties();
		try (InputStream in = StandInServer.class.getResourceAsStream("/standin.properties")) {
			if (in != null) {
				p.load(in);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return p.getProperty(key);
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. */
	public static StandInServer start(int port) throws IOException {
		StandInServer s = new StandInServer(port);
		s.server.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = start(Integer.parseInt(setting("port")));
		System.out.println("[standin] listening on http://127.0.0.1:" + s.port() + "/ (app server /app/, login server /sso/)");
	}

	private StandInServer(int port) throws IOException {
		for (String line : lines("DrawsFile", "/standin/draws.txt")) {
			addDraw(line);
		}
		for (String line : lines("NewsFile", "/standin/news.txt")) {
			news.add(line.split("\\|", 7));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		// The Umeng community stand-in registers its handler under /comm/ here.
		server.createContext("/comm/", new CommunityHandler());
	}

	private static List<String> lines(String key, String resource) throws IOException {
		String path = setting(key);
		InputStream in = path != null ? new FileInputStream(path) : StandInServer.class.getResourceAsStream(resource);
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			return r.lines().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).collect(Collectors.toList());
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Parameters of every reportBoughtPlans call (data, deviceId), oldest first. */
	public synchronized List<Map<String, String>> boughtReports() {
		return new ArrayList<Map<String, String>>(boughtReports);
	}

	/** Parameters of every reportLuckyNumberConfig call, oldest first. */
	public synchronized List<Map<String, String>> luckyReports() {
		return new ArrayList<Map<String, String>>(luckyReports);
	}

	/** The last SMS code sent to the cellphone, or null. */
	public synchronized String smsCode(String cellphone) {
		return smsCodes.get(cellphone);
	}

	/**
	 * Adds a draw, a line as in draws.txt: period date red*5 blue*2 [pool [level:count:award ...]]. A draw for
	 * a period already known replaces it and is listed as a correction (getAllHistoryChange).
	 */
	public synchronized void addDraw(String line) {
		String[] f = line.trim().split("\\s+");
		Draw d = new Draw();
		d.period = Integer.parseInt(f[0]);
		d.date = f[1];
		for (int i = 0; i < 7; i++) {
			d.balls[i] = Integer.parseInt(f[2 + i]);
		}
		d.pool = f.length > 9 ? Long.parseLong(f[9]) : 0;
		for (int i = 10; i < f.length; i++) {
			String[] r = f[i].split(":");
			d.details.add(new int[] { Integer.parseInt(r[0]), Integer.parseInt(r[1]), Integer.parseInt(r[2]) });
		}
		if (draws.containsKey(d.period)) {
			changes.add(new String[] { String.valueOf(changes.size() + 1), f[0], "开奖数据更正", now() });
		}
		draws.put(d.period, d);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		System.out.println("[standin] " + ex.getRequestMethod() + " " + path);
		InputStream image = name.endsWith(".png") ? StandInServer.class.getResourceAsStream("/standin/" + name) : null;
		if (image != null) {
			try (image) {
				send(ex, 200, "image/png", image.readAllBytes());
			}
			return;
		}
		String body;
		try {
			body = answer(name.replaceAll("_(ltServer|server|authServer)\\.action$", ""),
					name.endsWith("_authServer.action"), params(ex));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
			return;
		}
		if (body == null) {
			send(ex, 404, "text/plain", "not found: " + path);
		} else {
			send(ex, 200, body.startsWith("<?xml") ? "text/xml" : body.startsWith("{") ? "application/json" : "text/html", body);
		}
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		// Web pages carry the session as the cookie the app sets.
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		Matcher m = Pattern.compile("(?:^|;)\\s*token=([^;]*)").matcher(cookie == null ? "" : cookie);
		if (m.find()) {
			p.putIfAbsent("token", m.group(1));
		}
		return p;
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String answer(String m, boolean auth, Map<String, String> p) {
		String base = "http://127.0.0.1:" + port() + "/";
		Account me = tokens.get(p.get("token"));
		if (me == null && (auth || m.equals("getUserInfo") || m.equals("GetPromotionInfoByAuth"))) {
			return json(2001, "请重新登录", null);
		}
		StringBuilder b = new StringBuilder(XML + "<list>");
		switch (m) {
		// 彩票数据（XML）
		case "getLaterHistories":
			return histories(draws.tailMap(Integer.parseInt(p.get("period").trim()), false).values());
		case "getHistoriesByPeriod":
			List<Draw> list = new ArrayList<Draw>();
			for (String period : p.get("period").split(",")) {
				if (draws.containsKey(Integer.parseInt(period.trim()))) {
					list.add(draws.get(Integer.parseInt(period.trim())));
				}
			}
			return histories(list);
		case "getCurrentPeriodInfo":
			if (!draws.isEmpty()) {
				Draw last = draws.lastEntry().getValue();
				LocalDate date = LocalDate.parse(last.date);
				do {
					date = date.plusDays(1);
				} while (date.getDayOfWeek() != DayOfWeek.MONDAY && date.getDayOfWeek() != DayOfWeek.WEDNESDAY
						&& date.getDayOfWeek() != DayOfWeek.SATURDAY);
				int next = date.getYear() % 100 == last.period / 1000 ? last.period + 1 : date.getYear() % 100 * 1000 + 1;
				b.append("<PeriodInfo PeriodName=\"" + next + "\" DrawDate=\"" + date + "\" TotalAwardInPool=\"" + last.pool
						+ "\"></PeriodInfo>");
			}
			return b.append("</list>").toString();
		case "getUpdateNews":
			for (String[] n : news) {
				if (n[2].compareTo(p.getOrDefault("modify", "")) > 0) {
					String link = url(n, 5, base), image = url(n, 6, base);
					b.append("<forecastnews>" + t("id", n[0]) + t("isdelete", 0) + t("title", n[3]) + t("content", n[4])
							+ t("biko", n[2].substring(0, 10)) + t("type", n[1]) + t("drawable", image == null ? 0 : image)
							+ t("modify", n[2]) + (link == null ? "" : t("link", link)) + "</forecastnews>");
				}
			}
			return b.append("</list>").toString();
		case "getAllHistoryChange":
			for (String[] c : changes) {
				b.append("<historychange>" + t("id", c[0]) + t("period", c[1]) + t("reason", c[2]) + t("modify", c[3])
						+ "</historychange>");
			}
			return b.append("</list>").toString();
		case "retriveForecastParams":
			for (String[] v : PRESETS) {
				b.append(String.format("<ForecastParam><attribute Type=\"%s\" AssociationSize=\"%s\" MaxGen=\"%s\""
						+ " MutateRate=\"%s\" CrossRate=\"%s\" FixRate=\"%s\"></attribute></ForecastParam>", (Object[]) v));
			}
			return b.append("</list>").toString();
		case "retriveCloudBuyStatisticData":
			return statistics(b);
		case "getLotteryChartsUrl":
			return b.append(t("value", base + "chart.html") + t("value", "javascript:window.scrollTo(0,document.body.scrollHeight)")
					+ "</list>").toString();
		case "reportBoughtPlans":
			boughtReports.add(p);
			return XML + "<result>0</result>";
		case "reportLuckyNumberConfig":
			luckyReports.add(p);
			return XML + "<result>0</result>";
		case "GetPromotionInfo":
		case "GetPromotionInfoByAuth":
			Map<String, Object> promotion = new LinkedHashMap<String, Object>();
			promotion.put("id", PROMOTION_ID);
			promotion.put("url", base + "app/promotion.html?popup=1");
			promotion.put("alreadyJoined", me != null && joined.containsKey(me.userName));
			Map<String, Object> info = new LinkedHashMap<String, Object>(Map.of("promotionInfo", promotion));
			// An account that has joined the promotion has an award, until it has looked at it.
			if (me != null && joined.containsKey(me.userName)) {
				info.put("awardInfo", Map.of("haveAward", !awardsSeen.contains(me.userName), "url", base + "app/award.html?popup=1"));
			}
			return json(0, "成功", info);
		// 账号（JSON）
		case "login": {
			Account a = null;
			for (Account x : accounts) {
				String id = p.get("loginId");
				if ("1".equals(p.get("loginType")) ? id.equals(x.cellphone) : id.equals(x.nickname) || id.equals(x.userName)) {
					a = x;
				}
			}
			if (a == null) {
				return json(2007, "用户不存在", null);
			} else if (p.getOrDefault("password", "").isEmpty()) {
				return json(2025, "密码为空", null);
			} else if (a.password == null) {
				return json(2015, "未设置密码", null);
			} else if (!a.password.equals(p.get("password"))) {
				return json(2002, "密码错误", null);
			}
			return json(0, "登录成功", user(a, newToken(a)));
		}
		case "registerUser": {
			if (byCellphone(p.get("cellphone")) != null) {
				return json(2005, "用户已存在", null);
			}
			String error = checkCode(p.get("cellphone"), p.get("verifyCode"));
			if (error != null) {
				return error;
			}
			Account a = newAccount();
			a.cellphone = p.get("cellphone");
			a.password = p.get("password");
			return json(0, "注册成功", user(a, newToken(a)));
		}
		case "thirdPartyLogin": {
			int type = Integer.parseInt(p.get("thirdPartyType"));
			Account a = byThirdParty(type, p.get("thirdPartyUserId"));
			if (a == null) {
				a = newAccount();
				a.thirdParty.put(type, p.get("thirdPartyUserId"));
				a.nickname = byNickname(p.get("thirdPartyName")) == null ? p.get("thirdPartyName") : null;
			}
			return json(0, "登录成功", user(a, newToken(a)));
		}
		case "getUserInfo":
			return json(0, "成功", user(me, p.get("token")));
		case "getVerifyCode": {
			String cellphone = p.getOrDefault("cellphone", "");
			Account owner = byCellphone(cellphone);
			if (!cellphone.matches("1\\d{10}")) {
				return json(2009, "手机号码格式不正确", null);
			} else if (owner != null && (auth || "1".equals(p.get("useType")))) {
				return json(2018, "手机号码已被使用", null);
			} else if (owner == null && "2".equals(p.get("useType"))) {
				return json(2007, "用户不存在", null);
			}
			smsCodes.put(cellphone, String.format("%06d", random.nextInt(1000000)));
			// The code goes only to the log and smsCodes, where tests read it through smsCode; the
			// login server texts it to the phone.
			System.out.println("[standin] SMS to " + cellphone + ": verify code " + smsCodes.get(cellphone));
			return json(0, "验证码已发送", "ok");
		}
		case "bindCellphone": {
			Account owner = byCellphone(p.get("cellphone"));
			if (owner != null && owner != me) {
				return json(2018, "手机号码已被使用", null);
			}
			String error = checkCode(p.get("cellphone"), p.get("verifyCode"));
			if (error != null) {
				return error;
			}
			me.cellphone = p.get("cellphone");
			return json(0, "绑定成功", "ok");
		}
		case "setNickName": {
			Account owner = byNickname(p.get("nickName"));
			if (owner != null && owner != me) {
				return json(2026, "昵称已存在", null);
			}
			me.nickname = p.get("nickName");
			return json(0, "修改成功", "ok");
		}
		case "setPassword":
			me.password = p.get("password");
			return json(0, "设置成功", "ok");
		case "modifyPassword":
			if (!String.valueOf(p.get("oldPassword")).equals(me.password)) {
				return json(2002, "原密码错误", null);
			}
			me.password = p.get("newPassword");
			return json(0, "修改成功", "ok");
		case "bindThirdParty": {
			int type = Integer.parseInt(p.get("thirdPartyType"));
			Account owner = byThirdParty(type, p.get("thirdPartyUserId"));
			if (owner != null && owner != me) {
				return json(2008, "该账号已绑定其他用户", null);
			}
			me.thirdParty.put(type, p.get("thirdPartyUserId"));
			return json(0, "绑定成功", "ok");
		}
		// 网页
		case "chart.html":
			return chart();
		// The pop-up pages (popup=1, the app's promotion page) carry links to the app's JS bridge.
		case "promotion.html":
			if (me != null && p.containsKey("join")) {
				joined.putIfAbsent(me.userName, now());
			}
			return page("活动", (me != null && joined.containsKey(me.userName) ? "您已参加本次活动。"
					: p.containsKey("popup") ? link("participate('" + base + "app/promotion.html')", "参加活动")
					: "<a href=\"promotion.html?join=1\">参加活动</a>")
					+ (p.containsKey("popup") ? link("doNotDisturb('" + PROMOTION_ID + "')", "不再提示") + link("finishPage()", "关闭") : ""));
		case "award.html":
			if (me == null || !joined.containsKey(me.userName)) {
				return page("活动奖励", "您还没有奖励。");
			} else if (p.containsKey("popup")) {
				return page("活动奖励", "您参加的活动有奖励。" + link("checkAward('" + base + "app/award.html')", "查看奖励") + link("finishPage()", "关闭"));
			}
			awardsSeen.add(me.userName);
			return page("活动奖励", "恭喜" + (me.nickname != null ? me.nickname : me.userName) + "！您于" + joined.get(me.userName)
					+ "参加活动，获赠大乐透彩票一注（2元）。");
		case "verifyImage.jsp":
			return findPassword(p);
		default:
			return null;
		}
	}

	/** 找回密码：手机号 → 短信验证码（打印到日志）→ 验证码与新密码 → 修改密码。 */
	private String findPassword(Map<String, String> p) {
		String cellphone = p.getOrDefault("cellphone", ""), message = "";
		boolean sent = false;
		if (p.containsKey("verifyCode")) {
			Account a = byCellphone(cellphone);
			String error = a == null ? json(2007, "用户不存在", null) : checkCode(cellphone, p.get("verifyCode"));
			if (error == null && !p.getOrDefault("password", "").matches("[0-9a-zA-Z_]{6,20}")) {
				error = json(2011, "密码须为6至20位字母、数字或下划线", null);
			}
			if (error == null) {
				a.password = p.get("password");
				smsCodes.remove(cellphone);
				return page("找回密码", "密码已修改，请用新密码登录。");
			}
			message = JSON.parseObject(error).getString("message");
			sent = a != null;
		} else if (p.containsKey("cellphone")) {
			com.alibaba.fastjson.JSONObject r = JSON.parseObject(answer("getVerifyCode", false, Map.of("cellphone", cellphone, "useType", "2")));
			message = r.getString("message");
			sent = r.getIntValue("code") == 0;
		}
		return page("找回密码", "<p>" + message + "</p><form method=\"post\" action=\"verifyImage.jsp\">" + (sent
				? "<input type=\"hidden\" name=\"cellphone\" value=\"" + cellphone + "\">验证码 <input name=\"verifyCode\"> 新密码 "
						+ "<input type=\"password\" name=\"password\"> <input type=\"submit\" value=\"修改密码\">"
				: "手机号 <input name=\"cellphone\"> <input type=\"submit\" value=\"获取验证码\">") + "</form>");
	}

	/** A link that calls the app's JS bridge. */
	private static String link(String call, String text) {
		return " <a href=\"" + BRIDGE + call + "\">" + text + "</a>";
	}

	/** Field i of a news line as a URL: a path on this server, or a full URL as it is; null when absent. */
	private static String url(String[] n, int i, String base) {
		return n.length <= i || n[i].isEmpty() ? null : n[i].contains("://") ? n[i] : base + n[i];
	}

	private static String t(String tag, Object value) {
		return "<" + tag + ">" + String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + tag + ">";
	}

	private static String histories(Collection<Draw> list) {
		StringBuilder b = new StringBuilder(XML + "<list>");
		for (Draw d : list) {
			b.append("<history>" + t("period", d.period) + t("opendate", d.date) + t("lttype", "dlt"));
			for (int i = 0; i < 7; i++) {
				b.append("<historynumber>" + t("color", i < 5 ? "red" : "blue") + t("number", d.balls[i]) + "</historynumber>");
			}
			for (int[] r : d.details) {
				b.append("<historydetail>" + t("level", r[0]) + t("count", r[1]) + t("award", r[2]) + "</historydetail>");
			}
			b.append("</history>");
		}
		return b.append("</list>").toString();
	}

	/** Statistics of the reported bought plans against the draws, grouped as the app does (0: sourcetype < 10, 99). */
	private String statistics(StringBuilder b) {
		// count, awardcount, bigawardcount, sumaward, maxaward, cost, ball hits
		Map<Integer, double[]> groups = new TreeMap<Integer, double[]>();
		try {
			for (Map<String, String> report : boughtReports) {
				NodeList plans = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new StringReader(report.get("data")))).getElementsByTagName("plan");
				for (int i = 0; i < plans.getLength(); i++) {
					Element plan = (Element) plans.item(i);
					Draw d = draws.get(Integer.parseInt(text(plan, "period")));
					if (d == null) {
						continue;
					}
					int red = 0, blue = 0;
					NodeList details = plan.getElementsByTagName("planDetail");
					for (int j = 0; j < details.getLength(); j++) {
						boolean isRed = "red".equals(text((Element) details.item(j), "color"));
						int number = Integer.parseInt(text((Element) details.item(j), "number"));
						for (int k = isRed ? 0 : 5; k < (isRed ? 5 : 7); k++) {
							red += isRed && d.balls[k] == number ? 1 : 0;
							blue += !isRed && d.balls[k] == number ? 1 : 0;
						}
					}
					int level = new int[][] { { 0, 0, 6 }, { 0, 0, 6 }, { 0, 6, 5 }, { 6, 5, 4 }, { 5, 4, 3 }, { 3, 2, 1 } }[Math.min(red, 5)][Math.min(blue, 2)];
					boolean zhuijia = "true".equals(text(plan, "zhuijia"));
					int multiple = Integer.parseInt(text(plan, "multiple"));
					double award = level == 0 ? 0 : (prize(d, level) + (zhuijia ? prize(d, level + 10) : 0)) * multiple;
					double[] s = groups.computeIfAbsent(Integer.parseInt(text(plan, "sourcetype")) >= 10 ? 99 : 0, k -> new double[7]);
					s[0]++;
					s[1] += award > 0 ? 1 : 0;
					s[2] += level == 1 || level == 2 ? 1 : 0;
					s[3] += award;
					s[4] = Math.max(s[4], award);
					s[5] += Integer.parseInt(text(plan, "count")) * multiple * (zhuijia ? 3 : 2);
					s[6] += (red + blue) / 7.0;
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		for (Map.Entry<Integer, double[]> g : groups.entrySet()) {
			double[] s = g.getValue();
			b.append("<PlanStatistic>" + t("sourcetypegroup", g.getKey()) + t("count", (int) s[0]) + t("awardcount", (int) s[1])
					+ t("bigawardcount", (int) s[2]) + t("sumaward", (int) s[3]) + t("maxaward", (int) s[4])
					+ t("hitratio", (float) (s[1] / s[0])) + t("returnrate", (float) (s[3] / s[5])) + t("ballhits", (float) (s[6] / s[0]))
					+ "</PlanStatistic>");
		}
		return b.append("</list>").toString();
	}

	private static String text(Element e, String tag) {
		return e.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	private static int prize(Draw d, int level) {
		for (int[] r : d.details) {
			if (r[0] == level) {
				return r[2];
			}
		}
		return 0;
	}

	/** 走势图：每期一行，开出的号码标红，其余显示遗漏期数。 */
	private String chart() {
		StringBuilder b = new StringBuilder("<table border=\"1\"><tr><th>期号</th>");
		for (int c = 0; c < 47; c++) {
			b.append("<th>" + (c < 35 ? c + 1 : c - 34) + "</th>");
		}
		int[] omission = new int[47];
		for (Draw d : draws.values()) {
			b.append("</tr><tr><td>" + d.period + "</td>");
			for (int c = 0; c < 47; c++) {
				boolean hit = false;
				for (int k = c < 35 ? 0 : 5; k < (c < 35 ? 5 : 7); k++) {
					hit |= d.balls[k] == (c < 35 ? c + 1 : c - 34);
				}
				omission[c] = hit ? 0 : omission[c] + 1;
				b.append(hit ? "<td style=\"color:" + (c < 35 ? "red" : "blue") + "\">" + (c < 35 ? c + 1 : c - 34) : "<td>" + omission[c]).append("</td>");
			}
		}
		return page("大乐透走势图", b.append("</tr></table>").toString());
	}

	private static String page(String title, String content) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + content
				+ "</body></html>";
	}

	private static String json(int code, String message, Object obj) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		m.put("message", message);
		m.put("obj", obj);
		return JSON.toJSONString(m);
	}

	private static Map<String, Object> user(Account a, String token) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("userName", a.userName);
		m.put("token", token);
		m.put("nickname", a.nickname);
		m.put("cellphone", a.cellphone);
		m.put("verified", a.cellphone != null);
		if (a.password != null) {
			m.put("password", "******");
		}
		List<Map<String, Object>> thirdParty = new ArrayList<Map<String, Object>>();
		for (Integer type : a.thirdParty.keySet()) {
			thirdParty.add(Map.of("type", type));
		}
		m.put("thirdPartyUsersList", thirdParty);
		return m;
	}

	private Account newAccount() {
		Account a = new Account();
		a.userName = "user" + (accounts.size() + 1);
		accounts.add(a);
		return a;
	}

	private String newToken(Account a) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, a);
		return token;
	}

	private String checkCode(String cellphone, String code) {
		if (smsCodes.get(cellphone) == null) {
			return json(2019, "验证码已失效，请重新获取", null);
		}
		return smsCodes.get(cellphone).equals(code) ? null : json(2024, "验证码错误", null);
	}

	private Account byCellphone(String cellphone) {
		return accounts.stream().filter(a -> a.cellphone != null && a.cellphone.equals(cellphone)).findFirst().orElse(null);
	}

	private Account byNickname(String nickname) {
		return accounts.stream().filter(a -> a.nickname != null && a.nickname.equals(nickname)).findFirst().orElse(null);
	}

	private Account byThirdParty(int type, String id) {
		return accounts.stream().filter(a -> id != null && id.equals(a.thirdParty.get(type))).findFirst().orElse(null);
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}
}
