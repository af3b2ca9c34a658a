/*
 * Models one wallpaper item and defines how the wallpaper module shows, opens, loads and deletes
 * such items. Server data enters through readJson, which fills the public fields. Views then ask
 * getThumbURL, getImageURL or getWpUrl for addresses built by filling size placeholders in the
 * rule templates. Local items are made from image files by background LocalItemsLoadTask scans
 * that share the findAllImage helper. All module behaviour hangs off one lazily built static
 * ItemMetaInfo, and its page list is cached in the static sPageFactories until initPageFactory
 * drops it.
 */
package com.ixdetro.picasso.model.bean.wallpaper;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.LinkBean;
import com.ixdetro.picasso.model.bean.OnlineTaobaoAdBean;
import com.ixdetro.picasso.model.bean.ad.AdParseBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.database.WpDbAdapter;
import com.ixdetro.picasso.model.manager.NavFragmentManager;
import com.ixdetro.picasso.model.manager.WpImageSizeManager;
import com.ixdetro.picasso.task.common.DeleteLocalItemsTask;
import com.ixdetro.picasso.task.common.LocalItemsLoadTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.TimeUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.WpPrefUtil;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.common.AlbumPage;
import com.ixdetro.picasso.view.common.CategoryPage;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.wallpaper.WPRecommendPage;
import com.ixdetro.picasso.view.wallpaper.WpDetailBottomBar;
import com.ixdetro.picasso.view.wallpaper.WpDetailHeader;
import com.ixdetro.picasso.view.wallpaper.WpDetailLocalActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.StrUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.ViewUtil;
import com.lovebizhi.wallpaper.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WpBean extends EntityItemBean implements Serializable {

	private static final long serialVersionUID = -4469611599625533996L;

	/**
	 * Filled by createDetailHeader from the detail page arguments just before the header view
	 * receives this item.
	 */
	public OnlineTaobaoAdBean adBean ;
	/** 是否有版权 */
	public boolean isCopyright;
	/** 是否成人 */
	public boolean isAdult ;
	/** 分类id */
	public String cid;
	/** 描述 */
	public String desc;
	/** 缩略图地址 */
	public String thumbURL ;
	/** 壁纸地址 */
	public String wp;
	/** 原图地址 */
	public String imageURL ;

	/**
	 * URL suffix templates appended to the base addresses: rule has a $<Height> placeholder, and
	 * rule_new may also hold $<Width>; an empty rule_new makes getWpUrl fall back to rule and then
	 * to a reso query.
	 */
	public String rule ;
	public String rule_new ;
	/** 排名 */
	public int rank;
	/** 浏览量 */
    public int views;
	/** 喜欢人数 */
	public int favs;
	/** 发布时间 */
    public long atime;
	/** 方向 */
	public int orientation;
	/**
	 * Filled only by appending in readJson, so reading JSON twice into the same bean repeats the
	 * tags and links.
	 */
	public ArrayList<String> tags = new ArrayList<String>();
    public ArrayList<LinkBean> links = new ArrayList<LinkBean>();

	/**
	 * Read by the home click listener's isAdClick for items whose isAd flag is set; its onClicked
	 * handles the tap instead of the detail screen.
	 */
	public AdParseBean homeAdBean;

	public boolean isFav;
	public UserBean user;

	@Override
	public ItemMetaInfo<WpBean> metaInfo() {
		// Every instance returns the one shared static meta info, so module settings are never per
		// item.
		return getMetaInfo();
	}

	@Override
	public void readJson(JSONObject json) throws JSONException {
		// The opt getters return defaults instead of throwing when a key is missing: empty string,
		// 0 or false. Only the array element reads below (getString, getJSONObject) can raise
		// JSONException.
		this.id = json.optString("id");
		this.thumbURL = json.optString("thumb");
		this.wp = json.optString("wp");
		this.imageURL = json.optString("img");
		this.rank = json.optInt("rank");
		this.views = json.optInt("views");
		this.favs = json.optInt("favs");
		this.desc = json.optString("desc");
		this.isCopyright = json.optBoolean("cr");
		this.isAdult = json.optBoolean("xr");
		this.atime = json.optLong("atime");
		this.rule = json.optString("rule");
		this.rule_new = json.optString("rule_new");

		JSONObject user = json.optJSONObject("user");
		if(user != null) {
			this.user = new UserBean();
			this.user.readJson(user);
		}

		// Reset first so a missing or empty cid array leaves an empty string; otherwise the loop
		// overwrites cid on each pass and only the last array entry's string form remains, e.g.
		// ["3","7"] gives "7".
		this.cid = "";
		JSONArray cidNameBeans = json.optJSONArray("cid");
		if(cidNameBeans != null){
			for(int i = 0;i < cidNameBeans.length(); i++){
				this.cid = cidNameBeans.get(i).toString();
			}
		}
		LogUtil.i(this,"cid = " + cid);

		JSONArray tagsArray = json.optJSONArray("tag");
		if(tagsArray != null){
			int cnt = tagsArray.length();
			for(int i =0;i<cnt;i++){
				tags.add(tagsArray.getString(i));
			}
		}

        JSONArray linksArray = json.optJSONArray("url");
        if(linksArray != null){
            int cnt = linksArray.length();
            for(int i =0;i<cnt;i++){
                // Each link object is turned into a LinkBean by the shared ItemBean.fromJson
                // factory.
                links.add(ItemBean.fromJson(LinkBean.class, linksArray.getJSONObject(i)));
            }
        }
	}

	/**
	 * Builds the full wallpaper address for a target size, trying rule_new, then rule, then a reso
	 * query. Example: wpW 1080, wpH 1920 with rule_new set, display height 1920 and real display
	 * height 2040 gives wp plus rule_new with $<Height> replaced by 2040 and $<Width> by 1080.
	 * Without either rule, wp "a.jpg?x=1" gives "a.jpg?x=1&reso=1080x1920", and "a.jpg" gives
	 * "a.jpg?reso=1080x1920".
	 */
	public String getWpUrl(Context context, int wpW, int wpH){
		LogUtil.i("WpBean","rule = " + rule_new + " wpW = " + wpW + " wpH = " + wpH);
		if(!TextUtils.isEmpty(rule_new)){
			// A request for exactly the usable display height is raised to the real display height
			// when that is larger, so the image also covers the system bar area; any other
			// requested height is kept as given.
			if(wpH == DeviceUtil.getDisplayH(context)) {
				int recoH = DeviceUtil.getRealDisplayH(context);
				if(recoH > wpH) {
					wpH = recoH;
				}
			}
			return this.wp + rule_new.replace("$<Height>",wpH+"").replace("$<Width>",wpW+"");
		}else {
			if(!TextUtils.isEmpty(rule)){
				// The older rule only knows a height placeholder, so the width argument is unused
				// on this path.
				return this.wp + rule.replace("$<Height>",wpH+"");
			}else{
				if(TextUtils.isEmpty(wp)) {
					// Null, not an empty string, signals that no wallpaper address is available.
					return null;
				}
				if(wp.contains("?")){
					return String.format("%s&reso=%sx%s",wp, wpW, wpH);
				}else{
					return String.format("%s?reso=%sx%s",wp, wpW, wpH);
				}
			}
		}
	}

	/**
	 * With no rule the stored thumbnail address is returned as is; otherwise the rule is appended
	 * with $<Height> set to the thumbnail height from WpImageSizeManager, e.g. thumbURL "t.jpg",
	 * rule "_h$<Height>", height 300 gives "t.jpg_h300".
	 */
	public String getThumbURL() {
		if (TextUtils.isEmpty(rule)) {
			return thumbURL;
		}
		return thumbURL
				+ rule.replace("$<Height>",
						WpImageSizeManager.getWpThumbHeight() + "");
	}

	/**
	 * Same scheme as getThumbURL but sized to the detail height, so local beans, whose rule is
	 * empty, keep their file path here.
	 */
	public String getImageURL() {
		if (TextUtils.isEmpty(rule)) {
			return imageURL;
		}
		return imageURL
				+ rule.replace("$<Height>",
						WpImageSizeManager.getWpDetailHeight() + "");
	}

	/**
	 * Makes one bean per file name, with the file path doubling as thumbnail and image address so
	 * the same image loader can show local files. paths must be non-null; an empty array yields an
	 * empty list.
	 */
	public static ArrayList<WpBean> createItems(String imageBasePath, String[] paths) {
		ArrayList<WpBean> imageBeans = new ArrayList<WpBean>();
        for(String path : paths){
            WpBean imageBean = new WpBean();
            imageBean.filePath = imageBasePath + File.separator + path;
            imageBean.imageURL = imageBean.filePath;
            imageBean.thumbURL = imageBean.filePath;
            imageBeans.add(imageBean);
        }
        return imageBeans;
	}

	/**
	 * Scans one directory on the background task and hands the result to listener through
	 * LocalItemsLoadTask.
	 */
	public static void createItems(Context context, final ImageDirBean imageDirBean, final FilenameFilter filenameFilter, LocalPage.LoadItemListener<WpBean> listener){

        new LocalItemsLoadTask<WpBean>(context, listener) {

			@Override
			protected ArrayList<WpBean> doInBackground(Void... params) {
				File mImgDir = new File(imageDirBean.dirPath);
				String[] names = mImgDir.list(filenameFilter);
				// File.list returns null when the path is not a readable directory, which is
				// turned into an empty array so the result is an empty list rather than a crash.
				return createItems(mImgDir.getPath(), names == null ? new String[0] : names);
			}
         }.execute();

    }

	/**
	 * Like the single-directory version, but concatenates the files of every directory in list
	 * order; unreadable directories add nothing.
	 */
	public static void createItems(Context context, final List<ImageDirBean> imageDirBeans, final FilenameFilter filenameFilter, LocalPage.LoadItemListener<WpBean> listener){

        new LocalItemsLoadTask<WpBean>(context, listener) {

            @Override
            protected ArrayList<WpBean> doInBackground(Void... params) {
                ArrayList<WpBean> imageBeans = new ArrayList<WpBean>();
                for(ImageDirBean imageDirBean : imageDirBeans){
                    File mImgDir = new File(imageDirBean.dirPath);
                    String[] names = mImgDir.list(filenameFilter);
                    imageBeans.addAll(createItems(mImgDir.getPath(), names == null ? new String[0] : names));
                }
                return imageBeans;
            }
        }.execute();

    }


    /**
     * Sorts in place, newest file first by last-modified time; equal times keep their relative
     * order since Collections.sort is stable. Files that do not exist report 0 and so sink to the
     * end.
     */
    public static void sortItems(ArrayList<WpBean> items){
        Collections.sort(items, new Comparator<WpBean>() {

            @Override
            public int compare(WpBean lwp, WpBean rwp) {
                File lgamebean = new File(lwp.filePath);
                File rgamebean = new File(rwp.filePath);
                if (lgamebean.lastModified() > rgamebean.lastModified()) {
                    return -1;
                }else if (lgamebean.lastModified() < rgamebean.lastModified()) {
                    return 1;
                }else {
                    return 0;
                }

            }
        });
    }

    /**
     * Created on the first getMetaInfo call and then reused for the lifetime of the class.
     */
    private static ItemMetaInfo<WpBean> sMetaInfo = null;
    public static ItemMetaInfo<WpBean> getMetaInfo() {
        if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<WpBean>(WpBean.class,
					1, "wallpaper",
					"wallpaper", R.string.wallpaper,
					R.layout.wp_item, R.layout.wp_local_item,
					R.color.main_wallpaper, R.drawable.selector_tab_wp,
					R.drawable.wp_album, R.drawable.selector_nav_wp,
					R.color.selector_tab_name_text,
					R.drawable.selector_btn_bg_wp, 1, 2, 1, 3,
					1.0f, 1) {
						@Override
						public View createHomeItemView(LayoutInflater inflater,int position,WpBean item){
							return inflater.inflate(R.layout.wp_home_item,null);
						}
						@SuppressWarnings("ConstantConditions")
						@Override
						public ItemViewHolder<WpBean> createItemViewHolder(View view,
								int position,final WpBean item) {
							// View lookups happen once per holder; updateView only rebinds data to
							// these cached views.
							final ImageView image = (ImageView)view.findViewById(R.id.thumb);

	                        final TextView imageAtimeTv = (TextView)view.findViewById(R.id.wp_a_time_tv);
	                        final TextView imageRankTv = (TextView)view.findViewById(R.id.wp_rank_tv);
							// The preference is read once when the holder is made, so toggling it
							// later only affects newly created holders.
							final boolean showWpInfo = WpPrefUtil.showTimeRank(view.getContext(),false);

							return new ItemViewHolder<WpBean>() {

								@Override
								public void updateView(Context context,
										int position, final WpBean bean) {
									GlideUtil.loadImage(context,bean.getThumbURL(), image);
		                            // Time and rank are shown only when the preference is on and
		                            // the layout has both text views; when it is off, visibility
		                            // is left as the layout set it.
		                            if(showWpInfo && imageAtimeTv != null && imageRankTv != null){
		                            	imageAtimeTv.setVisibility(View.VISIBLE);
		                            	imageRankTv.setVisibility(View.VISIBLE);
		                            	// atime is passed as a string to TimeUtil for a relative
		                            	// "time before now" label.
		                            	imageAtimeTv.setText(TimeUtil.timeBeforeNow(bean.atime + ""));
		                            	imageRankTv.setText(bean.rank + "");
		                            }
								}
							};
						}

						@SuppressWarnings("ConstantConditions")
						@Override
						public ItemViewHolder<WpBean> createHomeItemViewHolder(View view, int position, final WpBean item) {
							final ImageView image = (ImageView)view.findViewById(R.id.thumb);
							final View adTagView = view.findViewById(R.id.ad_tag_view);
							final TextView adTagTv = (TextView)view.findViewById(R.id.ad_tag_view_tv);

			                return new ItemViewHolder<WpBean>() {

			                    @Override
			                    public void updateView(Context context, int position, final WpBean bean) {
			                        GlideUtil.loadImage(context,bean.getThumbURL(), image);
			                        try {
			                            // The ad flag is taken from the item captured when the
			                            // holder was made, not from the bean passed to this
			                            // update.
			                            if(item.isAd) {
			                                adTagView.setVisibility(View.VISIBLE);
			                                if(UmengOnlineUtil.isOpenVip(view.getContext())){
			                                    adTagView.setOnClickListener(new View.OnClickListener() {
			                                        @Override
			                                        public void onClick(View v) {
			                                            // A label that already reads ad_recommend means the
			                                            // VIP path is not offered, so the tap does nothing.
			                                            if(adTagTv.getText().toString().equalsIgnoreCase(v.getContext().getString(R.string.ad_recommend))){
			                                                return;
			                                            }
			                                            // Opens the VIP page only after the login check
			                                            // passes; the check is given the
			                                            // delete_ad_need_login message.
			                                            if(UserUtil.checkIsLogin(v.getContext(),R.string.delete_ad_need_login)){
			                                                WebActivity.launch(v.getContext(), UrlUtil.getOpenVipUrl(), true, true);
			                                            }
			                                        }
			                                    });

			                                }else{
			                                    // When the VIP option is off the tag just reads as a
			                                    // recommendation and gets no click handler here.
			                                    adTagTv.setText(R.string.ad_recommend);
			                                }

			                            }else{
			                                adTagView.setVisibility(View.GONE);
			                            }
			                        } catch (Exception e) {
			                            e.printStackTrace();
			                        }catch (Error e){
			                            e.printStackTrace();
			                        }
			                    }
			                };
						}

						@Override
						public ItemViewHolder<WpBean> createLocalItemViewHolder(View view,
								int position, final WpBean item,
								LocalItemListAdapter<WpBean> localItemListAdapter) {
							final ImageView image = (ImageView)view.findViewById(R.id.thumb);
							final ImageView coverImage = (ImageView)view.findViewById(R.id.cover);
									try {
										// The selection overlay drawable is set once per view;
										// updateView then only toggles its visibility from
										// isSelected.
										coverImage.setImageDrawable(view.getResources().getDrawable(R.drawable.selected_white));
									} catch (Exception e) {
										e.printStackTrace();
									}catch (Error e){
										e.printStackTrace();
									}
							return new ItemViewHolder<WpBean>() {

								@Override
								public void updateView(Context context,
										int position, WpBean bean) {
									coverImage.setVisibility(bean.isSelected ? View.VISIBLE : View.GONE);
									GlideUtil.loadImage(context,bean.getThumbURL(), image);
								}
							};
						}

						private static final long serialVersionUID = 4834816011732753248L;

						@Override
						public List<PageWithTabFactory> getPageFactories(
								Context context) {
                            // The page list is built once and cached in the static sPageFactories;
                            // initPageFactory must be called for a rebuilt list.
                            if(sPageFactories == null){
                                sPageFactories = new ArrayList<PageWithTabFactory>();

                                // Tab order here must match getPageFactoriesIndexNames: category,
                                // new, recommend, hot, album.
                                sPageFactories.add(CategoryPage.getFactory(this));
                                sPageFactories.add(ContentPage.getFactoryForNewList(this, UrlUtil.getItemListUrl(module), false, false, null));
                                sPageFactories.add(WPRecommendPage.getFactory(this, R.color.bg_item));
                                sPageFactories.add(ContentPage.getFactoryForHotList(this, UrlUtil.getItemListUrl(module), false));
                                sPageFactories.add(AlbumPage.getFactory(this));
                            }
							return sPageFactories;
						}

            @Override
            public List<String> getPageFactoriesIndexNames(Context context) {
                // Returns a fresh list on each call whose positions name the tabs in
                // getPageFactories, in the same order.
                List<String> nameList = new ArrayList<String>();
                nameList.add("category");
                nameList.add("new");
                nameList.add("recommend");
                nameList.add("hot");
                nameList.add("album");
                return nameList;
            }

            @Override
						public PageWithTabFactory createUserTabFactory() {
							// The user tab reuses the same new-items list address as the module's
							// new tab.
							return ContentPage.getFactoryForNewList(this, UrlUtil.getItemListUrl(module), false,false,null);
						}

						@Override
						public View createDetailBottomBar(final Context context,final WpBean item,
								DownLoadFinishListener listener, DetailPage<WpBean> page) {

							// The bottom bar needs the item and the download finish listener
							// before it is shown.
							WpDetailBottomBar bottomBar = (WpDetailBottomBar) LayoutInflater.from(context).inflate(R.layout.wp_detail_bottom_bar, null);
							bottomBar.setItem(item);
							bottomBar.setFinishListener(listener);
							return bottomBar;
						}

                        @Override
                        public View createDetailHeader(Context context, WpBean item, DetailPage<WpBean> page) {
                            WpDetailHeader header = (WpDetailHeader) LayoutInflater.from(context).inflate(R.layout.wp_detail_header,null);
                            // The ad bean travels in the page arguments under
                            // key_OnlineTaobaoAdBean and is stored on the item before setItem so
                            // the header can read it.
                            item.adBean =  (OnlineTaobaoAdBean)page.getArguments().getSerializable("key_OnlineTaobaoAdBean");
                            header.setItem(item);
                            return header;
                        }

						@Override
						public View.OnClickListener createMoreClickListener() {
							return new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Logs the event, then moves the home pager to page 2 only
									// when the home fragment, its pager and its adapter all exist
									// and the adapter has at least 2 pages.
									AnalysisUtil.eventHasXd("home_click_more", WpBean.getMetaInfo().module, "", HomeContentPage.tag);
		                            if (NavFragmentManager.getHomeFragment() != null) {
		                                if (NavFragmentManager.getHomeFragment().getViewPager() != null && NavFragmentManager.getHomeFragment().getAdapter() != null) {
		                                    if (NavFragmentManager.getHomeFragment().getAdapter().getCount() >= 2) {
		                                        NavFragmentManager.getHomeFragment().getViewPager().setCurrentItem(2, true);
		                                    }
		                                }
		                            }
								}
							};
						}

						@Override
						public View.OnClickListener createItemClickListener(final ArrayList<WpBean> items) {
							return new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// A view with no tag is treated as position 0.
									int index = v.getTag() == null ? 0 :(Integer) v.getTag();
	                                // Clicks inside a WPRecommendPage also report the parent
	                                // view's tag (0 when absent) and the clicked position together
	                                // with the item id.
	                                if(ViewUtil.viewParentInViewClass(v.getParent(), WPRecommendPage.class)){ // click from recommend page
	                                	int parentIndex = 0;
	                                    if(v.getParent() != null && v.getParent() instanceof View) {
	                                        View ParentView = (View) v.getParent();
	                                        parentIndex = ParentView.getTag() == null ? 0 :(Integer) ParentView.getTag();
	                                    }
	                                    LogUtil.i("WpBean", "" + parentIndex + "" + index);
	                                    AnalysisUtil.eventHasXd("wp_recommend_click", parentIndex
	                                    		+ "," + index, WpBean.getMetaInfo().module, "wprecommend",items.get(index).id);
	                                }

	                                // Opens the detail screen on the full list at the clicked
	                                // position, without removing any entries.
	                                DetailActivity.launch(v.getContext(), null, null, items, index);
								}
							};
						}
						@Override
						public View.OnClickListener createHomeItemClickListener(final ArrayList<WpBean> items) {
							return new View.OnClickListener() {

								@Override
								public void onClick(View v) {

                                    // Home item views must carry an Integer position tag; it is
                                    // both logged and used as the list index.
                                    LogUtil.i("WpBean" , "click from home = " + v.getTag().toString());
									int index = (Integer) v.getTag();

	                                if(ViewUtil.viewParentInViewClass(v.getParent(), HomeContentPage.class)){
	                                	AnalysisUtil.eventHasXd("home_click", index+"", "", WpBean.getMetaInfo().module, "home", items.get(index).id);
	                                }

                                    // Ad items are handed to their ad bean and never open the
                                    // detail screen.
                                    if(isAdClick(v , items, index)) {
                                        return;
                                    }

									// The detail screen gets a copy without the first ad entry,
									// and the index is shifted to match. Example: [A, Ad, B, C]
									// with index 3 removes Ad at 1 and launches at 2, which is
									// still C; index 0 stays 0. Only one ad is removed because the
									// loop breaks after it.
									ArrayList<WpBean> tempItems = new ArrayList<WpBean>(items);
									int deletedAdItemIndex = -1;
									for (WpBean temp : tempItems){
				                        if (temp.isAd){
											// remove ad Item
											deletedAdItemIndex = tempItems.indexOf(temp);
											tempItems.remove(temp);
											break;
				                        }
				                    }
				                    if(deletedAdItemIndex != -1 && index > deletedAdItemIndex){
				                    	index --;
				                    }

									DetailActivity.launch(v.getContext(), null, null, tempItems, index);
								}

                                // Returns true when the item at the given position is an ad, after
                                // passing the click view to its homeAdBean.
                                private boolean isAdClick(View view, ArrayList<WpBean> mItems, int musicPosition) {
                                    WpBean item = mItems.get(musicPosition);
                                    if (item.isAd) {
                                        item.homeAdBean.onClicked(view) ;
                                        return true;
                                    }
                                    return false;
                                }
							};
						}
						@Override
						public void onLocalItemClicked(LocalPage page,
								View view, int position,
								ArrayList<WpBean> items) {
							// Local items open in the local detail activity, which gets the page's
							// single-item delete listener so it can report deletions back.
							WpDetailLocalActivity.launch(page.getActivity(), items, position, page.getSingleDeleteListener());
						}

						@Override
						public void loadLocalItems(final Context context,
								LocalPage.LoadItemListener<WpBean> listener) {
							// Collects .jpg files from the app's local wallpaper directory and,
							// when present, its external counterpart, then appends them newest
							// first to mItems.
							new LocalItemsLoadTask<WpBean>( listener, context) {
								@Override
						        protected ArrayList<WpBean> doInBackground(Void... params) {
						            // Without mounted storage the task returns the current mItems
						            // unchanged.
						            if(!DeviceUtil.isSDCardMounted()) {
						                return mItems;
						            }
						            FilenameFilter filenameFilter = new FilenameFilter() {
						                public boolean accept(File dir, String filename) {
						                    // The match is a case-sensitive suffix test, so ".JPG"
						                    // or ".jpeg" files are not listed.
						                    if (filename.endsWith(".jpg"))
						                        return true;
						                    return false;
						                }
						            };
						            // 查找本地壁纸目录
						            final ArrayList<WpBean> spaceArray = new ArrayList<WpBean>();
					                // findAllImage fills a temporary list and also adds one
					                // ImageDirBean per non-empty directory to mDirItems; isSort is
					                // false because the combined list is sorted afterwards.
					                findAllImage(this, filenameFilter, spaceArray, mDirItems, Const.Dir.getLocalWp(), false);
					                if(DeviceUtil.hasExternalStorage(context)){
					                    findAllImage(this, filenameFilter, spaceArray, mDirItems, Const.Dir.getExteranlLocalWp(context), false);
					                }
					                if(mItems != null){
					                	mItems.addAll(sortLocalWpBeans(spaceArray));
					                }
						            return mItems;
						        };
						        // Re-sorts the combined beans by file modification time, newest
						        // first, and builds new beans from the sorted files. Zero-length
						        // files are dropped, and the id is the file name without its last
						        // extension, e.g. "123.jpg" gives "123".
						        private ArrayList<WpBean> sortLocalWpBeans(ArrayList<WpBean> wpBeans) {
						            ArrayList<WpBean> resultArray = new ArrayList<WpBean>();
						            File[] subFiles =  new File[wpBeans.size()];

						            /** 将查找到的文件置入数组，按修改时间倒序排序 */
						            for (int i = 0; i < wpBeans.size(); i++){
						                subFiles[i] = new File(wpBeans.get(i).filePath);
						            }
						            Arrays.sort(subFiles, new Comparator<File>() {
						                @Override
						                public int compare(File lhs, File rhs) {
						                    if (lhs.lastModified() > rhs.lastModified()) {
						                        return -1;
						                    } else if (lhs.lastModified() < rhs.lastModified()) {
						                        return 1;
						                    } else {
						                        return 0;
						                    }
						                }
						            });
						            for (File f : subFiles) {
						                if (f.length() == 0)
						                    continue;
						                String filePath = f.getAbsolutePath();
						                String id = StrUtil.getSubStrBeforeLast(f.getName(), ".");
						                WpBean wpBean = new WpBean();
						                wpBean.id = id;
						                wpBean.filePath =filePath;
						                wpBean.isSelected = false;
						                wpBean.thumbURL = wpBean.filePath;
						                wpBean.imageURL = wpBean.filePath;
						                wpBean.wp = wpBean.filePath;
						                resultArray.add(wpBean);
						            }
						            return resultArray;
						        };
							}.execute();
						}

						@SuppressWarnings("deprecation")
						@Override
						public void loadLocalAllItems(final Context context, final FilenameFilter filenameFilter,
								LocalPage.LoadItemListener<WpBean> listener) {
							// Lists images from every directory the media store knows that holds
							// JPEG or PNG entries, applying filenameFilter to each directory's
							// files.
							new LocalItemsLoadTask<WpBean>( context,listener) {
								@Override
						        protected ArrayList<WpBean> doInBackground(Void... params) {
						            if(!DeviceUtil.isSDCardMounted()) {
						                return mItems;
						            }
						            // The query is ordered by DATE_MODIFIED ascending, which fixes
						            // the order in which directories are scanned; files inside
						            // each directory are then sorted by findAllImage.
						            Cursor mCursor = mContext.getContentResolver().query(
						                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
						                    null,  
						                    MediaStore.Images.Media.MIME_TYPE + "=? or "  
						                            + MediaStore.Images.Media.MIME_TYPE + "=?",  
						                    new String[] { "image/jpeg", "image/png" },  
						                    MediaStore.Images.Media.DATE_MODIFIED);

						            // A null cursor means the query failed: the search_fail toast
						            // is shown and the current list returned.
						            if(mCursor == null) {
										ToastUtil.showToast(mContext, R.string.search_fail);
						                return mItems;
						            }

						            // 遍历
						            ArrayList<String> tempDirs = new ArrayList<String>();  
						            // mItems is cleared only after a cursor is obtained, so a
						            // failed query keeps the earlier results.
						            mItems.clear();
						            try {
						            while (mCursor.moveToNext()) {
						                File parentFile = new File(mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA))).getParentFile();
						                if(parentFile == null) {
						                    continue;
						                }
						                String dirPath = parentFile.getAbsolutePath();  
						                // Each parent directory is scanned once, however many of
						                // its images the cursor returns.
						                if (tempDirs.contains(dirPath)) {  
						                    continue;  
						                }  
						                tempDirs.add(dirPath);
						                findAllImage(this, filenameFilter, mItems, mDirItems, dirPath, true);
						            }
						            } finally {
						                // The cursor is closed even when a scan throws.
						                mCursor.close();
						            }
						            return mItems;

						        }
							}.execute();
						}

				        // Appends a bean for each non-empty file in filePath that passes the
				        // filter and adds one summary ImageDirBean to mDirItems. An empty path, an
				        // unreadable directory or no matching files adds nothing. With isSort the
				        // files go newest first, so firstImagePath is the newest non-empty file.
				        private void findAllImage(LocalItemsLoadTask<WpBean> localLoadTask, FilenameFilter filenameFilter, ArrayList<WpBean> mItems, 
				        		ArrayList<ImageDirBean> mDirItems, String filePath, boolean isSort) {
				            //查找该文件夹下所有的图片
				            if(!TextUtils.isEmpty(filePath)) {
				                String dirPath = filePath;
				                File file = new File(dirPath);
				                File[] subFiles = file.listFiles(filenameFilter);
				                if(subFiles == null || subFiles.length ==0) {
				                    return;
				                }
				                if(isSort) {
				                    Arrays.sort(subFiles, new Comparator<File>() {
				                        public int compare(File lhs, File rhs) {
				                            if (lhs.lastModified() > rhs.lastModified()) {
				                                return -1;
				                            } else if (lhs.lastModified() < rhs.lastModified()) {
				                                return 1;
				                            } else {
				                                return 0;
				                            }
				                        }
				                    });
				                }

				                int count = 0;
				                ImageDirBean imageDirBean = null;
				                String firstImage = null;
				                for (File f : subFiles) {

				                    // Checked per file so a cancelled task stops scanning
				                    // promptly; a directory cut short still gets a summary bean
				                    // with the count reached so far.
				                    if (localLoadTask.isCancelled()){
				                        break;
				                    }

				                    // Empty files are skipped and not counted, e.g. three matches
				                    // with one empty gives imageCount 2.
				                    if (f.length() == 0)
				                        continue;
				                    String imagePath = f.getAbsolutePath();
				                    if(firstImage == null) {
				                        firstImage = imagePath;
				                    }
				                    count++;

				                    // A summary bean is rebuilt on every pass and only the last
				                    // one is kept; all its fields depend only on the directory and
				                    // the first image, so the result is the same.
				                    imageDirBean = new ImageDirBean();
				                    imageDirBean.dirPath= f.getParentFile().getAbsolutePath();
				                    imageDirBean.firstImagePath= firstImage;
				                    imageDirBean.name= f.getParentFile().getName();
				                    String id = StrUtil.getSubStrBeforeLast(f.getName(), ".");
					                WpBean wpBean = new WpBean();
					                wpBean.id = id;
					                wpBean.filePath =imagePath;
					                wpBean.isSelected = false;
					                wpBean.thumbURL = wpBean.filePath;
					                wpBean.imageURL = wpBean.filePath;
					                wpBean.wp = wpBean.filePath;
				                	mItems.add(wpBean);
				                }

				                // Null here means every matching file was empty or the task was
				                // cancelled before the first file, so no directory entry is added.
				                if(imageDirBean != null) {
				                    imageDirBean.imageCount = count;
				                    mDirItems.add(imageDirBean);
				                }
				            }
				        }

						@Override
						public void deleteLocalItems(final Context context,ArrayList<WpBean> datas,
								ArrayList<WpBean> selectedDatas, final LocalPage.DeleteListener listener) {
			                // Deletion starts only when the full data list is non-empty; the task
			                // receives the full list, the selected items and the wallpaper
			                // database adapter.
			                final ArrayList<WpBean> beans = datas;
							try {
			                    if(!beans.isEmpty()) {
			                        LogUtil.i(context, "Start delete --- size = "
			                                + selectedDatas.size() + " beans == " + beans.size());
			                        new DeleteLocalItemsTask(context, beans, selectedDatas,WpDbAdapter.getInstance()) {
			                        	@Override
			                        	protected void finish(Void result) {
			                        		// The base finish runs before the caller's listener,
			                        		// which is optional and may be null.
			                        		super.finish(result);
			                        		if(listener != null)
			                        		listener.deleteFinish();
			                                LogUtil.i(context, "finish delete end beans size == " + beans.size());
			                        	}
			                            }.execute();
			                    }
			                }catch(Exception e){
			                    e.printStackTrace();
			                }
						}
					};
		}
		return sMetaInfo;
	}

	/** 清空缓存的页面工厂，下次获取时重新创建 */
	public static void initPageFactory() {
		// Clearing and nulling the cache makes the next getPageFactories call build new factories.
		if (sPageFactories != null) {
			sPageFactories.clear();
			sPageFactories = null;
		}
	}

	/**
	 * Static cache shared by every call to the meta info's getPageFactories; it lives until
	 * initPageFactory resets it.
	 */
	private static List<PageWithTabFactory> sPageFactories = null;

	/** Exception 转换为string的表示形式。
	 * @param length 定义长度。*/
	public static String getErrorStack(Exception e, int length) {
		// Returns null for a null exception, and otherwise the printed stack trace cut to length
		// characters when length is positive. Example: a 30-character trace with length 50 stays
		// 30 characters, length 10 keeps the first 10, and 0 or less keeps it whole.
		if (e == null) {
			return null;
		}
		try {
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        PrintStream ps = new PrintStream(baos);
	        e.printStackTrace(ps);
	        String error = baos.toString();

	        if (length > 0) {
	        	error = error.substring(0, length > error.length()?error.length():length);
	        }
	        baos.close();
			ps.close();
	        return error;
	    } catch (Exception e1) {
	        // If writing or cutting the trace fails, the exception's own toString is returned
	        // instead.
	        return e.toString();
	    }
	}
}
