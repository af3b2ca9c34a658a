package com.ixdetro.picasso.view.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdetro.picasso.AppStart;
import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.StandInRecords;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.task.common.UpdateUserTask;
import com.ixdetro.picasso.util.UserUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserUtil.getInstance().setUser(null);
		UserUtil.setSession("");
	}

	/** App start: the guest account logs in, and the "mine" tab leads to the user's profile. */
	@Test
	public void guestLoginKeepsTheSessionAndTheUserTabShowsTheProfile() throws Exception {
		Activity home = AppStart.launch();
		waitForLogin();
		UserBean user = UserUtil.getInstance().getUser();
		assertFalse(UserUtil.getSession().isEmpty());
		assertEquals(UserUtil.getSession(), IxdetroApplication.getInstance().getSession());
		assertTrue(new File(home.getFilesDir(), UpdateUserTask.USER_FILE).exists());

		home.findViewById(R.id.nav_persion_ll).performClick();
		AppStart.run(300);
		TextView account = (TextView) home.findViewById(R.id.nav_user_account);
		assertEquals(user.name, account.getText().toString());
		account.performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		UserHomeActivity page = Robolectric.buildActivity(UserHomeActivity.class, next).setup().get();
		AppStart.run(1000);
		assertEquals(user.name, ((TextView) page.findViewById(R.id.user_info_name)).getText().toString());
	}

	/** The picture picked on the home page goes to the server as the avatar, with the session. */
	@Test
	public void pickedPictureIsUploadedAsTheAvatar() throws Exception {
		AppStart.launch();
		waitForLogin();
		UserHomeActivity page = Robolectric.buildActivity(UserHomeActivity.class).setup().get();
		String before = UserUtil.getInstance().getUser().avatar;
		page.findViewById(R.id.user_home_avatar).performClick();
		Intent pick = shadowOf(page).getNextStartedActivity();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		byte[] picture = new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
		File file = new File(page.getCacheDir(), "head.png");
		Files.write(file.toPath(), picture);
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		for (long end = System.currentTimeMillis() + 10000; equal(before, UserUtil.getInstance().getUser().avatar)
				&& System.currentTimeMillis() < end;) {
			AppStart.run(100);
		}
		String avatar = UserUtil.getInstance().getUser().avatar;
		assertNotEquals(before, avatar);
		assertArrayEquals(picture, StandInRecords.read(avatar));
	}

	/** The login screen's email registration logs the new user in and closes both login screens. */
	@Test
	public void emailRegistrationLogsInThroughTheLoginScreens() throws Exception {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.user_login_account).performClick();
		Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
		LoginActivity form = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		((EditText) form.findViewById(R.id.login_email)).setText("reader" + System.nanoTime() + "@mail.example");
		((EditText) form.findViewById(R.id.login_password)).setText("secret");
		((EditText) form.findViewById(R.id.login_name)).setText("Reader");
		form.findViewById(R.id.login_register).performClick();
		waitForLogin();

		assertEquals("Reader", UserUtil.getInstance().getUser().name);
		assertFalse(UserUtil.getSession().isEmpty());
		assertTrue(form.isFinishing());
		assertEquals(UserLoginView.RESULT_CODE_LOGIN, shadowOf(form).getResultCode());
		assertTrue(login.isFinishing());
	}

	/** A wrong password shows the server's message; QQ and WeChat, with no client here, fail with a message. */
	@Test
	public void failedLoginsLeaveTheUserLoggedOut() throws Exception {
		LoginActivity form = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) form.findViewById(R.id.login_email)).setText("nobody@mail.example");
		((EditText) form.findViewById(R.id.login_password)).setText("wrong");
		form.findViewById(R.id.login_submit).performClick();
		for (long end = System.currentTimeMillis() + 10000; ShadowToast.getLatestToast() == null
				&& System.currentTimeMillis() < end;) {
			AppStart.run(100);
		}
		assertEquals("wrong email or password", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.user_login_qq).performClick();
		AppStart.run(200);
		assertEquals(login.getString(R.string.user_login_failed), ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.user_login_weixin).performClick();
		AppStart.run(200);
		assertEquals("本地无微信！", ShadowToast.getTextOfLatestToast());
		assertFalse(UserUtil.isLogin());
		assertFalse(login.isFinishing());
	}

	static void waitForLogin() throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !UserUtil.isLogin()
				&& System.currentTimeMillis() < end;) {
			AppStart.run(100);
		}
		assertTrue("the guest account logged in", UserUtil.isLogin());
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
