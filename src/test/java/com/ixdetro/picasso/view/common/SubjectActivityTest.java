package com.ixdetro.picasso.view.common;

import static org.junit.Assert.assertTrue;

import com.ixdetro.picasso.model.bean.SubjectBean;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubjectActivityTest {

	@Test
	public void opensASubjectWithItsDescriptionAndUnits() throws Exception {
		SubjectBean subject = new SubjectBean();
		subject.id = "8001";
		SubjectActivity.launch(Screens.from(), subject);
		SubjectActivity activity = Screens.open(500);
		// its description, then one unit per module of its items, in the stand-in's order
		assertTrue(Screens.until(() -> Screens.texts(activity).containsAll(
				Arrays.asList("Everything blue", "wallpaper", "vertical", "avatar"))));
	}
}
