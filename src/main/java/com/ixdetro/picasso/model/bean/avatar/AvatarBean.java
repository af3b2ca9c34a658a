/*
 * Describes one avatar entry and the module configuration that lists, shows, loads and deletes
 * avatars. readJson fills the fields from a server JSON object, appending tags and links into
 * lists the public constructor creates, and the private Parcel constructor restores the same
 * fields. getMetaInfo lazily builds one shared ItemMetaInfo. Its overrides create list and
 * local-list view holders, the tab pages and the detail header and bottom bar. They also route
 * clicks to DetailActivity or AvatarDetailLocalActivity, scan the local avatar folder in the
 * background and run a background delete task. The static sMetaInfo and sPageFactories are each
 * built on first use and reused afterwards.
 */
package com.ixdetro.picasso.model.bean.avatar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.LinkBean;
import com.ixdetro.picasso.model.bean.OnlineTaobaoAdBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.database.WpDbAdapter;
import com.ixdetro.picasso.task.common.DeleteLocalItemsTask;
import com.ixdetro.picasso.task.common.LocalItemsLoadTask;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.avatar.AvatarDetailBottomBar;
import com.ixdetro.picasso.view.avatar.AvatarDetailHeader;
import com.ixdetro.picasso.view.avatar.AvatarDetailLocalActivity;
import com.ixdetro.picasso.view.avatar.AvatarRecommendPage;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.StrUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvatarBean extends EntityItemBean {
	private static final long serialVersionUID = 6898943248319854901L;
	private static final String tag = AvatarBean.class.getSimpleName();

	public int views;

	public int favs;

	public boolean isFav;

	public String desc;

    /**
     * Thumbnail URL from the JSON "thumb" key; for local items it holds the file path, so the same
     * Glide call loads either.
     */
    public String imageURL;

	public long atime;

	public int rank;

	/**
	 * user, tags and links are created by both constructors; readJson writes into them rather than
	 * replacing them.
	 */
	public UserBean user;

    public ArrayList<String> tags;

    /**
	 * sevice data url
	 */
	public ArrayList<LinkBean> links;

	/**
	 * Set by createDetailHeader from the detail page arguments.
	 */
	public OnlineTaobaoAdBean adBean;


	@Override
	public void readJson(JSONObject obj) throws JSONException {
		// optString, optInt and optLong give "" or 0 for missing keys, so absent fields never
		// throw; only the array element reads below can throw JSONException.
		id = obj.optString("id");
		imageURL = obj.optString("thumb");
		rank = obj.optInt("rank");
		views = obj.optInt("views");
		favs = obj.optInt("favs");
		desc = obj.optString("desc");
		atime = obj.optLong("atime");

		JSONObject userobj = obj.optJSONObject("user");
		if (userobj != null) {
			// A missing "user" object leaves the constructor's empty UserBean in place.
			user.readJson(userobj);
		}

		JSONArray tagArray = obj.optJSONArray("tag");
		if (tagArray != null) {
			int len = tagArray.length();
			for (int i = 0; i < len; i++) {
				// Tags and links are appended, so calling readJson twice on one bean lists them
				// twice.
				tags.add(tagArray.getString(i));
			}
		}
        JSONArray urlsArray = obj.optJSONArray("url");
        if (urlsArray != null) {
            int len = urlsArray.length();
            for (int i = 0; i < len; i++) {
                // Each "url" element is parsed into a LinkBean through ItemBean.fromJson.
                links.add(ItemBean.fromJson(LinkBean.class, urlsArray.getJSONObject(i)));
            }
        }
	}

	@Override
	public ItemMetaInfo<AvatarBean> metaInfo() {
		return getMetaInfo();
	}

	/**
	 * Both caches are static, so every AvatarBean and every caller shares one meta-info and one
	 * page list.
	 */
	private static ItemMetaInfo<AvatarBean> sMetaInfo;

	private static List<PageWithTabFactory> sPageFactories;


	/**
	 * Builds the meta-info on the first call and returns the same instance afterwards; the
	 * resource ids and numbers are passed to ItemMetaInfo as given.
	 */
	public static ItemMetaInfo<AvatarBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<AvatarBean>(AvatarBean.class,
					30, "avatar", "avatar",
					R.string.avatar, R.layout.avatar_item,
					R.layout.avatar_local_item, R.color.main_wallpaper,
					R.drawable.selector_tab_home, 0, 0,
					R.color.selector_tab_name_text, 0, 0, 1, -1, 2, 1.0f, 5) {
				private static final long serialVersionUID = 6898943248319854901L;

				@Override
				public ItemViewHolder<AvatarBean> createItemViewHolder(
						View view, int position, final AvatarBean item) {
					// The thumbnail view is looked up once per holder; updateView reloads the
					// image for whichever item is bound.
					final ImageView image = (ImageView) view.findViewById(R.id.thumb);

					ItemViewHolder<AvatarBean> holder = new ItemViewHolder<AvatarBean>() {
						@Override
						public void updateView(Context context, int position, AvatarBean item) {
							GlideUtil.loadImage(context, item.imageURL, image);
						}
					};
					return holder;
				}

                @Override
                public ItemViewHolder<AvatarBean> createLocalItemViewHolder(View view, int position, final AvatarBean item, LocalItemListAdapter<AvatarBean> adapter) {
                    final ImageView image = (ImageView) view.findViewById(R.id.thumb);
                    final ImageView coverImage = (ImageView) view.findViewById(R.id.cover);
                    // The selection cover drawable is loaded inside a catch for both Exception and
                    // Error, so a failed load leaves the cover empty but still returns a working
                    // holder.
                    try {
                        Drawable cover = view.getResources().getDrawable(R.drawable.selected_white);
                        coverImage.setImageDrawable(cover);
                    }catch (java.lang.Exception ee){
                        ee.printStackTrace();
                    }catch (java.lang.Error ee){
                        ee.printStackTrace();
                    }


                    ItemViewHolder<AvatarBean> holder = new ItemViewHolder<AvatarBean>() {
                        @Override
                        public void updateView(Context context, int position, AvatarBean item) {
                            // The cover overlay is visible only while the bound item is selected.
                            coverImage.setVisibility(item.isSelected ? View.VISIBLE: View.GONE);
                            GlideUtil.loadImage(context, item.imageURL, image);
                        }
                    };
                    return holder;
                }


				@Override
				public List<PageWithTabFactory> getPageFactories(Context context) {

					// Built on the first call and cached statically, so the list and its factories
					// are reused for every context; tab order is the category web page, the
					// recommend page, then the full list.
					if (sPageFactories == null) {
						sPageFactories = new ArrayList<PageWithTabFactory>();
						sPageFactories.add(InnerWebPage.getFactory(this,
								UrlUtil.getWebAvatarCategoryUrl(),
								R.string.category));
						sPageFactories.add(AvatarRecommendPage.getFactory(this,
								R.color.bg_item));
						sPageFactories.add(ContentPage.getFactoryForAvatarAllList(this,
								UrlUtil.getItemListUrl(module)));
					}
					return sPageFactories;
				}

				@Override
				public List<String> getPageFactoriesIndexNames(Context context) {
					// Index names line up by position with getPageFactories: "category",
					// "recommend", then "new" for the full list.
					List<String> indexNames = new ArrayList<String>();
					indexNames.add("category");
					indexNames.add("recommend");
					indexNames.add("new");
					return indexNames;
				}

				@Override
				public View createDetailBottomBar(Context context,
						AvatarBean item, DownLoadFinishListener finishListener, DetailPage<AvatarBean> detailPage) {
					AvatarDetailBottomBar buttomBar = (AvatarDetailBottomBar) LayoutInflater
							.from(context).inflate(
									R.layout.avatar_detail_buttom_bar, null);
					buttomBar.setItem(item);
					buttomBar.setFinishListener(finishListener);
					return buttomBar;
				}

				@Override
				public View createDetailHeader(Context context,
						final AvatarBean item, final DetailPage<AvatarBean> page) {
					AvatarDetailHeader header = (AvatarDetailHeader) LayoutInflater
							.from(context).inflate(
									R.layout.avatar_detail_header, null);
					// The ad bean is read from the page's arguments under "key_OnlineTaobaoAdBean"
					// and stored on the item before setItem, so the header can use it; a missing
					// key leaves it null.
					item.adBean = (OnlineTaobaoAdBean) page
							.getArguments()
							.getSerializable("key_OnlineTaobaoAdBean");
					header.setItem(item);
					return header;
				}

				@Override
				public View.OnClickListener createItemClickListener(
						final ArrayList<AvatarBean> items) {
					return new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The clicked view's tag holds the item's position in items; a view
							// without a tag opens position 0.
							Integer tag = (v.getTag() == null ? 0 : (Integer) v
									.getTag());
							DetailActivity.launch(v.getContext(), null, null, items, tag);
						}
					};
				};

				@Override
				public void onLocalItemClicked(LocalPage page, View titleBar,
						int index, ArrayList<AvatarBean> items) {
					// Local items open in AvatarDetailLocalActivity with the page's single-delete
					// listener, so a delete there can reach the local page.
					AvatarDetailLocalActivity.launch(page.getActivity(), items, index, page.getSingleDeleteListener());
				}

				@Override
				public void loadLocalItems(Context context,
						final LocalPage.LoadItemListener<AvatarBean> onLoadItemListener) {
					new LocalItemsLoadTask<AvatarBean>(context,
							onLoadItemListener) {
						@Override
						protected ArrayList<AvatarBean> doInBackground(
								Void... params) {
							// Without a mounted SD card the task returns mItems unchanged.
							if (!DeviceUtil.isSDCardMounted()) {
								return mItems;
							}
							File[] subFiles = new File(Const.Dir.LOCAL_AVATAR)
									.listFiles();
							if (subFiles != null && subFiles.length != 0) {
								// newest first
								Arrays.sort(subFiles, new Comparator<File>() {
									@Override
									public int compare(File lhs, File rhs) {
										// A larger lastModified sorts first: files changed at 200
										// and 100 are ordered 200, then 100.
										if (lhs.lastModified() > rhs.lastModified())
											return -1;
										else if (lhs.lastModified() < rhs.lastModified()) {
											return 1;
										}
										return 0;
									}
								});
								for (File subFile : subFiles) {
									// A cancelled task stops scanning and returns the items found
									// so far.
									if (isCancelled()) {
										break;
									}
									// Zero-length files are skipped; each other file becomes an
									// item whose id is the file name cut by
									// StrUtil.getSubStrBefore at ".jpg".
									if (subFile.length() != 0) {
										String filename = StrUtil
												.getSubStrBefore(
														subFile.getName(),
														".jpg");
										AvatarBean item = new AvatarBean();
										item.id = filename;

                                        File localAvatarFile = new File(Const.Dir.LOCAL_AVATAR);
                                        if (!localAvatarFile.exists()) {
                                            localAvatarFile.mkdirs();
                                        }

										// The path is rebuilt from the folder, the id and the
										// ".jpg" extension, and imageURL reuses it so Glide loads
										// the local file.
										item.filePath = Const.Dir.LOCAL_AVATAR + File.separator
												+ filename + ".jpg";
										item.isSelected = false;
										item.imageURL = item.filePath;
										mItems.add(item);
									}
								}
							}
							return mItems;
						}
					} .execute();
				}

				@Override
				public void deleteLocalItems(final Context context,
						final ArrayList<AvatarBean> beans,
						final ArrayList<AvatarBean> selectedBeans, final LocalPage.DeleteListener deleteListener) {

                    try {
                        // An empty bean list returns at once, without starting a task or calling
                        // deleteListener.
                        if (beans.isEmpty()) {
                            return;
                        }
                        LogUtil.i(context, "Start delete --- size = " + selectedBeans.size() + " beans == " + beans.size());
                        new DeleteLocalItemsTask(context, beans, selectedBeans, WpDbAdapter.getInstance()) {
                            @Override
                            protected void finish(Void aVoid) {
                                // The listener runs after the base task's finish, and only when
                                // one was given.
                                super.finish(aVoid);
                                if (deleteListener != null) {
                                    deleteListener.deleteFinish();
                                }
                                LogUtil.i(context, "finish delete end beans size == " + beans.size());
                            }
                        } .execute();
                    } catch (Exception e) {
                        // Failures while creating or starting the task are only printed;
                        // deleteListener is not called then.
                        e.printStackTrace();
                    }
				}
			};
		}
		return sMetaInfo;
	}

    public String getAvatarUrl( ) {
        // A null or empty imageURL gives "" so callers never get null.
        return TextUtils.isEmpty(imageURL) ? "" : imageURL;
    }


	@Override
	public int describeContents() {
		// 0 means the parceled data holds no file descriptors.
		return 0;
	}

	public AvatarBean() {
		user = new UserBean();
		tags = new ArrayList<String>();
        links = new ArrayList<LinkBean>();
	}

	/**
	 * Reads must keep this exact order, the order in which the fields were written; the lists and
	 * user created first are replaced by the values read from the parcel.
	 */
	private AvatarBean(Parcel in) {
        user = new UserBean();
        tags = new ArrayList<String>();
        links = new ArrayList<LinkBean>();
        imageURL = in.readString();
		desc = in.readString();
		rank = in.readInt();
		views = in.readInt();
		favs = in.readInt();
		atime = in.readLong();
		isFav = in.readByte() != 0;
		// A null class loader reads the tags with the default loader, which is enough for strings.
		tags = in.readArrayList(null);
        links = in.readArrayList(LinkBean.class.getClassLoader());
		adBean = in.readParcelable(OnlineTaobaoAdBean.class.getClassLoader());

        isSelected = in.readByte() != 0;
        isAd = in.readByte() != 0;

        filePath = in.readString();
        resType = in.readInt();

        id = in.readString();
        user = in.readParcelable(UserBean.class.getClassLoader());
	}
}
