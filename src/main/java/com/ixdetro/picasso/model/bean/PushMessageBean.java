/*
 * Represents a pushed message with a title, a description and a BannerBean that says where a tap
 * leads. It also provides the meta info that lays out and binds the message's list view. The
 * banner is parsed from the same JSON object as the message itself. On a tap, a page switcher
 * chosen for that banner opens the target.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.view.common.switcher.IPageSwitcher;
import com.ixdetro.picasso.view.common.switcher.PageSwitcherFactory;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.lovebizhi.wallpaper.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageBean extends ItemBean {

	private static final long serialVersionUID = -2555515698480525514L;
	
	public PushMessageBean(){}

	public String title;
	public String desc;
	public BannerBean contentBean;

	@Override
	public void readJson(JSONObject json) throws JSONException {
		id = json.optString("id");
		title = json.optString("title");
		desc = json.optString("desc");
		
		// The whole message JSON, not a nested object, goes to the banner meta info, so the banner
		// fields sit beside id, title and desc.
		contentBean = BannerBean.getMetaInfo().getItemFromJson(json);
	}

	@Override
	public ItemMetaInfo<PushMessageBean> metaInfo() {
		return getMetaInfo();
	}
	
    private static ItemMetaInfo<PushMessageBean> sMetaInfo = null;

    /**
     * Built once on the first call with the push_item layout and an override of
     * createItemViewHolder, and later calls reuse it.
     */
    public static ItemMetaInfo<PushMessageBean> getMetaInfo() {
        if (sMetaInfo == null) {
            sMetaInfo = new ItemMetaInfo<PushMessageBean>(PushMessageBean.class, 24, "message", "message",
            		0, R.layout.push_item, 0, 0, 0, 0, 0, 0, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 
            		1, 0, 6){

						private static final long serialVersionUID = -2934087369966770247L;

						@Override
						public ItemViewHolder<PushMessageBean> createItemViewHolder(
								final View view,  int position,
								final PushMessageBean item) {
							// padding and margin are dp values held by this meta info and are
							// converted to pixels for the current screen. The margin goes on all
							// four sides of a full-width, wrap-height row.
							int padding = DeviceUtil.dip2px(view.getContext(), this.padding);
							int marding = DeviceUtil.dip2px(view.getContext(), this.margin);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT );
							params.setMargins(marding, marding, marding, marding);
							view.setLayoutParams(params);
							view.setPadding(padding, padding, padding, padding);
							final ImageView thumb = (ImageView) view.findViewById(R.id.push_thumb);
							final TextView title = (TextView) view.findViewById(R.id.push_title);
							final TextView desc = (TextView) view.findViewById(R.id.push_desc);
			                return new ItemViewHolder<PushMessageBean>() {
			                    @Override
			                    public void updateView(final Context context, int index, final PushMessageBean bean) {
			                    	title.setText(bean.title);
			                    	desc.setText(bean.desc);
			                    	GlideUtil.loadImage(context, bean.contentBean.thumbURL, thumb, R.drawable.transparent_bg);
			                    	// The listener is replaced on every bind, so a reused view
			                    	// opens the bean it currently shows.
			                    	view.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
			                    			IPageSwitcher pageSwitcher = PageSwitcherFactory.getInstance(bean.contentBean);
			                    			// When no switcher exists for this banner, the tap is
			                    			// ignored.
			                    			if(pageSwitcher != null)
			                    				pageSwitcher.switchTo(v.getContext(), bean.contentBean);
										}
									});

			                    }
			                };
						}
	                	
	                	
	                };
        }
        return sMetaInfo;
    }
    
    public int describeContents() {
        return 0;
    }
    
    /**
     * Reads title, desc, the banner, resType and id in that order, so whatever writes the Parcel
     * must use the same order.
     */
    private PushMessageBean(Parcel in) {
        title = in.readString();
        desc = in.readString();
        contentBean = in.readParcelable(BannerBean.class.getClassLoader());
        resType = in.readInt();
        id = in.readString();
    }
    
}
