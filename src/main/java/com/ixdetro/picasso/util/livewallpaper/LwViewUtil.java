package com.ixdetro.picasso.util.livewallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lovebizhi.wallpaper.R;

/**
 * Views of the live wallpaper screens.
 */
public class LwViewUtil {

	/**
	 * The prompt shown over the system's live wallpaper list: "please choose" with this app's icon
	 * and name, so the user picks this app's wallpaper in the list.
	 */
	public static View createPromptView(Context context) {
		View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
		ImageView image = (ImageView) layout.findViewById(R.id.tvImageToast);
		image.setImageDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
		TextView title = (TextView) layout.findViewById(R.id.tvTitleToast);
		title.setText(R.string.please_chose);
		TextView text = (TextView) layout.findViewById(R.id.tvTextToast);
		text.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
		return layout;
	}
}
