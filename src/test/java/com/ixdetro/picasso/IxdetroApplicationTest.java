package com.ixdetro.picasso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lovebizhi.wallpaper.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IxdetroApplicationTest {

	@Test
	public void startsFromTheManifestAndKeepsThePickedApps() {
		IxdetroApplication app = (IxdetroApplication) RuntimeEnvironment.getApplication();
		assertSame(app, IxdetroApplication.getInstance());
		assertSame(app, IxdetroApplication.getInstance(app.getBaseContext()));
		assertEquals("com.shishizhuomian.zhuomain.com", app.getPackageName());
		assertEquals(app.getString(R.string.app_name), app.getPackageManager()
				.getApplicationLabel(app.getApplicationInfo()).toString());

		assertNull(app.getMyAppPkgs());
		app.saveAppPkgs(Arrays.asList("com.a", "com.b"));
		assertEquals(Arrays.asList("com.a", "com.b"), app.getMyAppPkgs());
	}
}
