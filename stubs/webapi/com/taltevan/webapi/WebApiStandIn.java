// A stand-in for the app's Web API, for runs and tests: an HTTP server on 127.0.0.1 that answers the
// app's /WebApi/api/... calls from in-memory state seeded from JSON ("{base}" in the seed becomes
// http://127.0.0.1:<port>/). Run: java -cp <classes>:gson.jar com.taltevan.webapi.WebApiStandIn <port> <seed.json>
package com.taltevan.webapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

public class WebApiStandIn {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter SHOW = DateTimeFormatter.ofPattern("yyyy年MM月dd日 EEE", Locale.CHINA);
	static final String[] ACCOUNT_FIELDS = { "Account", "AppUserID", "HeadPic", "NickName", "ShuXiang", "XingZuo",
			"PhoneNumber", "Email", "Position", "Description" };
	static final String[] INDEX_FIELDS = { "InfoID", "InfoType", "TitleTip", "TitleType", "Title", "Content",
			"ContentType", "InfoPic", "InfoPicThumb", "PublishTime", "ShowTime", "Coins", "PlayState" };

	record Reply(int code, Object body) {
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final HttpServer server;
	private final String base;
	private final JsonObject state;
	private final List<JsonObject> items, users, comments, feedback;
	private final Map<String, byte[]> files = new HashMap<>();
	private final Set<String> supports = new HashSet<>();
	private LocalDateTime lastStamp = LocalDateTime.MIN;
	private int shakeNext, uploads;

	private WebApiStandIn(int port, String seedJson) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		state = JsonParser.parseString(seedJson.replace("{base}", base)).getAsJsonObject();
		items = list("Items");
		users = list("Users");
		comments = list("Comments");
		feedback = list("Feedback");
		for (JsonObject it : items) {
			JsonObject b = it.getAsJsonObject("InfoBase");
			if (str(b, "ShowTime").isEmpty())
				b.addProperty("ShowTime", time(str(b, "PublishTime")).format(SHOW));
			if (!it.has("InfoStat"))
				it.add("InfoStat", new JsonObject());
			for (String k : new String[] { "CommentCount", "SupportCount", "HotLevel", "ReadCount" })
				if (!it.getAsJsonObject("InfoStat").has(k))
					it.getAsJsonObject("InfoStat").addProperty(k, 0);
		}
		for (JsonObject u : users) {
			for (String k : ACCOUNT_FIELDS)
				if (!u.has(k))
					u.addProperty(k, k.equals("AppUserID") ? UUID.randomUUID().toString() : "");
			if (!u.has("Sex"))
				u.addProperty("Sex", 1);
		}
		if (state.has("Files"))
			for (Map.Entry<String, JsonElement> e : state.getAsJsonObject("Files").entrySet())
				files.put(e.getKey(), e.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
		server.createContext("/", this::exchange);
		server.start();
	}

	public static WebApiStandIn start(int port, String seedJson) throws IOException {
		return new WebApiStandIn(port, seedJson);
	}

	public static WebApiStandIn start(int port, Path seedFile) throws IOException {
		return new WebApiStandIn(port, Files.readString(seedFile, StandardCharsets.UTF_8));
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** http://127.0.0.1:<port>/ ; the app's server URL is getBaseUrl() + "WebApi/". */
	public String getBaseUrl() {
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		WebApiStandIn s = start(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("Web API stand-in at " + s.getBaseUrl() + "WebApi/");
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] out;
			int code;
			synchronized (this) {
				Reply r;
				try {
					if (path.startsWith("/WebApi/api/"))
						r = api(ex.getRequestMethod() + " " + path.substring(12), q, body, ctype == null ? "" : ctype);
					else if (ex.getRequestMethod().equals("GET") && files.containsKey(path.substring(1)))
						r = new Reply(200, files.get(path.substring(1)));
					else
						r = null;
				} catch (RuntimeException e) {
					r = error(400, e.toString());
				}
				if (r == null)
					r = error(404, "Not found");
				code = r.code;
				out = r.body instanceof byte[] b ? b : gson.toJson(r.body).getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", r.body instanceof byte[] ? mime(path)
						: "application/json; charset=utf-8");
			}
			ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} finally {
			ex.close();
		}
	}

	private Reply api(String call, Map<String, String> q, byte[] body, String ctype) {
		Map<String, String> f = ctype.startsWith("multipart/") ? Map.of() : form(new String(body, StandardCharsets.UTF_8));
		String uid = q.getOrDefault("uid", "");
		switch (call) {
		case "GET HotInfo":
			return ok(newest(items.stream().filter(i -> bool(i, "Hot")).toList(), this::publishTime).stream()
					.map(this::news).toList());
		case "GET PlayInfo", "GET ColumnInfo", "GET ColumnVideo": {
			String name = call.substring(4);
			List<JsonObject> in = items.stream().filter(i -> !i.has("Lists")
					|| i.getAsJsonArray("Lists").contains(new JsonPrimitive(name))).toList();
			return ok(page(in, this::publishTime, q).stream().map(this::news).toList());
		}
		case "GET Topic": {
			JsonObject it = find(items, i -> str(i.getAsJsonObject("InfoBase"), "InfoID"), q.get("tid"));
			if (it == null)
				return null;
			bump(it.getAsJsonObject("InfoStat"), "ReadCount");
			JsonObject t = new JsonObject();
			t.addProperty("Label", str(it, "Label"));
			t.addProperty("LabelType", it.has("LabelType") ? it.get("LabelType").getAsInt() : 0);
			t.add("InfoBase", it.get("InfoBase"));
			t.add("InfoStat", it.get("InfoStat"));
			return ok(t);
		}
		case "GET Vote": {
			JsonObject it = vote(q.get("vid"));
			if (it == null)
				return null;
			bump(it.getAsJsonObject("InfoStat"), "ReadCount");
			return ok(voteEntity(it, uid));
		}
		case "POST VoteTalk": {
			JsonObject it = vote(f.get("VoteID"));
			String user = f.getOrDefault("AppUserID", "");
			if (it == null)
				return null;
			if (user(user) == null)
				return error(403, "用户不存在");
			JsonObject v = it.getAsJsonObject("Vote");
			if (voted(v, user))
				return new Reply(400, voteEntity(it, user));
			for (String id : f.getOrDefault("Selected", "").split(";"))
				for (JsonElement o : v.getAsJsonArray("Options"))
					if (!id.isBlank() && str(o.getAsJsonObject(), "OptionID").equals(id.trim()))
						bump(o.getAsJsonObject(), "VoteCount");
			v.getAsJsonArray("Voters").add(user);
			bump(v, "PersonCount");
			return ok(voteEntity(it, user));
		}
		case "GET UserTalk":
			return ok(page(comments.stream().filter(c -> str(c, "InfoID").equals(q.get("infoID"))).toList(),
					c -> str(c, "CommentTime"), q).stream().map(this::talk).toList());
		case "POST UserTalk": {
			JsonObject it = find(items, i -> str(i.getAsJsonObject("InfoBase"), "InfoID"), f.get("InfoID"));
			if (it == null)
				return null;
			if (user(f.get("AppUserID")) == null)
				return error(403, "用户不存在");
			JsonObject c = new JsonObject();
			c.addProperty("InfoID", f.get("InfoID"));
			c.addProperty("UserTalkID", UUID.randomUUID().toString());
			c.addProperty("AppUserID", f.get("AppUserID"));
			c.addProperty("Comment", f.getOrDefault("Comment", ""));
			c.addProperty("SelectedLabel", f.getOrDefault("SelectedLabel", ""));
			c.addProperty("CommentTime", now());
			c.addProperty("SupportCount", 0);
			comments.add(c);
			bump(it.getAsJsonObject("InfoStat"), "CommentCount");
			return ok(talk(c));
		}
		case "POST Support": {
			JsonObject c = find(comments, t -> str(t, "UserTalkID"), f.get("InfoID"));
			if (c == null)
				return null;
			if (supports.add(f.getOrDefault("AppUserID", "") + "|" + f.get("InfoID")))
				bump(c, "SupportCount");
			return ok(c.get("SupportCount").getAsInt());
		}
		case "POST Auth": {
			JsonObject u = find(users, x -> str(x, "Account"), f.get("Account"));
			if (u == null)
				return error(400, "账号不存在");
			if (!str(u, "Password").equals(f.get("Password")))
				return error(400, "密码错误");
			return ok(account(u));
		}
		case "POST AppUser": {
			if (q.containsKey("uid")) {
				JsonObject u = user(uid);
				if (u == null)
					return error(404, "用户不存在");
				for (String k : new String[] { "NickName", "Email", "PhoneNumber", "Position", "Description", "ShuXiang",
						"XingZuo" })
					if (f.containsKey(k))
						u.addProperty(k, f.get(k));
				if (f.containsKey("Sex"))
					u.addProperty("Sex", "2".equals(f.get("Sex")) ? 2 : 1);
				return ok(account(u));
			}
			String acc = f.getOrDefault("Account", ""), pwd = f.getOrDefault("Password", "");
			if (acc.isEmpty() || pwd.isEmpty())
				return error(400, "账号或密码为空");
			if (find(users, x -> str(x, "Account"), acc) != null)
				return error(400, "账号已存在");
			JsonObject u = new JsonObject();
			for (String k : ACCOUNT_FIELDS)
				u.addProperty(k, "");
			u.addProperty("Account", acc);
			u.addProperty("Password", pwd);
			u.addProperty("AppUserID", UUID.randomUUID().toString());
			u.addProperty("NickName", acc);
			u.addProperty("Sex", 1);
			users.add(u);
			return ok(account(u));
		}
		case "POST AppUserHeader": {
			JsonObject u = user(uid);
			if (u == null)
				return error(404, "用户不存在");
			String name = "files/head-" + uid + "-" + (++uploads) + q.getOrDefault("extFileName", ".jpg");
			files.put(name, upload(body, ctype));
			u.addProperty("HeadPic", base + name);
			return ok(account(u));
		}
		case "GET Feedback":
			return ok(page(feedback.stream().filter(b -> str(b, "AppUserID").equals(uid)).toList(),
					b -> str(b, "CreateTime"), q));
		case "POST Feedback": {
			JsonObject b = new JsonObject();
			b.addProperty("FeedbackID", UUID.randomUUID().toString());
			b.addProperty("Content", f.getOrDefault("Content", ""));
			b.addProperty("Contact", f.getOrDefault("Contact", ""));
			b.addProperty("AppUserID", f.getOrDefault("AppUserID", ""));
			b.addProperty("CreateTime", now());
			b.addProperty("IsReplyInfo", false);
			feedback.add(b);
			return ok(b);
		}
		case "GET HomePicture":
			return ok(state.has("HomePictures") ? state.get("HomePictures") : new JsonArray());
		case "GET App/ColumnInfo":
			return ok(str(state, "ColumnPage"));
		case "GET App/Copyright":
			return ok(str(state, "CopyrightPage"));
		case "GET ShakeInfo":
			return items.isEmpty() ? null : ok(news(items.get(shakeNext++ % items.size())));
		default:
			return null;
		}
	}

	/** Newest first; empty fromTime gives the newest take, up=1 the take just newer, else the take just older. */
	private List<JsonObject> page(List<JsonObject> all, Function<JsonObject, String> t, Map<String, String> q) {
		List<JsonObject> l = newest(all, t);
		String from = q.getOrDefault("fromTime", "");
		int take = q.containsKey("take") ? Integer.parseInt(q.get("take")) : 10;
		boolean up = "1".equals(q.get("up"));
		if (!from.isEmpty()) {
			LocalDateTime f = time(from);
			l.removeIf(o -> up ? !time(t.apply(o)).isAfter(f) : !time(t.apply(o)).isBefore(f));
		}
		int n = Math.min(take, l.size());
		return new ArrayList<>(up && !from.isEmpty() ? l.subList(l.size() - n, l.size()) : l.subList(0, n));
	}

	private static List<JsonObject> newest(List<JsonObject> all, Function<JsonObject, String> t) {
		List<JsonObject> l = new ArrayList<>(all);
		l.sort(Comparator.comparing((JsonObject o) -> time(t.apply(o))).reversed());
		return l;
	}

	private JsonObject news(JsonObject it) {
		JsonObject idx = new JsonObject(), b = it.getAsJsonObject("InfoBase");
		for (String k : INDEX_FIELDS)
			if (b.has(k))
				idx.add(k, b.get(k));
		JsonObject n = new JsonObject();
		n.add("InfoIndex", idx);
		n.add("InfoStat", it.get("InfoStat"));
		return n;
	}

	private JsonObject voteEntity(JsonObject it, String uid) {
		JsonObject v = it.getAsJsonObject("Vote"), e = new JsonObject();
		if (!v.has("Voters"))
			v.add("Voters", new JsonArray());
		int total = 0;
		for (JsonElement o : v.getAsJsonArray("Options"))
			total += num(o.getAsJsonObject(), "VoteCount");
		JsonArray results = new JsonArray();
		for (JsonElement o : v.getAsJsonArray("Options")) {
			JsonObject r = o.getAsJsonObject().deepCopy();
			int c = num(r, "VoteCount");
			r.addProperty("VoteCount", c);
			r.addProperty("VotePercent", String.format(Locale.US, "%.3f", total == 0 ? 0.0 : c / (double) total));
			results.add(r);
		}
		e.add("InfoBase", it.get("InfoBase"));
		e.add("InfoStat", it.get("InfoStat"));
		e.addProperty("VoteType", num(v, "VoteType"));
		e.addProperty("OptionType", num(v, "OptionType"));
		e.addProperty("TotalCount", total);
		e.addProperty("PersonCount", num(v, "PersonCount"));
		e.addProperty("CanVote", !voted(v, uid));
		e.addProperty("HasResults", bool(v, "HasResults") || voted(v, uid));
		e.add("Results", results);
		return e;
	}

	private JsonObject talk(JsonObject c) {
		JsonObject t = c.deepCopy(), u = user(str(c, "AppUserID"));
		if (u != null) {
			t.addProperty("NickName", str(u, "NickName"));
			t.addProperty("HeadPic", str(u, "HeadPic"));
			t.add("Sex", u.get("Sex"));
		}
		t.addProperty("ShowTime", str(c, "CommentTime").length() >= 16 ? str(c, "CommentTime").substring(0, 16) : "");
		return t;
	}

	private JsonObject account(JsonObject u) {
		JsonObject a = u.deepCopy();
		a.remove("Password");
		return a;
	}

	private boolean voted(JsonObject v, String uid) {
		return v.has("Voters") && v.getAsJsonArray("Voters").contains(new JsonPrimitive(uid));
	}

	private JsonObject vote(String id) {
		JsonObject it = find(items, i -> str(i.getAsJsonObject("InfoBase"), "InfoID"), id);
		return it != null && it.has("Vote") ? it : null;
	}

	private JsonObject user(String id) {
		return find(users, u -> str(u, "AppUserID"), id);
	}

	private String publishTime(JsonObject it) {
		return str(it.getAsJsonObject("InfoBase"), "PublishTime");
	}

	/** Now, kept strictly after the previous stamp so that time paging never ties. */
	private String now() {
		LocalDateTime t = LocalDateTime.now().withNano(0);
		lastStamp = t.isAfter(lastStamp) ? t : lastStamp.plusSeconds(1);
		return lastStamp.format(TIME);
	}

	private static byte[] upload(byte[] body, String ctype) {
		int b = ctype.indexOf("boundary=");
		if (b < 0)
			return body;
		String boundary = "--" + ctype.substring(b + 9).split(";")[0].replace("\"", "").trim();
		String s = new String(body, StandardCharsets.ISO_8859_1);
		int p = s.indexOf("filename=");
		int start = s.indexOf("\r\n\r\n", p < 0 ? s.indexOf(boundary) : p) + 4;
		int end = s.indexOf("\r\n" + boundary, start);
		return Arrays.copyOfRange(body, start, end < 0 ? body.length : end);
	}

	private List<JsonObject> list(String key) {
		List<JsonObject> l = new ArrayList<>();
		if (state.has(key))
			state.getAsJsonArray(key).forEach(e -> l.add(e.getAsJsonObject()));
		return l;
	}

	private static JsonObject find(List<JsonObject> l, Function<JsonObject, String> key, String v) {
		return l.stream().filter(o -> key.apply(o).equals(v)).findFirst().orElse(null);
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	private static LocalDateTime time(String s) {
		return LocalDateTime.parse(s, TIME);
	}

	private static String str(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	private static int num(JsonObject o, String k) {
		return o.has(k) ? o.get(k).getAsInt() : 0;
	}

	private static boolean bool(JsonObject o, String k) {
		return o.has(k) && o.get(k).getAsBoolean();
	}

	private static void bump(JsonObject o, String k) {
		o.addProperty(k, num(o, k) + 1);
	}

	private static String mime(String path) {
		return path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg" : path.endsWith(".png") ? "image/png"
				: path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
	}

	private static Reply ok(Object body) {
		return new Reply(200, body);
	}

	private static Reply error(int code, String msg) {
		JsonObject e = new JsonObject();
		e.addProperty("ErrorMsg", msg);
		return new Reply(code, e);
	}
}
