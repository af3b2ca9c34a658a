package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.manager.ArrivalManager;
import com.ixdetro.util.GlideUtil;
import com.lovebizhi.wallpaper.R;

/**
 * The logged-in user's profile: avatar, name, points, level and VIP mark, and the daily sign-in
 * (ArrivalManager), which adds its points to the user shown here.
 */
public class UserInfoView extends LinearLayout {

	private ImageView mAvatar;
	private TextView mName;
	private TextView mScore;
	private TextView mLevel;
	private TextView mVip;
	private TextView mArrival;

	public UserInfoView(Context context) {
		super(context);
		init(context);
	}

	public UserInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.user_info_view, this, true);
		mAvatar = (ImageView) findViewById(R.id.user_info_avatar);
		mName = (TextView) findViewById(R.id.user_info_name);
		mScore = (TextView) findViewById(R.id.user_info_score);
		mLevel = (TextView) findViewById(R.id.user_info_level);
		mVip = (TextView) findViewById(R.id.user_info_vip);
		mArrival = (TextView) findViewById(R.id.user_info_arrival);
		mArrival.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrivalManager.arrival(v, UserInfoView.this);
			}
		});
	}

	/** Shows the user; null clears the profile. */
	public void setUser(UserBean user) {
		if (user == null) {
			mName.setText("");
			mScore.setText("");
			mLevel.setText("");
			mVip.setVisibility(View.GONE);
			mAvatar.setImageDrawable(null);
			return;
		}
		mName.setText(user.name);
		mScore.setText(getResources().getString(R.string.user_score, user.score));
		mLevel.setText(TextUtils.isEmpty(user.level) ? "" : getResources().getString(R.string.user_level, user.level));
		mVip.setVisibility(user.isVip ? View.VISIBLE : View.GONE);
		if (!TextUtils.isEmpty(user.avatar)) {
			GlideUtil.loadImage(getContext(), user.avatar, mAvatar, R.drawable.transparent_bg);
		}
		setArrivalText(getResources().getString(ArrivalManager.isArrivaledToday(getContext())
				? R.string.arrival_today_text : R.string.user_arrival));
	}

	public void setArrivalText(String text) {
		mArrival.setText(text);
	}

	/** The avatar, which the home page makes a button to change it. */
	public View getAvatarView() {
		return mAvatar;
	}
}
