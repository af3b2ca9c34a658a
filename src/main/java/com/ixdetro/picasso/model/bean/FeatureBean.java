/*
 * Provides a new-feature prompt card for the home list, with default title, description, button
 * text and three drawable previews. Its meta info builds a holder that fills in the texts and
 * rebuilds the row of preview images on every update. Tapping cancel increments a counter stored
 * in preferences under CANCEL_FEATURE_NUM and hides the card. readJson leaves every field
 * unchanged, and the Parcel write and read use the same field order.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureBean extends ItemBean {
	private static final long serialVersionUID = 667641147303505845L;
	private static ItemMetaInfo<FeatureBean> sMetaInfo = null; /* Meta info */
	
	/**
	 * Preference key under which the number of times the card was dismissed is stored.
	 */
	public static final String CANCEL_FEATURE_NUM = "cancel_num_num";
	
	public String title = "这是一个新功能提示";
	public String desc = "这是长长的描述\n\n\n你说长不长，是不是很长的描述\n你说长不长，是不是很长的描述\n你说长不长，是不是很长的描述";
	public String text = "去看看";
	public ArrayList<Integer> previews = new ArrayList<Integer>();
	/**
	 * previews holds drawable resource ids, added in display order.
	 */
	public FeatureBean(){
		previews.add(R.drawable.arrow);
        previews.add(R.drawable.icon2);
        previews.add(R.drawable.ic_launcher);
	}
	
	@Override
	public void readJson(JSONObject json) throws JSONException {
    }
	
	@Override
	public ItemMetaInfo<FeatureBean> metaInfo() {
		return getMetaInfo();
	}
	
	public static ItemMetaInfo<FeatureBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<FeatureBean>(
			        FeatureBean.class,
			        15,
			        "feature",
			        "feature",
			        0,
			        R.layout.new_feature,
			        0,
			        0,
			        0,
			        0,
			        0,
			        0,
			        0,
			        0,
			        -1,
			        -1,
			        1,
			        0.0f,
			        0
			) {
				
				private static final long serialVersionUID = 1130193322051426895L;
				
				@Override
				public ItemViewHolder<FeatureBean> createHomeItemViewHolder(final View view, int position, FeatureBean item) {
					final TextView titleTextView = (TextView) view.findViewById(R.id.feature_title);
					final TextView descTextView = (TextView) view.findViewById(R.id.feature_desc);
					final TextView cancelTextView = (TextView) view.findViewById(R.id.feature_cancel);
					final TextView okTextView = (TextView) view.findViewById(R.id.feature_ok);
					final LinearLayout layout = (LinearLayout) view.findViewById(R.id.feature_scrollView_layout);
					okTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					});
					cancelTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reads the stored count, defaulting to 0, and writes it back plus
							// one, so 2 becomes 3. Here view is the whole card captured from the
							// enclosing method, not the clicked button, so the entire card is
							// hidden.
							PrefUtil.putInt(view.getContext(), CANCEL_FEATURE_NUM, PrefUtil.getInt(view.getContext(), CANCEL_FEATURE_NUM, 0)+1);
							view.setVisibility(View.GONE);
						}
					});
					
					return new ItemViewHolder<FeatureBean>() {
						@Override
						public void updateView(Context context, int position, FeatureBean item) {
							titleTextView.setText(item.title);
							descTextView.setText(item.desc);
							okTextView.setText(item.text);
							// Converts 3dp to pixels once per update and uses it as the right
							// margin of every preview.
							int rightMarginPix = DeviceUtil.dip2px(context, 3.0f);
							// Clearing the layout first keeps repeated updateView calls from
							// stacking duplicate preview images.
							layout.removeAllViews();
							for(int i=0;i<item.previews.size();i++){
								ImageView imageView = new ImageView(context);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						                LinearLayout.LayoutParams.WRAP_CONTENT,  
						                LinearLayout.LayoutParams.WRAP_CONTENT);
								lp.setMargins(0, 0, rightMarginPix, 0);
						        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						        imageView.setLayoutParams(lp);
						        imageView.setAdjustViewBounds(true);
						        imageView.setImageResource(item.previews.get(i));
						        layout.addView(imageView);
						        LogUtil.i("FeatureBean", " i = "+i);
							}
						}
					};
				}
			};
		}
		return sMetaInfo;
	}
	
	// Parcelable
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(desc);
		dest.writeString(text);
		// The list is written as a Serializable, which matches the cast in the Parcel constructor.
		dest.writeSerializable(previews);
		dest.writeInt(resType);
		dest.writeString(id);
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; a change to one side must
	 * be mirrored on the other.
	 */
	private FeatureBean(Parcel in) {
		title = in.readString();
		desc = in.readString();
		text = in.readString();
		previews = (ArrayList<Integer>) in.readSerializable();
		resType = in.readInt();
		id = in.readString();
	}
	
	
}
