// Stand-in for the content behind the app's servers: the catalogue in stubs/server/catalog.json
// (items per module, categories, albums, subjects, banners, apps) and the JSON shapes the app's
// beans read (WpBean, LwBean, SlBean, RtBean, AvatarBean, CategoryBean, SubjectBean, BannerBean,
// UnitBean, ...). Every answer is computed from the catalogue and what was posted.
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
	}
	static final String[] CONTENT = {"wallpaper", "vertical", "live", "lock", "ring", "avatar"};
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
		if (isContent(module)) {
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

	JsonObject user(JsonObject u) {
		JsonObject o = new JsonObject();
		if (u == null) {
			return o;
		}
		o.addProperty("id", str(u, "id"));
		o.addProperty("name", str(u, "name"));
		o.addProperty("email", str(u, "email"));
		String avatar = str(u, "avatar");
		o.addProperty("avatar", avatar.startsWith("http") ? avatar : fileUrl(avatar));
		o.addProperty("gender", str(u, "gender"));
		o.addProperty("score", num(u, "score"));
		o.addProperty("level", num(u, "level"));
		o.addProperty("rank", num(u, "rank"));
		o.addProperty("visit", num(u, "visit"));
		o.addProperty("follow", num(u, "follow"));
		o.addProperty("follower", num(u, "follower"));
		o.addProperty("vip", u.has("vip") && u.get("vip").getAsBoolean());
		o.addProperty("vip_end", num(u, "vip_end"));
		return o;
	}

	/** One item in the shape its module's bean reads. */
	JsonObject item(String module, JsonObject r, int extraFavs) {
		JsonObject o = new JsonObject();
		String file = fileUrl(str(r, "file"));
		String image = r.has("image") ? fileUrl(str(r, "image")) : file;
		File f = r.has("file") ? file(str(r, "file")) : null;
		o.addProperty("id", str(r, "id"));
		o.addProperty("name", str(r, "name"));
		o.addProperty("desc", str(r, "desc"));
		o.add("tag", r.has("tag") ? r.get("tag") : new JsonArray());
		JsonArray cid = new JsonArray();
		if (r.has("cid")) {
			cid.add(str(r, "cid"));
		}
		o.add("cid", cid);
		o.addProperty("rank", num(r, "rank"));
		o.addProperty("views", num(r, "views"));
		o.addProperty("view", num(r, "views"));
		o.addProperty("favs", num(r, "favs") + extraFavs);
		o.addProperty("atime", num(r, "atime"));
		o.addProperty("author", str(r, "author"));
		o.addProperty("size", f == null ? 0 : f.length());
		o.add("url", new JsonArray());
		o.add("user", user(record("users", "u1")));
		if ("wallpaper".equals(module) || "vertical".equals(module) || "avatar".equals(module)) {
			o.addProperty("thumb", file);
			o.addProperty("img", file);
			o.addProperty("wp", file);
			o.addProperty("rule", "");
			o.addProperty("rule_new", "");
			o.addProperty("cr", false);
			o.addProperty("xr", false);
		} else if ("live".equals(module) || "lock".equals(module)) {
			o.addProperty("rname", str(r, "name"));
			o.addProperty("ename", str(r, "name"));
			o.addProperty("imgid", image);
			o.addProperty("zip", file);
			o.addProperty("preview", "lock".equals(module) ? image : "");
			o.addProperty("conf", "");
			o.addProperty("confver", 1);
			o.addProperty("flag", num(r, "flag"));
			o.addProperty("hot", num(r, "rank"));
			o.addProperty("cos", 0);
		} else if ("ring".equals(module)) {
			o.addProperty("fid", file);
			o.addProperty("type", str(r, "file").replaceAll(".*\\.", ""));
			o.addProperty("during", num(r, "during"));
			o.addProperty("cos", 0);
		}
		return o;
	}

	JsonObject category(JsonObject c) {
		JsonObject o = new JsonObject();
		o.addProperty("id", str(c, "id"));
		o.addProperty("type", TYPES.get(str(c, "module")));
		o.addProperty("name", str(c, "name"));
		o.addProperty("desc", str(c, "desc"));
		o.addProperty("cover", fileUrl(str(c, "cover")));
		o.add("tag", c.get("tag"));
		return o;
	}

	JsonObject album(JsonObject a, boolean isFavor) {
		JsonObject o = new JsonObject();
		o.addProperty("id", str(a, "id"));
		o.addProperty("type", TYPES.get(str(a, "module")));
		o.addProperty("module", str(a, "module"));
		o.addProperty("name", str(a, "name"));
		o.addProperty("title", str(a, "name"));
		o.addProperty("desc", str(a, "desc"));
		o.addProperty("cover", fileUrl(str(a, "cover")));
		o.addProperty("thumb", fileUrl(str(a, "cover")));
		o.add("tag", a.get("tag"));
		o.addProperty("atime", num(a, "atime"));
		o.addProperty("total", strings(a, "items").size());
		o.addProperty("count", strings(a, "items").size());
		o.addProperty("isfavor", isFavor);
		o.add("user", user(record("users", "u1")));
		o.add("url", new JsonArray());
		return o;
	}

	JsonObject subject(JsonObject s) {
		JsonObject o = new JsonObject();
		o.addProperty("id", str(s, "id"));
		o.addProperty("name", str(s, "name"));
		o.addProperty("desc", str(s, "desc"));
		o.addProperty("cover", fileUrl(str(s, "cover")));
		o.addProperty("atime", num(s, "atime"));
		o.add("tag", s.get("tag"));
		JsonArray modules = new JsonArray();
		for (String m : s.getAsJsonObject("items").keySet()) {
			modules.add(TYPES.get(m));
		}
		o.add("module", modules);
		o.add("url", new JsonArray());
		return o;
	}

	/** A banner: type is the content's type number and value the content itself. */
	JsonObject banner(JsonObject b) {
		String ref = str(b, "ref");
		String id = str(b, "ref_id");
		JsonObject value;
		if ("album".equals(ref)) {
			value = album(record("albums", id), false);
		} else if ("subject".equals(ref)) {
			value = subject(record("subjects", id));
		} else {
			value = item(ref, record(ref, id), 0);
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", str(b, "id"));
		o.addProperty("thumb", fileUrl(str(b, "thumb")));
		o.addProperty("module", TYPES.get(str(b, "module")));
		o.addProperty("type", TYPES.get(ref));
		o.add("value", value);
		return o;
	}

	/** A unit of the home page or of a search: a titled block of items of one type. */
	JsonObject unit(String module, String title, String homeType, List<JsonObject> items) {
		JsonObject o = new JsonObject();
		o.addProperty("type", TYPES.get(module));
		o.addProperty("title", title);
		o.addProperty("total", items.size());
		o.addProperty("hometype", homeType);
		o.addProperty("stime", items.isEmpty() ? 0 : num(items.get(0), "atime"));
		JsonArray arr = new JsonArray();
		for (JsonObject r : items) {
			arr.add(item(module, r, 0));
		}
		o.add("items", arr);
		return o;
	}

	/** An app to download, in the shapes of the app wall, the score wall and the ad beans. */
	JsonObject app(JsonObject a) {
		JsonObject o = new JsonObject();
		String apk = fileUrl(str(a, "file"));
		File f = file(str(a, "file"));
		o.addProperty("id", str(a, "id"));
		o.addProperty("name", str(a, "name"));
		o.addProperty("title", str(a, "name"));
		o.addProperty("desc", str(a, "desc"));
		o.addProperty("icon", fileUrl(str(a, "icon")));
		o.addProperty("img_logo", fileUrl(str(a, "icon")));
		o.addProperty("img_large", fileUrl(str(a, "image")));
		o.addProperty("apk", apk);
		o.addProperty("target", apk);
		o.addProperty("url", apk);
		o.addProperty("type", "apk");
		o.addProperty("btn_name", "Download");
		o.addProperty("package", str(a, "package"));
		o.addProperty("size", f == null ? 0 : f.length());
		o.add("show_event", new JsonArray());
		o.add("click_event", new JsonArray());
		return o;
	}
}
