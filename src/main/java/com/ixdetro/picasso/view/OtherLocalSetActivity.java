/*
 * Settings screen offering a notification on/off toggle, cache clearing, an about page and a
 * service protocol web page. The toggle state lives in the "NOTIFICATION" boolean preference,
 * which defaults to true when absent. onResume redraws the label and switch icon from that
 * preference, and each tap on the notify row flips it through setSwitchState. Cache clearing is
 * handed to a ClearCacheTask started with execute.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.task.common.ClearCacheTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.PrefUtil;
import com.lovebizhi.wallpaper.R;
import com.umeng.message.PushAgent;

public class OtherLocalSetActivity extends GeneralActivity implements View.OnClickListener{
	private final static String tag = OtherLocalSetActivity.class.getSimpleName();

	private LinearLayout mBackLayout;
	private RelativeLayout mNotifyLayout,mCleanLayout,mAboutLayout;
	private TextView mNotifyDes;
	private ImageView mNotifySwitch;
	/**
	 * Starts this screen from any context with no extras.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, OtherLocalSetActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_local_set_activity);
		initView();
	}
	
	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.back_layout);
		mNotifyLayout = (RelativeLayout) findViewById(R.id.notify_layout);
		mCleanLayout = (RelativeLayout) findViewById(R.id.clean_layout);
		mAboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
		// The protocol row gets its own anonymous listener, so the activity's onClick never sees
		// its id; it opens the page in WebActivity with false as the third argument.
		findViewById(R.id.user_protocol_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				WebActivity.launch(view.getContext(), "http://static.example/web_html/service_protocol.html", false);
			}
		});
		mNotifyDes = (TextView) findViewById(R.id.notify_describle);
		mNotifySwitch = (ImageView) findViewById(R.id.notify_switch);
		mBackLayout.setOnClickListener(this);
		mNotifyLayout.setOnClickListener(this);
		mCleanLayout.setOnClickListener(this);
		mAboutLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int which = v.getId();
		switch (which) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.notify_layout:
			// The value is read before it is flipped: true means notifications are on now, so this
			// tap turns them off. The analytics event names the new state, e.g. a stored true
			// records "set_notification_close".
			boolean isOpen = PrefUtil.getBoolean(getApplicationContext(), "NOTIFICATION", true);
			setSwitchState(isOpen,mNotifyDes);
			PushAgent.getInstance(this);
			if(isOpen){
				AnalysisUtil.event("set_notification_close");
			}else{
				AnalysisUtil.event("set_notification_open");
			}
			break;
		case R.id.clean_layout:
			AnalysisUtil.event("set_clear_cache");
			ClearCacheTask task = new ClearCacheTask(this);
			task.execute();
			break;
		case R.id.about_layout:
			Intent intent = new Intent(this,AboutActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
    /**
     * Stores the negation of isOpen and redraws to match the new value; e.g. isOpen true stores
     * false, shows the close text and the unchecked icon. Only the notify_describle view is
     * handled, and for any other view id nothing changes, not even the preference.
     */
    private void setSwitchState(boolean isOpen,View view){
    	switch (view.getId()) {
		case R.id.notify_describle:
			PrefUtil.putBoolean(getApplicationContext(), "NOTIFICATION", !isOpen);
			if(isOpen){
				((TextView)view).setText(getString(R.string.close));
				mNotifySwitch.setImageResource(R.drawable.sm_sl_unchecked);
				
			}else{
				((TextView)view).setText(getString(R.string.open));
				mNotifySwitch.setImageResource(R.drawable.sm_sl_checked);
			}
			break;

		default:
			break;
		}
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redrawing on every resume, rather than once in onCreate, picks up a preference value
		// that changed while the screen was not in front.
		getSwitchState();
	}
	
	/**
	 * Draws the same two states as setSwitchState but only reads the stored value, never writing
	 * it; an absent preference is shown as on.
	 */
	public void getSwitchState(){
		boolean isOpen = PrefUtil.getBoolean(getApplicationContext(), "NOTIFICATION", true);
		if(isOpen){
			mNotifyDes.setText(getString(R.string.open));
			mNotifySwitch.setImageResource(R.drawable.sm_sl_checked);
		}else{
			mNotifyDes.setText(getString(R.string.close));
			mNotifySwitch.setImageResource(R.drawable.sm_sl_unchecked);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
