package com.ixdetro.picasso.view.screenlocker;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the screen locker's settings screens: full screens without the system title bar.
 */
public class SlBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
}
