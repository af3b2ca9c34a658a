/*
 * BannerBean resolves its content type to an ItemMetaInfo, accepting either a number or a name in
 * "type", and parses the nested "value" object into contentBean with it. The shared meta info
 * sizes each home banner to the screen width and binds its thumbnail. A thumbnail click logs an
 * analytics event and passes the bean to the page switcher that PageSwitcherFactory picks.
 * writeToParcel and the Parcel constructor carry the fields in one fixed, matching order.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.common.switcher.IPageSwitcher;
import com.ixdetro.picasso.view.common.switcher.PageSwitcherFactory;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轮播图
 */
public class BannerBean extends ItemBean {
	private static final String tag =BannerBean.class.getSimpleName();

	private static final long serialVersionUID = -1569132421529672600L;

	public String thumbURL;
	public ItemBean contentBean;

	public int module;
	public int type;
	
	public ItemMetaInfo<? extends ItemBean> contentMetaInfo;

	public BannerBean() {
	}

	@Override
	public ItemMetaInfo<BannerBean> metaInfo() {
		return getMetaInfo();
	}

	@Override
	public void readJson(JSONObject json) throws JSONException {
		id = json.optString("id");
		thumbURL = json.optString("thumb");
		module = json.optInt("module");
		String typeS = json.optString("type");
		LogUtil.i(tag, "typeString = "+typeS);
		// Example: "12" is read as a number and looked up with from(12). A non-digit name goes
		// through from(String), and type keeps its old value when no meta info matches.
		if (TextUtils.isDigitsOnly(typeS)) {
			type = json.optInt("type");
			contentMetaInfo = ItemMetaInfo.from(type);
		}else {
			contentMetaInfo = ItemMetaInfo.from(typeS);
			if (contentMetaInfo != null) {
				type = contentMetaInfo.type;
			}
		}
		// If parsing the nested value fails, contentBean is left null rather than failing the
		// whole banner. With no meta info, contentBean is never assigned.
		if (contentMetaInfo != null) {
			try {
				contentBean = contentMetaInfo.getItemFromJson(json
						.optJSONObject("value"));
			} catch (Exception e) {
				e.printStackTrace();
				contentBean = null;
			}
		}
	}
	
	private static ItemMetaInfo<BannerBean> sMetaInfo = null;
	public static ItemMetaInfo<BannerBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<BannerBean>(BannerBean.class, 
					6, "banner", "banner",
					R.string.chosen, R.layout.banner_item,
					0, 0,
					0, 0, 0, 
					0, 0, 0, -1, -1,
					1, (float)2.4, 5) {
				
				private static final long serialVersionUID = 4722157740564643445L;
				@Override
				public ItemViewHolder<BannerBean> createHomeItemViewHolder(final View itemView, int position,
						BannerBean item) {

					// The width is the display width minus twice the padding and two 8 dp gutters.
					// The height is that width over aspectRatio plus 40 dp. Example: rl = 1000 px
					// with ratio 2.4 gives 416 px plus 40 dp.
					int rl = DeviceUtil.getDisplayW(itemView.getContext())- DeviceUtil.dip2px(itemView.getContext(), padding*2)- DeviceUtil.dip2px(itemView.getContext(), 8) * 2;
					int rh = (int) (rl / BannerBean.getMetaInfo().aspectRatio) + DeviceUtil.dip2px(itemView.getContext(), 40);
					int al = DeviceUtil.dip2px(itemView.getContext(), 8);
					LinearLayout.LayoutParams rLParams = new LinearLayout.LayoutParams(rl,rh);
					
					// The first banner sits flush at the top; each later one gets an 8 dp top
					// margin.
					if(position == 0 ){
						rLParams.setMargins(0, 0, 0, 0);
					}else{
						rLParams.setMargins(0, al, 0, 0);
					}
					
					itemView.setLayoutParams(rLParams);
					
					return super.createHomeItemViewHolder(itemView, position, item);
				}
				
				@Override
				public ItemViewHolder<BannerBean> createItemViewHolder(final View itemView, int position,
						BannerBean item) {
					final ImageView thumb = (ImageView) itemView.findViewById(R.id.thumb);
					return new ItemViewHolder<BannerBean>() {
						@Override
						public void updateView(Context context, final int position,
								final BannerBean bean) {
							thumb.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									LogUtil.i("BannerBean"," tag = "+itemView.getTag());
									// The parent view's tag names the click source for analytics.
									// A missing parent or tag is caught, and the source is logged
									// as an empty string.
									String itemTag = null;
									try {
										itemTag =((View) itemView.getParent()).getTag().toString();
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (null == itemTag) itemTag = "";
									LogUtil.i("BannerBean","tag ＝ "+(itemTag));
									AnalysisUtil.eventHasXd("banner_click", position +""
											, "", BannerBean.getMetaInfo().module ,itemTag, bean.id);
									// When no switcher exists for this bean, the click only logs
									// the event.
									IPageSwitcher switcher = PageSwitcherFactory
											.getInstance(bean);
									if (switcher != null) {
										switcher.switchTo(v.getContext(), bean);
									}
								}
							});
							GlideUtil.loadImage(context, bean.thumbURL, thumb, R.drawable.transparent_bg);
						}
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
		// This order must match the Parcel constructor exactly. contentMetaInfo is written as
		// Serializable and contentBean as Parcelable.
		dest.writeString(thumbURL);
		dest.writeInt(module);
		dest.writeInt(type);
		dest.writeSerializable(contentMetaInfo);
		dest.writeParcelable(contentBean, flags);
		dest.writeInt(resType);
		dest.writeString(id);
	}

	public BannerBean(Parcel in) {
		thumbURL = in.readString();
		module = in.readInt();
		type = in.readInt();
		contentMetaInfo = (ItemMetaInfo<? extends ItemBean>) in.readSerializable();
		// The ItemBean class loader is used so the concrete subclass of contentBean can be
		// restored.
		contentBean = in.readParcelable(ItemBean.class.getClassLoader());
		resType = in.readInt();
		id = in.readString();
	}

}
