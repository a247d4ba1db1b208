// Stand-in for the servers the app talks to, which can't be had here: the app's own API
// (ServerAPI.BASEURL, device API v1), the tax portal's three forms and the machine-invoice
// service. One loopback server answers them all: the app reaches it through the platform's HTTP
// proxy setting, so each request arrives with its absolute URL and is told apart by its path.
// It works from its data file, stubs/server/data.json, and keeps what is PUT in memory.
// Run alone: java standin.StandInServer [port] (see README.md).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StandInServer {
	static final String API = "/dandongtax/device/v1/";
	static final String DATA = "stubs/server/data.json";

	private final JsonObject data;
	private final HttpServer server;
	/** What PUT requests left behind: accounts by token, survey answers by user. */
	public final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
	public final Map<String, JsonArray> surveyAnswers = new ConcurrentHashMap<>();
	/** Machine-invoice sessions: JSESSIONID to the captcha code last shown, "" before one. */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();
	/** The code of the captcha image last drawn, which a person would read off the screen. */
	public volatile String lastCaptcha;
	private int nextId = 1;

	public StandInServer(int port) throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8))
				.getAsJsonObject();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println("stand-in server on 127.0.0.1:" + s.port());
	}

	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;
		String cookie;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static Reply json(Object o) {
		return new Reply(200, "application/json;charset=UTF-8", new Gson().toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply html(String s) {
		return new Reply(200, "text/html;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply status(int code, String text) {
		return new Reply(code, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			URI uri = ex.getRequestURI();
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			String text = body.toString(StandardCharsets.UTF_8);
			Map<String, String> query = form(uri.getRawQuery());
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			synchronized (this) {
				reply = route(ex.getRequestMethod(), uri.getPath(), query, text, cookie);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = status(400, "bad request: " + e);
		}
		if (reply.cookie != null)
			ex.getResponseHeaders().add("Set-Cookie", reply.cookie);
		ex.getResponseHeaders().add("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	static Map<String, String> form(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null && !raw.isEmpty())
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return map;
	}

	private Reply route(String method, String path, Map<String, String> q, String body, String cookie) {
		if (path.startsWith(API))
			return api(method, path.substring(API.length()), q, body);
		switch (path) {
		case "/nsrztzg.do":
			return taxpayerStatus(form(body));
		case "/zwcx.do":
			return invoiceValidity(form(body));
		case "/fpxgxx.do":
			return invoiceInfo(form(body));
		case "/wlfpcy/wlfp/fpcy_gz/index.jsp":
			String id = UUID.randomUUID().toString().replace("-", "");
			sessions.put(id, "");
			Reply r = html("<html><body>机打发票查询</body></html>");
			r.cookie = "JSESSIONID=" + id + "; Path=/wlfpcy";
			return r;
		case "/wlfpcy/wlfp/fpcy_gz/image.jsp":
			return captcha(session(cookie));
		case "/wlfpcy/WebServlet":
			return machineInvoice(session(cookie), form(body));
		}
		return status(404, "no such page: " + path);
	}

	// ---- the app's API ----

	private Reply api(String method, String path, Map<String, String> q, String body) {
		int offset = q.containsKey("offset") ? Integer.parseInt(q.get("offset")) : 0;
		int count = q.containsKey("count") ? Integer.parseInt(q.get("count")) : Integer.MAX_VALUE;
		String[] parts = path.split("/");
		switch (parts[0]) {
		case "account":
			JsonObject account = JsonParser.parseString(body).getAsJsonObject();
			accounts.put(account.get("token").getAsString(), account);
			return ok();
		case "dataversion":
			return objs(data.getAsJsonArray("versions"));
		case "announcement":
			return announcement(parts, offset, count);
		case "taxcommand":
			return policy(parts, q, offset, count);
		case "questionnaire":
			return survey(method, parts, q, body, offset, count);
		case "consultion":
			return consultation(parts, q, body, offset, count);
		case "taxpayer":
			return rank(q.getOrDefault("name", ""), q.getOrDefault("code", ""), offset, count);
		case "taxcalendar":
			return page(data.getAsJsonArray("calendar"), offset, count);
		case "guide":
			return html(data.getAsJsonObject("guide").get(parts[1]).getAsString());
		}
		return status(404, "no such path: " + path);
	}

	private static Reply ok() {
		JsonObject o = new JsonObject();
		o.addProperty("result", "ok");
		return json(o);
	}

	private static Reply objs(JsonArray array) {
		return page(list(array), 0, Integer.MAX_VALUE);
	}

	/** count rows from offset, with the number of all rows as totalCount. */
	private static Reply page(List<JsonObject> all, int offset, int count) {
		JsonArray array = new JsonArray();
		for (int i = Math.max(offset, 0); i < all.size() && i - offset < count; i++)
			array.add(all.get(i));
		JsonObject o = new JsonObject();
		o.add("objs", array);
		o.addProperty("totalCount", all.size());
		return json(o);
	}

	private static Reply page(JsonArray all, int offset, int count) {
		return page(list(all), offset, count);
	}

	private static List<JsonObject> list(JsonArray array) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : array)
			list.add(e.getAsJsonObject());
		return list;
	}

	private static JsonObject find(JsonArray array, String id) {
		for (JsonElement e : array)
			if (e.getAsJsonObject().get("id").getAsString().equals(id))
				return e.getAsJsonObject();
		return null;
	}

	private static JsonObject without(JsonObject o, String... keys) {
		JsonObject copy = o.deepCopy();
		for (String key : keys)
			copy.remove(key);
		return copy;
	}

	private Reply announcement(String[] parts, int offset, int count) {
		JsonArray all = data.getAsJsonArray("announcements");
		if (parts[1].equals("count")) {
			JsonObject c = new JsonObject();
			c.addProperty("count", all.size());
			JsonArray a = new JsonArray();
			a.add(c);
			return objs(a);
		}
		if (parts[1].equals("view")) {
			JsonObject a = find(all, parts[2]);
			return a == null ? status(404, "no such announcement") : html(a.get("content").getAsString());
		}
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject a : list(all))
			rows.add(without(a, "content"));
		return page(rows, offset, count);
	}

	private Reply policy(String[] parts, Map<String, String> q, int offset, int count) {
		JsonArray all = data.getAsJsonArray("policies");
		switch (parts[1]) {
		case "category":
			JsonArray categories = new JsonArray();
			for (JsonObject c : list(data.getAsJsonArray("policyCategories"))) {
				JsonObject copy = c.deepCopy();
				copy.addProperty("count", policies(all, c.get("id").getAsString(), "").size());
				categories.add(copy);
			}
			return objs(categories);
		case "view":
			JsonObject p = find(all, parts[2]);
			return p == null ? status(404, "no such policy") : html(p.get("content").getAsString());
		case "summary":
		case "query":
			return page(policies(all, q.get("typeId"), q.getOrDefault("key", "")), offset, count);
		}
		return status(404, "no such path");
	}

	/** The policies of one category whose file name holds key. */
	private static List<JsonObject> policies(JsonArray all, String typeId, String key) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject p : list(all))
			if (p.get("typeId").getAsString().equals(typeId) && p.get("filename").getAsString().contains(key))
				rows.add(without(p, "content"));
		return rows;
	}

	private Reply survey(String method, String[] parts, Map<String, String> q, String body, int offset, int count) {
		JsonArray surveys = data.getAsJsonArray("surveys");
		if (parts.length > 1 && parts[1].equals("group")) {
			JsonArray answers = JsonParser.parseString(body).getAsJsonArray();
			for (JsonElement answer : answers)
				for (JsonElement item : answer.getAsJsonObject().getAsJsonArray("items"))
					if (question(surveys, answer.getAsJsonObject().get("id").getAsString(),
							item.getAsJsonObject().get("id").getAsString()) == null)
						return status(400, "no such answer");
			surveyAnswers.computeIfAbsent(q.get("userId"), k -> new JsonArray()).addAll(answers);
			return ok();
		}
		if (parts.length > 1 && parts[1].equals("category")) {
			JsonArray rows = new JsonArray();
			for (JsonObject s : list(surveys)) {
				JsonObject row = without(s, "questions");
				row.addProperty("count", s.getAsJsonArray("questions").size());
				rows.add(row);
			}
			return objs(rows);
		}
		JsonObject s = find(surveys, q.get("typeId"));
		if (s == null)
			return status(404, "no such survey");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject question : list(s.getAsJsonArray("questions"))) {
			JsonObject row = question.deepCopy();
			row.addProperty("available", true);
			row.addProperty("catagoryId", s.get("id").getAsString());
			row.addProperty("subCount", question.getAsJsonArray("items").size());
			for (JsonElement item : row.getAsJsonArray("items"))
				item.getAsJsonObject().addProperty("questionnaireId", question.get("id").getAsString());
			rows.add(row);
		}
		return page(rows, offset, count);
	}

	/** The question with this id when it offers the item, else null. */
	private static JsonObject question(JsonArray surveys, String questionId, String itemId) {
		for (JsonObject s : list(surveys))
			for (JsonObject question : list(s.getAsJsonArray("questions")))
				if (question.get("id").getAsString().equals(questionId)
						&& find(question.getAsJsonArray("items"), itemId) != null)
					return question;
		return null;
	}

	private Reply consultation(String[] parts, Map<String, String> q, String body, int offset, int count) {
		JsonArray all = data.getAsJsonArray("consultations");
		String action = parts.length > 1 ? parts[1] : "";
		switch (action) {
		case "":
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject c : list(all))
				rows.add(withCounts(c));
			return page(rows, offset, count);
		case "create": {
			JsonObject in = JsonParser.parseString(body).getAsJsonObject();
			JsonObject c = new JsonObject();
			c.addProperty("id", "n" + nextId++);
			c.add("title", in.get("title"));
			c.add("content", in.get("content"));
			c.addProperty("likeCount", 0);
			c.addProperty("replied", false);
			c.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date()));
			c.addProperty("userId", q.get("userId"));
			c.add("items", new JsonArray());
			JsonArray grown = new JsonArray();
			grown.add(c);
			grown.addAll(all);
			data.add("consultations", grown);
			return ok();
		}
		case "like": {
			JsonObject c = find(all, JsonParser.parseString(body).getAsJsonObject().get("id").getAsString());
			if (c == null)
				return status(404, "no such consultation");
			c.addProperty("likeCount", c.get("likeCount").getAsInt() + 1);
			return ok();
		}
		case "reply": {
			JsonObject in = JsonParser.parseString(body).getAsJsonObject();
			JsonObject c = find(all, in.get("consultionId").getAsString());
			if (c == null)
				return status(404, "no such consultation");
			JsonObject item = new JsonObject();
			item.addProperty("id", c.get("id").getAsString() + "-" + nextId++);
			item.add("content", in.get("content"));
			item.add("type", in.get("type"));
			c.getAsJsonArray("items").add(item);
			if (in.get("type").getAsString().equals("REPLY"))
				c.addProperty("replied", true);
			return ok();
		}
		default:
			JsonObject c = find(all, action);
			if (c == null)
				return status(404, "no such consultation");
			JsonArray one = new JsonArray();
			one.add(withCounts(c));
			return objs(one);
		}
	}

	/** The consultation with subCount, and its comments listed before the replies. */
	private static JsonObject withCounts(JsonObject c) {
		JsonObject copy = c.deepCopy();
		JsonArray items = new JsonArray();
		for (String type : new String[] { "COMMENT", "REPLY" })
			for (JsonObject item : list(c.getAsJsonArray("items")))
				if (item.get("type").getAsString().equals(type))
					items.add(item);
		copy.add("items", items);
		copy.addProperty("subCount", items.size());
		return copy;
	}

	/** A-level taxpayers by part of the name and the whole number; an empty body when none. */
	private Reply rank(String name, String code, int offset, int count) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject p : list(data.getAsJsonArray("rankPayers")))
			if (p.get("name").getAsString().contains(name) && (code.isEmpty() || p.get("code").getAsString().equals(code)))
				rows.add(p);
		return rows.isEmpty() ? new Reply(200, "application/json;charset=UTF-8", new byte[0]) : page(rows, offset, count);
	}

	// ---- the tax portal's forms ----

	private static String page(String title, String inner) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + inner + "</body></html>";
	}

	private Reply taxpayerStatus(Map<String, String> f) {
		for (JsonObject p : list(data.getAsJsonArray("taxpayers")))
			if (p.get("number").getAsString().equals(f.get("nsrsbh")) && p.get("name").getAsString().equals(f.get("nsrmc")))
				return html(page("纳税人状态及资格查询", "<table class=\"result\"><tr><td>纳税人识别号</td><td>纳税人名称</td><td>纳税人状态</td><td>纳税人资格</td></tr><tr><td>"
						+ p.get("number").getAsString() + "</td><td>" + p.get("name").getAsString() + "</td><td>"
						+ p.get("status").getAsString() + "</td><td>" + p.get("qualification").getAsString() + "</td></tr></table>"));
		return html(page("纳税人状态及资格查询", "<p>没有查询到记录</p>"));
	}

	private JsonObject invoice(String code, String number) {
		for (JsonObject i : list(data.getAsJsonArray("invoices")))
			if (i.get("code").getAsString().equals(code) && i.get("number").getAsString().equals(number))
				return i;
		return null;
	}

	private Reply invoiceValidity(Map<String, String> f) {
		JsonObject i = invoice(f.get("fpdm"), f.get("fphm"));
		String err = i == null ? "您查询的发票不存在，请核对发票代码和发票号码"
				: !i.get("pin").getAsString().equals(f.get("fpzwcxm")) ? "发票真伪查询码错误" : null;
		if (err != null)
			return html(page("发票真伪查询", "<div class=\"err\"><span>查询失败：</span>" + err + "</div>"));
		return html(page("发票真伪查询", "<div class=\"result\"><table><tr><td>发票代码</td><td>" + f.get("fpdm")
				+ "</td></tr><tr><td>发票号码</td><td>" + f.get("fphm") + "</td></tr><tr><td>开票单位</td><td>"
				+ i.get("seller").getAsString() + "</td></tr><tr><td>开票日期</td><td>" + i.get("date").getAsString()
				+ "</td></tr><tr><td>金额</td><td>" + i.get("amount").getAsString()
				+ "</td></tr></table><p>查询结果：此发票为真</p></div>"));
	}

	private Reply invoiceInfo(Map<String, String> f) {
		JsonObject i = invoice(f.get("fpdm"), f.get("fphm"));
		String message;
		if (i == null || !i.get("sellerNumber").getAsString().equals(f.get("nsrsbh"))
				|| !i.get("seller").getAsString().equals(f.get("nsrmc")))
			message = "没有查询到该纳税人的这张发票";
		else
			message = "发票代码" + f.get("fpdm") + "、号码" + f.get("fphm") + "由" + f.get("nsrmc") + "领购，"
					+ (i.get("issued").getAsBoolean() ? "已于" + i.get("date").getAsString() + "开具，金额" + i.get("amount").getAsString() + "元" : "尚未开具");
		return html(page("发票信息查询", "<div class=\"result\">" + message + "</div>"));
	}

	// ---- the machine-invoice service ----

	/** The JSESSIONID of the cookie header when index.jsp gave it out, else null. */
	private String session(String cookie) {
		if (cookie != null)
			for (String part : cookie.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("JSESSIONID") && sessions.containsKey(kv[1]))
					return kv[1];
			}
		return null;
	}

	private Reply captcha(String session) {
		if (session == null)
			return status(403, "no session");
		String code = String.format("%04d", random.nextInt(10000));
		sessions.put(session, code);
		lastCaptcha = code;
		return new Reply(200, "image/png", png(code));
	}

	private Reply machineInvoice(String session, Map<String, String> f) {
		Map<String, Object> answer = new HashMap<>();
		if (session == null) {
			answer.put("rtnCode", "1000");
			answer.put("rtnMsg", "会话已过期，请刷新页面");
			return json(answer);
		}
		JsonObject p = JsonParser.parseString(f.get("parameters")).getAsJsonObject();
		String code = sessions.put(session, "");
		if (code.isEmpty() || !code.equals(p.get("rand").getAsString())) {
			answer.put("rtnCode", "1001");
			answer.put("rtnMsg", "验证码错误");
			return json(answer);
		}
		for (JsonObject i : list(data.getAsJsonArray("machineInvoices"))) {
			JsonObject d = i.getAsJsonObject("data");
			if (d.get("FP_DM").getAsString().equals(p.get("fp_dm").getAsString())
					&& d.get("FPHM").getAsString().equals(p.get("fphm").getAsString())
					&& d.get("CXH").getAsString().equals(p.get("cxh").getAsString())
					&& sameDay(d.get("KPRQ").getAsString(), p.get("kprq").getAsString())
					&& sameAmount(d.get("HJJE_XX").getAsString(), p.get("je").getAsString())) {
				JsonObject ok = new JsonObject();
				ok.addProperty("rtnCode", "2000");
				ok.add("sfjs", i.get("sfjs"));
				ok.add("lgrq", i.get("lgrq"));
				JsonObject mbvo = new JsonObject();
				mbvo.add("data", d);
				ok.add("mbvo", mbvo);
				return json(ok);
			}
		}
		answer.put("rtnCode", "1002");
		answer.put("rtnMsg", "查无此发票，请核对输入的信息");
		return json(answer);
	}

	/** Dates as y-m-d, with or without leading zeros. */
	static boolean sameDay(String a, String b) {
		String[] x = a.trim().split("-"), y = b.trim().split("-");
		if (x.length != 3 || y.length != 3)
			return false;
		for (int i = 0; i < 3; i++)
			if (Integer.parseInt(x[i]) != Integer.parseInt(y[i]))
				return false;
		return true;
	}

	static boolean sameAmount(String a, String b) {
		try {
			return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim())) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	// ---- the captcha image: the digits drawn from a 3x5 pixel font, written as a PNG ----

	private static final String[] DIGITS = { "111101101101111", "010110010010111", "111001111100111",
			"111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
			"111101111101111", "111101111001111" };

	static byte[] png(String code) {
		int scale = 4, w = (code.length() * 4 + 1) * scale, h = 7 * scale;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int cx = x / scale - 1, cy = y / scale - 1, digit = cx / 4, col = cx % 4;
				boolean ink = cx >= 0 && cy >= 0 && cy < 5 && digit < code.length() && col < 3
						&& DIGITS[code.charAt(digit) - '0'].charAt(cy * 3 + col) == '1';
				raw.write(ink ? 0 : 255);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		byte[] buf = new byte[65536];
		byte[] idat = java.util.Arrays.copyOf(buf, deflater.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 0, 0, 0, 0 });
		chunk(out, "IDAT", idat);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		writeInt(out, body.length);
		out.writeBytes(t);
		out.writeBytes(body);
		writeInt(out, crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, long v) {
		for (int shift = 24; shift >= 0; shift -= 8)
			out.write((int) (v >> shift));
	}
}
