/*
 * CategoryBean holds one category read from JSON, including its tags and a content meta info
 * looked up from its numeric type. The shared meta info inflates a separate home layout for each
 * category. Clicking a home item opens CategoryActivity with that category and the wallpaper meta
 * info, and logs the click when it happens inside HomeContentPage. The "more" click moves the home
 * pager to page 1. The item holder sets the title and cover and restyles the title for content
 * type 4. Beans round-trip through a Parcel in a fixed field order.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.manager.NavFragmentManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.common.CategoryActivity;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ViewUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryBean extends ItemBean {

	private static final long serialVersionUID = -7185979476622102588L;

	public int type;
	public String name;
	public String thumbURL;
	public String desc;
	/**
	 * The list starts empty and readJson appends to it, so reading JSON into a bean twice adds the
	 * tags again.
	 */
	public ArrayList<String> tags = new ArrayList<String>();
	public boolean isSeleted;

	public ItemMetaInfo<? extends ItemBean> contentMetaInfo;

	public CategoryBean() {
	}

	@Override
	public ItemMetaInfo<CategoryBean> metaInfo() {
		return getMetaInfo();
	}

	@Override
	public void readJson(JSONObject json) throws JSONException {
		id = json.optString("id");
		type = json.optInt("type");
		name = json.optString("name");
		thumbURL = json.optString("cover");
		desc = json.optString("desc");
		// An absent "tag" key leaves the list unchanged.
		JSONArray tagJson = json.optJSONArray("tag");
		if (tagJson != null) {
			int tagCount = tagJson.length();
			for (int j = 0; j < tagCount; ++j) {
				tags.add(tagJson.getString(j));
			}
		}
		// An unknown type only logs a warning and leaves contentMetaInfo null.
		// createItemViewHolder then skips the type-4 restyling.
		contentMetaInfo = ItemMetaInfo.from(type);
		if (contentMetaInfo == null) {
			LogUtil.w(this, "readJson", "unknown metatype: " + type);
		}
	}

	private static ItemMetaInfo<CategoryBean> sMetaInfo = null;

	public static ItemMetaInfo<CategoryBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<CategoryBean>(CategoryBean.class,
					9, "category", "category",
					R.string.category, R.layout.category_item,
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
					1.7f,
					3) {
				private static final long serialVersionUID = 6217580717921618973L;

				@Override
				public View createHomeItemView(LayoutInflater inflater,
						int position, CategoryBean item) {
					return inflater.inflate(R.layout.category_home_item,null);
				}

				@Override
				public View.OnClickListener createHomeItemClickListener(
						final ArrayList<CategoryBean> items) {
					return new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The view's tag holds the position as an Integer, and an untagged
							// view falls back to item 0. Example: tag 2 opens items.get(2).
							int position = v.getTag() == null ? 0: (Integer) v.getTag();
							// The event is logged only when the view sits inside HomeContentPage,
							// but the activity opens either way.
							if (ViewUtil.viewParentInViewClass(v.getParent(),
									HomeContentPage.class)) {
								AnalysisUtil.eventHasXd(
										"home_click",
										position + "", "",
										CategoryBean.getMetaInfo().module, "home",
										items.get(position).id);
							}
							CategoryActivity.launch(v.getContext(),
									items.get(position),
									WpBean.getMetaInfo());
						}
					};
				}

				@Override
				public View.OnClickListener createMoreClickListener() {
					return new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AnalysisUtil.eventHasXd(
									"home_click_more",
									CategoryBean.getMetaInfo().module, "",
									HomeContentPage.tag);
							// Each link is checked because the home fragment, its pager or its
							// adapter may not exist yet. Only when all of them are present and the
							// adapter reports at least one page does the pager scroll to index 1.
							if (NavFragmentManager.getHomeFragment() != null
									&& NavFragmentManager.getHomeFragment().
											getViewPager() != null
									&& NavFragmentManager.getHomeFragment()
									.getAdapter() != null
									&& NavFragmentManager.getHomeFragment()
									.getAdapter().getCount() >= 1) {
								NavFragmentManager.getHomeFragment()
										.getViewPager().setCurrentItem(1, true);
							}
						}
					};
				}

				@Override
				public ItemViewHolder<CategoryBean> createItemViewHolder(
						View itemView, int position, final CategoryBean item) {
					final ImageView thumb = (ImageView) itemView.findViewById(R.id.thumb);
					final ImageView titleBg = (ImageView) itemView.findViewById(R.id.title_bg);
					final TextView title = (TextView) itemView.findViewById(R.id.title);
					// This replaces whatever layout params the inflated view had with wrap-content
					// margin params.
					ViewGroup.MarginLayoutParams pl = new ViewGroup.MarginLayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					itemView.setLayoutParams(pl);
					// A null item.contentMetaInfo is skipped. For content type 4 the title
					// background is hidden, the main text color used and the shadow cleared.
					if(item.contentMetaInfo != null && item.contentMetaInfo.type == 4){
						titleBg.setVisibility(View.GONE);
						title.setTextColor(itemView.getContext().getResources().
								getColor(R.color.text_main));
						title.setShadowLayer(0f, 0f, 0f,0);
					}

					return new ItemViewHolder<CategoryBean>() {
						@Override
						public void updateView(Context context, int position,
								CategoryBean item) {
							title.setText(item.name);
							GlideUtil.loadImage(context, item.thumbURL,
									thumb, R.drawable.loading_2ratio1);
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
		dest.writeInt(type);
		dest.writeString(name);
		dest.writeString(thumbURL);
		dest.writeString(desc);
		// tags and contentMetaInfo are written as Serializable, and the order must match the
		// private Parcel constructor.
		dest.writeSerializable(tags);
		dest.writeSerializable(contentMetaInfo);
		dest.writeInt(resType);
		dest.writeString(id);
	}

	/**
	 * Fields are read back in exactly the order writeToParcel wrote them. isSeleted is not
	 * parcelled, so it comes back false.
	 */
	private CategoryBean(Parcel in) {
		type = in.readInt();
		name = in.readString();
		thumbURL = in.readString();
		desc = in.readString();
		tags = (ArrayList<String>) in.readSerializable();
		contentMetaInfo = (ItemMetaInfo<? extends ItemBean>) in.readSerializable();
		resType = in.readInt();
		id = in.readString();
	}
}
