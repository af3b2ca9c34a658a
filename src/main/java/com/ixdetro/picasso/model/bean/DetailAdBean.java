/*
 * Describes a wallpaper entry in an ad detail flow. readJson fills URLs, counters, flags, tags,
 * links and a category id from one JSON object, and getWpUrl builds a download URL for a requested
 * resolution. The shared ItemMetaInfo connects the bean to list and detail screens: list cells
 * load thumbURL, the detail header copies an OnlineTaobaoAdBean from the page arguments onto the
 * item, and the bottom bar receives the item. isWeb and isApp delegate to adItem, which readJson
 * never sets, so adItem must be assigned before either is called.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixdetro.ad.bean.ixdetro.AdBean;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.ad.DetailAdBottomBar;
import com.ixdetro.picasso.view.ad.DetailAdHeader;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailAdBean extends EntityItemBean implements Serializable {
	private static final long serialVersionUID = -4469611599625533996L;
	private static ItemMetaInfo<DetailAdBean> sMetaInfo = null; /* Meta info */
	
	public String thumbURL;
	public String wp;
	public String imageURL;
	public int rank;
	public int views;
	public int favs;
	public String desc;
	/** cr - is it a copyright wallpaper? */
	public boolean isCopyright;
	/** xr - is it an adult wallpaper? */
	public boolean isAdult;
	/**
	 * Filled in createDetailHeader from the detail page's arguments, not from JSON.
	 */
	public OnlineTaobaoAdBean adBean;
	
	public int orientation;
	
	public ArrayList<String> tags = new ArrayList<String>();
	public String cid;
	public ArrayList<LinkBean> links = new ArrayList<LinkBean>();
	
	@Override
	public ItemMetaInfo<DetailAdBean> metaInfo() {
		return getMetaInfo();
	}
	
	public int position;
	/**
	 * Not set by readJson; isWeb and isApp dereference it directly.
	 */
	public AdBean adItem;
	@Override
	public void readJson(JSONObject json) throws JSONException {
		id = json.optString("id");
		thumbURL = json.optString("preview");
		wp = json.optString("wp");
		imageURL = json.optString("img");
		rank = json.optInt("rank");
		views = json.optInt("views");
		favs = json.optInt("favs");
		desc = json.optString("desc");
		isCopyright = json.optBoolean("cr");
		isAdult = json.optBoolean("xr");
		// cid is reset first, so a missing "cid" array yields an empty string. Each array element
		// overwrites it, so only the last one remains: ["3","7"] gives "7".
		cid = "";
		JSONArray cidArray = json.optJSONArray("cid");
		if(cidArray != null){
			for (int i = 0; i < cidArray.length(); i++) {
				cid =  cidArray.get(i).toString();
			}
		}
		LogUtil.i(this, "cid = "+cid);
		
		// Tags and links are appended to the existing lists, so calling readJson twice on one
		// object adds every entry again.
		JSONArray tagArray = json.optJSONArray("tag");
		if(tagArray != null){
			int numberOfObjtects = tagArray.length();
			for(int i=0; i<numberOfObjtects; ++i){
				tags.add(tagArray.getString(i));
			}
		}
		
		JSONArray linkArray = json.optJSONArray("url");
		if(linkArray != null){
			int numberOfObjtects = linkArray.length();
			for(int i=0; i<numberOfObjtects; ++i){
				// Each element is converted to a LinkBean through fromJson; an element that is not
				// an object makes getJSONObject throw, and readJson passes that on.
				links.add(fromJson(LinkBean.class, linkArray.getJSONObject(i)));
			}
		}
    }
	
	/**
	 * Returns null for an empty wp. Otherwise it appends a reso parameter with the separator that
	 * fits: wp "a" with 1080 and 1920 gives "a?reso=1080x1920", while "a?k=1" gives
	 * "a?k=1&reso=1080x1920".
	 */
	public String getWpUrl(int wpW, int wpH){
		if(TextUtils.isEmpty(wp)){
			return null;
		}
		if(wp.contains("?")){
			return String.format("%s&reso=%sx%s", wp, wpW, wpH);
		}else{
			return String.format("%s?reso=%sx%s", wp, wpW, wpH);
		}
	}
	
	public static ItemMetaInfo<DetailAdBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<DetailAdBean>(
			        DetailAdBean.class,
			        1129,
			        "addetail",
			        "addetail",
			        R.string.wallpaper,
			        R.layout.wp_item,
			        R.layout.wp_local_item,
			        R.color.main_wallpaper,
			        R.drawable.selector_tab_wp,
			        R.drawable.wp_album,
			        R.drawable.selector_nav_wp,
			        R.color.selector_wp_tab_text,
			        R.drawable.selector_btn_bg_wp,
			        1,
			        2,
			        1,
			        3,
			        1.0f,
			        1
			) {
				
				private static final long serialVersionUID = 4834816011732753248L;
				@Override
				public View createHomeItemView(LayoutInflater inflater, int position, DetailAdBean item) {
					return inflater.inflate(R.layout.wp_home_item, null);
				}
				@Override
				public ItemViewHolder<DetailAdBean> createItemViewHolder(View view, int position, DetailAdBean item) {
					final ImageView image = (ImageView) view.findViewById(R.id.thumb);
					return new ItemViewHolder<DetailAdBean>() {
						@Override
						public void updateView(Context context, int position, DetailAdBean item) {
							GlideUtil.loadImage(context, item.thumbURL, image);
						}
					};
				}
				
				@Override
				public PageWithTabFactory createUserTabFactory() {
					// super.module is the ItemMetaInfo's own field; the list URL for the tab is
					// derived from it.
					return ContentPage.getFactoryForNewList(this, UrlUtil.getItemListUrl(super.module), false, false, null);
				}
				@Override
				public View createDetailBottomBar(Context context, DetailAdBean item,
						DownLoadFinishListener listener, DetailPage<DetailAdBean> detailPage) {
					DetailAdBottomBar bar = (DetailAdBottomBar)LayoutInflater.from(context).inflate(R.layout.detail_ad_bottom_bar, null);
					bar.setItem(item);
					return bar;
				}
				@Override
				public View createDetailHeader(Context context, DetailAdBean item,
						DetailPage<DetailAdBean> detailPage) {
					DetailAdHeader header = (DetailAdHeader) LayoutInflater.from(context).inflate(R.layout.detail_ad_header, null);
	                // The ad bean is read from the detail page's argument bundle under
	                // "key_OnlineTaobaoAdBean" and stored on the item before header.setItem is
	                // called.
	                item.adBean = (OnlineTaobaoAdBean) detailPage.getArguments().getSerializable("key_OnlineTaobaoAdBean");
					header.setItem(item);
					return header;
				}
				@Override
				public View.OnClickListener createItemClickListener(
						final ArrayList<DetailAdBean> itemList) {
					return new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A view with no tag is treated as index 0; the click is only logged.
							Integer index = (v.getTag() == null) ? 0 : (Integer)v.getTag();
							LogUtil.i("DetailAdBean", "onclick index = "+index);
						}
					};
				}
			};
		}
		return sMetaInfo;
	}
	
	public boolean isWeb() {
		return adItem.isWeb();
	}
	public boolean isApp() {
		return adItem.isApk();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
}
