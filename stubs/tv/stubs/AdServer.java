// The ad server (the SDK's meta-data AD_SERVER_URL, http://ad.example/, on port 80 of the address
// stubs/hosts gives the name) as a plain in-memory stand-in. /init, /reload and /event are
// ApiClient's signed GETs: the sign is md5("GET" + the other parameters as key=value in key order +
// secret), and each answer is {"response_params": {...}, "sign": md5(response_params as text +
// secret)}; a bad sign gets {"error_code": 30603}. The secret is the one ApiClient uses when built
// without one: RequestSigner.defaultSecret, never assigned, which StringBuilder appends as "null".
// /init and /reload give APP_KEY code 0 and a cache list of four adverts, types 0 to 3, whose media
// (/media/, placeholder bytes) and pages (/page/<aid>.zip) it serves; any other app key gets code 1.
// /event records the event and answers a visit check ("check_visit<n>") with code 100 once the
// advert's param link, /visit?aid=&deviceid= (what the phone opens from the page), has been opened.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdServer {
	static final String URL = "http://ad.example/";
	/** The one app key it knows. */
	public static final String APP_KEY = "a3f09b12";
	private static final String SECRET = String.valueOf((String) null);
	/** A 24-byte MP4 file type box: the placeholder for every advert's video. */
	private static final byte[] MP4 = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
			'i', 's', 'o', 'm', 'm', 'p', '4', '1' };
	private static HttpServer server;
	private static final List<JSONObject> events = new ArrayList<>();
	private static final Set<String> visits = new HashSet<>();
	private static final List<String> downloads = new ArrayList<>();

	/** Starts with no events and no visits; does nothing while it runs. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		events.clear();
		visits.clear();
		downloads.clear();
		try {
			server = HttpServer.create(new InetSocketAddress("ad.example", 80), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", AdServer::handle);
		server.start();
	}

	public static void stop() {
		HttpServer running;
		synchronized (AdServer.class) {
			running = server;
			server = null;
		}
		// outside the lock, which a request still being answered waits for
		if (running != null) {
			running.stop(0);
		}
	}

	/** The paths of the media and pages asked for so far. */
	public static synchronized List<String> downloads() {
		return new ArrayList<>(downloads);
	}

	/** The events reported so far: appkey, deviceid, channel, aid, action. */
	public static synchronized List<JSONObject> events() {
		return new ArrayList<>(events);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = new TreeMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		if (path.startsWith("/media/") || path.startsWith("/page/")) {
			synchronized (AdServer.class) {
				downloads.add(path);
			}
		}
		try {
			if (path.equals("/init") || path.equals("/reload") || path.equals("/event")) {
				String sign = query.remove("sign");
				StringBuilder source = new StringBuilder("GET");
				query.forEach((k, v) -> source.append(k).append("=").append(v));
				JSONObject answer;
				if (!RankServer.md5(source + SECRET).equalsIgnoreCase(String.valueOf(sign))) {
					answer = new JSONObject().put("error_code", 30603).put("request_id", UUID.randomUUID().toString());
				} else {
					JSONObject params;
					synchronized (AdServer.class) {
						params = path.equals("/event") ? event(query) : cache(query, path.equals("/init"));
					}
					answer = new JSONObject().put("response_params", params)
							.put("sign", RankServer.md5(params.toString() + SECRET));
				}
				RankServer.reply(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/visit")) {
				synchronized (AdServer.class) {
					visits.add(query.get("aid") + " " + query.get("deviceid"));
				}
				RankServer.reply(ex, 200, "text/html; charset=utf-8",
						"<html><head><meta charset=\"utf-8\"></head><body><h3>已领取，回到电视上继续吧</h3></body></html>"
								.getBytes(StandardCharsets.UTF_8));
			} else if (path.matches("/media/\\d+\\.mp4")) {
				RankServer.reply(ex, 200, "video/mp4", MP4);
			} else if (path.matches("/media/\\d+\\.png")) {
				RankServer.reply(ex, 200, "image/png", MediaServer.head(Integer.parseInt(path.replaceAll("\\D+", ""))));
			} else if (path.matches("/page/\\d+\\.zip")) {
				RankServer.reply(ex, 200, "application/zip", page(Integer.parseInt(path.replaceAll("\\D+", ""))));
			} else {
				RankServer.reply(ex, 404, "text/plain", "not found".getBytes());
			}
		} catch (Exception e) {
			RankServer.reply(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The init or reload answer; init also gives the device an id when it has none. */
	private static JSONObject cache(Map<String, String> query, boolean init) throws Exception {
		if (!APP_KEY.equals(query.get("appkey"))) {
			return new JSONObject().put("code", 1).put("initCode", 1).put("initInfo", "appkey无效");
		}
		String device = query.getOrDefault("deviceid", "");
		if (device.isEmpty()) {
			device = UUID.randomUUID().toString();
		}
		JSONArray list = new JSONArray()
				.put(advert(101, 0, device, "暂停广告", "休息一下，看看新游戏"))
				.put(advert(102, 1, device, "开屏广告", "新游戏上线"))
				.put(advert(103, 2, device, "激励视频", "看完视频领奖励"))
				.put(advert(104, 3, device, "扫码下载", "手机扫码下载，领取游戏奖励"));
		JSONObject params = new JSONObject().put("code", 0).put("initCode", 0).put("initInfo", "成功");
		if (init) {
			params.put("androidId", device);
		}
		return params.put("cacheList", list);
	}

	/** An advert of the cache list: its video, and for types 2 and 3 a page; its param is its visit link. */
	private static JSONObject advert(int aid, int type, String device, String name, String info) throws Exception {
		return new JSONObject().put("aid", aid).put("type", type).put("productType", type == 3 ? 1 : 0)
				.put("interaction", type >= 2 ? 1 : 0).put("showMode", 0).put("valid", 3600)
				.put("resource", URL + "media/" + aid + ".mp4")
				.put("zipurl", type >= 2 ? URL + "page/" + aid + ".zip" : "")
				.put("param", URL + "visit?aid=" + aid + "&deviceid=" + device)
				.put("showTime", type == 1 ? 5 : 15).put("priority", 100).put("weight", 50)
				.put("appInfo", new JSONObject().put("icon", URL + "media/" + aid + ".png").put("name", name)
						.put("info", info).put("image", URL + "media/" + aid + ".png"));
	}

	private static JSONObject event(Map<String, String> query) throws Exception {
		if (!APP_KEY.equals(query.get("appkey"))) {
			return new JSONObject().put("code", 1);
		}
		events.add(new JSONObject(query));
		String action = query.getOrDefault("action", "");
		boolean visited = visits.contains(query.get("aid") + " " + query.get("deviceid"));
		return new JSONObject().put("code", action.startsWith("check_visit") && visited ? 100 : 0);
	}

	/** The advert's page: a zip holding index.html. */
	private static byte[] page(int aid) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("index.html"));
			zip.write(("<html><head><meta charset=\"utf-8\"></head><body><h3>广告 " + aid + "</h3>"
					+ "<p>用手机打开广告的链接领取奖励</p></body></html>").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}
}
