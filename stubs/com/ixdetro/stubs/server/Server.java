// Stand-in for the app's servers (content API, search, web pages, ads, analytics, crash reports):
// one HTTP server on 127.0.0.1. Const.URL.host() turns http://<host>/<path> into
// <server>/<host>/<path> when the property wallpaper.server is set, so the first path segment is
// the original host. Answers are computed from the catalogue (Catalog) and what was posted.
// Posted analytics events and crash reports are kept and read back with GET /_records/<host>.
package com.ixdetro.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import static com.ixdetro.stubs.server.Catalog.obj;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class Server implements HttpHandler {
	/** The header that carries the login session both ways (UploadUserHeadTask.SESSION); "session" too. */
	public static final String SESSION = "X-Transmission-Session-Id";
	public static final String PROPERTY = "wallpaper.server";
	/** The storage SDK's zone query host (its uc server) and the upload host its answer names. */
	public static final String STORAGE_ZONE_HOST = "uc.qbox.me";
	static final String STORAGE_UPLOAD_HOST = "upload.storage.example";
	static final String UPLOAD_BUCKET = "wallpaper-uploads";

	private static Server sShared;

	private final HttpServer mHttp;
	private final Catalog mCatalog;
	private final String mBase;

	// what was posted; guarded by this
	private final Map<String, JsonObject> mUsers = new LinkedHashMap<String, JsonObject>();
	private final Map<String, String> mSessions = new HashMap<String, String>();
	private final Map<String, Set<String>> mFavs = new HashMap<String, Set<String>>();
	private final Map<String, List<JsonObject>> mComments = new HashMap<String, List<JsonObject>>();
	private final Map<String, List<JsonObject>> mRecords = new LinkedHashMap<String, List<JsonObject>>();
	private final Map<String, String> mSigned = new HashMap<String, String>();
	private final Map<String, byte[]> mUploads = new HashMap<String, byte[]>();
	private final Set<String> mUploadTokens = new LinkedHashSet<String>();
	private int mNextId = 1;

	public Server(int port) throws Exception {
		mCatalog = new Catalog(Catalog.findDir());
		for (JsonObject u : mCatalog.records("users")) {
			mUsers.put(Catalog.str(u, "id"), u.deepCopy());
		}
		mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mHttp.createContext("/", this);
		mHttp.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		mHttp.start();
		mBase = "http://127.0.0.1:" + mHttp.getAddress().getPort();
		mCatalog.base = mBase;
	}

	/** Starts the server on the given port (default 8123) and keeps running. */
	public static void main(String[] args) throws Exception {
		Server s = new Server(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
		System.setProperty(PROPERTY, s.getBase());
		System.out.println("wallpaper server stand-in at " + s.getBase() + " (catalogue " + s.mCatalog.dir + ")");
	}

	/**
	 * Starts one server on a free port for this JVM (or returns the running one) and sets the
	 * property wallpaper.server to it, so Const.URL points there. Call it before Const is loaded.
	 */
	public static synchronized String start() {
		if (sShared == null) {
			try {
				sShared = new Server(0);
			} catch (Exception e) {
				throw new IllegalStateException("server stand-in did not start", e);
			}
		}
		System.setProperty(PROPERTY, sShared.getBase());
		return sShared.getBase();
	}

	public String getBase() {
		return mBase;
	}

	public void stop() {
		mHttp.stop(0);
		synchronized (Server.class) {
			if (sShared == this) {
				sShared = null;
			}
		}
	}

	// ------------------------------------------------------------- HTTP

	/** One request: method, path segments after the host, merged query and form parameters. */
	static class Req {
		String method;
		String host;
		List<String> seg = new ArrayList<String>();
		Map<String, String> params = new LinkedHashMap<String, String>();
		String body = "";
		String session = "";
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

		String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}

		int i(String key, int def) {
			try {
				return Integer.parseInt(p(key));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		String s(int i) {
			return i < seg.size() ? seg.get(i) : "";
		}
	}

	static void parseQuery(String q, Map<String, String> into) {
		if (q == null) {
			return;
		}
		for (String pair : q.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			try {
				into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (Exception e) {
				// a malformed pair is skipped
			}
		}
	}

	/** The fields and files of a multipart body (read as ISO-8859-1, so bytes stay as they are). */
	static void parseMultipart(byte[] raw, String contentType, Req into) {
		int b = contentType.indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = "--" + contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
		String body = new String(raw, StandardCharsets.ISO_8859_1);
		for (String part : body.split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
			if (m.find()) {
				String value = part.substring(head + 4);
				byte[] bytes = (value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value).getBytes(StandardCharsets.ISO_8859_1);
				if (part.substring(0, head).contains("filename=")) {
					into.files.put(m.group(1), bytes);
				} else {
					into.params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
				}
			}
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req();
			r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
			for (String s : ex.getRequestURI().getRawPath().split("/")) {
				if (!s.isEmpty()) {
					r.seg.add(URLDecoder.decode(s, "UTF-8"));
				}
			}
			r.host = r.seg.isEmpty() ? "" : r.seg.remove(0);
			parseQuery(ex.getRequestURI().getRawQuery(), r.params);
			byte[] raw = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/")) {
				parseMultipart(raw, type, r);
			} else {
				r.body = new String(raw, StandardCharsets.UTF_8);
				if (type == null || type.contains("x-www-form-urlencoded")) {
					parseQuery(r.body, r.params);
				}
			}
			// the session comes back in the header, a "session" header or cookie, or a parameter
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			Matcher m = Pattern.compile("session=([^;\\s]+)").matcher(cookie == null ? "" : cookie);
			for (String session : new String[] {ex.getRequestHeaders().getFirst(SESSION),
					ex.getRequestHeaders().getFirst("session"), m.find() ? m.group(1) : null, r.p("session")}) {
				if (r.session.isEmpty() && session != null) {
					r.session = session;
				}
			}
			route(ex, r);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json", error(500, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	static void json(HttpExchange ex, JsonElement body) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	static JsonObject ok(JsonObject res) {
		return obj("code", 0, "msg", "", "res", res == null ? new JsonObject() : res);
	}

	static JsonObject error(int code, String msg) {
		return obj("code", code, "msg", msg);
	}

	static JsonObject res(String key, JsonElement value) {
		return obj(key, value);
	}

	private void route(HttpExchange ex, Req r) throws IOException {
		String h = r.host;
		if (h.equals("_records")) {
			synchronized (this) {
				List<JsonObject> list = mRecords.get(r.s(0));
				JsonArray arr = new JsonArray();
				for (JsonObject o : list == null ? Collections.<JsonObject>emptyList() : list) {
					arr.add(o);
				}
				json(ex, arr);
			}
		} else if (h.equals(Catalog.FILES_HOST) && r.s(0).equals("uploads")) {
			byte[] data;
			synchronized (this) {
				data = mUploads.get(r.s(1));
			}
			send(ex, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
		} else if (h.equals(Catalog.FILES_HOST) && r.s(0).equals("files")) {
			File f = mCatalog.file(r.s(1));
			if (f == null) {
				send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
			}
		} else if (h.equals("static.vendor.example") || h.equals("files.download.example")) {
			// the companion live-wallpaper app's package (UrlUtil.getLwDownloadUrl, TLAgent): the catalogue's first app
			File f = mCatalog.file(Catalog.str(mCatalog.records("apps").get(0), "file"));
			send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
		} else if (h.equals(STORAGE_ZONE_HOST) && r.s(1).equals("query")) {
			// /v2/query?ak=&bucket=: the zone of the bucket, whose upload hosts are this server
			String up = mBase.replaceFirst("^http://", "") + "/" + STORAGE_UPLOAD_HOST;
			JsonArray main = new JsonArray();
			main.add(up);
			JsonObject zone = new JsonObject();
			for (String kind : new String[] {"acc", "src", "old_acc", "old_src"}) {
				zone.add(kind, obj("main", main));
			}
			json(ex, obj("ttl", 86400, "up", zone));
		} else if (h.equals(STORAGE_UPLOAD_HOST)) {
			storageUpload(ex, r);
		} else if (h.endsWith(".wallpaper-cdn.example") && r.s(0).equals("wallpaper")) {
			// the widgets' picture host (WidgetInfo): wallpaper?imgid=<id>&reso=<w>x<h>, the item's picture
			JsonObject item = mCatalog.record("wallpaper", r.p("imgid"));
			File f = item == null ? null : mCatalog.file(Catalog.str(item, "file"));
			if (f == null) {
				send(ex, 404, "text/plain", ("no such image " + r.p("imgid")).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
			}
		} else if (h.startsWith("api.")) {
			JsonObject body = api(r, r.seg.subList(Math.min(1, r.seg.size()), r.seg.size()));
			String session = r.params.get("_session");
			if (session != null) {
				ex.getResponseHeaders().set(SESSION, session);
				ex.getResponseHeaders().set("session", session);
				ex.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
			}
			json(ex, body);
		} else if (h.startsWith("search.")) {
			json(ex, search(r));
		} else if (h.startsWith("service.ad.")) {
			json(ex, ad(r));
		} else if (h.startsWith("analytic.") || h.startsWith("crash-report.")) {
			record(r);
			json(ex, ok(null));
		} else if (h.startsWith("apps.")) {
			send(ex, 200, "text/html; charset=utf-8", appList().getBytes(StandardCharsets.UTF_8));
		} else if (h.startsWith("newsad.")) {
			// the comment ads: the apps after skip
			JsonArray news = new JsonArray();
			for (JsonObject a : Catalog.page(mCatalog.records("apps"), r.i("skip", 0), 0)) {
				news.add(mCatalog.app(a));
			}
			json(ex, ok(res("news", news)));
		} else if (h.startsWith("videowp.")) {
			json(ex, videoWp(r));
		} else if (h.contains(".")) {
			send(ex, 200, "text/html; charset=utf-8", page(r).getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 404, "application/json", error(404, "unknown host " + h).toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * The storage SDK's form upload (token, key, crc32, file): a token this server issued and the
	 * file's checksum are required; the file is kept under its key and the upload recorded.
	 */
	private void storageUpload(HttpExchange ex, Req r) throws IOException {
		byte[] file = r.files.get("file");
		boolean issued;
		synchronized (this) {
			issued = mUploadTokens.contains(r.p("token"));
		}
		CRC32 crc = new CRC32();
		crc.update(file == null ? new byte[0] : file);
		ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
		if (!issued) {
			send(ex, 401, "application/json", obj("error", "bad token").toString().getBytes(StandardCharsets.UTF_8));
		} else if (file == null || r.p("key").isEmpty() || !r.p("crc32").equals(String.valueOf(crc.getValue()))) {
			send(ex, 406, "application/json", obj("error", "file, key or crc32 wrong").toString().getBytes(StandardCharsets.UTF_8));
		} else {
			synchronized (this) {
				mUploads.put(r.p("key"), file);
			}
			r.params.put("size", String.valueOf(file.length));
			record(r);
			json(ex, obj("key", r.p("key"), "hash", Long.toHexString(crc.getValue())));
		}
	}

	static String contentType(String name) {
		if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".wav")) {
			return "audio/wav";
		} else if (name.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		} else if (name.endsWith(".mp4")) {
			return "video/mp4";
		}
		return "application/zip";
	}

	/** A web page of the placeholder sites: its title is the path, its links the catalogue's subjects. */
	private String page(Req r) {
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>");
		String title = r.host + "/" + String.join("/", r.seg);
		sb.append(escape(title)).append("</title></head><body><h1>").append(escape(title)).append("</h1><ul>");
		for (JsonObject s : mCatalog.records("subjects")) {
			sb.append("<li>").append(escape(Catalog.str(s, "name"))).append(": ")
					.append(escape(Catalog.str(s, "desc"))).append("</li>");
		}
		return sb.append("</ul></body></html>").toString();
	}

	/** The app wall's page: the catalogue's apps, each with a button that has the app's JS bridge download it. */
	private String appList() {
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Apps</title></head><body><ul>");
		for (JsonObject a : mCatalog.records("apps")) {
			JsonObject app = mCatalog.app(a);
			sb.append("<li><img src=\"").append(Catalog.str(app, "icon")).append("\">")
					.append(escape(Catalog.str(app, "name"))).append(": ").append(escape(Catalog.str(app, "desc")))
					.append(" <button onclick=\"client.downloadApks('").append(Catalog.str(app, "apk")).append("', '")
					.append(escape(Catalog.str(app, "name"))).append("', '").append(Catalog.str(app, "id"))
					.append("')\">Download</button></li>");
		}
		return sb.append("</ul></body></html>").toString();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private synchronized void record(Req r) {
		JsonObject params = new JsonObject();
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			params.addProperty(e.getKey(), e.getValue());
		}
		JsonObject o = obj("method", r.method, "path", "/" + String.join("/", r.seg), "params", params,
				"body", r.body, "time", System.currentTimeMillis());
		List<JsonObject> list = mRecords.get(r.host);
		if (list == null) {
			mRecords.put(r.host, list = new ArrayList<JsonObject>());
		}
		list.add(o);
	}

	// ------------------------------------------------------------- content API

	private JsonArray apps() {
		JsonArray arr = new JsonArray();
		for (JsonObject a : mCatalog.records("apps")) {
			arr.add(mCatalog.app(a));
		}
		return arr;
	}

	private JsonArray items(String module, List<JsonObject> list) {
		JsonArray arr = new JsonArray();
		for (JsonObject o : list) {
			arr.add(mCatalog.item(module, o, favCount(module, Catalog.str(o, "id"))));
		}
		return arr;
	}

	/** A paged list: order, skip and limit; meta.more tells whether a next page exists. */
	private JsonObject list(String module, List<JsonObject> all, Req r) {
		Catalog.sort(all, r.p("order"));
		int skip = r.i("skip", 0);
		List<JsonObject> page = Catalog.page(all, skip, r.i("limit", 30));
		JsonObject res = res(module, items(module, page));
		res.add("meta", meta(skip + page.size() < all.size(), all.size()));
		return ok(res);
	}

	static JsonObject meta(boolean more, int total) {
		return obj("more", more, "total", total);
	}

	/** A paged list of albums (skip, limit), as list is for items. */
	private JsonObject albumList(List<JsonObject> all, Req r) {
		int skip = r.i("skip", 0);
		List<JsonObject> page = Catalog.page(all, skip, r.i("limit", 30));
		JsonObject res = res("album", albums(page, uid(r)));
		res.add("meta", meta(skip + page.size() < all.size(), all.size()));
		return ok(res);
	}

	private JsonArray albums(List<JsonObject> list, String uid) {
		JsonArray arr = new JsonArray();
		for (JsonObject a : list) {
			arr.add(mCatalog.album(a, isFav(uid, "album", Catalog.str(a, "id"))));
		}
		return arr;
	}

	private JsonArray subjects(List<JsonObject> list) {
		JsonArray arr = new JsonArray();
		for (JsonObject s : list) {
			arr.add(mCatalog.subject(s));
		}
		return arr;
	}

	private JsonArray banners(String module) {
		JsonArray arr = new JsonArray();
		for (JsonObject b : mCatalog.records("banners")) {
			if (module == null || module.equals(Catalog.str(b, "module"))) {
				arr.add(mCatalog.banner(b));
			}
		}
		return arr;
	}

	/**
	 * The home page: one unit per content module with its newest items, then the catalogue's
	 * uploads by users as an upload unit (whose last cell opens the composer page).
	 */
	private JsonArray homeUnits() {
		JsonArray arr = new JsonArray();
		for (String m : Catalog.CONTENT) {
			List<JsonObject> list = mCatalog.records(m);
			Catalog.sort(list, "new");
			arr.add(mCatalog.unit(m, m, arr.size() == 0 ? "chosen" : "", Catalog.page(list, 0, 6)));
		}
		JsonObject uploads = mCatalog.data.getAsJsonObject("uploads");
		for (String m : uploads == null ? Collections.<String>emptySet() : uploads.keySet()) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (String id : Catalog.strings(uploads, m)) {
				list.add(mCatalog.record(m, id));
			}
			arr.add(mCatalog.unit(m, "upload", "upload", list));
		}
		return arr;
	}

	/**
	 * The recommend tab's units (WPRecommendPage, AvatarRecommendPage): one per category of the
	 * module, with its hottest items; the units are paged by skip and limit.
	 */
	private JsonArray recommendUnits(String m, Req r) {
		List<JsonObject> units = new ArrayList<JsonObject>();
		for (JsonObject cat : mCatalog.where("categories", "module", m)) {
			List<JsonObject> list = mCatalog.items(m, Arrays.asList(Catalog.str(cat, "id")), 0, null);
			Catalog.sort(list, "hot");
			if (!list.isEmpty()) {
				units.add(mCatalog.unit(m, Catalog.str(cat, "name"), "", Catalog.page(list, 0, 6)));
			}
		}
		JsonArray arr = new JsonArray();
		for (JsonObject u : Catalog.page(units, r.i("skip", 0), r.i("limit", 6))) {
			arr.add(u);
		}
		return arr;
	}

	private List<JsonObject> albumItems(JsonObject album) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		String module = Catalog.str(album, "module");
		for (String id : Catalog.strings(album, "items")) {
			JsonObject o = mCatalog.record(module, id);
			if (o != null) {
				list.add(o);
			}
		}
		return list;
	}

	private JsonObject api(Req r, List<String> s) {
		String a = s.isEmpty() ? "" : s.get(0);
		String b = s.size() > 1 ? s.get(1) : "";
		String c = s.size() > 2 ? s.get(2) : "";
		if (a.equals("homepage")) {
			JsonObject res = res("homepage", homeUnits());
			res.add("banner", banners(null));
			return ok(res);
		} else if (a.equals("upgrade")) {
			JsonObject u = mCatalog.data.getAsJsonObject("upgrade");
			return ok(res("upgrade", obj("code", Catalog.num(u, "code"), "name", Catalog.str(u, "name"),
					"title", Catalog.str(u, "title"), "notice", Catalog.str(u, "notice"),
					"url", mCatalog.fileUrl(Catalog.str(u, "file")), "force", 0)));
		} else if (a.equals("notifytoken")) {
			record(r);
			return ok(null);
		} else if (a.equals("push")) {
			if (b.equals("keyword")) {
				return ok(res("keyword", Catalog.array(Catalog.page(mCatalog.tags(null), 0, 10))));
			}
			return ok(res(b, b.equals("quitad") ? apps() : new JsonArray()));
		} else if (a.equals("business")) {
			return ok(res(b, b.equals("applist") ? apps() : new JsonArray()));
		} else if (a.equals("client") || a.equals("recommend")) {
			return ok(res(s.get(s.size() - 1), new JsonArray()));
		} else if (a.equals("source")) {
			record(r);
			return ok(null);
		} else if (a.equals("subject") && s.size() > 3 && s.get(3).equals("share")) {
			// /subject/subject/<id>/share: a subject was shared (Share.addSharePoiont)
			record(r);
			return ok(null);
		} else if (a.equals("subject")) {
			JsonObject subject = mCatalog.record("subjects", b);
			if (subject == null) {
				return error(404, "no such subject");
			}
			JsonArray units = new JsonArray();
			JsonObject items = subject.getAsJsonObject("items");
			for (String m : items.keySet()) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (String id : Catalog.strings(items, m)) {
					list.add(mCatalog.record(m, id));
				}
				units.add(mCatalog.unit(m, m, "", list));
			}
			JsonObject res = res("subject", units);
			res.add("detail", mCatalog.subject(subject));
			return ok(res);
		} else if (a.equals("user")) {
			return user(r, s);
		} else if (a.equals("wallpaper") && b.equals("upload")) {
			// the composer's upload: one key per file and a storage upload token in the SDK's
			// form (access key, signature, URL-safe base64 of the policy with scope and deadline)
			if (uid(r).isEmpty()) {
				return error(14, "please log in");
			}
			JsonArray keys = new JsonArray();
			for (int i = 0; i < r.i("fnum", 0); i++) {
				keys.add("upload/" + UUID.randomUUID());
			}
			JsonObject res = res("file_keys", keys);
			String policy = obj("scope", UPLOAD_BUCKET, "deadline", System.currentTimeMillis() / 1000 + 3600).toString();
			String token = "stand-in:" + UUID.randomUUID() + ":"
					+ Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
			synchronized (this) {
				mUploadTokens.add(token);
			}
			res.addProperty("token", token);
			record(r);
			return ok(res);
		} else if (a.equals("wallpaper") && b.equals("tab")) {
			// the catalogue's wallpaper tabs: per tab its albums, each with the URL of its list
			JsonObject res = new JsonObject();
			JsonObject tabs = mCatalog.data.getAsJsonObject("tabs");
			for (String tab : tabs.keySet()) {
				JsonArray arr = new JsonArray();
				for (String id : Catalog.strings(tabs, tab)) {
					arr.add(obj("id", id, "name", Catalog.str(mCatalog.record("albums", id), "name"),
							"url", mBase + "/" + r.host + "/v1/wallpaper/album/" + id + "/wallpaper"));
				}
				res.add(tab, arr);
			}
			return ok(res);
		} else if (a.equals("wallpaper") && b.equals("category") && c.equals("batch")) {
			// the app asks for a random page (skip 0-490): the skip wraps over the few items here
			List<JsonObject> all = mCatalog.items("wallpaper", Arrays.asList(r.p("cids").split(",")), 0, null);
			if (!all.isEmpty()) {
				r.params.put("skip", String.valueOf(r.i("skip", 0) % all.size()));
			}
			return list("wallpaper", all, r);
		} else if (Catalog.isContent(a) || a.equals("album")) {
			return module(r, a, s.subList(1, s.size()));
		}
		return error(404, "unknown path " + String.join("/", s));
	}

	/** Everything under /<module>/...: lists, items, categories, albums, banners, tags, comments. */
	private JsonObject module(Req r, String m, List<String> s) {
		String b = s.isEmpty() ? "" : s.get(0);
		String c = s.size() > 1 ? s.get(1) : "";
		String d = s.size() > 2 ? s.get(2) : "";
		String uid = uid(r);
		if (m.equals("album") && (b.isEmpty() || c.isEmpty())) {
			return albumList(mCatalog.records("albums"), r);
		} else if (m.equals("album")) {
			// /album/album/<id>[/comment|favor|share]
			JsonObject album = mCatalog.record("albums", c);
			if (album == null) {
				return error(404, "no such album");
			} else if (d.isEmpty()) {
				return ok(res("album", mCatalog.album(album, isFav(uid, m, c))));
			} else if (d.equals("favor")) {
				return favor(r, m, c, uid);
			}
			record(r);
			return ok(null);
		} else if (b.equals("recommend")) {
			// the first page also carries the module's banners, as a list's first page does
			JsonObject res = res("recommend", recommendUnits(m, r));
			if (r.i("skip", 0) == 0) {
				res.add("banner", banners(m));
			}
			return ok(res);
		} else if (b.isEmpty() || b.equals(m) && c.isEmpty()) {
			// a list's first page also carries the module's banners
			JsonObject list = list(m, mCatalog.items(m, r.params.containsKey("cid") ? Arrays.asList(r.p("cid")) : null, r.i("flag", 0), null), r);
			if (r.i("skip", 0) == 0) {
				list.getAsJsonObject("res").add("banner", banners(m));
			}
			return list;
		} else if (b.equals("homepage")) {
			JsonObject res = res("homepage", homeUnits());
			res.add("banner", banners(m));
			return ok(res);
		} else if (b.equals("banner")) {
			return ok(res("banner", banners(m)));
		} else if (b.equals("category") && c.isEmpty()) {
			JsonArray arr = new JsonArray();
			for (JsonObject cat : mCatalog.where("categories", "module", m)) {
				arr.add(mCatalog.category(cat));
			}
			return ok(res("category", arr));
		} else if (b.equals("category") && d.equals("album")) {
			return albumList(mCatalog.where("albums", "cid", c), r);
		} else if (b.equals("category")) {
			return list(m, mCatalog.items(m, Arrays.asList(c), 0, null), r);
		} else if (b.equals("album") && c.isEmpty()) {
			return albumList(mCatalog.where("albums", "module", m), r);
		} else if (b.equals("album")) {
			JsonObject album = mCatalog.record("albums", c);
			if (album == null) {
				return error(404, "no such album");
			}
			if (d.isEmpty()) {
				return ok(res("album", mCatalog.album(album, isFav(uid, "album", c))));
			} else if (d.equals("favor")) {
				// /<module>/album/<id>/favor: the album's favourite button (FavAlbumButton)
				return favor(r, "album", c, uid);
			}
			JsonObject res = list(m, albumItems(album), r);
			res.getAsJsonObject("res").add("subject", subjects(mCatalog.subjectsWith(m, Catalog.strings(album, "items").get(0))));
			return res;
		} else if (b.equals("tag") && c.equals("album")) {
			return albumList(mCatalog.where("albums", "tag", r.p("name")), r);
		} else if (b.equals("tag")) {
			String tag = r.p("name").isEmpty() ? r.p("tag") : r.p("name");
			if (tag.isEmpty()) {
				return ok(res("tag", Catalog.array(mCatalog.tags(m))));
			}
			return list(m, mCatalog.items(m, null, 0, tag), r);
		}
		// /<module>/<type>/<id>[/comment|favor|share]
		JsonObject item = mCatalog.record(m, c);
		if (item == null) {
			return error(404, "no such item " + m + "/" + c);
		}
		if (d.isEmpty()) {
			return ok(res(m, mCatalog.item(m, item, favCount(m, c))));
		} else if (d.equals("comment")) {
			return comments(r, m, item, uid);
		} else if (d.equals("favor")) {
			return favor(r, m, c, uid);
		} else if (d.equals("share")) {
			record(r);
			return ok(null);
		}
		return error(404, "unknown path " + m + "/" + String.join("/", s));
	}

	// ------------------------------------------------------------- comments and favourites

	/** The detail page's data: related items, albums, subjects, favourite state and a page of comments. */
	private synchronized JsonObject comments(Req r, String m, JsonObject item, String uid) {
		String id = Catalog.str(item, "id");
		List<JsonObject> all = comments(m, id);
		int skip = r.i("skip", 0);
		List<JsonObject> page = Catalog.page(all, skip, r.i("limit", 30));
		JsonObject res = obj("images", items(m, Catalog.page(mCatalog.related(m, item), 0, 6)),
				"album", albums(mCatalog.albumsWith(id), uid), "subject", subjects(mCatalog.subjectsWith(m, id)),
				m, obj("isfavor", isFav(uid, m, id)), "meta", meta(skip + page.size() < all.size(), all.size()));
		List<JsonObject> hot = new ArrayList<JsonObject>();
		for (JsonObject o : all) {
			if (Catalog.num(o, "size") > 0) {
				hot.add(o);
			}
		}
		hot.sort((x, y) -> Long.compare(Catalog.num(y, "size"), Catalog.num(x, "size")));
		res.add("hot", comments(Catalog.page(hot, 0, 3), uid));
		res.add("comment", comments(page, uid));
		return ok(res);
	}

	private List<JsonObject> comments(String m, String id) {
		List<JsonObject> list = mComments.get(m + "/" + id);
		if (list == null) {
			mComments.put(m + "/" + id, list = new ArrayList<JsonObject>());
		}
		return list;
	}

	private JsonArray comments(List<JsonObject> list, String uid) {
		JsonArray arr = new JsonArray();
		for (JsonObject o : list) {
			JsonObject c = o.deepCopy();
			c.remove("upby");
			c.addProperty("isup", o.getAsJsonArray("upby").contains(new com.google.gson.JsonPrimitive(uid)));
			arr.add(c);
		}
		return arr;
	}

	/** POST /user/<m>/<type>/<id>/comment adds one (newest first); /comment/<cid> up-votes one. */
	private synchronized JsonObject addComment(Req r, String m, String id, String cid) {
		String uid = uid(r);
		if (uid.isEmpty()) {
			return error(4, "please log in");
		}
		if (mCatalog.record(m, id) == null) {
			return error(404, "no such item " + m + "/" + id);
		}
		List<JsonObject> list = comments(m, id);
		if (!cid.isEmpty()) {
			record(r);
			for (JsonObject o : list) {
				JsonArray upby = o.getAsJsonArray("upby");
				if (Catalog.str(o, "id").equals(cid) && !upby.contains(new com.google.gson.JsonPrimitive(uid))) {
					upby.add(uid);
					o.addProperty("size", upby.size());
				}
			}
			return ok(null);
		}
		String content = r.p("content").trim();
		if (content.length() < 2) {
			return error(1, "comment too short");
		}
		JsonObject o = obj("id", "c" + (mNextId++), "content", content, "size", 0,
				"atime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()),
				"upby", new JsonArray(), "user", mCatalog.user(mUsers.get(uid)));
		JsonObject replyMeta = new JsonObject();
		if (!r.p("comment_id").isEmpty()) {
			replyMeta.addProperty("comment_id", r.p("comment_id"));
			replyMeta.addProperty("parent_id", r.p("parent_id"));
			for (JsonObject p : list) {
				if (Catalog.str(p, "id").equals(r.p("comment_id"))) {
					o.add("reply_user", p.get("user"));
					replyMeta.addProperty("uid", Catalog.str(p.getAsJsonObject("user"), "id"));
				}
			}
		}
		o.add("reply_meta", replyMeta);
		list.add(0, o);
		return ok(res("comment", comments(Collections.singletonList(o), uid)));
	}

	private synchronized boolean isFav(String uid, String m, String id) {
		Set<String> set = mFavs.get(uid);
		return set != null && set.contains(m + "/" + id);
	}

	private synchronized int favCount(String m, String id) {
		int n = 0;
		for (Set<String> set : mFavs.values()) {
			n += set.contains(m + "/" + id) ? 1 : 0;
		}
		return n;
	}

	/** POST adds a favourite, DELETE removes it; 14 when not logged in. */
	private synchronized JsonObject favor(Req r, String m, String id, String uid) {
		if (uid.isEmpty()) {
			return error(14, "please log in");
		}
		Set<String> set = mFavs.get(uid);
		if (set == null) {
			mFavs.put(uid, set = new LinkedHashSet<String>());
		}
		if (r.method.equals("DELETE")) {
			set.remove(m + "/" + id);
		} else {
			set.add(m + "/" + id);
		}
		return ok(obj("isfavor", set.contains(m + "/" + id), "favs", favCount(m, id)));
	}

	// ------------------------------------------------------------- users

	/** The logged-in user's id from the session header, or "". */
	private synchronized String uid(Req r) {
		String uid = mSessions.get(r.session);
		return uid == null ? "" : uid;
	}

	private synchronized JsonObject user(Req r, List<String> s) {
		String b = s.size() > 1 ? s.get(1) : "";
		String c = s.size() > 2 ? s.get(2) : "";
		if (b.equals("login") || b.equals("register") || b.equals("social")) {
			return login(r, b, c);
		} else if (b.equals("logout")) {
			mSessions.remove(r.session);
			return ok(null);
		} else if (b.equals("passwd")) {
			JsonObject u = mUsers.get(uid(r));
			if (u == null) {
				return error(14, "please log in");
			}
			if (c.equals("change") && !Catalog.str(u, "password").equals(r.p("old"))
					&& !Catalog.str(u, "password").equals(r.p("passwd_old"))) {
				return error(1, "wrong password");
			}
			u.addProperty("password", r.p("passwd").isEmpty() ? r.p("new") : r.p("passwd"));
			return ok(null);
		} else if (b.equals("vip")) {
			JsonObject u = mUsers.get(c);
			return u == null ? error(404, "no such user") : userAnswer(u);
		} else if (b.equals("title") || b.equals("sendtitle") || b.equals("bund")) {
			return ok(res("title", new JsonArray()));
		} else if (Catalog.TYPES.containsKey(b) && s.size() > 3) {
			// /user/<module>/<type>/<id>/comment[/<cid>]
			return addComment(r, b, s.get(3), s.size() > 5 ? s.get(5) : "");
		}
		JsonObject u = mUsers.get(b);
		if (u == null) {
			return error(404, "no such user " + b);
		}
		if (c.isEmpty()) {
			if (r.method.equals("POST")) {
				if (!b.equals(uid(r))) {
					return error(14, "please log in");
				}
				for (String key : new String[] {"name", "gender", "avatar", "desc"}) {
					if (r.params.containsKey(key)) {
						u.addProperty(key, r.p(key));
					}
				}
				if (r.files.containsKey("avatar")) {
					String key = UUID.randomUUID() + ".png";
					mUploads.put(key, r.files.get("avatar"));
					u.addProperty("avatar", mBase + "/" + Catalog.FILES_HOST + "/uploads/" + key);
				}
			}
			return userAnswer(u);
		} else if (c.equals("sign")) {
			String today = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
			if (today.equals(mSigned.get(b))) {
				return ok(obj("score", 0, "msg", "already signed in today"));
			}
			mSigned.put(b, today);
			u.addProperty("score", Catalog.num(u, "score") + 5);
			u.addProperty("level", 1 + Catalog.num(u, "score") / 50);
			return ok(obj("score", 5, "level", String.valueOf(Catalog.num(u, "level"))));
		} else if (c.equals("album") && s.size() > 4) {
			// /user/<uid>/album/<aid>/wallpaper/feed: the album's items
			JsonObject album = mCatalog.record("albums", s.get(3));
			return album == null ? error(404, "no such album") : list(Catalog.str(album, "module"), albumItems(album), r);
		} else if (s.size() > 4) {
			// /user/<uid>/wallpaper/<id>/hide and the like
			record(r);
			return ok(null);
		} else if (Catalog.isContent(c) || c.equals("album")) {
			// favourites (or, with action=upload, uploads: none are kept) of one module
			Set<String> set = r.p("action").equals("upload") ? null : mFavs.get(b);
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (String key : set == null ? Collections.<String>emptySet() : set) {
				String[] parts = key.split("/", 2);
				if (parts[0].equals(c)) {
					list.add(c.equals("album") ? mCatalog.record("albums", parts[1]) : mCatalog.record(c, parts[1]));
				}
			}
			if (c.equals("album")) {
				return ok(res("album", albums(list, b)));
			}
			return list(c, list, r);
		}
		record(r);
		return ok(null);
	}

	/** Register (email, passwd, name), log in (email, passwd) or social log in (auth, uid); the session goes out in a header. */
	private JsonObject login(Req r, String kind, String sub) {
		JsonObject user = null;
		String email = r.p("email");
		if (kind.equals("social")) {
			if (sub.equals("bund")) {
				return ok(null);
			}
			String key = r.p("auth") + ":" + r.p("uid");
			for (JsonObject u : mUsers.values()) {
				if (key.equals(Catalog.str(u, "social"))) {
					user = u;
				}
			}
			if (user == null) {
				user = newUser(r.p("nickname"), "", "");
				user.addProperty("social", key);
				user.addProperty("avatar", r.p("avatar"));
			}
		} else {
			for (JsonObject u : mUsers.values()) {
				if (email.equalsIgnoreCase(Catalog.str(u, "email"))) {
					user = u;
				}
			}
			if (kind.equals("register")) {
				if (user != null) {
					return error(11, "email already registered");
				}
				if (email.isEmpty() || r.p("passwd").isEmpty()) {
					return error(1, "email and password needed");
				}
				user = newUser(r.p("name").isEmpty() ? email : r.p("name"), email, r.p("passwd"));
				user.addProperty("gender", r.p("gender"));
			} else if (user == null || !Catalog.str(user, "password").equals(r.p("passwd"))) {
				return error(3, "wrong email or password");
			}
		}
		String session = UUID.randomUUID().toString();
		mSessions.put(session, Catalog.str(user, "id"));
		JsonObject o = userAnswer(user);
		o.addProperty("session", session);
		r.params.put("_session", session);
		return o;
	}

	/** A user as res.user and, for readers that take the user from the root, at the top too. */
	private JsonObject userAnswer(JsonObject user) {
		return Catalog.merge(ok(res("user", mCatalog.user(user))), mCatalog.user(user));
	}

	private JsonObject newUser(String name, String email, String password) {
		JsonObject u = obj("id", "u" + (100 + mNextId++), "name", name, "email", email, "password", password);
		mUsers.put(Catalog.str(u, "id"), u);
		return u;
	}

	// ------------------------------------------------------------- video wallpapers

	/**
	 * The video wallpaper host, /v1/aibizhi/...: category (res.category), category/<id> (that
	 * category's videos), featured (the hottest) and videowp (all, by order); lists are res.videowp
	 * and paged like the content API's.
	 */
	private JsonObject videoWp(Req r) {
		String b = r.s(2);
		String c = r.s(3);
		String m = Catalog.VIDEO;
		if (b.equals("category") && c.isEmpty()) {
			JsonArray arr = new JsonArray();
			for (JsonObject cat : mCatalog.where("categories", "module", m)) {
				arr.add(mCatalog.category(cat));
			}
			return ok(res("category", arr));
		} else if (b.equals("category")) {
			return list(m, mCatalog.items(m, Arrays.asList(c), 0, null), r);
		} else if (b.equals("featured")) {
			r.params.put("order", "hot");
			return list(m, mCatalog.records(m), r);
		} else if (b.equals(m)) {
			return list(m, mCatalog.records(m), r);
		}
		return error(404, "unknown path " + String.join("/", r.seg));
	}

	// ------------------------------------------------------------- search and ads

	private JsonObject search(Req r) {
		// /v1/search/<all|module>/<resource|album>/<keyword>
		String module = r.s(2);
		String kind = r.s(3);
		String keyword = r.s(4);
		if (kind.equals("album")) {
			return albumList(searchAlbums(module, keyword), r);
		}
		if (module.equals("all")) {
			JsonArray units = new JsonArray();
			for (String m : Catalog.CONTENT) {
				List<JsonObject> hits = mCatalog.search(m, keyword);
				if (!hits.isEmpty()) {
					Catalog.sort(hits, "hot");
					units.add(mCatalog.unit(m, m, "", hits));
				}
			}
			// the subjects' unit shows the first card (a card fills a row) and the total
			List<JsonObject> subjects = mCatalog.search("subjects", keyword);
			if (!subjects.isEmpty()) {
				Catalog.sort(subjects, "new");
				units.add(obj("type", Catalog.TYPES.get("subject"), "title", "subject", "total", subjects.size(),
						"items", subjects(Catalog.page(subjects, 0, 1))));
			}
			return ok(res("search", units));
		}
		if (module.equals("subject")) {
			List<JsonObject> all = mCatalog.search("subjects", keyword);
			Catalog.sort(all, r.p("order"));
			int skip = r.i("skip", 0);
			List<JsonObject> page = Catalog.page(all, skip, r.i("limit", 30));
			JsonObject res = res("subject", subjects(page));
			res.add("meta", meta(skip + page.size() < all.size(), all.size()));
			return ok(res);
		}
		// a module's results; the first page also lists the module's albums that match
		JsonObject found = list(module, mCatalog.search(module, keyword), r);
		if (r.i("skip", 0) == 0) {
			found.getAsJsonObject("res").add("album", albums(searchAlbums(module, keyword), uid(r)));
		}
		return found;
	}

	private List<JsonObject> searchAlbums(String module, String keyword) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject a : mCatalog.records("albums")) {
			if ((module.equals("all") || module.equals(Catalog.str(a, "module"))) && Catalog.matches(a, keyword)) {
				list.add(a);
			}
		}
		return list;
	}

	/**
	 * The ad server, all from the catalogue's apps: online config (/v3/ad/config, with the app's
	 * online parameters from ad_params), native ads (/v3/ad: res.ads), the own ad list (/v3/ad/list,
	 * positions and slots from ad_slots), bundle, app detail and splash ads. Tracker and native
	 * show/click URLs point back here (/v3/ad/track/<event>) and are recorded like analytics.
	 */
	private JsonObject ad(Req r) {
		String last = r.seg.isEmpty() ? "" : r.seg.get(r.seg.size() - 1);
		JsonArray positions = mCatalog.data.getAsJsonArray("ad_positions");
		if (r.seg.contains("track")) {
			record(r);
			return ok(null);
		} else if (last.equals("config")) {
			JsonObject pos = new JsonObject();
			// the own ads (ixdetro) unless ad_platforms names another platform for the position
			JsonObject platforms = mCatalog.data.getAsJsonObject("ad_platforms");
			for (JsonElement p : positions) {
				JsonArray arr = new JsonArray();
				String name = platforms.has(p.getAsString()) ? platforms.get(p.getAsString()).getAsString() : "ixdetro";
				arr.add(obj("name", name, "posid", p.getAsString()));
				pos.add(p.getAsString(), arr);
			}
			// the app's online parameters (UmengOnlineUtil): all strings, URLs in the stand-in's host form
			JsonObject params = new JsonObject();
			for (Map.Entry<String, JsonElement> e : mCatalog.data.getAsJsonObject("ad_params").entrySet()) {
				JsonElement v = e.getValue();
				params.addProperty(e.getKey(), hostForm(v.isJsonPrimitive() ? v.getAsString() : v.toString()));
			}
			return ok(obj("appkey", obj("gdt", "", "ixdetro", "stand-in", "anzhi", ""), "pos", pos, "params", params));
		}
		JsonObject slots = mCatalog.data.getAsJsonObject("ad_slots");
		JsonArray arr = new JsonArray();
		for (JsonObject a : Catalog.page(mCatalog.records("apps"), 0, r.i("limit", 0))) {
			JsonObject tracker = new JsonObject();
			for (String event : new String[] {"view", "clk", "dl", "ins"}) {
				tracker.addProperty(event, mBase + "/" + r.host + "/v3/ad/track/" + event + "?id=" + Catalog.str(a, "id"));
			}
			// the own ads' material per position the app asks the list for (AdUtil: big, biginside, quit)
			String image = Catalog.str(a, "image");
			JsonObject size = mCatalog.data.getAsJsonObject("files").getAsJsonObject(image);
			JsonObject material = new JsonObject();
			for (String p : slots.keySet()) {
				material.add(p, obj("img", mCatalog.fileUrl(image), "w", Catalog.num(size, "w"), "h", Catalog.num(size, "h")));
			}
			// native ads (IxdetroNativeAd) report shows and clicks to show_event and click_event
			JsonArray show = new JsonArray();
			show.add(tracker.get("view"));
			JsonArray click = new JsonArray();
			click.add(tracker.get("clk"));
			arr.add(Catalog.merge(mCatalog.app(a), obj("tracker", tracker, "material", material,
					"show_event", show, "click_event", click,
					"rank", arr.size(), "ontm", "20000101", "offtm", "20991231")));
		}
		if (last.equals("appdetail")) {
			// the Apps tab opens target as its page: the app wall's page (the APK stays in apk and url)
			for (JsonElement e : arr) {
				e.getAsJsonObject().addProperty("target", mBase + "/apps.wallpaper.example/app/list");
			}
			int n = arr.size() > 0 ? 1 : 0;
			return ok(obj("appdetail", arr, "config", obj("wallpaper", n, "ring", n, "live", n, "lock", n,
					"l3_dv", n, "appwall_dv", n)));
		} else if (last.equals("list")) {
			// own ads go to the catalogue's slots of each position (counted from 1, as DBIxdetro reads them)
			JsonObject pos = new JsonObject();
			for (String p : slots.keySet()) {
				pos.add(p, obj("rule", slots.get(p), "adsize", 1, "code", p, "third", new JsonObject()));
			}
			return ok(obj("ad", arr, "limit", arr.size(), "pos", pos));
		}
		return ok(res(last.equals("ad") ? "ads" : last, arr));
	}

	/** The URLs in value as the app calls them through Const.URL.host: http://<host>/<path> becomes <server>/<host>/<path>. */
	private String hostForm(String value) {
		return value.replaceAll("https?://", Matcher.quoteReplacement(mBase + "/"));
	}
}
