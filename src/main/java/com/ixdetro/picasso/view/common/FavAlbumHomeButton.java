/*
 * A follow button styled for the home screen; it replaces the parent's look with its own
 * drawables, colours and literal label strings.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.lovebizhi.wallpaper.R;

public class FavAlbumHomeButton extends FavAlbumButton {

    public FavAlbumHomeButton(Context context) {
        super(context);
    }

    public FavAlbumHomeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	@Override
	public void updateFavUI(boolean isfav) {
		// Unlike the parent, it restyles on every call, with no check against mIsFav and no write
		// to it.
		if (isfav) {
			this.setBackgroundResource(R.drawable.selector_unfav_album_home_btn);
			setTextColor(getResources().getColor(R.color.unfav_album_text));
			this.setText("已关注");
		} else {
			this.setBackgroundResource(R.drawable.selector_fav_album_home_btn);
			setTextColor(Color.parseColor("#ec6838"));
			this.setText("+ 关注");
		}
	}
}
