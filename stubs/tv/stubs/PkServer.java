// The PK server (PKProtocol's ws://pk.example/socket/; stubs/hosts maps pk.example to 127.0.0.2) as a
// plain in-memory stand-in. It reads the client's {"data": zipBase64(json), "sign": md5(data + salt)}
// messages, checks the sign, pairs a player who asks for a match with a stand-in opponent, plays
// the rounds with questions from the bundled subjects (src/main/assets/*.dat: the right name and
// three names of other subjects), judges the answers, removes a wrong answer on request, sends the
// result and closes. The player is RankServer's user of the userid and login session the client
// sends (nick, title, wins, draws, losses, PK score), and a match's result is written into that user,
// so the PK board and the next login hold it; the stand-in opponents are users of its own. It
// refuses a match (type 6) when no user holds that session or when the player's matches of the day
// are used up.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

public class PkServer {
	static final String SALT = "YOUR_SIGN_SALT";
	static final int ROUNDS = 3, QTIME = 10, PROP_PRICE = 5, WIN_REWARD = 10, DAY_TIMES = 20;
	static final long READY_MS = 600, NEXT_MS = 600;

	private static Server sServer;

	/** Starts the server on pk.example:80 unless it runs; returns once it listens. */
	public static synchronized void start() {
		if (sServer == null) {
			try {
				Server server = new Server();
				server.setReuseAddr(true);
				server.start();
				server.started.await(5, TimeUnit.SECONDS);
				if (server.failure != null) {
					throw server.failure;
				}
				sServer = server;
			} catch (Exception e) {
				throw new IllegalStateException("PK server: " + e, e);
			}
		}
	}

	/** Stops the server, closing every connection (the clients see the server close). */
	public static synchronized void stop() {
		if (sServer != null) {
			sServer.timer.shutdownNow();
			try {
				sServer.stop(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			sServer = null;
		}
	}

	private static class Server extends WebSocketServer {
		private final List<Question> pool = new ArrayList<>();
		private final Map<Integer, Player> players = new HashMap<>();
		private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
		private final CountDownLatch started = new CountDownLatch(1);
		private Exception failure;
		private int lastRoom, lastBot = 900000;

		Server() throws Exception {
			super(new InetSocketAddress("pk.example", 80));
			File[] files = new File("src/main/assets").listFiles((d, name) -> name.endsWith(".dat"));
			for (File f : files) {
				JSONArray subjects = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))
						.optJSONArray("subject");
				for (int lv = 0; subjects != null && lv < subjects.length(); lv++) {
					pool.add(new Question(subjects.getJSONObject(lv), lv));
				}
			}
		}

		/** A subject: its name decoded as LevelManager does (the key's 3-digit groups index "text"). */
		static class Question {
			final int id;
			final String name, tip, tipword;

			Question(JSONObject s, int lv) {
				id = s.optInt("id");
				tip = s.optString("tip");
				tipword = s.optString("help");
				String key = s.optString("key"), text = s.optString("text");
				StringBuilder b = new StringBuilder();
				for (int i = 0; i < Integer.parseInt(s.optString("num", "0")); i++) {
					b.append(text.charAt(Integer.parseInt(key.substring(i * 3, i * 3 + 3)) / (10 + (lv + 1 + i) % 5)));
				}
				name = b.toString();
			}
		}

		static class Player {
			final RankServer.User user;
			final boolean bot;
			int today;
			LocalDate day = LocalDate.now();
			Room room;

			Player(RankServer.User user, boolean bot) {
				this.user = user;
				this.bot = bot;
			}

			String title() {
				return !bot ? RankServer.title(user)
						: user.pkscore < 100 ? "对战新手" : user.pkscore < 500 ? "对战能手" : "对战高手";
			}
		}

		static class Room {
			final int id;
			final WebSocket conn;
			final Player me, bot;
			final Random random;
			final long startTime = System.currentTimeMillis();
			final List<Question> used = new ArrayList<>();
			int round = -1, right, meScore, botScore, meError, botError;
			String[] answers;
			boolean asking, meAnswered, botAnswered, propUsed, over;
			final List<Integer> removed = new ArrayList<>();

			Room(int id, WebSocket conn, Player me, Player bot) {
				this.id = id;
				this.conn = conn;
				this.me = me;
				this.bot = bot;
				random = new Random(id);
			}

			boolean isSuper() {
				return round == ROUNDS - 1;
			}
		}

		@Override
		public void onStart() {
			started.countDown();
		}

		@Override
		public void onOpen(WebSocket conn, ClientHandshake handshake) {
			if (!"/socket/".equals(handshake.getResourceDescriptor())) {
				conn.close(1008, "no such path");
			}
		}

		@Override
		public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
			Room room = conn.getAttachment();
			if (room != null) {
				end(room);
			}
		}

		@Override
		public void onError(WebSocket conn, Exception ex) {
			if (conn == null) {
				failure = ex;
				started.countDown();
			}
		}

		@Override
		public synchronized void onMessage(WebSocket conn, String message) {
			try {
				receive(conn, message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void receive(WebSocket conn, String message) throws Exception {
			JSONObject msg, pkdata;
			try {
				JSONObject in = new JSONObject(message);
				String data = in.getString("data");
				if (!md5(data + SALT).equals(in.optString("sign"))) {
					send(conn, new JSONObject().put("type", 6).put("tips", "数据校验失败"));
					return;
				}
				msg = new JSONObject(new String(unzip(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8));
				pkdata = msg.getJSONObject("pkdata");
			} catch (Exception e) {
				send(conn, new JSONObject().put("type", 6).put("tips", "协议错误"));
				return;
			}
			Room room = conn.getAttachment();
			int type = pkdata.optInt("type", -1);
			if (type == 0 && room == null) {
				findPlayer(conn, msg);
			} else if (room != null && room.asking && pkdata.optInt("roomid") == room.id
					&& pkdata.optInt("qround", -1) == room.round && !room.meAnswered) {
				if (type == 1) {
					answer(room, pkdata.optInt("result"));
				} else if (type == 5) {
					removeWrongAnswer(room);
				}
			}
		}

		private void findPlayer(WebSocket conn, JSONObject msg) throws Exception {
			RankServer.User user = RankServer.user(msg.optInt("userid"), msg.optString("sessionid"));
			if (user == null) {
				send(conn, new JSONObject().put("type", 6).put("tips", "请先登录再参加对战"));
				return;
			}
			Player me = players.computeIfAbsent(user.id, id -> new Player(user, false));
			if (!me.day.equals(LocalDate.now())) {
				me.day = LocalDate.now();
				me.today = 0;
			}
			if (me.today >= DAY_TIMES) {
				send(conn, new JSONObject().put("type", 6).put("tips", "今天的对战次数已用完，请明天再来"));
				return;
			}
			if (me.room != null) {
				// a match the player left on another connection
				end(me.room);
			}
			// the free stand-in opponent nearest in PK score, or a new one
			Player bot = null;
			for (Player p : players.values()) {
				if (p.bot && p.room == null && (bot == null || Math.abs(p.user.pkscore - me.user.pkscore)
						< Math.abs(bot.user.pkscore - me.user.pkscore))) {
					bot = p;
				}
			}
			if (bot == null) {
				RankServer.User u = new RankServer.User();
				u.id = ++lastBot;
				u.nick = "陪练" + (lastBot - 900000);
				bot = new Player(u, true);
				players.put(u.id, bot);
			}
			me.today++;
			Room room = new Room(++lastRoom, conn, me, bot);
			me.room = bot.room = room;
			conn.setAttachment(room);
			nextRound(room);
		}

		private void nextRound(Room room) throws Exception {
			if (room.over) {
				return;
			}
			room.round++;
			room.asking = room.meAnswered = room.botAnswered = room.propUsed = false;
			room.removed.clear();
			Question q;
			do {
				q = pool.get(room.random.nextInt(pool.size()));
			} while (room.used.contains(q));
			room.used.add(q);
			List<String> wrong = new ArrayList<>();
			for (Question o : pool) {
				if (!o.name.equals(q.name) && !wrong.contains(o.name)) {
					wrong.add(o.name);
				}
			}
			Collections.shuffle(wrong, room.random);
			room.right = room.random.nextInt(4);
			room.answers = new String[4];
			for (int i = 0, w = 0; i < 4; i++) {
				room.answers[i] = i == room.right ? q.name : wrong.get(w++);
			}
			send(room.conn, new JSONObject().put("type", 0).put("room", roomInfo(room))
					.put("me", playerInfo(room.me, room.meScore)).put("player", playerInfo(room.bot, room.botScore)));
			final Question question = q;
			later(READY_MS, room, () -> ask(room, question));
		}

		private void ask(Room room, Question q) throws Exception {
			room.asking = true;
			JSONObject question = new JSONObject().put("resurl", "http://media.example/mp3/" + q.id + ".mp3")
					.put("tip", q.tip).put("tipword", q.tipword);
			for (int i = 0; i < 4; i++) {
				question.put("a" + (i + 1), room.answers[i]);
			}
			send(room.conn, new JSONObject().put("type", 3).put("room", roomInfo(room)).put("question", question)
					.put("prop", prop(room)).put("me", playerInfo(room.me, room.meScore))
					.put("player", playerInfo(room.bot, room.botScore)));
			// the stand-in opponent knows most sounds: it misses every third question id
			int round = room.round;
			later(400 + (q.id % 5) * 200, room, () -> {
				if (room.round == round) {
					room.botError = q.id % 3 == 0 ? 1 : 0;
					room.botScore += room.botError == 0 ? points(room) : 0;
					room.botAnswered = true;
					send(room.conn, new JSONObject().put("type", 2)
							.put("player", playerInfo(room.bot, room.botScore).put("state", 2))
							.put("answer", new JSONObject().put("qround", round).put("error", room.botError)));
					roundOver(room);
				}
			});
			later(QTIME * 1000L, room, () -> {
				if (room.round == round && !room.meAnswered) {
					judge(room, 2);
				}
			});
		}

		private void answer(Room room, int result) throws Exception {
			judge(room, result - 1 == room.right ? 0 : 1);
		}

		/** error: 0 right, 1 wrong, 2 out of time. */
		private void judge(Room room, int error) throws Exception {
			room.meAnswered = true;
			room.meError = error;
			room.meScore += error == 0 ? points(room) : 0;
			send(room.conn, new JSONObject().put("type", 1).put("me", playerInfo(room.me, room.meScore).put("state", 2))
					.put("answer", new JSONObject().put("qround", room.round).put("result", room.right + 1).put("error", error)));
			roundOver(room);
		}

		private void removeWrongAnswer(Room room) throws Exception {
			int errorid = 0;
			if (!room.propUsed) {
				List<Integer> left = new ArrayList<>();
				for (int i = 0; i < 4; i++) {
					if (i != room.right && !room.removed.contains(i)) {
						left.add(i);
					}
				}
				int pick = left.get(room.random.nextInt(left.size()));
				room.removed.add(pick);
				room.propUsed = true;
				errorid = pick + 1;
			}
			send(room.conn, new JSONObject().put("type", 5).put("qround", room.round).put("errorid", errorid)
					.put("prop", prop(room)));
		}

		private void roundOver(Room room) throws Exception {
			if (room.meAnswered && room.botAnswered) {
				room.asking = false;
				later(NEXT_MS, room, () -> {
					if (room.round < ROUNDS - 1) {
						nextRound(room);
					} else {
						result(room);
					}
				});
			}
		}

		private void result(Room room) throws Exception {
			int pkwin = room.meScore > room.botScore ? 1 : room.meScore < room.botScore ? 0 : 2;
			int meReward = pkwin == 1 ? WIN_REWARD : 0, botReward = pkwin == 0 ? WIN_REWARD : 0;
			int rank;
			synchronized (RankServer.class) {
				score(room.me.user, pkwin, room.meScore + meReward);
				score(room.bot.user, pkwin == 2 ? 2 : 1 - pkwin, room.botScore + botReward);
				rank = RankServer.ranks(room.me.user, false).getInt("currank_pkscore");
			}
			end(room);
			send(room.conn, new JSONObject().put("type", 4)
					.put("me", playerInfo(room.me, room.meScore).put("reward", meReward).put("userpkscorerank", rank))
					.put("player", playerInfo(room.bot, room.botScore).put("reward", botReward))
					.put("result", new JSONObject().put("pkwin", pkwin)
							.put("time", (System.currentTimeMillis() - room.startTime) / 1000)));
			room.conn.close(1000, "match over");
		}

		private static void score(RankServer.User p, int pkwin, int gain) {
			p.win += pkwin == 1 ? 1 : 0;
			p.lose += pkwin == 0 ? 1 : 0;
			p.draw += pkwin == 2 ? 1 : 0;
			p.pkscore += gain;
		}

		private static void end(Room room) {
			room.over = true;
			room.me.room = room.bot.room = null;
		}

		private static int points(Room room) {
			return room.isSuper() ? 20 : 10;
		}

		private static JSONObject roomInfo(Room room) throws Exception {
			return new JSONObject().put("roomid", room.id).put("qno", ROUNDS).put("qround", room.round)
					.put("qtime", QTIME).put("super", room.isSuper() ? 1 : 0);
		}

		private static JSONObject prop(Room room) throws Exception {
			return new JSONObject().put("title", "去掉一个错误答案").put("visible", room.propUsed ? 0 : 1)
					.put("mount", PROP_PRICE);
		}

		private static JSONObject playerInfo(Player p, int currscore) throws Exception {
			RankServer.User u = p.user;
			return new JSONObject().put("userid", u.id).put("usernick", u.nick).put("usertitle", p.title())
					.put("win", u.win).put("draw", u.draw).put("lose", u.lose).put("pkscore", u.pkscore)
					.put("currscore", currscore).put("reward", 0).put("state", 0);
		}

		interface Task {
			void run() throws Exception;
		}

		/** Runs the task after ms unless the room's match has ended by then. */
		private void later(long ms, Room room, Task task) {
			timer.schedule(() -> {
				synchronized (Server.this) {
					try {
						if (!room.over) {
							task.run();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, ms, TimeUnit.MILLISECONDS);
		}

		private static void send(WebSocket conn, JSONObject msg) throws Exception {
			if (conn.isOpen()) {
				conn.send(new JSONObject().put("data", Base64.getEncoder().encodeToString(
						zip(msg.toString().getBytes(StandardCharsets.UTF_8)))).toString());
			}
		}

		private static byte[] zip(byte[] data) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (DeflaterOutputStream out = new DeflaterOutputStream(bos)) {
				out.write(data);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return bos.toByteArray();
		}

		private static byte[] unzip(byte[] data) throws Exception {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (InflaterOutputStream out = new InflaterOutputStream(bos)) {
				out.write(data);
			}
			return bos.toByteArray();
		}

		private static String md5(String text) throws Exception {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		}
	}
}
