/*
 * Describes a navigation entry that points at a content category and supplies the meta info that
 * inflates, binds and handles taps for its home item view. readJson picks, from source_type, the
 * content meta info the entry opens. The view holder chooses an icon from that meta info's type,
 * and the click listener launches ContentActivity with it. The meta info is built once and shared
 * by all entries.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UmengAnaUtil;
import com.ixdetro.picasso.view.common.ContentActivity;
import com.lovebizhi.wallpaper.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NavResBean extends ItemBean implements Serializable {

	private static final long serialVersionUID = 5043211202200694269L;
	
	public String thumbURL, title, desc;
	public ItemMetaInfo<? extends ItemBean> contentMetaInfo;

	public NavResBean() {}

	@Override
	public ItemMetaInfo<NavResBean> metaInfo() {
		return getMetaInfo();
	}

	@Override
	public void readJson(JSONObject json) throws JSONException {
		id = json.optString("id");
		thumbURL = json.optString("preview");
		title = json.optString("title");
		desc = json.optString("desc");
		String type = json.optString("source_type");
		if(TextUtils.isEmpty(type)){
			contentMetaInfo = WpBean.getMetaInfo();
		}else if(type.equalsIgnoreCase(Const.Type.WALLPAPER)){
			if(TextUtils.isEmpty(desc))
				desc = "海量壁纸任你选";
			contentMetaInfo = WpBean.getMetaInfo();
		}else if(type.equalsIgnoreCase(Const.Type.LIVEPAPER)){
			if(TextUtils.isEmpty(desc))
				desc = "个性动态任你玩";
			contentMetaInfo = LwBean.getMetaInfo();
		}else if(type.equalsIgnoreCase(Const.Type.SCREENLOCK)){
			if(TextUtils.isEmpty(desc))
				desc = "时尚个性安全";
			contentMetaInfo = SlBean.getMetaInfo();
		}else if(type.equalsIgnoreCase(Const.Type.RING)){
			if(TextUtils.isEmpty(desc))
				desc = "最新影视周边";
			contentMetaInfo = RtBean.getMetaInfo();
		}
		
	}
	
    private static ItemMetaInfo<NavResBean> sMetaInfo = null;

    /**
     * Built on the first call with the nav_res_item layout and anonymous overrides for view
     * creation, binding and clicks, and later calls return the same object.
     */
    public static ItemMetaInfo<NavResBean> getMetaInfo() {
        if (sMetaInfo == null) {
            sMetaInfo = new ItemMetaInfo<NavResBean>(NavResBean.class, 27, "res", "res", 0,
            		R.layout.nav_res_item, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
            		2, 2.5f, 0){

						private static final long serialVersionUID = 5043211202200694269L;

						@Override
						public View createHomeItemView(LayoutInflater inflater,
								int position, final NavResBean item) {
							return inflater.inflate(R.layout.nav_res_item, null);
						}

						@Override
						public ItemViewHolder<NavResBean> createHomeItemViewHolder(
								View view, final int position, final NavResBean item) {
							
							final ImageView image = (ImageView) view.findViewById(R.id.thumb);
							final TextView title = (TextView) view.findViewById(R.id.title_tv);
							final TextView desc = (TextView) view.findViewById(R.id.description_tv);
							final NavResBean navResBean = item;
			                // Title and desc come from the bean passed to updateView, while the
			                // icon is chosen from the item captured when the holder was created.
			                return new ItemViewHolder<NavResBean>() {
			                    @Override
			                    public void updateView(Context context, int index, final NavResBean bean) {
			                    	   
			                    	title.setText(bean.title);
			                    	desc.setText(bean.desc);
			                    	int imgSourceID = R.drawable.nav_res_wp;
			                    	// Types 1, 2 and 4 each select their own drawable. Any other
			                    	// value keeps the nav_res_wp default, including a null
			                    	// contentMetaInfo, which counts as 0.
			                    	switch(navResBean.contentMetaInfo == null ? 0 : navResBean.contentMetaInfo.type){
			                    	case 1:
			                    		imgSourceID = R.drawable.nav_res_wp;
			                    		break;
			                    	case 2:
			                    		imgSourceID = R.drawable.nav_res_lw;
			                    		break;
			                    	case 4:
			                    		imgSourceID = R.drawable.nav_res_rt;
			                    		break;
			                    	
			                    	}
			                    	image.setImageResource(imgSourceID);
			                    	
			                    }
			                };
						}

						@Override
						public View.OnClickListener createHomeItemClickListener(
								final ArrayList<NavResBean> items) {
							return new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// A tag that is not an Integer, an out-of-range position or a
									// null contentMetaInfo throws here. The catch below only
									// prints the error, so the tap does nothing.
									try {
										// the view's tag holds the item position
										NavResBean bean = items.get((Integer) v.getTag());
										AnalysisUtil.event("nav_op", bean.title);
										UmengAnaUtil.anaNav(v.getContext(), bean.title);
										// Wallpaper content is launched with an extra 0 argument,
										// and every other content type uses the two-argument
										// launch.
										if (bean.contentMetaInfo.type == WpBean.getMetaInfo().type) {
											ContentActivity.launch(v.getContext(), bean.contentMetaInfo, 0);
										} else {
											ContentActivity.launch(v.getContext(), bean.contentMetaInfo);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};
						}
	                	
	                	
	                };
        }
        return sMetaInfo;
    }

    /**
     * Only resType and id are written, in the order the Parcel constructor reads them back, so any
     * added field needs matching lines on both sides.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resType);
        dest.writeString(id);
    }

    private NavResBean(Parcel in) {
        resType = in.readInt();
        id = in.readString();
    }
}
