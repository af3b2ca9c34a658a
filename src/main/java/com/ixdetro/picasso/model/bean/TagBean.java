/*
 * Fills a FlowLayout with one styled button per tag string, replacing any buttons already in it.
 * Each button opens TagActivity with the caller's type and that button's tag.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixdetro.picasso.view.TagActivity;
import com.ixdetro.view.layout.FlowLayout;
import com.lovebizhi.wallpaper.R;

import java.util.List;

public class TagBean extends AlbumBean {
	private static final long serialVersionUID = -922655875098762133L;

	public static View createTagLayout(final Context context, final int type,FlowLayout tag_ll,
			final List<String> datas) {
		// With no layout there is nothing to fill, so no buttons are made and null is returned.
		if (tag_ll == null) {
			return null;
		}
		// Clearing first means repeated calls replace the buttons instead of adding to them.
		tag_ll.removeAllViews();
		for (int i = 0; i < datas.size(); i++) {
			// The loop index is copied into a final local so each click listener can capture its
			// own position.
			final int index = i;
			String cate = datas.get(i);
			Button button = new Button(context);
			button.setTextColor(context.getResources().getColor(
					R.color.tag_txt));
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			button.setText(cate);
			LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			button.setLayoutParams(Params);
			button.setPadding(2, 1, 2, 1);
			button.setBackgroundResource(R.drawable.tag_background_style);
			button.setGravity(Gravity.CENTER);
			tag_ll.addView(button);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TagActivity.launch(context, type, datas.get(index));
				}
			});
		}
		// Returns the same layout it was given, now holding one button per entry in datas.
		return tag_ll;
	}

}
