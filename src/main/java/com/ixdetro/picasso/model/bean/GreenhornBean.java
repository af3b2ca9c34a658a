/*
 * Provides a fixed promotional card for the home list; its button launches a live wallpaper app
 * through TLAgent, or downloads it when that app is not supported. readJson changes nothing, so
 * the title, description and button text always come from the field defaults or a Parcel. The view
 * holder copies them into the card on each update.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.util.UmengAnaUtil;
import com.ixdetro.transferliveapp.TLAgent;
import com.lovebizhi.wallpaper.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GreenhornBean extends ItemBean {
	private static final long serialVersionUID = 667641147303505845L;
	private static ItemMetaInfo<GreenhornBean> sMetaInfo = null; /* Meta info */
	
	public static final String CANCEL_GREENHORN_KEY = "cancel_greenhorn_key";
	
	public String title = "彩蛋壁纸-无与伦比";
	public String desc = "在很久很久很久很久以前一个壁纸，叫彩蛋壁纸。彩蛋壁纸的开发人员有写新功能提示，他这样写到。在很久很久很久很久以前一个壁纸，叫彩蛋壁纸。彩蛋壁纸的开发人员有写新功能提示，他这样写到。在很久很久很久很久以前一个壁纸，叫彩蛋壁纸。彩蛋壁纸的开发人员有写新功能提示，他这样写到。在很久很久很久很久以前一个壁纸，叫彩蛋壁纸。彩蛋壁纸的开发人员有写新功能提示，他这样写到……";
	public String text = "想知道更多，点我";
	
	@Override
	public void readJson(JSONObject json) throws JSONException {
    }
	
	@Override
	public ItemMetaInfo<GreenhornBean> metaInfo() {
		return getMetaInfo();
	}
	
	public static ItemMetaInfo<GreenhornBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<GreenhornBean>(
			        GreenhornBean.class,
			        15,
			        "feature",
			        "feature",
			        0,
			        R.layout.greenhorn,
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
				public ItemViewHolder<GreenhornBean> createHomeItemViewHolder(View view, int position, GreenhornBean item) {
					final TextView titleTextView = (TextView) view.findViewById(R.id.greenhorn_title);
					final TextView descTextView = (TextView) view.findViewById(R.id.greenhorn_desc);
					final TextView okTextView = (TextView) view.findViewById(R.id.greenhorn_ok);
					// The click listener is attached once, when the holder is created, rather than
					// on every update.
					okTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The click is reported to analytics before the launch-or-download
							// branch runs.
							UmengAnaUtil.anaTransferLiveOp(v.getContext(), "home_notice_click");
							// liveIsSupport decides the branch: true launches the live app, false
							// starts the HTTP download.
							if (TLAgent.liveIsSupport(v.getContext())) {
								TLAgent.launchLiveApp(v.getContext());
							} else {
								TLAgent.downloadLiveWallpaperHttp(v.getContext(), null);
							}
						}
					});
					return new ItemViewHolder<GreenhornBean>() {
						@Override
						public void updateView(Context context, int position, GreenhornBean item) {
							titleTextView.setText(item.title);
							descTextView.setText(item.desc);
							okTextView.setText(item.text);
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
		dest.writeInt(resType);
		dest.writeString(id);
	}

	/**
	 * Declared explicitly because the private Parcel constructor would otherwise remove the
	 * implicit no-argument one.
	 */
	public GreenhornBean() {
	}

	/**
	 * Reads title, desc, text, resType and id in the same order writeToParcel writes them.
	 */
	private GreenhornBean(Parcel in) {
		title = in.readString();
		desc = in.readString();
		text = in.readString();
		resType = in.readInt();
		id = in.readString();
	}

}
