/*
 * Describes a portrait wallpaper item: online entries are filled from JSON by readJson, and local
 * entries are built from image files on storage. getMetaInfo lazily builds one shared ItemMetaInfo
 * whose anonymous subclass ties the type into the app: it builds list and local cells, the detail
 * header and bottom bar, the page tabs, click handling, background scans of local images and
 * deletion. The scans run in LocalItemsLoadTask background work and share findAllImage, which
 * fills the task's item list and its per-directory summaries. sPageFactories caches the tab
 * factories until initPageFactory drops them, so the next request rebuilds them.
 */
package com.ixdetro.picasso.model.bean.wallpaper.portrait;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ixdetro.picasso.model.bean.wallpaper.ImageDirBean;
import com.ixdetro.picasso.model.database.WpDbAdapter;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.task.common.DeleteLocalItemsTask;
import com.ixdetro.picasso.task.common.LocalItemsLoadTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.TimeUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.WpPrefUtil;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.wallpaper.WPRecommendPage;
import com.ixdetro.picasso.view.wallpaper.WpContentPage;
import com.ixdetro.picasso.view.wallpaper.portrait.PortraitWpDetailBottomBar;
import com.ixdetro.picasso.view.wallpaper.portrait.PortraitWpDetailHeader;
import com.ixdetro.picasso.view.wallpaper.portrait.PortraitWpDetailLocalActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.StrUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.ViewUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortraitWpBean extends EntityItemBean implements Serializable {
    private static final String tag = "PortraitWpBean";
    /**
     * Built on the first getMetaInfo call and then returned by every later call, including
     * metaInfo() on any instance.
     */
    private static ItemMetaInfo<PortraitWpBean> sMetaInfo = null;
    /**
     * Filled on the first getPageFactories call and reused until initPageFactory sets it back to
     * null.
     */
    private static List<PageWithTabFactory> sPageFactories = null;


    /**
     * Not read from JSON; createDetailHeader copies it from the detail page's arguments before the
     * header gets the item.
     */
    public OnlineTaobaoAdBean adBean;
    /**
     * Passed as a string to TimeUtil.timeBeforeNow and shown in the list cell when the time/rank
     * preference is on.
     */
    public long atime;
    /**
     * Holds only the last entry of the JSON "cid" array, or an empty string when the array is
     * missing or empty.
     */
    public String cid;
    public String desc;
    public int favs;
    public AdParseBean homeAdBean;

    /**
     * For online items this comes from "img"; for local items it is the file's path.
     */
    public String imageURL;
    public boolean isAdult;
    public boolean isCopyright;
    public boolean isFav;
    public ArrayList<LinkBean> links;
    public int orientation;
    public int rank;

    /**
     * Template appended to wp by getWpUrl, with "$<Height>" and "$<Width>" replaced by the
     * requested size; empty means wp is used as is.
     */
    public String rule;
    public ArrayList<String> tags;
    public String thumbURL;
    public UserBean user;
    public int views;
    /**
     * Base wallpaper address from JSON "wp"; local scans set it to the file path instead.
     */
    public String wp;

    /**
     * The user and both lists are created here so that readJson can fill the user and append tags
     * and links without null checks.
     */
    public PortraitWpBean() {
        user = new UserBean();
        tags = new ArrayList<>();
        links = new ArrayList<>();
    }

    @Override
    public ItemMetaInfo<PortraitWpBean> metaInfo() {
        return getMetaInfo();
    }

    @Override
    public void readJson(JSONObject object) throws JSONException {
        this.id = object.optString("id");
        this.thumbURL = object.optString("thumb");
        this.wp = object.optString("wp");
        this.imageURL = object.optString("img");
        this.rank = object.optInt("rank");
        this.views = object.optInt("views");
        this.favs = object.optInt("favs");
        this.desc = object.optString("desc");
        this.isCopyright = object.optBoolean("cr");
        this.isAdult = object.optBoolean("xr");
        this.atime = object.optLong("atime");
        this.rule = object.optString("rule");
        JSONObject userJson = object.optJSONObject("user");
        if (userJson != null) {
            this.user.readJson(userJson);
        }

        // the last entry of the "cid" array wins
        this.cid = "";
        // Each pass overwrites cid, so for ["3","7"] cid ends as "7"; an array that is missing or
        // empty leaves the empty string set just above.
        JSONArray cidArray = object.optJSONArray("cid");
        if (cidArray != null) {
            for (int i = 0; i < cidArray.length(); i++) {
                this.cid = cidArray.get(i).toString();
            }
        }
        JSONArray tagArray = object.optJSONArray("tag");
        if (tagArray != null) {
            int tagCount = tagArray.length();
            for (int i = 0; i < tagCount; i++) {
                tags.add(tagArray.getString(i));
            }
        }
        JSONArray linkArray = object.optJSONArray("url");
        if (linkArray != null) {
            int linkCount = linkArray.length();
            for (int j = 0; j < linkCount; j++) {
                // Each element must be a JSON object; getJSONObject throws JSONException
                // otherwise, which ends readJson with the earlier fields already set.
                this.links.add(ItemBean.fromJson(LinkBean.class, linkArray.getJSONObject(j)));
            }
        }
    }

    /**
     * Without a rule the raw wp is returned. Example: wp "A" and rule "_$<Width>x$<Height>" with
     * 1080 by 1920 give "A_1080x1920". If 1920 equals the visible display height and the real
     * display height is 2040, the result is "A_1080x2040".
     */
    public String getWpUrl(Context context, int wpW, int wpH) {
        LogUtil.i("WpBean", "rule = " + this.rule + " wpW = " + wpW + " wpH = " + wpH);
        if (TextUtils.isEmpty(this.rule)) {
            return this.wp;
        }

        // use the real screen height when the requested height is the visible display height
        if (wpH == DeviceUtil.getDisplayH(context)) {

            int temp = DeviceUtil.getRealDisplayH(context);
            // Only raises the height; a real height that is not larger leaves the requested value
            // in place.
            if (temp > wpH) {
                wpH = temp;
            }
        }
        return this.wp + this.rule.replace("$<Height>", "" + wpH).replace("$<Width>", "" + wpW);
    }

    public String getThumbURL() {
        return this.thumbURL;
    }

    /**
     * Returns imageURL whether or not a rule is set; the rule only shapes the address built by
     * getWpUrl.
     */
    public String getImageURL() {
        if (TextUtils.isEmpty(this.rule)) {
            return this.imageURL;
        }
        return this.imageURL;
    }

    @Override
    public String toString() {
        return "PortraitWpBean{" +
                "adBean=" + adBean +
                ", atime=" + atime +
                ", cid='" + cid + '\'' +
                ", desc='" + desc + '\'' +
                ", favs=" + favs +
                ", homeAdBean=" + homeAdBean +
                ", imageURL='" + imageURL + '\'' +
                ", isAdult=" + isAdult +
                ", isCopyright=" + isCopyright +
                ", isFav=" + isFav +
                ", links=" + links +
                ", orientation=" + orientation +
                ", rank=" + rank +
                ", rule='" + rule + '\'' +
                ", tags=" + tags +
                ", thumbURL='" + thumbURL + '\'' +
                ", user=" + user +
                ", views=" + views +
                ", wp='" + wp + '\'' +
                ", filePath='" + filePath + '\'' +
                ", isAd=" + isAd +
                ", isSelected=" + isSelected +
                ", adParseBean=" + adParseBean +
                ", id='" + id + '\'' +
                ", isAdBean=" + isAdBean +
                ", resType=" + resType +
                "}";
    }

    /**
     * Builds one bean per file name under parentPath and sets thumbURL and imageURL to the same
     * path, so the image loader reads the local file. Example: "/sdcard/wp" with "a.jpg" gives
     * filePath "/sdcard/wp/a.jpg". The id is not set here. An empty array gives an empty list.
     */
    public static ArrayList<PortraitWpBean> createItems(String parentPath,
                                                        String[] strings) {
        ArrayList<PortraitWpBean> beans = new ArrayList<>();
        for (String str : strings) {
            PortraitWpBean wpBean = new PortraitWpBean();
            wpBean.filePath = parentPath + File.separator + str;
            wpBean.imageURL = wpBean.filePath;
            wpBean.thumbURL = wpBean.filePath;
            beans.add(wpBean);
        }
        return beans;
    }

    /**
     * Lists the single directory on the task's background thread and hands the beans to the
     * listener through LocalItemsLoadTask.
     */
    public static void createItems(Context context,
                                   final ImageDirBean image,
                                   final FilenameFilter filenameFilter,
                                   LocalPage.LoadItemListener<PortraitWpBean> listener) {
        LocalItemsLoadTask localItemsLoadTask = new LocalItemsLoadTask<PortraitWpBean>(context, listener) {
            @Override
            protected ArrayList<PortraitWpBean> doInBackground(Void... params) {
                File file = new File(image.dirPath);
                // File.list returns null when the path is not a readable directory, so an empty
                // array is used in that case.
                String[] names = file.list(filenameFilter);
                return PortraitWpBean.createItems(file.getPath(), names != null ? names : new String[0]);
            }

        };
        localItemsLoadTask.execute(new Void[0]);
    }

    /**
     * Same as the single-directory variant, but concatenates the files of each directory in list
     * order; unreadable directories add nothing.
     */
    public static void createItems(Context context, final List<ImageDirBean> images, final FilenameFilter filenameFilter, LocalPage.LoadItemListener<PortraitWpBean> listener) {
        LocalItemsLoadTask localItemsLoadTask = new LocalItemsLoadTask<PortraitWpBean>(context, listener) {
            @Override
            protected ArrayList<PortraitWpBean> doInBackground(Void... params) {
                ArrayList<PortraitWpBean> beans = new ArrayList<>();
                for (ImageDirBean imageDirBean : images) {
                    File file = new File(imageDirBean.dirPath);
                    String[] names = file.list(filenameFilter);
                    beans.addAll(PortraitWpBean.createItems(file.getPath(), names == null ? new String[0] : names));
                }
                return beans;
            }
        };
        localItemsLoadTask.execute(new Void[0]);
    }

    /**
     * Sorts in place, newest first by lastModified. A missing file reports 0 and so moves to the
     * end; files with equal times keep their relative order because Collections.sort is stable.
     */
    public static void sortItems(ArrayList<PortraitWpBean> portraitWpBeans) {
        Collections.sort(portraitWpBeans, new Comparator<PortraitWpBean>() {
            @Override
            public int compare(PortraitWpBean wp1, PortraitWpBean wp2) {
                File file1 = new File(wp1.filePath);
                File file2 = new File(wp2.filePath);
                if (file1.lastModified() > file2.lastModified()) {
                    return -1;
                } else if (file1.lastModified() < file2.lastModified()) {
                    return 1;
                } else {
                    return 0;
                }

            }
        });
    }

    public static ItemMetaInfo<PortraitWpBean> getMetaInfo() {
        if (sMetaInfo == null) {
            // The anonymous subclass below supplies every per-type behaviour; the constructor
            // arguments are resource ids and layout values read by the shared ItemMetaInfo code.
            sMetaInfo = new ItemMetaInfo<PortraitWpBean>(PortraitWpBean.class, 301, "portrait", "vertical", R.string.portrait_wallpaper,
                    R.layout.portrait_wp_item, R.layout.portrait_wp_local_item, R.color.main_wallpaper, R.drawable.selector_tab_wp, R.drawable.wp_album,
                    R.drawable.selector_nav_wp, R.color.selector_tab_name_text, R.drawable.selector_btn_bg_wp,
                    0, 0, 0, 3, 0.648F, 1) {
                private static final long serialVersionUID = 3592856912771548972L;

                @Override
                public ItemViewHolder<PortraitWpBean> createItemViewHolder(View view,
                                                                           int position, PortraitWpBean item) {
                    // The views are looked up once per holder, and updateView reuses them for
                    // whatever bean is bound later.
                    final ImageView image = (ImageView) view.findViewById(R.id.thumb);
                    final TextView imageAtimeTv = (TextView) view.findViewById(R.id.wp_a_time_tv);
                    final TextView imageRankTv = (TextView) view.findViewById(R.id.wp_rank_tv);
                    // Read once when the holder is made, so a preference change affects only
                    // holders created afterwards.
                    final boolean showWpInfo = WpPrefUtil.showTimeRank(view.getContext(), false);
                    final View itemView = view;
                    return new ItemViewHolder<PortraitWpBean>() {
                        @Override
                        public void updateView(Context context,
                                               int position, PortraitWpBean bean) {
                            // Runs for every bind, including ad cells, so the thumb is loaded even
                            // when the cell also shows an ad.
                            GlideUtil.loadImage(context,
                                    bean.getThumbURL(), image);
                            LogUtil.i("PortraitWpBean", "bean.isAdBean === " + bean.isAdBean);
                            LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.ad_container_linearlayout);
                            if (bean.isAdBean) {
                                if (linearLayout != null) {
                                    // The ad object comes from AdManager and may already sit in
                                    // another cell's container.
                                    AdParseBean adParseBean = AdManager.getNativeAdVertical(itemView.getContext());
                                    LogUtil.i("PortraitWpBean", "adParseBean === " + adParseBean);
                                    if (adParseBean != null) {
                                        // detach the ad view from any previous container before reusing it
                                        if (adParseBean.mGdtAd.getParent() != null && (adParseBean.mGdtAd.getParent() instanceof ViewGroup)) {
                                            ((ViewGroup) (adParseBean.mGdtAd.getParent())).removeView(adParseBean.mGdtAd);
                                        }
                                        // The ad is stored on the bean before it is added, so
                                        // exposure reporting below uses the same object that is
                                        // shown.
                                        bean.adParseBean = adParseBean;
                                        LogUtil.i("PortraitWpBean", "start handler update ad data ad = " + bean.adParseBean);
                                        linearLayout.removeAllViews();
                                        linearLayout.addView(bean.adParseBean.mGdtAd);
                                        bean.adParseBean.onExposured(linearLayout);
                                    }
                                    // The container is made visible even when no ad was returned,
                                    // so it keeps whatever children it already holds.
                                    linearLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Non-ad cells hide and empty the container, so a recycled cell
                                // does not keep showing an ad from an earlier bind.
                                if (linearLayout != null) {
                                    linearLayout.setVisibility(View.GONE);
                                    linearLayout.removeAllViewsInLayout();
                                }
                            }

                            // When the preference is off the time and rank views are not touched
                            // here, so their visibility stays as the layout or an earlier bind
                            // left it.
                            if (showWpInfo) {
                                if (imageAtimeTv != null && imageRankTv != null) {
                                    imageAtimeTv.setVisibility(View.VISIBLE);
                                    imageRankTv.setVisibility(View.VISIBLE);
                                    imageAtimeTv.setText(TimeUtil.timeBeforeNow("" + bean.atime));
                                    imageRankTv.setText("" + bean.rank);
                                }
                            }
                        }
                    };
                }

                @Override
                public ItemViewHolder<PortraitWpBean> createLocalItemViewHolder(View view,
                                                                                int position,
                                                                                PortraitWpBean item,
                                                                                LocalItemListAdapter<PortraitWpBean> localItemListAdapter) {
                    // The cover is the selection overlay drawn over the thumb in the local list.
                    final ImageView image = (ImageView) view.findViewById(R.id.thumb);
                    final ImageView coverImage = (ImageView) view.findViewById(R.id.cover);
                    // Failures while loading the drawable, including Errors such as running out of
                    // memory, are only printed, so the holder is still built without the cover
                    // image.
                    try {
                        coverImage.setImageDrawable(view.getResources().getDrawable(R.drawable.selected_white));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }

                    return new ItemViewHolder<PortraitWpBean>() {
                        @Override
                        public void updateView(Context context,
                                               int position, PortraitWpBean bean) {
                            // The selection state lives on the bean, so a recycled cell shows the
                            // overlay only for beans marked selected.
                            if (bean.isSelected)
                                coverImage.setVisibility(View.VISIBLE);
                            else
                                coverImage.setVisibility(View.GONE);
                            GlideUtil.loadImage(context, bean.getThumbURL(), image);
                        }
                    };
                }

                @Override
                public List<PageWithTabFactory> getPageFactories(
                        Context context) {
                    // Built once and cached in the static field; both tabs use the same item-list
                    // URL for this module and differ only in the factory used.
                    if (sPageFactories == null) {
                        sPageFactories = new ArrayList<PageWithTabFactory>();
                        sPageFactories.add(WpContentPage.getFactoryForPortraitNewList(this,
                                UrlUtil.getItemListUrl(this.module), false, false, null));
                        sPageFactories.add(WpContentPage.getFactoryForPortraitHotList(this,
                                UrlUtil.getItemListUrl(this.module), false));
                    }
                    return sPageFactories;
                }

                @Override
                public List<String> getPageFactoriesIndexNames(Context context) {
                    List<String> pageIndexNames = new ArrayList<String>();
                    pageIndexNames.add("protrait_new");
                    pageIndexNames.add("protrait_hot");
                    pageIndexNames.add("protrait_category");
                    return pageIndexNames;
                }

                @Override
                public PageWithTabFactory createUserTabFactory() {
                    // The user tab uses the generic content page factory with the same module URL,
                    // not the portrait-specific one.
                    return (ContentPage.getFactoryForNewList(this,
                            UrlUtil.getItemListUrl(this.module),
                            false, false, null));
                }

                @Override
                public View createDetailBottomBar(Context context,
                                                  PortraitWpBean item, DownLoadFinishListener listener,
                                                  DetailPage<PortraitWpBean> detailPage) {
                    // Inflated without a parent, so the caller must attach the returned bar to its
                    // layout.
                    PortraitWpDetailBottomBar portraitWpDetailBottomBar = (PortraitWpDetailBottomBar) LayoutInflater
                            .from(context).inflate(R.layout.portrait_wp_detail_bottom_bar, null);
                    portraitWpDetailBottomBar.setItem(item);
                    portraitWpDetailBottomBar.setFinishListener(listener);
                    return portraitWpDetailBottomBar;
                }

                @Override
                public View createDetailHeader(Context context,
                                               PortraitWpBean item, DetailPage<PortraitWpBean> detailPage) {
                    PortraitWpDetailHeader portraitWpDetailHeader = (PortraitWpDetailHeader) LayoutInflater.from(context).inflate(R.layout.portrait_wp_detail_header, null);
                    // The ad must be set on the item before setItem, so the header sees it when it
                    // binds; the argument is cast to OnlineTaobaoAdBean and may be null.
                    item.adBean = (OnlineTaobaoAdBean) detailPage.getArguments().getSerializable("key_OnlineTaobaoAdBean");
                    portraitWpDetailHeader.setItem(item);
                    return portraitWpDetailHeader;
                }

                @Override
                public View.OnClickListener createItemClickListener(final ArrayList<PortraitWpBean> items) {
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each clicked view must carry an Integer tag holding its index into
                            // items; a null tag counts as 0, and a tag of another type makes the
                            // cast throw.
                            Integer num = v.getTag()==null?0:(Integer)v.getTag();
                            int position = num;
                            // Only clicks inside a recommend page are reported to analytics, with
                            // the parent's tag as the row.
                            if (ViewUtil.viewParentInViewClass(v.getParent(), WPRecommendPage.class)) {
                                int row = 0;
                                if (v.getParent() != null && v.getParent() instanceof View) {
                                    View parentView = (View) v.getParent();
                                    num = parentView.getTag()==null?0:(Integer)parentView.getTag();
                                   row = num;
                                }
                                // Concatenates as strings, so row 2 and position 5 log "25", while
                                // the event gets "2,5".
                                LogUtil.i("WpBean", "" + row + position);
                                AnalysisUtil.eventHasXd("wp_recommend_click", row + "," + position, PortraitWpBean.getMetaInfo().module, "wprecommend",items.get(position).id);
                            }
                            // Every click opens the detail screen with the full list, so it can
                            // page from the clicked position.
                            DetailActivity.launch(v.getContext(), null, null, items, position);
                        }
                    };
                }

                @Override
                public void onLocalItemClicked(LocalPage page,
                                               View view, int position, ArrayList<PortraitWpBean> items) {
                    // The page's single-delete listener is passed on so the list can react when
                    // the detail screen deletes one item.
                    PortraitWpDetailLocalActivity.launch(page.getActivity(), items, position, page.getSingleDeleteListener());
                }

                @Override
                public void loadLocalItems(final Context context, LocalPage.LoadItemListener<PortraitWpBean> listener) {
                    LocalItemsLoadTask localItemsLoadTask = new LocalItemsLoadTask<PortraitWpBean>(listener, context) {
                        @Override
                        protected ArrayList<PortraitWpBean> doInBackground(Void... params) {
                            // Without mounted storage the task's current items are returned
                            // unchanged.
                            if (!DeviceUtil.isSDCardMounted())
                                return this.mItems;

                            FilenameFilter filter = new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    // endsWith is case-sensitive, so only names ending in
                                    // lowercase ".jpg" are picked up.
                                    if (filename.endsWith(".jpg"))
                                        return true;
                                    return false;
                                }
                            };

                            ArrayList<PortraitWpBean> portraitWpBeans = new ArrayList<PortraitWpBean>();
                            // Both directories are scanned without sorting, because the merged
                            // list is sorted once by sortLocalWpBeans below.
                            findAllImage(this, filter, portraitWpBeans, this.mDirItems, Const.Dir.getLocalProtraitWp(), false);
                            if (DeviceUtil.hasExternalStorage(context)) {
                                findAllImage(this, filter, portraitWpBeans, this.mDirItems,
                                        Const.Dir.getExteranlLocalPortraitWp(context), false);
                            }
                            // The sorted beans are appended, not swapped in, so items already in
                            // mItems stay at the front.
                            if (this.mItems != null)
                                this.mItems.addAll(sortLocalWpBeans(portraitWpBeans));

                            return this.mItems;
                        }
                    };
                    localItemsLoadTask.execute(new Void[0]);
                }

                // Turns beans into Files, sorts them newest first by lastModified, and then builds
                // fresh beans from the sorted files. Zero-length files are dropped, and each id is
                // the part of the file name that StrUtil.getSubStrBeforeLast returns for ".".
                private ArrayList<PortraitWpBean> sortLocalWpBeans(ArrayList<PortraitWpBean> beans) {
                    ArrayList<PortraitWpBean> list = new ArrayList<PortraitWpBean>();
                    File[] subFiles = new File[beans.size()];
                    for (int i = 0; i < beans.size(); i++) {
                        subFiles[i] = new File(beans.get(i).filePath);
                    }
                    Arrays.sort(subFiles, new Comparator<File>() {
                        @Override
                        public int compare(File file1, File file2) {
                            if (file1.lastModified() > file2.lastModified()) {
                                return -1;
                            } else if (file1.lastModified() < file2.lastModified()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });
                    for (File subFile : subFiles) {
                        if (subFile.length() == 0)
                            continue;
                        String path = subFile.getAbsolutePath();
                        String id = StrUtil.getSubStrBeforeLast(subFile.getName(), ".");
                        PortraitWpBean bean = new PortraitWpBean();
                        bean.id = id;
                        bean.filePath = path;
                        bean.isSelected = false;
                        bean.thumbURL = bean.filePath;
                        bean.imageURL = bean.filePath;
                        bean.wp = bean.filePath;
                        list.add(bean);
                    }
                    return list;
                }

                @Override
                public void loadLocalAllItems(final Context context, final FilenameFilter filenameFilter, LocalPage.LoadItemListener<PortraitWpBean> listener) {
                    LocalItemsLoadTask localItemsLoadTask = new LocalItemsLoadTask<PortraitWpBean>(context, listener) {
                        @Override
                        protected ArrayList<PortraitWpBean> doInBackground(Void... params) {
                            if (!DeviceUtil.isSDCardMounted())
                                return this.mItems;

                            // Asks the media store for JPEG and PNG images ordered by
                            // date_modified ascending; only their directories are used, and the
                            // files in each directory are listed again with the caller's filter.
                            Cursor mCursor = this.mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "mime_type=? or mime_type=?", new String[]{"image/jpeg", "image/png"}, "date_modified");
                            // A null cursor means the query could not run; the user is shown a
                            // failure toast and the items are returned as they are.
                            if (mCursor == null) {
                                ToastUtil.showToast(this.mContext, R.string.search_fail);
                                return this.mItems;
                            }
                            ArrayList<String> tempDirs = new ArrayList<String>();
                            // Cleared before scanning, so this call replaces any earlier result,
                            // unlike loadLocalItems.
                            this.mItems.clear();
                            // scan every directory that holds at least one image, once
                            while (mCursor.moveToNext()) {
                                File parentFile = new File(mCursor.getString(mCursor.getColumnIndex("_data"))).getParentFile();
                                if (parentFile == null)
                                    continue;
                                String dirPath = parentFile.getAbsolutePath();
                                if (tempDirs.contains(dirPath))
                                    continue;
                                tempDirs.add(dirPath);
                                // needSort is true here, so each directory's files are added
                                // newest first.
                                findAllImage(this, filenameFilter, this.mItems, this.mDirItems, dirPath, true);
                            }
                            mCursor.close();
                            return this.mItems;
                        }
                    };
                    localItemsLoadTask.execute(new Void[0]);
                }

                // Adds one bean per non-empty file in filePath and, if at least one was added, one
                // directory summary to mDirItems. An empty path, an unreadable directory or one
                // with no matching files adds nothing.
                private void findAllImage(LocalItemsLoadTask task, FilenameFilter filenameFilter, ArrayList<PortraitWpBean> items, ArrayList<ImageDirBean> mDirItems, String filePath, boolean needSort) {
                    if (!TextUtils.isEmpty(filePath)) {
                        File[] subFiles = new File(filePath).listFiles(filenameFilter);
                        if (subFiles == null || subFiles.length == 0) {
                            return;
                        }
                        if (needSort) {
                            Arrays.sort(subFiles, new Comparator<File>() {
                                @Override
                                public int compare(File file1, File file2) {
                                    if (file1.lastModified() > file2.lastModified()) {
                                        return -1;
                                    } else if (file1.lastModified() < file2.lastModified()) {
                                        return 1;
                                    } else {
                                        return 0;
                                    }
                                }
                            });
                        }
                        int count = 0;
                        String firstImage = null;
                        ImageDirBean bean = null;
                        for (File subFile : subFiles) {
                            // Checked before each file, so a cancelled task stops early and keeps
                            // only the files added so far.
                            if (task.isCancelled())
                                break;
                            // Zero-length files are skipped and are not counted, so they never
                            // become items or the directory's first image.
                            if (subFile.length() != 0) {
                                String path = subFile.getAbsolutePath();
                                if (firstImage == null) {
                                    firstImage = path;
                                }
                                count++;
                                // A new summary is made for every kept file and only the last one
                                // survives. All copies hold the same directory, name and first
                                // image, so the result is the same. Example: files with sizes 0,
                                // 10 and 20 give count 2 and the second file as the first image.
                                bean = new ImageDirBean();
                                bean.dirPath = subFile.getParentFile().getAbsolutePath();
                                bean.firstImagePath = firstImage;
                                bean.name = subFile.getParentFile().getName();
                                String id = StrUtil.getSubStrBeforeLast(subFile.getName(), ".");
                                PortraitWpBean portraitWpBean = new PortraitWpBean();
                                portraitWpBean.id = id;
                                portraitWpBean.filePath = path;
                                portraitWpBean.isSelected = false;
                                portraitWpBean.thumbURL = portraitWpBean.filePath;
                                portraitWpBean.imageURL = portraitWpBean.filePath;
                                portraitWpBean.wp = portraitWpBean.filePath;
                                items.add(portraitWpBean);
                            }
                        }
                        // bean stays null when every file was empty or the task was cancelled
                        // before the first kept file, so no summary is added.
                        if (bean != null) {
                            bean.imageCount = count;
                            mDirItems.add(bean);
                        }
                    }
                }

                @Override
                public void deleteLocalItems(final Context context, final ArrayList<PortraitWpBean> datas, final ArrayList<PortraitWpBean> selectedDatas, final LocalPage.DeleteListener deleteListener) {
                    try {
                        // An empty datas list starts no task, so the listener is never called in
                        // that case.
                        if (!datas.isEmpty()) {
                            LogUtil.i(context, "Start delete --- size = " + selectedDatas.size() + " beans == " + datas.size());
                            DeleteLocalItemsTask deleteLocalItemsTask = new DeleteLocalItemsTask(context, datas, selectedDatas, WpDbAdapter.getInstance()) {
                                @Override
                                protected void finish(Void result) {
                                    // The base finish runs first, so the delete listener is called
                                    // after the task's own completion work.
                                    super.finish(result);
                                    if (deleteListener != null) {
                                        deleteListener.deleteFinish();
                                    }
                                    LogUtil.i(context, "finish delete end beans size == " + datas.size());
                                }
                            };
                            deleteLocalItemsTask.execute(new Void[0]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        return sMetaInfo;
    }

    /**
     * Drops the cached tab factories, so the next getPageFactories call builds new ones; the
     * cached meta info itself is kept.
     */
    public static void initPageFactory() {
        if (sPageFactories != null) {
            sPageFactories.clear();
            sPageFactories = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }


}
