package com.ixdetro.picasso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;

/** What the server stand-in recorded for a host (GET <server>/_records/<host>). */
public class StandInRecords {

	public static JSONArray of(String host) throws Exception {
		InputStream in = new URL(System.getProperty("wallpaper.server") + "/_records/" + host).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
		return new JSONArray(out.toString("UTF-8"));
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
