// The media server (http://media.example/, on port 80 of the address stubs/hosts gives it) as a plain
// stand-in: level sounds (/mp3/<id>.mp3: the bundled sound decoded with PlayScene's key, or for an
// id not bundled the first bundled one as placeholder), the share page (/share/?id=), the full
// music and video that media.dat names (the placeholder sound's bytes), the players' head pictures
// (/head/<userid>.png, drawn here) and the files of RankServer's newer config (/data/<name>: the
// bundled assets' bytes, so the update yields the same data).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

public class MediaServer {
	static final String URL = "http://media.example/";
	private static final Path ASSETS = Paths.get("src/main/assets");
	private static HttpServer server;

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("media.example", 80), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", MediaServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getQuery();
		byte[] body = null;
		String type = "audio/mpeg";
		if (path.matches("/mp3/\\d+\\.mp3")) {
			body = sound(Integer.parseInt(path.substring(5, path.length() - 4)));
		} else if (path.equals("/share/") && query != null && query.matches("id=\\d+")) {
			type = "text/html; charset=utf-8";
			body = ("<html><head><meta charset=\"utf-8\"><title>疯狂猜声</title></head><body><h3>亲，您的魔力耳朵能听出这是神马？</h3>"
					+ "<audio controls src=\"/mp3/" + query.substring(3) + ".mp3\"></audio></body></html>").getBytes(StandardCharsets.UTF_8);
		} else if (Files.readString(ASSETS.resolve("media.dat")).contains("\"" + URL.replaceAll("/$", "") + path + "\"")) {
			body = sound(0);
		} else if (path.matches("/head/\\d+\\.png")) {
			type = "image/png";
			body = head(Integer.parseInt(path.replaceAll("\\D+", "")));
		} else if (path.matches("/data/[\\w.]+") && Files.isRegularFile(ASSETS.resolve(path.substring(6)))) {
			type = "application/octet-stream";
			body = Files.readAllBytes(ASSETS.resolve(path.substring(6)));
		}
		if (body == null) {
			RankServer.reply(ex, 404, "text/plain", "not found".getBytes());
		} else {
			RankServer.reply(ex, 200, type, body);
		}
	}

	/** A playable mp3: the bundled sound of id decoded as PlayScene decodes it, else the first bundled one. */
	static byte[] sound(int id) throws IOException {
		if (!Files.exists(ASSETS.resolve("mp3/" + id + ".mp3"))) {
			try (var files = Files.list(ASSETS.resolve("mp3"))) {
				id = files.map(f -> Integer.parseInt(f.getFileName().toString().replace(".mp3", ""))).sorted().findFirst().get();
			}
		}
		byte[] data = Files.readAllBytes(ASSETS.resolve("mp3/" + id + ".mp3"));
		char[] key = (Integer.toHexString(id) + Integer.toHexString(id * 3424) + Integer.toHexString(id * 6543)).toCharArray();
		for (int i = 0; i < data.length; i++) {
			data[i] ^= key[i % key.length];
		}
		return data;
	}

	/** A 64x64 head picture: a ring on a background whose colour follows the user id. */
	static byte[] head(int userid) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int color = java.awt.Color.HSBtoRGB(userid * 0.17f % 1, 0.6f, 0.9f);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				int r = (x - 32) * (x - 32) + (y - 32) * (y - 32);
				image.setRGB(x, y, r > 400 && r < 700 ? 0xffffff : color);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
