/*
 * A follow button for album pages that keeps the parent's change-only restyling and mIsFav
 * bookkeeping but uses its own favorited background and text colour.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.util.AttributeSet;

import com.lovebizhi.wallpaper.R;

public class FavAlbumPageButton extends FavAlbumButton {

    public FavAlbumPageButton(Context context) {
        super(context);
    }

    public FavAlbumPageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateFavUI(boolean isfav) {
        // Same guard as the parent: the button restyles only when the state differs from the one
        // drawn.
        if (isfav != mIsFav) {
            if (isfav) {
                setText(getResources().getText(R.string.title_unfav_op));
                // Only the followed look differs from the parent; the unfollowed look is the same.
                setBackgroundResource(R.drawable.fav_album_page_btn);
                setTextColor(getResources().getColor(R.color.text_white));
            } else {
                setText(getResources().getText(R.string.title_fav_op));
                setBackgroundResource(R.drawable.selector_btn_bg_home);
                setTextColor(getResources().getColor(R.color.WHITE));
            }
            mIsFav = isfav;
        }
    }
}
