// Replacement of the app's server for tests and the start: binds 127.0.0.1 and serves api/p2p/, baofupayment/, images and banner pages.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubserver.State.Bank;
import stubserver.State.Trade;
import stubserver.State.User;

/**
 * The server behind HttpUtil.URL. Every answer is computed from the in-memory state and the request.
 * Tests use the Java calls below (only JDK types, so they also work from another class loader,
 * e.g. another Robolectric sandbox of the same JVM).
 */
public class P2PServer {
	private static final String KEY = "stubserver.P2PServer@";
	private final int port;
	private HttpServer http;
	private Object foreign; // the instance that already serves this port from another class loader
	State state = new State();
	private final Handlers handlers = new Handlers(this);
	private final Map<String, byte[]> images = new HashMap<>();
	private boolean held; // a test holds the answers, as a slow network would
	private boolean failing; // a test has the server fail, as a broken one would
	private final Map<String, String> answers = new HashMap<>(); // endpoint -> the answer a test set for it
	private final List<String> requests = new ArrayList<>(); // "METHOD path?query" of each api/p2p/ and baofupayment/ request

	private P2PServer(int port) { this.port = port; }

	/** Starts on the port of the system property p2p.port (default 18080). */
	public static P2PServer start() { return start(Integer.getInteger("p2p.port", 18080)); }

	/** Binds 127.0.0.1:port, or returns the server already running on that port in this JVM. */
	public static P2PServer start(int port) {
		Properties reg = System.getProperties();
		synchronized (reg) {
			Object o = reg.get(KEY + port);
			if (o instanceof P2PServer) return (P2PServer) o;
			P2PServer s = new P2PServer(port);
			if (o != null) { s.foreign = o; return s; }
			try {
				s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			} catch (IOException e) {
				throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
			}
			s.makeImages();
			s.http.createContext("/", s::serve);
			s.http.setExecutor(Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; }));
			s.http.start();
			reg.put(KEY + port, s);
			System.out.println("[stubserver] serving http://127.0.0.1:" + port + "/");
			return s;
		}
	}

	public int port() { return port; }

	public void stop() {
		if (foreign != null) { call("stop"); return; }
		synchronized (System.getProperties()) {
			System.getProperties().remove(KEY + port);
			http.stop(0);
		}
	}

	// ---------------------------------------------------------------- Java calls for tests
	/** The last SMS code sent to the phone and not yet used, or null. */
	public synchronized String lastCode(String phone) {
		if (foreign != null) return (String) call("lastCode", phone);
		return state.codes.get(phone);
	}

	/** The number of the newest recharge trade (baofupayment/SDK) of the phone, or null. */
	public synchronized String lastTradeNo(String phone) {
		if (foreign != null) return (String) call("lastTradeNo", phone);
		String no = null;
		for (Trade t : state.trades.values()) if (t.user.tel.equals(phone)) no = t.no;
		return no;
	}

	/** Counts the trade as paid (balance up; with a bound card this completes verification). False if unknown or already paid. */
	public synchronized boolean tradePaid(String tradeNo) {
		if (foreign != null) return (Boolean) call("tradePaid", tradeNo);
		return handlers.paid(tradeNo);
	}

	/** A snapshot of the user with that phone (profile, card, verification, money), or null. */
	@SuppressWarnings("unchecked")
	public synchronized Map<String, Object> user(String phone) {
		if (foreign != null) return (Map<String, Object>) call("user", phone);
		User u = state.users.get(phone);
		if (u == null) return null;
		state.settle(u);
		long now = System.currentTimeMillis();
		Map<String, Object> m = new LinkedHashMap<>();
		Object[] kv = {"tel", u.tel, "password", u.pwd, "token", u.token, "nickName", u.nick, "gender", u.gender, "email", u.email,
				"signature", u.sign, "address", u.address, "qq", u.qq, "icon", u.icon, "realName", u.realName, "idcard", u.idcard,
				"bankcard", u.bankcard, "bankid", u.bankid, "verified", u.verified, "balance", u.balance, "total", state.total(u, now),
				"pending", state.pending(u, now), "received", state.received(u, now), "holdings", u.holdings.size(),
				"records", u.recs.size(), "withdrawals", u.cashouts.size(), "ticket", u.ticket == null ? null : u.ticket.state(now)};
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		java.util.List<String> fb = new java.util.ArrayList<>(); // the user's feedback as "content|linkway"
		for (String[] f : state.feedback) if (f[0].equals(u.tel)) fb.add(f[1] + "|" + f[2]);
		m.put("feedback", fb);
		return m;
	}

	/** Forgets every user, purchase and code and restores the seed data. */
	public synchronized void reset() {
		if (foreign != null) { call("reset"); return; }
		state = new State();
		requests.clear();
		answers.clear();
		hold(false);
		fail(false);
	}

	/** While on, every api/p2p/ and baofupayment/ answer is computed but waits here before it is sent. */
	public synchronized void hold(boolean on) {
		if (foreign != null) { call("hold", on); return; }
		held = on;
		notifyAll();
	}

	/** While on, every api/p2p/ and baofupayment/ request is answered with HTTP 500 and changes nothing. */
	public synchronized void fail(boolean on) {
		if (foreign != null) { call("fail", on); return; }
		failing = on;
	}

	/** From now on api/p2p/{name} answers this JSON (e.g. an error state) and changes nothing; null: its own answer again. */
	public synchronized void answer(String name, String json) {
		if (foreign != null) { call("answer", name, json); return; }
		if (json == null) answers.remove(name); else answers.put(name, json);
	}

	/** "METHOD path?query" (the raw query, as it came) of each api/p2p/ and baofupayment/ request since the reset. */
	@SuppressWarnings("unchecked")
	public synchronized List<String> requests() {
		if (foreign != null) return (List<String>) call("requests");
		return new ArrayList<>(requests);
	}

	private Object call(String name, Object... args) {
		try {
			for (Method m : foreign.getClass().getMethods())
				if (m.getName().equals(name) && m.getParameterCount() == args.length) return m.invoke(foreign, args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException(name);
	}

	// ---------------------------------------------------------------- HTTP
	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), q);
			byte[] body = ex.getRequestBody().readAllBytes();
			byte[][] file = new byte[1][];
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/form-data")) multipart(body, ct, q, file);
			else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), q);
			boolean api = path.startsWith("/api/p2p/"), bf = path.startsWith("/baofupayment/");
			if (api || bf) {
				Object r;
				synchronized (this) {
					requests.add(ex.getRequestMethod() + " " + path + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
					if (failing) { send(ex, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8)); return; }
					String name = (bf ? "bf/" : "") + path.substring(path.lastIndexOf('/') + 1);
					r = answers.containsKey(name) ? JSON.parse(answers.get(name)) : handlers.handle(name, q, file[0]);
					while (held) wait();
				}
				System.out.println("[stubserver] " + ex.getRequestMethod() + " " + path + " " + q.keySet() + " -> "
						+ (r == null ? 404 : ((Map<?, ?>) r).get("state")));
				if (r == null) send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, "application/json;charset=utf-8", JSON.toJSONString(r).getBytes(StandardCharsets.UTF_8));
			} else if (banner(path) != null) {
				String[] b = banner(path);
				send(ex, 200, "text/html;charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + b[0] + "</title></head><body><h2>" + b[0]
						+ "</h2><p>" + b[1] + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] img;
				synchronized (this) { img = images.containsKey(path.substring(1)) ? images.get(path.substring(1)) : state.uploads.get(path.substring(1)); }
				if (img == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, img.length > 1 && img[0] == (byte) 0x89 && img[1] == 'P' ? "image/png" : "image/jpeg", img);
			}
		} catch (RuntimeException | InterruptedException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The banner behind /web/{n}.html, the page its webUrl names. */
	private static String[] banner(String path) {
		if (!path.matches("/web/\\d{1,2}\\.html")) return null;
		int n = Integer.parseInt(path.substring(5, path.indexOf('.')));
		return n >= 1 && n <= Handlers.BANNERS.length ? Handlers.BANNERS[n - 1] : null;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Connection", "close"); // one connection a request: loopj's pooled reuse races here
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream o = ex.getResponseBody()) { o.write(b); }
	}

	private static void form(String s, Map<String, String> q) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** Takes the text fields into q and the bytes of the (last) file part into file[0]. */
	private static void multipart(byte[] body, String ct, Map<String, String> q, byte[][] file) {
		int bi = ct.indexOf("boundary=");
		if (bi < 0) return;
		String boundary = ct.substring(bi + 9).split(";")[0].replace("\"", "").trim();
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, sep, 0);
		while (at >= 0) {
			int start = at + sep.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing boundary
			int next = indexOf(body, sep, start);
			if (next < 0) break;
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (head > 0 && head < next) {
				String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2)); // part ends with CRLF
				String name = attr(headers, "name");
				if (attr(headers, "filename") != null) file[0] = content;
				else if (name != null) q.put(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static String attr(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- images
	private void makeImages() {
		int[] banner = {0x1c96d4, 0xff7529, 0x38a66c};
		for (int i = 0; i < banner.length; i++) images.put("img/banner" + (i + 1) + ".png", png(720, 300, banner[i]));
		for (Bank b : state.banks) images.put(b.logo, png(96, 96, b.colour));
	}

	static byte[] png(int w, int h, int rgb) {
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[w * h];
		Arrays.fill(px, rgb);
		im.setRGB(0, 0, w, h, px, 0, w);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try {
			ImageIO.write(im, "png", o);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return o.toByteArray();
	}
}
