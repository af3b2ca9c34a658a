/*
 * Turns a subject record from JSON into a title, id, module type codes, description, cover URL,
 * time, tag strings and nested links, then feeds it to list rows and single "relevant" views. A
 * lazily built shared ItemMetaInfo supplies the click listeners and view holders. The holders size
 * each row from the screen width and fill it with the cover, the title and the joined type labels.
 * Clicks open the subject's web detail page, and the fields travel through a Parcel in one fixed
 * order that the private constructor reads back.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.KeywordSubjectActivity;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ViewUtil;
import com.lovebizhi.wallpaper.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectBean extends ItemBean implements Serializable {
	private static final long serialVersionUID = 6221218456713071590L;
	/**
	 * Shared by every subject; built on the first getMetaInfo call and returned on every later
	 * call.
	 */
	private static ItemMetaInfo<SubjectBean> sMetaInfo = null;
	/**
	 * Cached result of getContainType; it is built once per bean and also carried through the
	 * parcel.
	 */
	private String containType = null;
	public String title;
	public String desc;
	public String thumbURL;
	public Date dateTime;
	public ArrayList<Integer> types = new ArrayList<Integer>();
	public ArrayList<String> tags = new ArrayList<String>();
	public ArrayList<LinkBean> links = new ArrayList<LinkBean>();

	@Override
	public void readJson(JSONObject obj) throws JSONException {
		// optString gives an empty string, not null, when a key is absent, so title, desc and
		// thumbURL are never null after parsing.
		this.title = obj.optString("name");
		this.id = obj.optString("id");
		// Integer module codes that getContainType maps to labels; getInt throws JSONException for
		// an entry that cannot be read as a number.
		JSONArray node = obj.optJSONArray("module");
		if (node != null) {
			for (int i = 0; i < node.length(); i++) {
				types.add(Integer.valueOf(node.getInt(i)));
			}
		}

		this.desc = obj.optString("desc");
		this.thumbURL = obj.optString("cover");
		// "atime" is taken directly as epoch milliseconds; a missing key yields 0, the epoch, not
		// null.
		this.dateTime = new Date(obj.optLong("atime"));
		JSONArray tagsArray = obj.optJSONArray("tag");
		if (tagsArray != null) {
			for (int i = 0; i < tagsArray.length(); i++) {
				tags.add(tagsArray.getString(i));
			}
		}
		JSONArray urls = obj.optJSONArray("url");
		if (urls != null) {
			for (int i = 0; i < urls.length(); i++) {
				// Each "url" entry must be a JSON object, or getJSONObject throws and aborts the
				// parse.
				links.add(ItemBean.fromJson(LinkBean.class,
						urls.getJSONObject(i)));
			}
		}

	}

	/**
	 * Builds a standalone row with the cover, the title and a fixed subject label; tapping it
	 * opens the same web detail page as list rows.
	 */
	public View createRelevantView(final Context context) {
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.relevant_item, null);
		TextView relevantTypeTv = (TextView) convertView
				.findViewById(R.id.relevant_type);
		TextView relevantTitleTv = (TextView) convertView
				.findViewById(R.id.relevant_title);
		ImageView relevantThumbIv = (ImageView) convertView
				.findViewById(R.id.relevant_thumb);
		GlideUtil.loadImage(context, thumbURL, relevantThumbIv);
		relevantTitleTv.setText(title);
		relevantTypeTv.setText("专题");
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebActivity.launch(context, detailURL());
			}
		});
		return convertView;
	}

	/**
	 * The detail address depends only on id, so a bean without an id gets whatever UrlUtil builds
	 * for an empty id.
	 */
	public String detailURL() {
		return UrlUtil.getWebSubjectDetailUrl(id);
	}

	@Override
	public ItemMetaInfo<SubjectBean> metaInfo() {
		return SubjectBean.getMetaInfo();
	}

	public static ItemMetaInfo<SubjectBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<SubjectBean>(SubjectBean.class,
					8, "subject", "subject",
					R.string.subject, R.layout.subject_item, 0, 0, 0, 0, 0, 0,
					0, 0, -1, 0, 1, Const.PARAMS.SUBJECT_COVER_ASPECTRATIO, 1) {
				private static final long serialVersionUID = 7453513604627259823L;

				@Override
				public View.OnClickListener createItemClickListener(
						final ArrayList<SubjectBean> items) {
					return new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Expects the adapter to have set the clicked view's tag to an Integer
							// position into items; any other tag fails this cast.
							int pos = (Integer) v.getTag();
							// The analytics event is sent only when the row sits inside a
							// HomeContentPage, but the detail page opens either way.
							if (ViewUtil.viewParentInViewClass(v.getParent(),
									HomeContentPage.class)) {
								AnalysisUtil.eventHasXd(
										"home_click", pos + "", "",
										SubjectBean.getMetaInfo().module,
										"home", items.get(pos).id);
							}
							WebActivity.launch(v.getContext(),
									items.get(pos).detailURL());
						}
					};
				}

				@Override
				public View.OnClickListener createMoreClickListener() {
					return new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					};
				}

				@Override
				public View.OnClickListener createSearchAllMoreClickListener(
						final Context context, int metaType) {
					return new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							LogUtil.i("SubjectBean",
									"v.getTag() = " + v.getTag());
							// Only a String tag, used as the keyword, opens the keyword subject
							// screen; any other tag only gets logged.
							if (v.getTag() instanceof String) {
								KeywordSubjectActivity.launch(v.getContext(),
										SubjectBean.getMetaInfo(),
										(String) v.getTag());
							}

						}
					};
				};

				@Override
				public ItemViewHolder<SubjectBean> createHomeItemViewHolder(
						View view, int position, SubjectBean data) {
					int resourceH;
					int margin, width;
					// Side margin comes from the meta info's padding in dp, and the row spans the
					// screen width minus both margins.
					margin = DeviceUtil.dip2px(view.getContext(), 1
							* padding);
					width = DeviceUtil.getDisplayW(view.getContext()) - margin
							* 2;
					// cover height from its aspect ratio plus the title bar below it
					resourceH = (int) (width / Const.PARAMS.SUBJECT_COVER_ASPECTRATIO)
							+ DeviceUtil.dip2px(view.getContext(), 40);
					int sdis = DeviceUtil.dip2px(view.getContext(), 8);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, resourceH);
					// The first row sits flush at the top, and every later row gets an 8dp gap
					// above it.
					if (position == 0) {
						lp.setMargins(margin, 0, margin, 0);
					} else {
						lp.setMargins(margin, sdis, margin, 0);
					}
					lp.gravity = Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL;
					view.setLayoutParams(lp);
					return getSubjectBeanItemViewHolder(view);
				}

				@Override
				public ItemViewHolder<SubjectBean> createItemViewHolder(
						View view, int position, SubjectBean data) {
					// Non-home lists reuse the home sizing, so both show full-width rows.
					return createHomeItemViewHolder(view, position, data);
				}

				// Looks up the child views once, and the returned holder reuses them on every
				// updateView.
				private ItemViewHolder<SubjectBean> getSubjectBeanItemViewHolder(
						View view) {
					final ImageView coverImage = (ImageView) view
							.findViewById(R.id.subject_item_preimage);
					final TextView titleTextView = (TextView) view
							.findViewById(R.id.subject_item_title);
					final TextView typeTextView = (TextView) view
							.findViewById(R.id.subject_item_types);
					final View subjectTagView = view
							.findViewById(R.id.subject_item_tag);
					return new ItemViewHolder<SubjectBean>() {
						@Override
						public void updateView(Context context, int position,
								SubjectBean bean) {
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subjectTagView
									.getLayoutParams();
							// tag size scaled from a 640px-wide design
							float rate = (DeviceUtil.getDisplayW(context) - DeviceUtil
									.dip2px(context, 8) * 2) / 640f;
							// Example: on a 1080px-wide screen where 8dp is 24px, rate is
							// (1080-48)/640 = 1.6125, which gives tagW 178 and tagH 114.
							int tagW = (int) (111 * rate);
							int tagH = (int) (71 * rate);
							// With no params yet, new ones pin the tag to the parent's top-right
							// corner; -1 is RelativeLayout.TRUE. Existing params keep their rules
							// and only get the new size.
							if (params == null) {
								params = new RelativeLayout.LayoutParams(tagW,
										tagH);
								params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
										-1);
								params.addRule(RelativeLayout.ALIGN_PARENT_TOP,
										-1);
							} else {
								params.height = tagH;
								params.width = tagW;
							}
							subjectTagView.setLayoutParams(params);

							titleTextView.setText(bean.title);
							typeTextView.setText(bean.getContainType(context));
							LogUtil.i("SubjectBean", "bean.thumbURL = "
									+ bean.thumbURL);
							GlideUtil.loadImage(context, bean.thumbURL,
									coverImage, R.drawable.loading_bg);
						}
					};
				}

			};
			return sMetaInfo;
		} else {
			return sMetaInfo;
		}
	}

	/**
	 * Joins the labels of known codes with "/": types [1, 7, 9] give the wallpaper and album
	 * strings separated by a slash, and 9 is skipped. An empty list gives "", which is cached like
	 * any other result.
	 */
	public String getContainType(Context context) {
		if (containType != null) {
			return containType;
		} else {
			containType = "";
			for (Integer type : types) {
				Resources resources = context.getResources();
				switch (type) {
				case 1:
					containType += resources.getString(R.string.wallpaper)
							+ "/";
					break;
				case 3:
					containType += resources.getString(R.string.screenlocker)
							+ "/";
					break;
				case 7:
					containType += resources.getString(R.string.album) + "/";
					break;
				case 2:
					containType += resources
							.getString(R.string.livewallpaper) + "/";
					break;
				case 4:
					containType += resources.getString(R.string.ringtone) + "/";
					break;

				default:
					break;
				}
			}
			// Drops the trailing "/" left by the last matched code; when nothing matched, the
			// string stays empty.
			if (containType.length() > 0) {
				containType = containType.substring(0,
						containType.length() - 1);
			}
			return containType;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(desc);
		dest.writeString(thumbURL);
		// A null dateTime is written as -1, which the Parcel constructor turns back into null.
		dest.writeLong(dateTime != null ? dateTime.getTime() : -1);
		dest.writeSerializable(types);
		dest.writeSerializable(tags);
		dest.writeSerializable(links);
		// Write order must match the read order in SubjectBean(Parcel) exactly, because Parcel
		// fields carry no names.
		dest.writeString(containType);
		dest.writeInt(resType);
		dest.writeString(id);
	}

	public SubjectBean() {
		super();
	}

	/**
	 * Reads fields in the same order writeToParcel wrote them.
	 */
	private SubjectBean(Parcel in) {
		super();
		title = in.readString();
		desc = in.readString();
		thumbURL = in.readString();
		long tmp = in.readLong();
		dateTime = tmp == -1 ? null : new Date(tmp);
		types = (ArrayList<Integer>) in.readSerializable();
		tags = (ArrayList<String>) in.readSerializable();
		links = (ArrayList<LinkBean>) in.readSerializable();
		containType = in.readString();
		resType = in.readInt();
		id = in.readString();
	}

}
