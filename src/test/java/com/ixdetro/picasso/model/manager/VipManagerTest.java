package com.ixdetro.picasso.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.user.UserHomeActivity;
import com.lovebizhi.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VipManagerTest {

	/**
	 * A stale VIP mark kept on the device gives way to what the stand-in reports for the logged-in
	 * user when the user's home fetches the profile: not VIP.
	 */
	@Test
	public void profileRefreshSavesTheServersUnpaidState() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserUtil.getInstance().setUser(null);
		AppStart.launch();
		for (long end = System.currentTimeMillis() + 10000; !UserUtil.isLogin()
				&& System.currentTimeMillis() < end;) {
			AppStart.run(100);
		}
		assertTrue(UserUtil.isLogin());
		VipManager.saveVipInfo(RuntimeEnvironment.getApplication(), true, "");
		assertTrue(VipManager.isVipLocal(RuntimeEnvironment.getApplication()));

		UserHomeActivity page = Robolectric.buildActivity(UserHomeActivity.class).setup().get();
		for (long end = System.currentTimeMillis() + 10000; VipManager.isVipLocal(page)
				&& System.currentTimeMillis() < end;) {
			AppStart.run(100);
		}
		assertFalse(VipManager.isVipLocal(page));
		assertFalse(UserUtil.getInstance().getUser().isVip);
		assertEquals(View.GONE, page.findViewById(R.id.user_info_vip).getVisibility());
	}
}
