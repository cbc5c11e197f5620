// Backend stand-in for the app's server: HTTP plumbing, request parsing, routing and static files.
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {
	private static final List<Db> live = new ArrayList<>();
	private static byte[] placeholder;

	// the server's threads are daemons (started from a daemon thread), so a test JVM can end; main() waits
	public static synchronized int start(int port) {
		try {
			Db db = new Db();
			new Account(db);
			new Shop(db);
			new Content(db);
			new Promote(db);
			new Stock(db);
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
			server.createContext("/", ex -> handle(db, ex));
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			live.add(db);
			return server.getAddress().getPort();
		} catch (Exception e) {
			throw new RuntimeException("backend stand-in failed to start", e);
		}
	}

	public static synchronized String smsCode(String mobile) {
		for (int i = live.size() - 1; i >= 0; i--) {
			String c = live.get(i).codes.get(mobile);
			if (c != null) return c;
		}
		return null;
	}

	public static void main(String[] args) {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("backend stand-in on http://127.0.0.1:" + port);
		try {
			Thread.currentThread().join();
		} catch (InterruptedException ignored) {
		}
	}

	private static void handle(Db db, HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (path == null || path.isEmpty()) path = "/";
			Db.Req r = new Db.Req();
			r.path = path;
			String[] seg = path.replaceAll("^/+|/+$", "").split("/+");
			String key = seg.length >= 2 ? (seg[0] + "/" + seg[1]).toLowerCase(Locale.ROOT) : "";
			Db.Route route = db.routes.get(key);
			if (route == null) {
				staticFile(db, ex, path);
				return;
			}
			for (int i = 2; i + 1 < seg.length; i += 2) r.p.put(decode(seg[i]), decode(seg[i + 1]));
			query(r, ex.getRequestURI().getRawQuery(), false);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0) {
				if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) multipart(r, body, type);
				else query(r, new String(body, StandardCharsets.UTF_8), true);
			}
			JsonObject out;
			synchronized (db) {
				out = route.go(r);
			}
			send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "application/json; charset=utf-8", Db.fail(500, "服务器错误").toString().getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	private static void staticFile(Db db, HttpExchange ex, String path) throws Exception {
		String low = path.toLowerCase(Locale.ROOT);
		byte[] up = db.uploads.get(path);
		// Any path ending in a video or apk extension gets 16 zero bytes. Any image-like path, or
		// one under an upload or image folder, gets the same generated PNG whether or not such a
		// file exists. A real file server returns the file's own bytes, or an error when the file
		// is missing.
		if (up != null) send(ex, 200, low.endsWith(".png") ? "image/png" : "image/jpeg", up);
		else if (low.matches(".*\\.(mp4|3gp|avi|flv|mov|m3u8|apk)$")) send(ex, 200, "application/octet-stream", new byte[16]);
		else if (low.matches(".*\\.(png|jpg|jpeg|gif|bmp)$") || low.matches(".*/(uploads|upload|images?|img|pic|public)/.*"))
			send(ex, 200, "image/png", placeholder());
		else send(ex, 404, "application/json; charset=utf-8", Db.fail(404, "接口不存在").toString().getBytes(StandardCharsets.UTF_8));
	}

	// one plain solid-colour 64x64 PNG, built once
	private static synchronized byte[] placeholder() throws Exception {
		if (placeholder == null) {
			int w = 64;
			byte[] raw = new byte[w * (1 + w * 3)];
			for (int y = 0; y < w; y++) for (int x = 0; x < w; x++) {
				int i = y * (1 + w * 3) + 1 + x * 3;
				raw[i] = (byte) 0x9C; raw[i + 1] = (byte) 0xC9; raw[i + 2] = (byte) 0xA8;
			}
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw); }
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			placeholder = out.toByteArray();
		}
		return placeholder;
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(StandardCharsets.ISO_8859_1));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	// k=v&k=v: %XX is decoded; '+' stays '+' in a query string (sent raw), is a space in a form body
	private static void query(Db.Req r, String q, boolean form) {
		if (q == null || q.isEmpty()) return;
		for (String pair : q.split("&")) {
			if (pair.isEmpty()) continue;
			if (form) pair = pair.replace('+', ' ');
			int eq = pair.indexOf('=');
			if (eq < 0) r.p.put(decode(pair), "");
			else r.p.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
		}
	}

	static String decode(String s) {
		if (s.indexOf('%') < 0) return s;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < b.length; i++) {
			if (b[i] == '%' && i + 2 < b.length && hex(b[i + 1]) >= 0 && hex(b[i + 2]) >= 0) {
				out.write(hex(b[i + 1]) * 16 + hex(b[i + 2]));
				i += 2;
			} else out.write(b[i]);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(byte c) { return Character.digit((char) c, 16); }

	private static void multipart(Db.Req r, byte[] body, String type) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!m.find()) return;
		byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2;
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int end = next - 2;
			byte[] content = new byte[Math.max(0, end - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, content, 0, content.length);
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
			if (name.find()) {
				if (head.contains("filename=")) r.files.put(name.group(1), content);
				else r.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
			return i;
		}
		return -1;
	}
}
