package com.ixdetro.picasso;

import com.ixdetro.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;

/** What the server stand-in recorded for a host (GET <server>/_records/<host>). */
public class StandInRecords {

	public static JSONArray of(String host) throws Exception {
		return new JSONArray(new String(read(System.getProperty("wallpaper.server") + "/_records/" + host), "UTF-8"));
	}

	/** The body of a GET of url. */
	public static byte[] read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileUtil.copy(in, out);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** The records of host after the first skip ones whose path ends with the given end. */
	public static JSONArray since(String host, int skip, String pathEnd) throws Exception {
		JSONArray all = of(host);
		JSONArray found = new JSONArray();
		for (int i = skip; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("path").endsWith(pathEnd)) {
				found.put(all.getJSONObject(i));
			}
		}
		return found;
	}
}
