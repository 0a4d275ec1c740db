// Stand-in for the app's own web API (register, login, posts, likes, comments, votes, counts):
// a small in-memory server on http://127.0.0.1:18765 that answers the query strings and form bodies
// WebCalls sends with the JSON Parsers reads. Like a web server, it logs each request line to
// target/webapi-access.log.
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

public class WebApiServer {

	public static final int PORT = 18765;
	public static final String ACCESS_LOG = "target/webapi-access.log";

	static class Account {
		String uname, fname, passd, gender, device, session;
		Integer vote;
	}

	static class Post {
		long id, time;
		String uname, title, content, imgname, partyid;
		Set<String> likes = new HashSet<String>();
		List<Comment> comments = new ArrayList<Comment>();
	}

	static class Comment {
		long id, time;
		String uname, text;
	}

	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<Long, Post> posts = new LinkedHashMap<Long, Post>();
	private final SecureRandom random = new SecureRandom();
	private long nextPostId = 1, nextCommentId = 1;
	private HttpServer server;

	public void start() throws IOException {
		new FileOutputStream(ACCESS_LOG).close();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String body;
		try {
			try (Writer log = new FileWriter(ACCESS_LOG, StandardCharsets.UTF_8, true)) {
				log.write(ex.getRequestMethod() + " " + ex.getRequestURI() + "\n");
			}
			Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
			// The body's form fields count too, after the query's.
			parseQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).forEach(q::putIfAbsent);
			String path = ex.getRequestURI().getPath();
			body = answer(path.startsWith("/") ? path.substring(1) : path, q);
		} catch (RuntimeException e) {
			body = status(false, "-0002", e.toString());
		}
		byte[] bytes = (body == null ? status(false, "-0001", "Unknown call") : body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String answer(String call, Map<String, String> q) {
		String uname = q.get("uname");
		Account a = accounts.get(uname);
		switch (call) {
		case "checkavailability":
			return a == null ? status(true, "0001", "Username available") : status(false, "-0009", "Username taken");
		case "register":
			if (a != null) {
				return withSession(false, "-0009", "Username taken", "");
			}
			a = new Account();
			a.uname = uname;
			a.fname = q.getOrDefault("fname", "");
			a.passd = q.getOrDefault("passd", "");
			a.gender = q.getOrDefault("gender", "");
			a.device = q.getOrDefault("device", "");
			a.session = newSession();
			accounts.put(uname, a);
			return withSession(true, "0001", "Registered", a.session);
		case "login":
			if (a == null || !a.passd.equals(q.get("passd"))) {
				return withSession(false, "-0006", "Incorrect username or password", "");
			}
			a.device = q.getOrDefault("device", "");
			a.session = newSession();
			return withSession(true, "0001", "Logged in", a.session);
		case "stream": {
			long now = System.currentTimeMillis();
			StringBuilder sb = new StringBuilder();
			List<Post> list = new ArrayList<Post>(posts.values());
			for (int i = list.size() - 1; i >= 0; i--) {
				Post p = list.get(i);
				if (!p.partyid.equals(q.get("partyid"))) {
					continue;
				}
				sb.append(sb.length() == 0 ? "" : ",").append("{\"id\":").append(p.id)
						.append(",\"name\":").append(js(accounts.get(p.uname).fname))
						.append(",\"title\":").append(js(p.title)).append(",\"what\":").append(js(p.content))
						.append(",\"when\":").append(js(when(p.time))).append(",\"image\":").append(js(p.imgname))
						.append(",\"bfor\":").append((now - p.time) / 1000).append(",\"lcnt\":").append(p.likes.size())
						.append(",\"ccnt\":").append(p.comments.size()).append(",\"uname\":").append(js(md5(p.uname))).append('}');
			}
			return array(sb);
		}
		case "commentstream": {
			long now = System.currentTimeMillis();
			StringBuilder sb = new StringBuilder();
			Post p = posts.get(parseLong(q.get("postid")));
			for (Comment c : p == null ? new ArrayList<Comment>() : p.comments) {
				sb.append(sb.length() == 0 ? "" : ",").append("{\"id\":").append(c.id)
						.append(",\"uname\":").append(js(md5(c.uname))).append(",\"name\":").append(js(accounts.get(c.uname).fname))
						.append(",\"comment\":").append(js(c.text)).append(",\"when\":").append(js(when(c.time)))
						.append(",\"bfor\":").append((now - c.time) / 1000).append('}');
			}
			return array(sb);
		}
		case "votecount":
		case "postcount": {
			StringBuilder sb = new StringBuilder();
			for (int party = 1; party <= 4; party++) {
				int count = 0;
				if (call.equals("votecount")) {
					for (Account acc : accounts.values()) {
						count += acc.vote != null && acc.vote == party ? 1 : 0;
					}
				} else {
					long seen = parseLong(q.get("pid" + party));
					for (Post p : posts.values()) {
						count += p.partyid.equals(String.valueOf(party)) && p.id > seen ? 1 : 0;
					}
				}
				sb.append(party == 1 ? "" : ",").append("{\"partyid\":").append(party).append(",\"count\":").append(count).append('}');
			}
			return array(sb);
		}
		}
		// Everything below needs a valid authkey.
		if (!Set.of("beem", "like", "comment", "castvote").contains(call)) {
			return null;
		}
		if (a == null || a.session == null || !md5(a.session + a.device).equals(q.get("authkey"))) {
			return status(false, "-0007", "Invalid session");
		}
		if (call.equals("beem")) {
			Post p = new Post();
			p.id = nextPostId++;
			p.time = System.currentTimeMillis();
			p.uname = uname;
			p.title = q.getOrDefault("title", "");
			p.content = q.getOrDefault("content", "");
			p.imgname = q.getOrDefault("imgname", "");
			p.partyid = q.getOrDefault("partyid", "");
			posts.put(p.id, p);
			return status(true, "0001", "ok");
		}
		if (call.equals("castvote")) {
			a.vote = (int) parseLong(q.get("partyid"));
			return status(true, "0001", "ok");
		}
		Post p = posts.get(parseLong(q.get("postid")));
		if (call.equals("like")) {
			return p.likes.remove(uname) ? status(true, "0002", "Unliked") : p.likes.add(uname) ? status(true, "0001", "Liked") : null;
		}
		String text = q.getOrDefault("comment", "");
		for (Comment c : p.comments) {
			if (c.uname.equals(uname) && c.text.equals(text)) {
				return status(false, "-0011", "Duplicate comment");
			}
		}
		Comment c = new Comment();
		c.id = nextCommentId++;
		c.time = System.currentTimeMillis();
		c.uname = uname;
		c.text = text;
		p.comments.add(c);
		return status(true, "0001", "ok");
	}

	private String newSession() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		return String.format("%032x", new BigInteger(1, b));
	}

	static Map<String, String> parseQuery(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String md5(String s) {
		return S3Server.md5Hex(s.getBytes(StandardCharsets.UTF_8));
	}

	static String when(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	static String status(boolean ok, String code, String message) {
		return "{\"success\":" + ok + ",\"code\":" + js(code) + ",\"message\":" + js(message) + "}";
	}

	static String withSession(boolean ok, String code, String message, String session) {
		return "{\"success\":" + ok + ",\"code\":" + js(code) + ",\"message\":" + js(message) + ",\"session\":" + js(session) + "}";
	}

	static String array(StringBuilder items) {
		return "{\"success\":true,\"code\":\"0001\",\"message\":[" + items + "]}";
	}

	/** A JSON string literal; null becomes "". */
	static String js(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : (s == null ? "" : s).toCharArray()) {
			if (ch == '"' || ch == '\\') {
				sb.append('\\').append(ch);
			} else if (ch < 0x20) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.append('"').toString();
	}
}
