// Stand-in for the content behind the app's servers: the catalogue in stubs/server/catalog.json
// (items per module, categories, albums, subjects, banners, apps) and the JSON shapes the app's
// beans read (WpBean, LwBean, SlBean, RtBean, AvatarBean, VwBean, CategoryBean, SubjectBean,
// BannerBean, UnitBean, ...). Every answer is computed from the catalogue and what was posted.
package com.ixdetro.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Catalog {
	/** Module name to the type number the app gives it (ItemMetaInfo.from(type)). */
	static final Map<String, Integer> TYPES = new LinkedHashMap<String, Integer>();
	static {
		TYPES.put("wallpaper", 1);
		TYPES.put("live", 2);
		TYPES.put("lock", 3);
		TYPES.put("ring", 4);
		TYPES.put("banner", 6);
		TYPES.put("album", 7);
		TYPES.put("subject", 8);
		TYPES.put("category", 9);
		TYPES.put("comment", 11);
		TYPES.put("avatar", 30);
		TYPES.put("vertical", 301);
		TYPES.put("videowp", 40);
		TYPES.put("thirdlive", 21);
	}
	static final String[] CONTENT = {"wallpaper", "vertical", "live", "lock", "ring", "avatar"};
	/** The video wallpapers: items like the content modules', served only by the video wallpaper host. */
	static final String VIDEO = "videowp";
	/** Third-party live wallpapers (LwThirdBean): apps of their own, reached only through a banner. */
	static final String THIRD = "thirdlive";
	static final String FILES_HOST = "static.wallpaper.example";

	final File dir;
	final JsonObject data;
	/** The server's own address, e.g. http://127.0.0.1:8123; file URLs point at it. */
	String base = "";

	Catalog(File dir) throws Exception {
		this.dir = dir;
		Reader in = new InputStreamReader(Files.newInputStream(new File(dir, "catalog.json").toPath()),
				StandardCharsets.UTF_8);
		try {
			data = JsonParser.parseReader(in).getAsJsonObject();
		} finally {
			in.close();
		}
	}

	/** The folder holding catalog.json: property wallpaper.catalog, else stubs/server from here up. */
	static File findDir() {
		String prop = System.getProperty("wallpaper.catalog");
		if (prop != null) {
			return new File(prop);
		}
		for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
			File c = new File(d, "stubs/server");
			if (new File(c, "catalog.json").exists()) {
				return c;
			}
		}
		return new File("stubs/server");
	}

	String fileUrl(String name) {
		return name == null || name.isEmpty() ? "" : base + "/" + FILES_HOST + "/files/" + name;
	}

	File file(String name) {
		File f = new File(new File(dir, "files"), new File(name).getName());
		return f.isFile() ? f : null;
	}

	static boolean isContent(String module) {
		for (String m : CONTENT) {
			if (m.equals(module)) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------- raw records

	List<JsonObject> records(String module) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		JsonArray arr = null;
		if (isContent(module) || VIDEO.equals(module) || THIRD.equals(module)) {
			JsonElement e = data.getAsJsonObject("items").get(module);
			arr = e == null ? null : e.getAsJsonArray();
		} else if (data.has(module)) {
			arr = data.getAsJsonArray(module);
		}
		if (arr != null) {
			for (JsonElement e : arr) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	JsonObject record(String module, String id) {
		for (JsonObject o : records(module)) {
			if (str(o, "id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** Records of a kind whose key holds value (or, for a list such as tag, contains it). */
	List<JsonObject> where(String kind, String key, String value) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : records(kind)) {
			JsonElement e = o.get(key);
			if (e != null && (e.isJsonArray() ? strings(o, key).contains(value) : e.getAsString().equals(value))) {
				list.add(o);
			}
		}
		return list;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static long num(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsLong();
	}

	static List<String> strings(JsonObject o, String key) {
		List<String> list = new ArrayList<String>();
		JsonElement e = o == null ? null : o.get(key);
		if (e != null && e.isJsonArray()) {
			for (JsonElement s : e.getAsJsonArray()) {
				list.add(s.getAsString());
			}
		}
		return list;
	}

	static JsonArray array(List<String> list) {
		JsonArray a = new JsonArray();
		for (String s : list) {
			a.add(s);
		}
		return a;
	}

	// ------------------------------------------------------------- queries

	/** Sorted by order: hot is rank then views, anything else newest first. */
	static void sort(List<JsonObject> list, String order) {
		if ("hot".equals(order)) {
			list.sort(Comparator.comparingLong((JsonObject o) -> num(o, "rank") * 100000 + num(o, "views")).reversed());
		} else {
			list.sort(Comparator.comparingLong((JsonObject o) -> num(o, "atime")).reversed());
		}
	}

	static <T> List<T> page(List<T> list, int skip, int limit) {
		int from = Math.min(Math.max(skip, 0), list.size());
		int to = limit <= 0 ? list.size() : Math.min(list.size(), from + limit);
		return new ArrayList<T>(list.subList(from, to));
	}

	/** Items of a module, filtered by category ids, lock flag and tag. */
	List<JsonObject> items(String module, List<String> cids, int flag, String tag) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : records(module)) {
			if (cids != null && !cids.isEmpty() && !cids.contains(str(o, "cid"))) {
				continue;
			}
			if (flag > 0 && num(o, "flag") != flag) {
				continue;
			}
			if (tag != null && !tag.isEmpty() && !strings(o, "tag").contains(tag)) {
				continue;
			}
			list.add(o);
		}
		return list;
	}

	static boolean matches(JsonObject o, String keyword) {
		String k = keyword.toLowerCase(Locale.ROOT);
		if (str(o, "name").toLowerCase(Locale.ROOT).contains(k) || str(o, "desc").toLowerCase(Locale.ROOT).contains(k)) {
			return true;
		}
		for (String t : strings(o, "tag")) {
			if (t.toLowerCase(Locale.ROOT).contains(k)) {
				return true;
			}
		}
		return false;
	}

	List<JsonObject> search(String module, String keyword) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : records(module)) {
			if (matches(o, keyword)) {
				list.add(o);
			}
		}
		return list;
	}

	/** Other items of the same module that share the category or a tag. */
	List<JsonObject> related(String module, JsonObject item) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		List<String> tags = strings(item, "tag");
		for (JsonObject o : records(module)) {
			if (o == item) {
				continue;
			}
			boolean shared = str(o, "cid").equals(str(item, "cid"));
			for (String t : strings(o, "tag")) {
				shared |= tags.contains(t);
			}
			if (shared) {
				list.add(o);
			}
		}
		sort(list, "hot");
		return list;
	}

	List<JsonObject> albumsWith(String id) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject a : records("albums")) {
			if (strings(a, "items").contains(id)) {
				list.add(a);
			}
		}
		return list;
	}

	List<JsonObject> subjectsWith(String module, String id) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject s : records("subjects")) {
			if (strings(s.getAsJsonObject("items"), module).contains(id)) {
				list.add(s);
			}
		}
		return list;
	}

	/** All tags of a module, most used first. */
	List<String> tags(String module) {
		final Map<String, Integer> count = new LinkedHashMap<String, Integer>();
		for (String m : module == null ? CONTENT : new String[] {module}) {
			for (JsonObject o : records(m)) {
				for (String t : strings(o, "tag")) {
					count.put(t, count.containsKey(t) ? count.get(t) + 1 : 1);
				}
			}
		}
		List<String> list = new ArrayList<String>(count.keySet());
		list.sort((a, b) -> count.get(b) - count.get(a));
		return list;
	}

	// ------------------------------------------------------------- JSON shapes

	/** A JSON object from key, value pairs (strings, numbers, booleans, JSON elements). */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) {
				o.add((String) kv[i], (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty((String) kv[i], (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty((String) kv[i], (Boolean) v);
			} else {
				o.addProperty((String) kv[i], v == null ? "" : v.toString());
			}
		}
		return o;
	}

	JsonObject user(JsonObject u) {
		if (u == null) {
			return new JsonObject();
		}
		String avatar = str(u, "avatar");
		return obj("id", str(u, "id"), "name", str(u, "name"), "email", str(u, "email"), "desc", str(u, "desc"),
				"avatar", avatar.startsWith("http") ? avatar : fileUrl(avatar), "gender", str(u, "gender"),
				"score", num(u, "score"), "level", num(u, "level"), "rank", num(u, "rank"), "visit", num(u, "visit"),
				"follow", num(u, "follow"), "follower", num(u, "follower"),
				"vip", u.has("vip") && u.get("vip").getAsBoolean(), "vip_end", num(u, "vip_end"));
	}

	/** One item in the shape its module's bean reads (WpBean, PortraitWpBean, AvatarBean, LwBean, SlBean, RtBean, VwBean). */
	JsonObject item(String module, JsonObject r, int extraFavs) {
		String file = fileUrl(str(r, "file"));
		String image = r.has("image") ? fileUrl(str(r, "image")) : file;
		File f = file(str(r, "file"));
		JsonObject o = obj("id", str(r, "id"), "name", str(r, "name"), "desc", str(r, "desc"),
				"tag", array(strings(r, "tag")), "cid", r.has("cid") ? array(Collections.singletonList(str(r, "cid"))) : new JsonArray(),
				"rank", num(r, "rank"), "views", num(r, "views"), "view", num(r, "views"),
				"favs", num(r, "favs") + extraFavs, "atime", num(r, "atime"), "author", str(r, "author"),
				"size", f == null ? 0 : f.length(), "url", new JsonArray(), "user", user(record("users", "u1")));
		if ("live".equals(module) || "lock".equals(module) || THIRD.equals(module)) {
			// imgid is the picture, zip the package, preview a video (live) or the picture (lock)
			o = merge(o, obj("rname", str(r, "name"), "ename", str(r, "name"), "imgid", image, "zip", file,
					"preview", "lock".equals(module) ? image : "", "conf", "", "confver", 1,
					"flag", num(r, "flag"), "hot", num(r, "rank"), "cos", 0));
		} else if (VIDEO.equals(module)) {
			// VwBean: thumb is the cover, video the file the wallpaper plays
			o = merge(o, obj("uuid", str(r, "id"), "thumb", image, "video", file));
		} else if ("ring".equals(module)) {
			o = merge(o, obj("fid", file, "type", str(r, "file").replaceAll(".*\\.", ""), "during", num(r, "during"), "cos", 0));
		} else {
			o = merge(o, obj("thumb", file, "img", file, "wp", file, "rule", "", "rule_new", "", "cr", false, "xr", false));
		}
		return o;
	}

	static JsonObject merge(JsonObject into, JsonObject from) {
		for (Map.Entry<String, JsonElement> e : from.entrySet()) {
			into.add(e.getKey(), e.getValue());
		}
		return into;
	}

	JsonObject category(JsonObject c) {
		return obj("id", str(c, "id"), "type", TYPES.get(str(c, "module")), "name", str(c, "name"),
				"desc", str(c, "desc"), "cover", fileUrl(str(c, "cover")), "tag", c.get("tag"));
	}

	JsonObject album(JsonObject a, boolean isFavor) {
		String cover = fileUrl(str(a, "cover"));
		int count = strings(a, "items").size();
		return obj("id", str(a, "id"), "type", TYPES.get(str(a, "module")), "module", str(a, "module"),
				"name", str(a, "name"), "title", str(a, "name"), "desc", str(a, "desc"), "cover", cover,
				"thumb", cover, "tag", a.get("tag"), "atime", num(a, "atime"), "total", count, "count", count,
				"isfavor", isFavor, "user", user(record("users", "u1")), "url", new JsonArray());
	}

	JsonObject subject(JsonObject s) {
		JsonArray modules = new JsonArray();
		for (String m : s.getAsJsonObject("items").keySet()) {
			modules.add(TYPES.get(m));
		}
		return obj("id", str(s, "id"), "name", str(s, "name"), "desc", str(s, "desc"),
				"cover", fileUrl(str(s, "cover")), "atime", num(s, "atime"), "tag", s.get("tag"),
				"module", modules, "url", new JsonArray());
	}

	/** A banner: type is the content's type number and value the content itself. */
	JsonObject banner(JsonObject b) {
		String ref = str(b, "ref");
		String id = str(b, "ref_id");
		JsonObject value = "album".equals(ref) ? album(record("albums", id), false)
				: "subject".equals(ref) ? subject(record("subjects", id)) : item(ref, record(ref, id), 0);
		return obj("id", str(b, "id"), "thumb", fileUrl(str(b, "thumb")), "module", TYPES.get(str(b, "module")),
				"type", TYPES.get(ref), "value", value);
	}

	/** A unit of the home page, a subject or a search: a titled block of items of one type. */
	JsonObject unit(String module, String title, String homeType, List<JsonObject> items) {
		JsonArray arr = new JsonArray();
		for (JsonObject r : items) {
			arr.add(item(module, r, 0));
		}
		return obj("type", TYPES.get(module), "title", title, "total", items.size(), "hometype", homeType,
				"stime", items.isEmpty() ? 0 : num(items.get(0), "atime"), "items", arr);
	}

	/**
	 * An app to download, in the shapes of the app wall, score wall (score: the points its install
	 * earns), comment ads (showtimes, clicktimes: the shows and clicks it may have) and ad beans.
	 */
	JsonObject app(JsonObject a) {
		String apk = fileUrl(str(a, "file"));
		String image = fileUrl(str(a, "image"));
		File f = file(str(a, "file"));
		return obj("id", str(a, "id"), "name", str(a, "name"), "title", str(a, "name"), "appname", str(a, "name"),
				"desc", str(a, "desc"), "icon", fileUrl(str(a, "icon")), "img_logo", fileUrl(str(a, "icon")),
				"img_large", image, "image", image, "img", image, "apk", apk, "target", apk, "url", apk,
				"type", "apk", "adtype", "apk", "btn_name", "Download", "package", str(a, "package"),
				"pkg", str(a, "package"), "size", f == null ? 0 : f.length(), "score", num(a, "score"),
				"showtimes", num(a, "showtimes"), "clicktimes", num(a, "clicktimes"),
				"show_event", new JsonArray(), "click_event", new JsonArray());
	}
}
