package com.ixdetro.picasso.view.avatar;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.wallpaper.WpDetailLocalActivity;

import java.util.ArrayList;

/**
 * The saved avatars one by one, opened from the local avatar page at the one tapped. Delete
 * removes the file shown, tells the local page which position went, and closes the screen when
 * none is left. An avatar is not set as the wallpaper, and keeps no row.
 */
public class AvatarDetailLocalActivity extends WpDetailLocalActivity {

	private static final String TAG = AvatarDetailLocalActivity.class.getSimpleName();

	public static void launch(Activity activity, ArrayList<? extends EntityItemBean> items, int index,
			LocalPage.SingleDeleteListener listener) {
		launch(activity, AvatarDetailLocalActivity.class, items, index, listener);
	}

	@Override
	protected boolean canSet() {
		return false;
	}

	@Override
	protected String pathOf(EntityItemBean item) {
		return TextUtils.isEmpty(item.filePath) ? ((AvatarBean) item).imageURL : item.filePath;
	}

	@Override
	protected void deleteRow(EntityItemBean item) {
	}

	@Override
	protected ImageView.ScaleType getScaleType() {
		return ImageView.ScaleType.FIT_CENTER;
	}

	@Override
	public String[] getURLs() {
		return new String[]{AvatarBean.getMetaInfo().module, TAG};
	}
}
