package com.ixdetro.picasso.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;
import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;
import com.ixdetro.picasso.view.livewallpaper.LwVideoLiveWallpaper;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DetailVideoWpTest {

	private MediaPlayer mPlayer;

	@Test
	public void setDownloadsTheVideoAndTheVideoWallpaperPlaysIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		VwBean bean = new VwBean();
		bean.id = "7101";
		bean.setUuid("7101");
		bean.name = "River";
		bean.videoURL = System.getProperty("wallpaper.server") + "/static.wallpaper.example/files/vw1.mp4";
		ArrayList<VwBean> items = new ArrayList<VwBean>();
		items.add(bean);
		// a click on a video wallpaper of a list
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		View itemView = new View(list);
		itemView.setTag(0);
		VwBean.getMetaInfo().createItemClickListener(items).onClick(itemView);
		DetailVideoWpActivity detail = Robolectric.buildActivity(DetailVideoWpActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();

		detail.mSetButton.performClick();
		Screens.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent change = shadowOf(detail).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, change.getAction());
		assertEquals(new ComponentName(detail, LwVideoLiveWallpaper.class),
				change.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		String path = LwPrefUtil.getLwpVideoPath(detail);
		assertEquals(bean.getDownloadPath(), path);
		assertTrue(new File(path).length() > 0);

		// the system starts the video wallpaper, which plays the file with sound until muted
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				mPlayer = player;
			}
		});
		ServiceController<LwVideoLiveWallpaper> controller = Robolectric.buildService(LwVideoLiveWallpaper.class).create();
		WallpaperService.Engine engine = controller.get().onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		ShadowMediaPlayer player = shadowOf(mPlayer);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(DataSource.toDataSource(path), player.getDataSource());
		assertEquals(1.0f, player.getLeftVolume(), 0f);
		LwVideoLiveWallpaper.voiceSilence(detail);
		AppStart.run(100);
		assertEquals(0f, player.getLeftVolume(), 0f);
		engine.onDestroy();
		controller.destroy();
	}
}
