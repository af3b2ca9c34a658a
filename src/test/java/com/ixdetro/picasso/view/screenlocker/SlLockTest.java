package com.ixdetro.picasso.view.screenlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.model.database.KeyValueDbAdapter;
import com.ixdetro.picasso.util.screenlocker.SlUtil;
import com.ixdetro.view.LockNumViewLinearLayout;
import com.ixdetro.view.LockPatternView;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The locker switched on in its settings brings the lock screen up when the screen turns off;
 * sliding to the unlock page unlocks, after the PIN or pattern when one is set. Switched off, it
 * offers to reset the default home.
 */
@RunWith(RobolectricTestRunner.class)
public class SlLockTest {
	private Application app;
	private ActivityController<SlSettingActivity> settings;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		settings = Robolectric.buildActivity(SlSettingActivity.class).setup();
	}

	@Test
	public void locksWhenTheScreenTurnsOffAndUnlocksBySlide() throws Exception {
		ServiceController<SlService> service = switchLockerOn();

		ActivityController<SlLockActivity> controller = screenOff();
		SlLockActivity lock = controller.get();
		assertTrue(SlLockActivity.isLocked());
		// no weather yet: the home asks the weather service now; its "no fix" leaves the weather empty
		assertTrue(Math.abs(System.currentTimeMillis() - SlPrefs.getLocationLastTime(app)) < 60000);
		AppStart.run(100);
		assertNull(SlPrefs.getWeatherTemp(app));
		assertEquals("", ((TextView) lock.findViewById(R.id.tempStatus)).getText().toString());
		// the dynamic theme runs on the engine under the pages
		FrameLayout engine = (FrameLayout) lock.findViewById(R.id.sl_engine_container);
		assertTrue(engine.getChildAt(0) instanceof GLSurfaceView);
		ViewPager pager = (ViewPager) lock.findViewById(R.id.main_viewpager);
		assertEquals(1, pager.getCurrentItem());
		slideToUnlock(pager);
		assertTrue(lock.isFinishing());
		controller.pause().stop().destroy();
		assertFalse(SlLockActivity.isLocked());
		finish(service);
	}

	@Test
	public void aSetPinOrPatternMustBeEnteredRightToUnlock() throws Exception {
		ServiceController<SlService> service = switchLockerOn();

		// PIN, entered twice in the settings
		LockNumViewLinearLayout pinSetter = (LockNumViewLinearLayout) choosePassword(2).findViewById(R.id.sl_pwd_number);
		tapKeys(pinSetter, "1234");
		AppStart.run(500);
		tapKeys(pinSetter, "1234");
		assertEquals(SlPrefs.PWD_NUMBER, SlPrefs.getPwdType(app));
		assertEquals("1234", SlPrefs.getPwd(app));

		ActivityController<SlLockActivity> lock = screenOff();
		slideToUnlock((ViewPager) lock.get().findViewById(R.id.main_viewpager));
		LockNumViewLinearLayout pin = (LockNumViewLinearLayout) lock.get().findViewById(R.id.sl_pwd_number);
		assertEquals(View.VISIBLE, pin.getVisibility());
		tapKeys(pin, "1235");
		assertFalse(lock.get().isFinishing());
		AppStart.run(500);
		tapKeys(pin, "1234");
		assertTrue(lock.get().isFinishing());
		lock.pause().stop().destroy();

		// pattern: a second drawing that differs starts over
		LockPatternView patternSetter = (LockPatternView) choosePassword(1).findViewById(R.id.sl_pwd_pattern);
		drawDown(patternSetter);
		drawUp(patternSetter);
		waitForReset(patternSetter);
		assertEquals("1234", SlPrefs.getPwd(app));
		drawDown(patternSetter);
		drawDown(patternSetter);
		assertEquals(SlPrefs.PWD_PATTERN, SlPrefs.getPwdType(app));

		lock = screenOff();
		slideToUnlock((ViewPager) lock.get().findViewById(R.id.main_viewpager));
		LockPatternView pattern = (LockPatternView) lock.get().findViewById(R.id.sl_pwd_pattern);
		drawUp(pattern);
		assertFalse(lock.get().isFinishing());
		waitForReset(pattern);
		drawDown(pattern);
		assertTrue(lock.get().isFinishing());
		lock.pause().stop().destroy();
		finish(service);
	}

	@Test
	public void aStaticPictureShowsOnTheStaticLockScreen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the picture the wallpaper's lock preview crops and hands to the locker
		File picture = new File(app.getCacheDir(), "crop.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(48, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		SlUtil.applyStatic(settings.get(), picture.getAbsolutePath());
		assertTrue(((CheckBox) settings.get().findViewById(R.id.sl_setting_locker)).isChecked());
		assertEquals(1, SlPrefs.getApplyType(app));
		String copy = KeyValueDbAdapter.getInstance().getString(app, "sl_static_path");
		assertEquals(picture.length(), new File(copy).length());
		Intent started = shadowOf(app).getNextStartedService();
		ServiceController<SlService> service = Robolectric.buildService(SlService.class, started).create().startCommand(0, 1);

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SlStaticActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<SlStaticActivity> lock = Robolectric.buildActivity(SlStaticActivity.class, intent).setup();
		AppStart.run(500);
		ImageView shown = (ImageView) lock.get().findViewById(R.id.static_sl_imageview);
		assertEquals(48, shown.getDrawable().getIntrinsicWidth());
		slideToUnlock((ViewPager) lock.get().findViewById(R.id.main_viewpager));
		assertTrue(lock.get().isFinishing());
		lock.pause().stop().destroy();
		finish(service);
	}

	@Test
	public void theLockerSwitchedOffStaysAwayAndStopsTheService() throws Exception {
		ServiceController<SlService> service = switchLockerOn();
		// the locker's setup made its home the default one
		PackageManager pm = app.getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(app, SlLauncher2.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), pm.resolveActivity(new Intent(app, SlLauncher2.class), 0));
		CheckBox locker = (CheckBox) settings.get().findViewById(R.id.sl_setting_locker);
		locker.performClick();
		assertFalse(SlPrefs.isLockerEnabled(app));
		assertEquals(SlService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// which it offers to reset
		ShadowDialog.getLatestDialog().findViewById(R.id.cad_negative).performClick();
		assertEquals(SlResetGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		finish(service);
	}

	private ServiceController<SlService> switchLockerOn() {
		CheckBox locker = (CheckBox) settings.get().findViewById(R.id.sl_setting_locker);
		assertFalse(locker.isChecked());
		locker.performClick();
		assertTrue(SlPrefs.isLockerEnabled(app));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SlService.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildService(SlService.class, started).create().startCommand(0, 1);
	}

	/** The screen turns off: the activity the service starts, shown. */
	private ActivityController<SlLockActivity> screenOff() {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SlLockActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SlLockActivity.class, intent).setup();
	}

	private void finish(ServiceController<SlService> service) {
		settings.pause().stop().destroy();
		service.destroy();
	}

	/** A finger drags the lock-screen home to the right, to the unlock page. */
	private static void slideToUnlock(ViewPager pager) throws InterruptedException {
		pager.beginFakeDrag();
		for (int i = 0; i < 10; i++) {
			pager.fakeDragBy(pager.getWidth() / 15f);
			ShadowLooper.idleMainLooper();
		}
		pager.endFakeDrag();
		AppStart.run(500);
	}

	/** The settings' password entry: picks the kind and returns the entry dialog's view. */
	private Dialog choosePassword(int type) {
		settings.get().findViewById(R.id.sl_setting_pwd).performClick();
		Dialog kinds = ShadowDialog.getLatestDialog();
		ListView list = (ListView) ((ViewGroup) kinds.findViewById(R.id.cad_list_frame)).getChildAt(0);
		list.performItemClick(list.getAdapter().getView(type, null, list), type, type);
		kinds.findViewById(R.id.cad_negative).performClick();
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the digits on the PIN pad's keyboard. */
	private static void tapKeys(LockNumViewLinearLayout pad, String digits) {
		KeyboardView keyboard = (KeyboardView) pad.findViewById(R.id.keyboard_view);
		for (char digit : digits.toCharArray()) {
			for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
				if (key.codes[0] == digit) {
					float x = keyboard.getPaddingLeft() + key.x + key.width / 2f;
					float y = keyboard.getPaddingTop() + key.y + key.height / 2f;
					long t = SystemClock.uptimeMillis();
					keyboard.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
					keyboard.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
				}
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** From the middle dot straight down through the bottom one. */
	private static void drawDown(LockPatternView view) {
		draw(view, 1);
	}

	/** From the middle dot straight up through the top one. */
	private static void drawUp(LockPatternView view) {
		draw(view, -1);
	}

	/**
	 * A wrong drawing stays red for half a second, on the view's timer, which hands the reset to
	 * the main thread; it takes no input till then.
	 */
	private static void waitForReset(LockPatternView view) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			long t = SystemClock.uptimeMillis();
			// a touch in the corner, away from the dots
			if (view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0))) {
				view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
				return;
			}
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		throw new AssertionError("the pattern stays blocked");
	}

	private static void draw(LockPatternView view, int direction) {
		ShadowLooper.idleMainLooper();
		int w = view.getWidth();
		int h = view.getHeight();
		// the dots are placed on the first drawing
		view.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		float x = w / 2f;
		float y = h / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i < h / 2 - 1; i += 4) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y + direction * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + h, MotionEvent.ACTION_UP, x, y + direction * (h / 2 - 2), 0));
		ShadowLooper.idleMainLooper();
	}
}
