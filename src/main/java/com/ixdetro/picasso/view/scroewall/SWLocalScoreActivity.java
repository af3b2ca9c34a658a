package com.ixdetro.picasso.view.scroewall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdetro.picasso.view.GeneralActivity;
import com.lovebizhi.wallpaper.R;

/**
 * The points kept on this device and the score apps that earn more; web pages open it through
 * the bridge's launchScore.
 */
public class SWLocalScoreActivity extends GeneralActivity {
	private static final String TAG = SWLocalScoreActivity.class.getSimpleName();

	private View mRoot;

	public static void launch(Context context) {
		Intent intent = new Intent(context, SWLocalScoreActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRoot = getLayoutInflater().inflate(R.layout.sw_score_layout, null);
		setContentView(mRoot);
		mRoot.findViewById(R.id.sw_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** The score may have grown while an app was installed, so it is shown anew each time. */
	@Override
	protected void onResume() {
		super.onResume();
		SWScoreManager.bindScoreWall(this, mRoot,
				getString(R.string.sw_local_score, SWScoreManager.getLocalScore().totalScore));
	}

	@Override
	public String[] getURLs() {
		return new String[]{TAG};
	}
}
