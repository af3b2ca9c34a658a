/*
 * Models a live wallpaper item read from server JSON or from local database rows, and supplies the
 * per-type behavior that generic list, home, detail and local pages ask for through a lazily built
 * static ItemMetaInfo. readJson fills the public fields, while the anonymous ItemMetaInfo subclass
 * builds tab page factories, binds grid and local cells, loads and deletes local items on
 * background tasks through LwDbAdapter, and creates click handlers that open transfer dialogs or
 * detail screens. The static sMetaInfo and sPageFactories are shared by every instance;
 * sPageFactories is built on the first getPageFactories call and dropped by initPageFactory so the
 * next call rebuilds it. Local cells can start or pause a download, with progress delivered by
 * listeners registered on DownloadReceiver and filtered by item id.
 */
package com.ixdetro.picasso.model.bean.livewallpaper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.download.DownloadCommonUtils;
import com.ixdetro.picasso.download.DownloadListener;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.LinkBean;
import com.ixdetro.picasso.model.bean.OnlineTaobaoAdBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.database.LwDbAdapter;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.task.common.DeleteLocalItemsTask;
import com.ixdetro.picasso.task.common.LocalItemsLoadTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.LwTransferUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.common.CategoryPage;
import com.ixdetro.picasso.view.common.ContentActivity;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.livewallpaper.LwDetailBottomBar;
import com.ixdetro.picasso.view.livewallpaper.LwDetailHeader;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.ViewUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LwBean extends EntityItemBean implements Serializable {
    private static final long serialVersionUID = -2232089418962791001L;

    /**
     * Created on the first getMetaInfo call and kept for the life of the process;
     * setHomeItemMargin and setHomeItemPadding read its columns, so it must exist before they run,
     * which holds for the holders it builds itself.
     */
    private static ItemMetaInfo<LwBean> sMetaInfo;
    /**
     * Cached list of tab factories, built once by getPageFactories and cleared by initPageFactory;
     * its order must match the names from getPageFactoriesIndexNames.
     */
    private static List<PageWithTabFactory> sPageFactories;

    public String name;
    public String rname;
    /**
     * Read with optDouble, so a missing key leaves NaN here rather than 0.
     */
    public double atime;
    public String zipURL;
    public String conf;
    public int confver;
    public String mp4URL;
    public String imageURL;
    public UserBean user;
    public String author;
    /**
     * readJson always resets this to 0, and the grid cells show the score tag only when it is
     * above 0.
     */
    public int score;
    public int size;
    public ArrayList<String> tags;
    public int rank;
    public String desc;
    public String cid;
    /**
     * readJson always sets 0; getLocalItems fills it from the column named
     * TABLE_LIVEWALLPAPER_KEY_CONF, and the download button writes it back with the other fields
     * on insert.
     */
    public int diy;
    public boolean isFav;

    public ArrayList<LinkBean> links;

    public OnlineTaobaoAdBean adBean;

    /**
     * user, tags and links are created here so readJson can fill the user in place and append to
     * the lists without null checks.
     */
    public LwBean() {
        user = new UserBean();
        score = 0;
        tags = new ArrayList<String>();
        links = new ArrayList<LinkBean>();
    }

    /**
     * Answers false for every LwBean; the diy field is not consulted.
     */
    public boolean isDiy() {
        return false;
    }

    @Override
    public ItemMetaInfo<LwBean> metaInfo() {
        return LwBean.getMetaInfo();
    }

    @Override
    public void readJson(JSONObject jsonObject) throws JSONException {
        id = jsonObject.optString("id");
        name = jsonObject.optString("name");
        rname = jsonObject.optString("rname");
        atime = jsonObject.optDouble("atime");
        author = jsonObject.optString("author");
        conf = jsonObject.optString("conf");
        // The "imgid", "zip" and "preview" keys feed imageURL, zipURL and mp4URL; the cells load
        // imageURL as the thumbnail and the download uses zipURL.
        imageURL = jsonObject.optString("imgid");
        zipURL = jsonObject.optString("zip");
        mp4URL = jsonObject.optString("preview");
        size = jsonObject.optInt("size");
        rank = jsonObject.optInt("rank");
        desc = jsonObject.optString("desc");
        confver = jsonObject.optInt("confver");
        score = 0;
        JSONObject jsonuser = jsonObject.optJSONObject("user");
        // Without a "user" object the empty UserBean from the constructor is kept.
        if (jsonuser != null) {
            user.readJson(jsonuser);
        }
        diy = 0;
        cid = "";
        // keeps the last category id of the list
        JSONArray cidJson = jsonObject.optJSONArray("cid");
        if (cidJson != null) {
            // For a cid array of ["3","7"] the loop leaves cid as "7"; an empty or absent array
            // leaves it as "".
            for (int i = 0; i < cidJson.length(); i++) {
                cid = cidJson.get(i).toString();
            }
        }
        JSONArray tagsJson = jsonObject.optJSONArray("tag");
        if (tagsJson != null) {
            for (int i = 0; i < tagsJson.length(); i++) {
                tags.add(tagsJson.getString(i));
            }
        }

        JSONArray urls = jsonObject.optJSONArray("url");
        if (urls != null) {
            int linkCount = urls.length();
            for(int i = 0; i < linkCount; i++) {
                // Each entry goes through ItemBean.fromJson; a non-object element makes
                // getJSONObject throw, and the JSONException leaves readJson with the links added
                // so far.
                links.add(ItemBean.fromJson(LinkBean.class, urls.getJSONObject(i)));
            }
        }
        LogUtil.i("LwBean", "mp4Url = " + mp4URL);
    }


    /**
     * Builds the meta info once and returns the same object afterwards; the anonymous subclass
     * below holds all live-wallpaper specific page and cell behavior.
     */
    public static ItemMetaInfo<LwBean> getMetaInfo() {
        if (sMetaInfo == null) {
            sMetaInfo = new ItemMetaInfo<LwBean>(LwBean.class, 2,
                    "livewallpaper", "live",
                    R.string.livewallpaper,
                    R.layout.lw_item,
                    R.layout.lw_local_item,
                    R.color.main_livewallpaper,
                    R.drawable.selector_tab_lw,
                    R.drawable.lw_album,
                    R.drawable.selector_nav_lw,
                    R.color.selector_tab_name_text,
                    R.drawable.selector_btn_bg_lw,
                    2,
                    1,
                    3,
                    3,
                    0.648f,
                    3) {

                private static final long serialVersionUID = -1971948346466950618L;

                @Override
                public List<PageWithTabFactory> getPageFactories(Context context) {
                    // Built only on the first call, so later calls return the same list whatever
                    // context is passed, until initPageFactory resets it.
                    if (sPageFactories == null) {
                        sPageFactories = new ArrayList<PageWithTabFactory>();
                        sPageFactories.add(CategoryPage.getFactory(LwBean.getMetaInfo()));
                        // The new and hot tabs both load from the item list URL derived from this
                        // meta info's module.
                        sPageFactories.add(ContentPage.getFactoryForNewList(LwBean.getMetaInfo(), UrlUtil.getItemListUrl(this.module), true, false, null));
                        sPageFactories.add(ContentPage.getFactoryForHotList(LwBean.getMetaInfo(), UrlUtil.getItemListUrl(this.module), false));
                        sPageFactories.add(InnerWebPage.getFactory(LwBean.getMetaInfo(), "http://live.wallpaper-app.example/lives/list", R.string.recommend));
                    }
                    return sPageFactories;
                }

                @Override
                public List<String> getPageFactoriesIndexNames(Context context) {
                    // A fresh list on each call, in the same order as the factories: category,
                    // new, hot, recommend, so index i names factory i.
                    List<String> again = new ArrayList<String>();
                    again.add("category");
                    again.add("new");
                    again.add("hot");
                    again.add("recommend");
                    return again;
                }

                @Override
                public ItemViewHolder<LwBean> createItemViewHolder(View view, int position, LwBean item) {
                    // Views are looked up once when the holder is made and captured, so updateView
                    // only rebinds data to them.
                    ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
                    TextView scoreTag = (TextView) view.findViewById(R.id.lw_score_tag);

                    return new ItemViewHolder<LwBean>() {
                        @Override
                        public void updateView(Context context, int position, LwBean bean) {
                            GlideUtil.loadImage(context, bean.imageURL, thumb,
                                    R.drawable.loading_lw);
                            if (bean.score > 0)
                                scoreTag.setVisibility(View.VISIBLE);
                            else
                                scoreTag.setVisibility(View.GONE);
                        }
                    };
                }

                @Override
                public ItemViewHolder<LwBean> createHomeItemViewHolder(View view, int position, LwBean item) {
                    ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
                    TextView scoreTag = (TextView) view.findViewById(R.id.lw_score_tag);

                    return new ItemViewHolder<LwBean>() {
                        @Override
                        public void updateView(Context context, int position, LwBean bean) {
                            // The margin is recomputed on every bind because the same view can be
                            // reused at a position in a different column.
                            setHomeItemMargin(context, position, view);
                            GlideUtil.loadImage(context, bean.imageURL, thumb,
                                    R.drawable.loading_lw);
                            if (bean.score > 0)
                                scoreTag.setVisibility(View.VISIBLE);
                            else
                                scoreTag.setVisibility(View.GONE);
                        }
                    };
                }

                @Override
                public ItemViewHolder<LwBean> createLocalItemViewHolder(View view, int position,
                                                                        LwBean item,
                                                                        LocalItemListAdapter<LwBean> localItemListAdapter) {
                    // Looks up the thumbnail, title, selection cover and download controls once
                    // for the local cell.
                    ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
                    TextView title = (TextView) view.findViewById(co.bxvip.sdk.R.id.title);
                    ImageView cover = (ImageView) view.findViewById(R.id.cover);
                    // Any Exception or Error from loading the cover drawable, such as running out
                    // of memory, is printed and the cell is still built without it.
                    try {
                        Drawable drawable = view.getResources().getDrawable(R.drawable.selected_white);
                        cover.setImageDrawable(drawable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e2) {
                        e2.printStackTrace();
                    }

                    final View continueDownloadLayout = view.findViewById(R.id.continue_download_layout);
                    final TextView continueDownloadImageView = (TextView) view.findViewById(R.id.continue_download);
                    final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.download_progressbar);

                    return new ItemViewHolder<LwBean>() {
                        @Override
                        public void updateView(final Context context, int position, final LwBean bean) {
                            // A non-null filePath means the zip was found on disk, so the download
                            // controls are hidden; otherwise they show only outside selection
                            // mode.
                            if (bean.filePath != null) {
                                continueDownloadLayout.setVisibility(View.GONE);
                            } else {
                                if (isSelectedMode) {
                                    continueDownloadImageView.setVisibility(View.GONE);
                                    continueDownloadLayout.setVisibility(View.GONE);
                                } else {
                                    continueDownloadImageView.setVisibility(View.VISIBLE);
                                    continueDownloadLayout.setVisibility(View.VISIBLE);
                                    // Called on every bind; setOnClickListener replaces the
                                    // earlier listener, so a reused cell acts for the bean it now
                                    // shows.
                                    LwBean.addContinueDownloadViewListener(context, bean, continueDownloadLayout, continueDownloadImageView, progressBar);
                                }
                            }
                            title.setText(bean.name);
                            // The cover marks a selected item while the user picks items to
                            // delete.
                            cover.setVisibility(bean.isSelected ? View.VISIBLE : View.GONE);
                            GlideUtil.loadImage(context, bean.imageURL, thumb,
                                    R.drawable.loading_lw);
                        }
                    };
                }

                @Override
                public void deleteLocalItems(final Context context,
                                             final ArrayList<LwBean> datas,
                                             final ArrayList<LwBean> selectedDatas,
                                             final LocalPage.DeleteListener listener) {
                    // With no items the task never runs and the listener is not called.
                    if (datas.isEmpty()) return;
                    LogUtil.i(context, "Start delete --- size = " + selectedDatas.size() + " beans == " + datas.size());
                    new DeleteLocalItemsTask(context, datas, selectedDatas, LwDbAdapter.getInstance()) {
                        @Override
                        protected void finish(Void aVoid) {
                            // The base finish runs first, then the page is told the deletion is
                            // done.
                            super.finish(aVoid);
                            if (listener != null)
                                listener.deleteFinish();
                            LogUtil.i(context, "finish delete end beans size == " + datas.size());
                        }
                    }.execute();
                }

                @Override
                public void loadLocalItems(Context context,
                                           final LocalPage.LoadItemListener<LwBean> listener) {
                    new LocalItemsLoadTask<LwBean>(listener, context) {
                        @Override
                        protected ArrayList<LwBean> doInBackground(Void... params) {
                            // With no SD card mounted the task returns its list without reading
                            // the database.
                            if (!DeviceUtil.isSDCardMounted())
                                return mItems;
                            mItems.addAll(getLocalItems(context, LwDbAdapter.getInstance()));
                            return mItems;
                        }
                    }.execute();
                }

                // Reads every stored live wallpaper row into beans, walking the cursor from its
                // last row back to its first, so the result is in reverse cursor order. An empty
                // cursor gives an empty list, and any failure, such as a missing column, returns
                // the beans gathered up to that point.
                private ArrayList<LwBean> getLocalItems(Context context, LwDbAdapter lwDbAdapter) {
                    ArrayList<LwBean> tempBeans = new ArrayList<LwBean>();
                    try {
                        Cursor mCursor = lwDbAdapter.findAll(context);
                        // The bean id comes from the column named TABLE_LIVEWALLPAPER_KEY_CID.
                        int idIndex = mCursor.getColumnIndexOrThrow(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_CID);
                        int nIndex = mCursor.getColumnIndexOrThrow(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_NAME);
                        int zipURLIndex = mCursor.getColumnIndexOrThrow(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_ZIP_URL);
                        int imgURLIndex = mCursor.getColumnIndexOrThrow(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_IMAGE_URL);
                        int diyIndex = mCursor.getColumnIndexOrThrow(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_CONF);
                        mCursor.moveToLast();
                        while (!mCursor.isBeforeFirst()) {
                            LwBean bean = new LwBean();
                            bean.id = mCursor.getString(idIndex);
                            bean.name = mCursor.getString(nIndex);
                            bean.zipURL = mCursor.getString(zipURLIndex);
                            bean.imageURL = mCursor.getString(imgURLIndex);
                            bean.diy = mCursor.getInt(diyIndex);
                            bean.filePath = null;
                            // The downloaded file is expected at the local live wallpaper
                            // directory joined with the id, e.g. id "abc" gives LOCAL_LW/abc;
                            // filePath stays null when nothing is there.
                            String filePath = Const.Dir.LOCAL_LW + File.separator + bean.id;
                            if (new File(filePath).exists()) {
                                bean.filePath = filePath;
                            }
                            tempBeans.add(bean);
                            mCursor.moveToPrevious();
                        }
                        CtxUtil.closeDBCursor(mCursor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return tempBeans;
                }

                @Override
                public View createDetailHeader(Context context, LwBean item, DetailPage<LwBean> page) {
                    LwDetailHeader header = (LwDetailHeader) LayoutInflater.from(context).
                            inflate(R.layout.lw_detail_header, null);

                    // The ad bean comes from the page arguments under "key_OnlineTaobaoAdBean",
                    // and it is stored on the item before init so the header has it when it
                    // builds; if the key is absent, adBean is null.
                    item.adBean = (OnlineTaobaoAdBean) page.getArguments().getSerializable("key_OnlineTaobaoAdBean");
                    header.init(item, page);
                    return header;
                }

                @Override
                public View createDetailBottomBar(
                        Context context, LwBean item, DownLoadFinishListener listener, DetailPage<LwBean> page) {
                    LwDetailBottomBar bar = (LwDetailBottomBar) LayoutInflater.from(context)
                            .inflate(R.layout.lw_detail_bottom_bar, null);
                    // The bar receives the item and page first, then the listener it calls when a
                    // download finishes.
                    bar.setItem(item, page);
                    bar.setFinishListener(listener);
                    return bar;
                }



                @Override
                public View.OnClickListener createMoreClickListener() {
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logs the home "more" click with this type's module, then opens the
                            // full content screen for live wallpapers.
                            AnalysisUtil.eventHasXd("home_click_more",
                                    LwBean.getMetaInfo().module, "", "");
                            ContentActivity.launch(v.getContext(), LwBean.getMetaInfo());
                        }
                    };
                }

                @Override
                public View.OnClickListener createItemClickListener(
                        final ArrayList<LwBean> items) {
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The adapter must have tagged the view with its Integer index into
                            // items; that index picks both the analytics id and the item to show.
                            final int index = (Integer) v.getTag();
                            // The click is logged only when the view sits inside a
                            // HomeContentPage.
                            if (ViewUtil.viewParentInViewClass(v.getParent(), HomeContentPage.class)) {
                                AnalysisUtil.eventHasXd("home_click", index + "",
                                        "", LwBean.getMetaInfo().module, "home", items.get(index).id);
                            }
                            // The detail screen opens only when the dialog calls onContinue; which
                            // button was pressed is not used.
                            LwTransferUtil.showTransferDetailDialog(v.getContext(), items.get(index), index, new LwTransferUtil.OnContinueListener() {
                                @Override
                                public void onContinue(int whichButton) {
                                    DetailActivity.launch(v.getContext(), null, null, items, index);
                                }
                            });
                        }
                    };
                }

                @Override
                public void onLocalItemClicked(LocalPage page, View view, int position, ArrayList<LwBean> mItems) {
                    // Any exception, such as a position outside mItems, is printed and logged
                    // rather than crashing the local page.
                    try {
                        if (mItems.get(position) != null)
                            LwTransferUtil.showTransferLivePreDialog(view.getContext(), mItems.get(position));
                    } catch (Exception e) {
                        e.printStackTrace();
                        CrashlyticsUtil.logException(e);
                    }
                }
            };
        }
        return sMetaInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The column of the cell is position modulo the meta info's column count: remainder 0 gets
     * right padding only, 1 gets the middle padding on both sides, 2 gets left padding only, and
     * any higher remainder is left unchanged.
     */
    private static void setHomeItemPadding(Context context, int position, View view) {
        int paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_left);
        int paddingRight = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_right);
        int paddingMid = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_mid);
        if (position % sMetaInfo.columns == 0) {
            view.setPadding(0, 0, paddingRight, 0);
        } else if (position % sMetaInfo.columns == 1) {
            view.setPadding(paddingMid, 0, paddingMid, 0);
        } else if (position % sMetaInfo.columns == 2) {
            view.setPadding(paddingLeft, 0, 0, 0);
        }
    }

    /**
     * Replaces the view's layout params with MATCH_PARENT LinearLayout params whose side margins
     * depend on the column. For example, with 3 columns position 4 gives remainder 1 and so
     * marginMid on both sides; every case uses marginRight for top and bottom, and a remainder of
     * 3 or more applies params with all margins 0.
     */
    private static void setHomeItemMargin(Context context, int position, View view) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int marginLeft = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_left);
        int marginRight = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_right);
        int marginMid = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_mid);
        if (position % sMetaInfo.columns == 0) {
            lp.setMargins(0,marginRight, marginRight, marginRight);
        } else if (position % sMetaInfo.columns == 1) {
            lp.setMargins(marginMid, marginRight, marginMid, marginRight);
        } else if (position % sMetaInfo.columns == 2) {
            lp.setMargins(marginLeft, marginRight, 0, marginRight);
        }
        view.setLayoutParams(lp);
    }

    /**
     * Makes the text view a start, pause and resume toggle whose current state is its text:
     * showing the pause string means a download is running.
     */
    private static void addContinueDownloadViewListener(final Context context, final LwBean lwBean, final View continueDownloadLayout, final TextView textView, final ProgressBar progressBar) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matching the pause text pauses the download and switches the label to continue;
                // any other text starts or resumes it.
                if (textView.getText().equals(v.getContext().getResources().getString(R.string.pause))) {
                    DownloadCommonUtils.pause(context, lwBean);
                    textView.setText(R.string.download_continue);
                } else {
                    try {
                        // The item row is written to the database before the download is queued,
                        // so the local list can find this item again.
                        LwDbAdapter.getInstance().safeInsertLiveWallpaper(context, lwBean.id, lwBean.name, lwBean.imageURL, lwBean.zipURL, lwBean.diy);
                        DownloadCommonUtils.add(context, lwBean);
                        // A new listener is registered with DownloadReceiver on every start or
                        // resume click. It replaces the one of this button's last click and goes
                        // when its download ends, so listeners don't pile up.
                        DownloadReceiver.removeDownloadListener((DownloadListener) textView.getTag());
                        DownloadListener listener = new DownloadListener() {
                            @Override
                            public void downloadProgressUpdate(String id, int meta, int progress, int totalBytes) {
                                // Every registered listener receives events for all downloads, so
                                // each handler compares the id, ignoring case, before acting.
                                if (id.equalsIgnoreCase(lwBean.id)) {
                                    progressBar.setProgress(progress);
                                }

                            }

                            @Override
                            public void downloadCompleted(String id, int meta) {
                                LogUtil.i("LwBean", "downloadCompleted id = " + id);
                                if (!id.equalsIgnoreCase(lwBean.id)) {
                                    return;
                                }
                                // On completion the listener unregisters itself and sets filePath
                                // to the same path getLocalItems checks, so later binds hide the
                                // download controls.
                                DownloadReceiver.removeDownloadListener(this);
                                progressBar.setVisibility(View.GONE);
                                lwBean.filePath = Const.Dir.LOCAL_LW + File.separator + lwBean.id;
                                continueDownloadLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void downloadPaused(String id, int meta) {
                                LogUtil.i("LwBean", "downloadPaused id = " + id);
                                // A pause from any source switches the label back to continue, so
                                // the next click resumes.
                                if (id.equalsIgnoreCase(lwBean.id)) {
                                    textView.setText(R.string.download_continue);
                                }
                            }

                            @Override
                            public void downloadContinued(String id, int meta) {
                                LogUtil.i("LwBean", "downloadContinued id = " + id);
                            }

                            @Override
                            public void downloadStoped(String id, int meta) {
                                LogUtil.i("LwBean", "downloadStoped id = " + id);
                            }

                            @Override
                            public void downloadError(String id, int meta) {
                                if (!id.equalsIgnoreCase(lwBean.id)) {
                                    return;
                                }
                                // On error the listener unregisters itself and shows a failure
                                // toast.
                                DownloadReceiver.removeDownloadListener(this);
                                Toast.makeText(context, R.string.down_fail,
                                        Toast.LENGTH_SHORT).show();
                            }
                        };
                        // The tag keeps this listener so the next click can remove it from
                        // DownloadReceiver.
                        textView.setTag(listener);
                        DownloadReceiver.addDownloadListener(listener);
                        // The progress bar is shown and the label switches to pause, so the next
                        // click pauses this download.
                        progressBar.setVisibility(View.VISIBLE);
                        textView.setText(R.string.pause);
                        LogUtil.i("LwBean", "id = " + lwBean.id + " name = " + lwBean.name + " url =" + lwBean.zipURL);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(context, R.string.error_unknow_please_tryagain);
                    }
                }
            }
        });
    }

    /**
     * Empties and drops the cached factories so the next getPageFactories call builds new ones;
     * clearing also empties the list for any caller still holding it.
     */
    public static  void initPageFactory(){
        if ( sPageFactories != null ) {
            sPageFactories.clear();
            sPageFactories = null;
        }
    }
}
