package com.ixdetro.picasso.view.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.picasso.view.common.LocalActivity;
import com.ixdetro.picasso.view.common.Screens;
import com.lovebizhi.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LwThirdLocalTest {

	@Test
	public void localLivePageListsAnInstalledLiveWallpaperAndAppliesIt() throws Exception {
		LwSetTest.freshStorage();
		Application app = RuntimeEnvironment.getApplication();
		ComponentName waves = new ComponentName("com.example.waves", "com.example.waves.WavesService");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(waves);
		shadowOf(app.getPackageManager()).addIntentFilterForService(waves,
				new IntentFilter(WallpaperService.SERVICE_INTERFACE));

		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		LocalActivity.launch(home, 2);
		Activity local = Robolectric.buildActivity(LocalActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		// the entry shows once the page has loaded the downloaded live wallpapers
		View entry = local.findViewById(R.id.third_lw_layout);
		Screens.until(() -> entry.getVisibility() == View.VISIBLE);
		local.findViewById(R.id.third_lw_textview).performClick();
		Intent third = shadowOf(local).getNextStartedActivity();
		assertEquals(LwThirdLocalActivity.class.getName(), third.getComponent().getClassName());

		LwThirdLocalActivity activity = Robolectric.buildActivity(LwThirdLocalActivity.class, third).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		ListAdapter adapter = list.getAdapter();
		assertEquals(1, adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		View row = adapter.getView(list.getHeaderViewsCount(), null, list);
		TextView name = (TextView) row.findViewById(R.id.app_name);
		assertEquals("WavesService", name.getText().toString().replaceAll(".*\\.", ""));
		row.findViewById(R.id.app_op).performClick();
		Intent change = shadowOf(activity).getNextStartedActivity();
		assertEquals(waves, change.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
	}
}
