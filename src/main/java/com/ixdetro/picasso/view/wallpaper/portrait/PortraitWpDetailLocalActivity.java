package com.ixdetro.picasso.view.wallpaper.portrait;

import android.app.Activity;
import android.widget.ImageView;

import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.wallpaper.WpDetailLocalActivity;

import java.util.ArrayList;

/**
 * The saved portrait wallpapers one by one; set and delete work as for the wallpapers, and each
 * image is shown whole, being the screen's own shape.
 */
public class PortraitWpDetailLocalActivity extends WpDetailLocalActivity {

	private static final String TAG = PortraitWpDetailLocalActivity.class.getSimpleName();

	public static void launch(Activity activity, ArrayList<? extends EntityItemBean> items, int index,
			LocalPage.SingleDeleteListener listener) {
		launch(activity, PortraitWpDetailLocalActivity.class, items, index, listener);
	}

	@Override
	protected ImageView.ScaleType getScaleType() {
		return ImageView.ScaleType.FIT_CENTER;
	}

	@Override
	public String[] getURLs() {
		return new String[]{PortraitWpBean.getMetaInfo().module, TAG};
	}
}
