/*
 * ColumnBean holds an album entry that wraps a BannerBean parsed from the same JSON object. Its
 * shared meta info lays out thumbnails two to a row at half the screen width. updateView tags each
 * item view with its position, and the click listener reads that tag to pick the column. The click
 * logs home and banner events when it happens inside HomeContentPage, then switches to the wrapped
 * banner's page.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.common.switcher.IPageSwitcher;
import com.ixdetro.picasso.view.common.switcher.PageSwitcherFactory;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.ViewUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/*********
 *
 * 专辑
 * @see BannerBean
 */
public class ColumnBean extends ItemBean{

	private static final long serialVersionUID = 270622957034469999L;

	public BannerBean contentBean;

	@Override
	public ItemMetaInfo<ColumnBean> metaInfo() {
		return getMetaInfo();
	}

	@Override
	public void readJson(JSONObject json) throws JSONException {
		id = json.optString("id");
		// The whole object is handed to the banner, so thumb, module, type and value are read from
		// the same level as the id.
		contentBean = new BannerBean();
		contentBean.readJson(json);
	}

	private static ItemMetaInfo<ColumnBean> sMetaInfo = null;
	public static ItemMetaInfo<ColumnBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<ColumnBean>(ColumnBean.class,
					13, "column", "column",
					R.string.column, R.layout.column_item,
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
					2,
					1.6f,
					5) {
				private static final long serialVersionUID = -6577093399614390796L;

				@Override
				public ItemViewHolder<ColumnBean> createItemViewHolder(final View itemView , int position, ColumnBean item) {
					final  ImageView thumb = (ImageView) itemView.findViewById(R.id.thumb);

					// Each thumbnail is half the display width minus the padding. Example: on a
					// 1080 px display with 15 px padding, w = 525 and h = 525 / 1.6 = 328.
					int padding = DeviceUtil.dip2px(itemView.getContext(), 5);
					int left = 10;
					int w = (DeviceUtil.getDisplayW(itemView.getContext())/2-padding);
					int h =  (int) (w/aspectRatio);
					RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(w,h);
					// Even positions get 10 dp padding on the left and odd positions 10 dp on the
					// right, so the outer edges are wider than the inner 5 dp gap.
					if(position%2==0){
						itemView.setPadding(DeviceUtil.dip2px(itemView.getContext(), left),padding,padding,padding);
					}else{
						itemView.setPadding(padding,padding,DeviceUtil.dip2px(itemView.getContext(), left),padding);
					}
					thumb.setLayoutParams(rlParams);

					return new ItemViewHolder<ColumnBean>() {
						@Override
						public void updateView(Context context, int position, ColumnBean item) {
							// The click listener depends on this tag; on a view that updateView
							// has not yet bound, the Integer cast in onClick would fail.
							itemView.setTag(position);
							GlideUtil.loadImageShape(context, item.contentBean.thumbURL,thumb,1,1);
						}
					};
				}

				@Override
				public View.OnClickListener createItemClickListener(final ArrayList<ColumnBean> items) {
					return new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int position = (Integer)v.getTag();
							if (ViewUtil.viewParentInViewClass(v.getParent(),
									HomeContentPage.class)) {
								AnalysisUtil.eventHasXd(
										"home_click",
										position + "", "",
										ColumnBean.getMetaInfo().module, /* module */
										"home", items.get(position).id);
								// Inside the home page, a column click is also logged as a
								// banner_click under the banner module, with an empty source tag.
								AnalysisUtil.eventHasXd("banner_click", position + ""
										, "", BannerBean.getMetaInfo().module ,"", items.get(position).id);
							}
							ColumnBean columnBean = items.get(position);
							// The switcher is chosen from the wrapped banner, not the column
							// itself. When none exists, the click only logs.
							IPageSwitcher switcher = PageSwitcherFactory.getInstance(columnBean.contentBean);
							if (switcher != null) {
								switcher.switchTo(v.getContext(), columnBean.contentBean);
							}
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

}
