package com.ixdetro.picasso.usetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.os.Environment;

import com.ixdetro.ad.onlineconfig.IxdetroOnlineConfig;
import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.Const;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UmengUsetupUtilsTest {

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The online config is loaded once per process through one request queue, whose answers
		// come on the main looper, which Robolectric clears after each test: a config request left
		// unanswered by an earlier test would hold back this one. This start loads the config
		// afresh, as a new process would.
		Field inited = IxdetroOnlineConfig.class.getDeclaredField("sInited");
		inited.setAccessible(true);
		inited.setBoolean(null, false);
		Field holder = Class.forName("com.ixdetro.ad.http.HttpManager$HttpManagerHolder").getDeclaredField("sInstance");
		holder.setAccessible(true);
		Field queue = holder.getType().getDeclaredField("mRequestQueue");
		queue.setAccessible(true);
		queue.set(holder.get(null), null);
	}

	/**
	 * With the online parameter open_usetup_ana_channel "all" (the stand-in's), the start
	 * registers the uninstall monitor with the app's folders and its Base64 values: device id,
	 * version name, install time and channel.
	 */
	@Test
	public void startRegistersTheMonitorWithItsEncodedValues() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The first start only loads the online parameters; the next start reads them.
		AppStart.launch();
		UmengUsetupUtils.startUsetupAna(app);

		String line = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if ("NativeApi".equals(item.tag)) {
				line = item.msg;
			}
		}
		assertNotNull(line);
		Matcher m = Pattern.compile("url (\\S+) so (\\S+) data (\\S+) dir (\\S+) ext (\\S+) serial (\\S+) sdk (\\S+) pid (\\S+) log (\\S+)").matcher(line);
		assertTrue(line, m.find());
		String data = "/data/data/" + app.getPackageName();
		assertEquals("osipc_sys", m.group(1));
		assertEquals("." + data + "/lib/libsysecevent_pro.so", m.group(2));
		assertEquals(data, m.group(3));
		assertEquals(data, m.group(4));
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), m.group(7));
		assertEquals(Const.Dir.APP + File.separator + ".temp" + File.separator + "pfile.txt", m.group(8));
		assertEquals(Const.Dir.APP + File.separator + ".temp" + File.separator + "lfile.txt", m.group(9));
		assertTrue(new File(Const.Dir.APP, ".temp").isDirectory());

		String ext = m.group(5);
		assertTrue(ext, ext.startsWith("/telrara?"));
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : ext.substring(ext.indexOf('?') + 1).split("&")) {
			String[] kv = pair.split("=", 2);
			values.put(kv[0], new String(Base64.getDecoder().decode(kv[1]), "UTF-8"));
		}
		assertEquals("1.0", values.get("w_c692"));
		assertEquals("official", values.get("w_fbe7"));
		assertEquals(String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).firstInstallTime),
				values.get("w_49fb"));
		assertTrue(values.containsKey("w_0bcf"));
	}
}
