/*
 * Carries an app upgrade notice parsed from JSON and renders it as a home card with update and
 * dismiss buttons. readJson fills the text fields, the version code and the list of forced version
 * codes. getMetaInfo builds the meta info once, and its holder wires both buttons once per view.
 * Dismissing stores the current time under CANCEL_UPGRADE_KEY, and updateView compares against
 * that time to hide the card for a day. The bean also goes to and from a Parcel in a fixed field
 * order.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixdetro.picasso.util.UpdateUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeBean extends ItemBean {
	private static final long serialVersionUID = -952965164236341220L;
	/**
	 * Preference key for the time in milliseconds of the last dismissal; it is read with a default
	 * of 0, so a notice that was never dismissed shows.
	 */
	public static final String CANCEL_UPGRADE_KEY = "cancel_upgrade_key";
	
	public UpgradeBean() {
		super();
	}
	
	public String title;
	public String name;
	public String notice;
	public String url;
	public int 	  code;
	public String forceNotice;
	/**
	 * Version codes from the "force" array; the list stays empty if the array is absent.
	 */
	public ArrayList<Integer> forceVersions = new ArrayList<Integer>();
	
	@Override
	public void readJson(JSONObject json) throws JSONException {
		name = json.optString("name");
		title = json.optString("title");
		url = json.optString("url");
		notice = json.optString("notice");
		code = json.optInt("code");
		forceNotice = json.optString("fnotice");
		// When "force" is missing or not an array, optJSONArray returns null and the length call
		// throws; the catch prints the trace and forceVersions keeps whatever was added so far.
		try {
			JSONArray array = json.optJSONArray("force");
			for(int i=0;i<array.length();i++){
				forceVersions.add(array.optInt(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.i(this, "force == "+json.optInt("force"));
	}
	
	@Override
	public ItemMetaInfo<UpgradeBean> metaInfo() {
		return getMetaInfo();
	}

	private static ItemMetaInfo<UpgradeBean> sMetaInfo = null;
	public static ItemMetaInfo<UpgradeBean> getMetaInfo() {
		if(sMetaInfo == null){
			sMetaInfo = new ItemMetaInfo<UpgradeBean>(UpgradeBean.class, 14, "upgrade", 
					"upgrade", 0, R.layout.upgrade, 0, 0, 0, 0, 0, 0, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1, 0, 0) {
				private static final long serialVersionUID = -3393874386765807161L;

				@Override
				public ItemViewHolder<UpgradeBean> createHomeItemViewHolder(final View view, final int position, final UpgradeBean item) {
					// Button listeners are set once when the holder is created, so the update
					// button uses the url of the item given here, not the one passed later to
					// updateView.
					final TextView 		titleTextView  	= (TextView) view.findViewById(R.id.upgrade_title);
					final TextView 		descTextView 	= (TextView) view.findViewById(R.id.upgrade_desc);
					final Button 		cancelTextView 	= (Button) view.findViewById(R.id.upgrade_cancel);
					final Button 		okTextView 		= (Button) view.findViewById(R.id.upgrade_ok);
					//立即更新的点击事件
					okTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UpdateUtil.update(v.getContext(), item.url);
						}
					});
					//不再提醒的点击事件
					cancelTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Stores the dismissal time and hides the card at once; later binds
							// keep it hidden for a day.
							PrefUtil.putLong(view.getContext(), CANCEL_UPGRADE_KEY, System.currentTimeMillis());
							view.setVisibility(View.GONE);
						}
					});
					return new ItemViewHolder<UpgradeBean>(){
						@Override
						public void updateView(Context context, int position, UpgradeBean item) {
							// 24*3600*1000 is 86,400,000 ms, one day, and fits in an int. Example:
							// after a dismissal at time T, a bind at T plus 2 hours hides the
							// view, and a bind at T plus 25 hours sets the title and notice.
							if(System.currentTimeMillis() - PrefUtil.getLong(view.getContext(), CANCEL_UPGRADE_KEY, 0) > 24*3600*1000){
								titleTextView.setText(item.title);
								descTextView.setText(item.notice);
							}else{
								view.setVisibility(View.GONE);
							}
						};
					};
				}
			};
		}
		return sMetaInfo;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Values must be written in exactly the order the Parcel constructor reads them, because a
		// Parcel is read back by position; resType and id are inherited fields.
		dest.writeString(title);
		dest.writeString(name);
		dest.writeString(notice);
		dest.writeString(url);
		dest.writeInt(code);  
		dest.writeString(forceNotice);
		dest.writeSerializable(forceVersions);
		dest.writeInt(resType);
		dest.writeString(id);
	}
	
	/**
	 * Reads the fields in the order writeToParcel wrote them; forceVersions comes back through
	 * Java serialization.
	 */
	private UpgradeBean(Parcel source){
		title = source.readString();
		name = source.readString();
		notice = source.readString();
		url = source.readString();
		code = source.readInt();
		forceNotice = source.readString();
		forceVersions = (ArrayList<Integer>) source.readSerializable();
		resType = source.readInt();
		id = source.readString();
	}
	
}
