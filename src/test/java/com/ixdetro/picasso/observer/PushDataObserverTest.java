package com.ixdetro.picasso.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.os.Environment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.util.UserUtil;
import com.umeng.message.PushAgent;

import java.io.InputStreamReader;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushDataObserverTest {

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserUtil.getInstance().setUser(null);
		UserUtil.setSession("");
	}

	/** The start's login tells the server the device's push token, for the logged-in user. */
	@Test
	public void loginPostsThePushToken() throws Exception {
		AppStart.launch();
		String token = PushAgent.getInstance(RuntimeEnvironment.getApplication()).getRegistrationId();
		JsonObject posted = null;
		for (long end = System.currentTimeMillis() + 10000; posted == null && System.currentTimeMillis() < end;) {
			AppStart.run(200);
			posted = tokenPost(token);
		}
		assertNotNull(posted);
		assertFalse(token.isEmpty());
		assertEquals("login", posted.get("action").getAsString());
		assertEquals(UserUtil.getInstance().getUid(), posted.get("uid").getAsString());
		assertEquals("umeng", posted.get("push_type").getAsString());
		assertEquals("1", posted.get("version").getAsString());
	}

	/** The params of the last token post with this token that the stand-in recorded, or null. */
	private static JsonObject tokenPost(String token) throws Exception {
		URL url = new URL(System.getProperty("wallpaper.server") + "/_records/api.wallpaper.example");
		InputStreamReader in = new InputStreamReader(url.openStream(), "UTF-8");
		JsonArray records = JsonParser.parseReader(in).getAsJsonArray();
		in.close();
		JsonObject found = null;
		for (JsonElement e : records) {
			JsonObject r = e.getAsJsonObject();
			JsonObject params = r.getAsJsonObject("params");
			if (r.get("path").getAsString().endsWith("/notifytoken") && params.has("token")
					&& token.equals(params.get("token").getAsString())) {
				found = params;
			}
		}
		return found;
	}
}
