// The rank server (ProtocolManager's http://rank-server.example/rank/*.php, with report.example
// beside it, on port 80 of the address stubs/hosts gives the name) as a plain in-memory stand-in.
// Requests are the raw POST body {"data": zlib+Base64 of the JSON, "sign": md5(data + salt)}, the
// salt rebuilt from the request's channelcode + packagename + versioncode + "SALT_PLACEHOLDER" as
// ProtocolManager.init builds it; a bad sign gets 403. Answers are {"data": zlib+Base64 of the
// JSON}, computed from its users: five players it starts with (老王 holds a save for the device
// "tv-old-box") and one user per device code (f_index) that logs in. Login also brings a notice and
// an about page (served here) and a config one version newer than the bundled one, whose files
// MediaServer serves. The same game server plays PK matches (PkServer): it finds the player here by
// userid and login session, and writes each match's result into that user.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.ToLongFunction;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankServer {
	static final String URL = "http://rank-server.example/rank/";
	private static HttpServer server;
	private static final List<User> users = new ArrayList<>();
	private static final List<JSONObject> charges = new ArrayList<>();
	private static int nextId;

	static class User {
		int id, gold, score, pkscore, win, draw, lose;
		long vip;
		String device, nick, area, session, ext = "";
	}

	/** Starts with a fresh set of users; does nothing while it runs. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		users.clear();
		charges.clear();
		nextId = 101;
		user(1, "星空下的猫", "北京", 30, 120, 80);
		user(2, "阿花", "上海", 12, 300, 20);
		User old = user(3, "老王", "广州", 3, 66, 0);
		old.device = "tv-old-box";
		old.ext = zip("{\"passed\":{\"1\":{\"0\":1,\"1\":1,\"2\":1}}}");
		user(4, "路人甲", "成都", 0, 5, 0);
		user(5, "路人乙", "武汉", 0, 0, 0);
		try {
			server = HttpServer.create(new InetSocketAddress("rank-server.example", 80), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/rank/", RankServer::handle);
		// report.example/report/do: named in PaymentDialog, called by nothing; it just answers ok.
		server.createContext("/report/", ex -> reply(ex, 200, "application/json", "{\"result\":0}".getBytes()));
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The charges reported so far, each with the reporting userid. */
	public static synchronized List<JSONObject> charges() {
		return new ArrayList<>(charges);
	}

	/** The user with this id holding this login session, or null (PkServer's player). */
	static synchronized User user(int id, String session) {
		for (User u : users) {
			if (u.id == id && u.session != null && u.session.equals(session)) {
				return u;
			}
		}
		return null;
	}

	private static User user(int id, String nick, String area, int score, int gold, int pkscore) {
		User u = new User();
		u.id = id;
		u.nick = nick;
		u.area = area;
		u.score = score;
		u.gold = gold;
		u.pkscore = pkscore;
		users.add(u);
		return u;
	}

	private static void handle(HttpExchange ex) throws IOException {
		String page = ex.getRequestURI().getPath().substring("/rank/".length());
		try {
			if (page.endsWith(".html")) {
				reply(ex, 200, "text/html; charset=utf-8", page(page).getBytes(StandardCharsets.UTF_8));
				return;
			}
			JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String data = body.getString("data");
			JSONObject req = new JSONObject(unzip(data));
			String salt = req.optString("channelcode") + req.optString("packagename") + req.optString("versioncode")
					+ "SALT_PLACEHOLDER";
			if (!md5(data + salt).equals(body.optString("sign"))) {
				reply(ex, 403, "text/plain", "bad sign".getBytes());
				return;
			}
			JSONObject answer;
			synchronized (RankServer.class) {
				answer = answer(page, req);
			}
			byte[] out = new JSONObject().put("data", zip(answer.toString())).toString().getBytes(StandardCharsets.UTF_8);
			reply(ex, 200, "application/json", out);
		} catch (Exception e) {
			reply(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static JSONObject answer(String page, JSONObject req) throws Exception {
		User me = null;
		for (User u : users) {
			if (u.session != null && u.session.equals(req.optString("sessionid"))) {
				me = u;
			}
		}
		switch (page) {
		case "login.php":
			return login(req);
		case "message.php":
			return messages(me);
		case "rank.php":
			store(me, req.optJSONObject("gamedata"));
			return ranks(me, true);
		case "score.php":
			store(me, req.optJSONObject("gamedata"));
			return ranks(me, false);
		case "user.php":
			return rename(me, req);
		case "report.php":
			charges.add(req.getJSONObject("charge").put("userid", me == null ? 0 : me.id));
			return new JSONObject().put("result", 0);
		default:
			throw new IllegalArgumentException("no page " + page);
		}
	}

	private static JSONObject login(JSONObject req) throws Exception {
		JSONObject device = req.optJSONObject("deviceinfo");
		String code = device == null ? "" : device.optString("f_index");
		User u = null;
		for (User v : users) {
			if (code.equals(v.device)) {
				u = v;
			}
		}
		boolean created = u == null;
		if (created) {
			String nick = req.optString("usernick");
			u = user(nextId, nick.isEmpty() ? "游客" + nextId : nick, "", 0, 0, 0);
			nextId++;
			u.device = code;
		}
		// the client holding this user saves its data; another one is first offered the server's save
		if (created || req.optInt("userid") == u.id) {
			store(u, req.optJSONObject("gamedata"));
		}
		u.session = UUID.randomUUID().toString();
		JSONObject answer = ranks(u, false)
				.put("userid", u.id).put("usernick", u.nick).put("usertitle", title(u))
				.put("userpic", MediaServer.URL + "head/" + u.id + ".png")
				.put("newuser", created ? 1 : 0).put("sessionid", u.session)
				.put("gamedata", new JSONObject().put("gold", u.gold).put("score", u.score).put("vip", u.vip).put("ext", u.ext))
				.put("pkdata", new JSONObject().put("pkshow", 1).put("pktimes", 10).put("pkgold", 0)
						.put("pkscore", u.pkscore).put("win", u.win).put("draw", u.draw).put("lose", u.lose))
				.put("notice", URL + "notice.html").put("about", URL + "about.html");
		JSONObject config = new JSONObject(Files.readString(Paths.get("src/main/assets/config.json")));
		config.put("version", config.getInt("version") + 1);
		if (req.optInt("configversion") < config.getInt("version")) {
			answer.put("config", config);
		}
		return answer;
	}

	private static void store(User u, JSONObject gamedata) {
		if (u != null && gamedata != null) {
			u.gold = gamedata.optInt("gold", u.gold);
			u.score = gamedata.optInt("score", u.score);
			u.vip = gamedata.optLong("vip", u.vip);
			u.ext = gamedata.optString("ext", u.ext);
		}
	}

	static String title(User u) {
		return u.score >= 20 ? "音乐达人" : u.score >= 5 ? "声音猎手" : "初出茅庐";
	}

	/** The users by a value, highest first (the earlier user first on a tie). */
	private static List<User> sorted(ToLongFunction<User> value) {
		List<User> list = new ArrayList<>(users);
		list.sort(Comparator.comparingLong(value).reversed().thenComparingInt(u -> u.id));
		return list;
	}

	static JSONObject ranks(User me, boolean lists) throws Exception {
		String[] keys = { "score", "gold", "pkscore" };
		List<ToLongFunction<User>> values = List.of(u -> u.score, u -> u.gold, u -> u.pkscore);
		JSONObject answer = new JSONObject();
		for (int k = 0; k < keys.length; k++) {
			List<User> board = sorted(values.get(k));
			answer.put("currank_" + keys[k], board.indexOf(me) + 1);
			if (lists) {
				JSONArray list = new JSONArray();
				for (User u : board.subList(0, Math.min(10, board.size()))) {
					list.put(new JSONObject().put("userid", u.id).put("usernick", u.nick).put("usertitle", title(u))
							.put("userpic", MediaServer.URL + "head/" + u.id + ".png").put("area", u.area)
							.put(keys[k], values.get(k).applyAsLong(u)));
				}
				answer.put(keys[k] + "rank", list);
			}
		}
		return answer;
	}

	private static JSONObject rename(User me, JSONObject req) throws Exception {
		if (me == null) {
			return new JSONObject().put("result", 1).put("msg", "请先登录");
		}
		store(me, req.optJSONObject("gamedata"));
		String nick = req.optString("usernick");
		boolean taken = false;
		for (User u : users) {
			taken |= u != me && u.nick.equals(nick);
		}
		if (!taken) {
			me.nick = nick;
		}
		return new JSONObject().put("result", taken ? 1 : 0).put("msg", taken ? "昵称已被使用" : "").put("usernick", me.nick);
	}

	private static JSONObject messages(User me) throws Exception {
		User top = sorted(u -> u.score).get(0);
		JSONArray list = new JSONArray()
				.put(new JSONObject().put("content", "欢迎" + (me == null ? "" : me.nick) + "来到疯狂猜声！"))
				.put(new JSONObject().put("content", "星星榜第一：" + top.nick + "，" + top.score + "颗星"));
		return new JSONObject().put("message", list).put("nextrequestdelay", 60);
	}

	private static synchronized String page(String name) {
		String body = name.equals("notice.html")
				? "<h3>公告</h3><p>疯狂猜声已有" + users.size() + "名玩家，快来冲上星星榜！</p>"
				: name.equals("about.html") ? "<h3>关于疯狂猜声</h3><p>听声音，猜名字：生活声音、乐器声音，等你来闯关。</p>"
				: "<p>没有这个页面</p>";
		return "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
	}

	static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	static String zip(String text) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(out)) {
				z.write(text.getBytes(StandardCharsets.UTF_8));
			}
			return Base64.getEncoder().encodeToString(out.toByteArray());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static String unzip(String data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InflaterOutputStream z = new InflaterOutputStream(out)) {
			z.write(Base64.getDecoder().decode(data));
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
