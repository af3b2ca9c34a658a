/*
 * Models a ringtone item and supplies everything the shared list, home, local and detail screens
 * need to show ringtones. readJson fills an online item from a server JSON object, while
 * parseLocalItems builds items from audio files that the media store reports under the app
 * directory. The lazily built static ItemMetaInfo creates view holders that bind RtItem rows to
 * the shared MPlayerManager player and RtItem.lastPalyRtItem, and routes row buttons to download,
 * set-as-ringtone or delete tasks. It also builds the tab page list, which stays cached in a
 * static field until initPageFactory drops it.
 */
package com.ixdetro.picasso.model.bean.ringtone;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.LinkBean;
import com.ixdetro.picasso.model.bean.OnlineTaobaoAdBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.task.common.DeleteLocalItemsTask;
import com.ixdetro.picasso.task.common.LocalItemsLoadTask;
import com.ixdetro.picasso.task.ring.DownRingTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.common.CategoryPage;
import com.ixdetro.picasso.view.common.ContentActivity;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.ringtone.RtContentPage;
import com.ixdetro.picasso.view.ringtone.RtDetailBottomBar;
import com.ixdetro.picasso.view.ringtone.RtDetailHeader;
import com.ixdetro.picasso.view.ringtone.RtItem;
import com.ixdetro.picasso.view.ringtone.RtSetDialogFragment;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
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

/**
 * Fields are public and filled in one of two ways: by readJson for online items, or by
 * parseLocalItems for files found on the device; local items only get id, name, filePath, duration
 * and size.
 */
public class RtBean extends EntityItemBean implements Serializable {
    private static final long serialVersionUID = -6382887030580257333L;
    public String fid;
    public String name;
    public String author;
    public String type;
    public String desc;
    public UserBean user = new UserBean();
    /**
     * Always in milliseconds: readJson multiplies the JSON "during" seconds by 1000 (30 becomes
     * 30000), and parseLocalItems copies the media store DURATION column, which is already
     * milliseconds.
     */
    public long duration;
    public int rank;
    public int favs;
    public int cos;
    public int view;
    public long atime;
    public long size;
    /**
     * A single category id as a string, left empty by readJson when the JSON has no "cid" array.
     */
    public String cid;
    /**
     * Both lists start empty and readJson appends to them rather than replacing them.
     */
    public ArrayList<String> tags = new ArrayList<String>();
    public ArrayList<LinkBean> links = new ArrayList<LinkBean>();
    /**
     * Not read from JSON; createDetailHeader sets it from the detail page arguments and may leave
     * it null.
     */
    public OnlineTaobaoAdBean adBean;
    public boolean isFav;

    public boolean isPlaying;//是否正在播放

    @Override
    public ItemMetaInfo<RtBean> metaInfo() {
        return getMetaInfo();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void readJson(JSONObject jobj) throws JSONException {
        // org.json opt getters return an empty string or zero for missing keys, so absent fields
        // never throw here; only the array element getters below can throw JSONException.
        id = jobj.optString("id");
        fid = jobj.optString("fid");
        name = jobj.optString("name");
        author = jobj.optString("author");
        type = jobj.optString("type");
        desc = jobj.optString("desc");
        // When "user" is missing, the default empty UserBean created at field initialisation is
        // kept, so user is never null.
        JSONObject userObj = jobj.optJSONObject("user");
        if (userObj != null) {
            user.readJson(userObj);
        }
        duration = jobj.optInt("during") * 1000;
        LogUtil.i(this, " duration = " + duration);
        rank = jobj.optInt("rank");
        favs = jobj.optInt("favs");
        cos = jobj.optInt("cos");
        view = jobj.optInt("view");
        atime = jobj.optLong("atime");
        size = jobj.optLong("size");
        // Reset before the loop so that a missing or empty "cid" array leaves an empty string
        // instead of a value from an earlier read.
        cid = "";
        JSONArray cids = jobj.optJSONArray("cid");
        if (cids != null) {
            // only the last category id is kept
            for (int i = 0; i < cids.length(); i++) {
                cid = cids.get(i).toString();
            }
        }
        JSONArray tagArray = jobj.optJSONArray("tag");
        if (tagArray != null) {
            for (int i = 0; i < tagArray.length(); i++) {
                tags.add(tagArray.getString(i));
            }
        }
        JSONArray linkArray = jobj.optJSONArray("url");
        if (linkArray != null) {
            for (int i = 0, n = linkArray.length(); i < n; i++) {
                // Each element of the "url" array must be a JSON object, otherwise getJSONObject
                // throws and readJson stops with the lists partly filled.
                links.add(ItemBean.fromJson(LinkBean.class, linkArray.getJSONObject(i)));
            }
        }
    }

    /**
     * Single shared instance, created on the first getMetaInfo call and reused afterwards.
     */
    private static ItemMetaInfo<RtBean> sMetaInfo = null;

    /**
     * Tab page factories shared by every caller of getPageFactories; built once and released only
     * by initPageFactory.
     */
    private static List<PageWithTabFactory> sPageFactories = null;

    /**
     * Builds the anonymous ItemMetaInfo subclass on first use; every call, including calls on the
     * cached instance, resets divide to -1 before returning it.
     */
    public static ItemMetaInfo<RtBean> getMetaInfo() {
        if (sMetaInfo == null) {
            // Ties ringtone screens to their resources: rt_item and rt_local_item as row layouts,
            // plus colour, tab, album, navigation and button drawables. The trailing numeric
            // arguments are passed on unchanged.
            sMetaInfo = new ItemMetaInfo<RtBean>(RtBean.class, 4, "ringtone",
                    "ring", R.string.ringtone, R.layout.rt_item,
                    R.layout.rt_local_item, R.color.main_ringtone,
                    R.drawable.selector_tab_rt, R.drawable.rt_album,
                    R.drawable.selector_nav_rt,
                    R.color.selector_tab_name_text,
                    R.drawable.selector_btn_bg_rt, 4, 1, 2, 1, 4.6f, 0) {

                private static final long serialVersionUID = -2677044538300408772L;

                @Override
                public View createHomeItemView(LayoutInflater inflater, int position, RtBean entity) {
                    return inflater.inflate(R.layout.rt_home_item, null);
                }

                @Override
                public ItemViewHolder<RtBean> createHomeItemViewHolder(final View view, int position, final RtBean bean) {
                    final RtItem rtItem = (RtItem) view;
                    // Only the first row hides its top line, so no separator is drawn above the
                    // list.
                    if (position == 0) {
                        rtItem.hideTopLine();
                    }
                    return new ItemViewHolder<RtBean>() {

                        @Override
                        public void updateView(Context context, int position, final RtBean bean) {
                            // Runs each time a recycled row is bound to a bean. If this row view
                            // is the one that last played, the progress display is resumed from
                            // the shared player; the check compares views, not beans.
                            rtItem.initView(bean);
                            if (rtItem.equals(RtItem.lastPalyRtItem)) {
                                rtItem.startProgress(MPlayerManager.getPlayer());
                            }
                            // Listeners are set again on every bind so that they capture the bean
                            // currently shown rather than the one the row was created for.
                            rtItem.setItemOnClickListener(new RtItem.ItemOnClickListener() {

                                @Override
                                public void secondOnClick(View v) {
                                    // The second button downloads the ringtone and logs two
                                    // events: a home-specific one and the general download one.
                                    new DownRingTask((Activity) v.getContext(), bean).execute();
                                    AnalysisUtil.event("home_rt_download", module, HomeContentPage.tag, bean.id);
                                    AnalysisUtil.event("rt_download_click", module, bean.id);
                                }

                                @Override
                                public void firstOnClick(View v) {
                                    // The first button opens the set-as-ringtone dialog; the row
                                    // context must be a FragmentActivity or this cast throws.
                                    RtSetDialogFragment.lancher((FragmentActivity) v.getContext(), bean);
                                    AnalysisUtil.event("home_rt_set_click", module, HomeContentPage.tag, bean.id);
                                    AnalysisUtil.event("rt_set_click", module, bean.id);
                                }
                            });
                            // Once playback starts, the row receives the player so it can restore
                            // its playing state.
                            rtItem.setPlaySuccssListener(new RtItem.PlaySuccessListener() {

                                @Override
                                public void playSuccess(MediaPlayer player) {
                                    LogUtil.i("RtBean", "playSuccess");
                                    rtItem.restoreView(player);
                                }
                            });

                            // Only home rows get play callbacks. play and unPause both log the
                            // same home_rt_play event, pause logs home_rt_pause, and stop only
                            // writes a log line.
                            rtItem.setPlayOpListener(new RtItem.PlayOpListener() {

                                @Override
                                public void unPause() {
                                    AnalysisUtil.event("home_rt_play", module, HomeContentPage.tag, bean.id);
                                    LogUtil.i(this, "unPause");
                                }

                                @Override
                                public void stop() {
                                    LogUtil.i(this, "stop");
                                }

                                @Override
                                public void pause() {
                                    AnalysisUtil.event("home_rt_pause", module, HomeContentPage.tag, bean.id);
                                    LogUtil.i(this,
                                            "pause");
                                }

                                @Override
                                public void play() {
                                    AnalysisUtil.event("home_rt_play", module, HomeContentPage.tag, bean.id);
                                    LogUtil.i(this, "play");
                                }
                            });
                        }
                    };
                }

                @Override
                public ItemViewHolder<RtBean> createItemViewHolder(final View view,
                                                                   int position, final RtBean bean) {
                    // Same binding as home rows, but without play callbacks, and logging only the
                    // general download and set events.
                    final RtItem rtItem = (RtItem) view;
                    if (position == 0) {
                        rtItem.hideTopLine();
                    }
                    return new ItemViewHolder<RtBean>() {

                        @Override
                        public void updateView(Context context, int position, final RtBean bean) {
                            rtItem.initView(bean);
                            if (rtItem.equals(RtItem.lastPalyRtItem)) {
                                rtItem.startProgress(MPlayerManager.getPlayer());
                            }
                            rtItem.setItemOnClickListener(new RtItem.ItemOnClickListener() {

                                @Override
                                public void secondOnClick(View v) {
                                    new DownRingTask((Activity) v.getContext(), bean).execute();
                                    AnalysisUtil.event("rt_download_click", module, bean.id);
                                }

                                @Override
                                public void firstOnClick(View v) {
                                    RtSetDialogFragment.lancher((FragmentActivity) v.getContext(), bean);
                                    AnalysisUtil.event("rt_set_click", module, bean.id);
                                }
                            });
                            rtItem.setPlaySuccssListener(new RtItem.PlaySuccessListener() {

                                @Override
                                public void playSuccess(MediaPlayer player) {
                                    LogUtil.i("RtBean", "playSuccess");
                                    rtItem.restoreView(player);
                                }
                            });
                        }
                    };
                }

                @Override
                public ItemViewHolder<RtBean> createLocalItemViewHolder(
                        final View view, int position, final RtBean item,
                        final LocalItemListAdapter<RtBean> adapter) {
                    // In local rows the second button becomes a delete button. Its icon and text
                    // are set once when the holder is created because they do not depend on the
                    // bean.
                    final RtItem rtItem = (RtItem) view;
                    final View cover = view.findViewById(R.id.cover);
                    rtItem.setSecondTextDrawable(view.getContext(), R.drawable.rt_delete);
                    rtItem.setSecondTextViewText(R.string.delete);
                    return new ItemViewHolder<RtBean>() {
                        @Override
                        public void updateView(Context context, int position,
                                               final RtBean bean) {
                            rtItem.setItemOnClickListener(new RtItem.ItemOnClickListener() {

                                @Override
                                public void secondOnClick(final View v) {
                                    // Nothing happens when the adapter list is empty. Otherwise a
                                    // cancelable confirmation dialog opens with the negative
                                    // button preselected, and the file is deleted only after OK.
                                    if (!adapter.getItems().isEmpty()) {
                                        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(v.getContext());
                                        builder.setTitle(R.string.notice);
                                        builder.setMessage(R.string.delete_from_mobile);
                                        builder.setCancelable(true);
                                        builder.setNegativeButtonSelected(true);
                                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // MPlayerManager.stopRingtone is called before the
                                                // delete task starts.
                                                MPlayerManager.stopRingtone(null);
                                                ArrayList<RtBean> selectedDatas = new ArrayList<RtBean>();
                                                selectedDatas.add(bean);
                                                // The task gets the full adapter list plus a
                                                // one-element selection holding this bean. When it
                                                // finishes, the bean is also removed from the
                                                // adapter list and the list is redrawn.
                                                new DeleteLocalItemsTask(v.getContext(), adapter.getItems(), selectedDatas, null) {
                                                    @Override
                                                    protected void finish(Void aVoid) {
                                                        super.finish(aVoid);
                                                        adapter.getItems().remove(bean);
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }.execute();
                                            }
                                        });
                                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.show();
                                    }
                                }

                                @Override
                                public void firstOnClick(View v) {
                                    RtSetDialogFragment.lancher((FragmentActivity) v.getContext(), bean);
                                    AnalysisUtil.event("rt_set_click", module, bean.id);
                                }
                            });
                            rtItem.initView(bean);
                            // In selection mode the cover overlay is shown and the play button is
                            // hidden; outside it, the reverse. The cover's selected state mirrors
                            // bean.isSelected.
                            view.findViewById(R.id.cover).setVisibility(isSelectedMode ? View.VISIBLE : View.GONE);
                            if (isSelectedMode) {
                                ((RtItem) view).setSelected(false, null, null, null);
                            }
                            cover.setSelected(bean.isSelected);
                            view.findViewById(R.id.play).setVisibility(isSelectedMode ? View.GONE : View.VISIBLE);
                            // Progress is resumed only outside selection mode, because the play
                            // button is hidden there.
                            if (rtItem.equals(RtItem.lastPalyRtItem) && !isSelectedMode) {
                                rtItem.startProgress(MPlayerManager.getPlayer());
                            }
                            rtItem.setPlaySuccssListener(new RtItem.PlaySuccessListener() {
                                @Override
                                public void playSuccess(MediaPlayer player) {
                                    rtItem.restoreView(player);
                                }
                            });
                        }
                    };
                }

                @Override
                public List<PageWithTabFactory> getPageFactories(Context context) {
                    // Built once and reused for every later call and context. The order of pages
                    // (category, new list, hot list, web page) must match the names returned by
                    // getPageFactoriesIndexNames.
                    if (sPageFactories == null) {
                        sPageFactories = new ArrayList<PageWithTabFactory>();
                        sPageFactories.add(CategoryPage.getFactory(this));
                        sPageFactories.add(RtContentPage
                                .getFactoryForNewList(
                                        UrlUtil.getItemListUrl(module), true,
                                        false, null));
                        sPageFactories.add(RtContentPage
                                .getFactoryForHotList(
                                        UrlUtil.getItemListUrl(module), false));
                        // An embedded web page with a fixed URL, titled by the left_menu_diyring
                        // string.
                        sPageFactories.add(InnerWebPage
                                .getFactory(
                                        this,
                                        "http://m.diyring.cc/friend/YOUR_PARTNER_ID",
                                        R.string.left_menu_diyring));
                    }
                    return sPageFactories;
                }

                @Override
                public List<String> getPageFactoriesIndexNames(Context context) {
                    // Built fresh on each call; the name at index i labels page factory i, e.g.
                    // index 2 is "hot".
                    List<String> names = new ArrayList<String>();
                    names.add("category");
                    names.add("new");
                    names.add("hot");
                    names.add("diyring");
                    return names;
                }

                @Override
                public View createDetailBottomBar(Context context,
                                                  RtBean item, DownLoadFinishListener listener,
                                                  DetailPage<RtBean> page) {
                    // The inflated rt_detail_bottom_bar root must be an RtDetailBottomBar. The set
                    // button uses the meta info's detailBtnBgResId background, and the bar is
                    // given the item and the download finish listener.
                    View view = LayoutInflater.from(context).inflate(
                            R.layout.rt_detail_bottom_bar, null);
                    view.findViewById(R.id.set_rt_btn).setBackgroundResource(
                            detailBtnBgResId);
                    RtDetailBottomBar detailBottomBar = (RtDetailBottomBar) view;
                    detailBottomBar.setItem(item);
                    detailBottomBar.setFinishListener(listener);
                    return detailBottomBar;
                }

                @Override
                public View createDetailHeader(Context context, RtBean item, DetailPage<RtBean> page) {
                    View view = LayoutInflater.from(context).inflate(
                            R.layout.rt_detail_header, null);
                    RtDetailHeader header = (RtDetailHeader) view;
                    // The ad bean is read from the page arguments under "key_OnlineTaobaoAdBean"
                    // and stored on the item before header.setItem, so the header sees it.
                    // getSerializable returns null when the key is absent.
                    item.adBean = (OnlineTaobaoAdBean) page
                            .getArguments().getSerializable(
                                    "key_OnlineTaobaoAdBean");
                    header.setItem(item,page);
                    return header;
                }

                @Override
                public View.OnClickListener createItemClickListener(
                        final ArrayList<RtBean> items) {
                    return new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Before opening the detail screen, if some row played last and the
                            // shared player is still playing, that row's play button is clicked
                            // programmatically so the row handles its own playing state.
                            if (RtItem.lastPalyRtItem != null && v.getContext() != null) {
                                if (MPlayerManager.isPlaying() && RtItem.lastPalyRtItem.getPlayBtn() != null) {
                                    RtItem.lastPalyRtItem.getPlayBtn().performClick();
                                }
                            }
                            // The row's tag must be an Integer position into items; for example,
                            // tag 3 opens the detail screen for items with position 3.
                            int pos = (Integer) v.getTag();
                            // The home_click event is logged only when the clicked view sits
                            // inside a HomeContentPage.
                            if (ViewUtil.viewParentInViewClass(v.getParent(), HomeContentPage.class)) {
                                AnalysisUtil.eventHasXd("home_click", pos + "", "", getMetaInfo().module, "home", items.get(pos).id);
                            }
                            DetailActivity.launch(v.getContext(), null, null, items, pos);
                        }
                    };
                }

                @Override
                public View.OnClickListener createMoreClickListener() {
                    return new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The "more" button logs an event and opens the content screen for the
                            // ringtone meta info.
                            AnalysisUtil.eventHasXd("home_click_more", getMetaInfo().module, "", "");
                            ContentActivity.launch(v.getContext(), getMetaInfo());
                        }
                    };
                }

                @Override
                public void loadLocalItems(Context context, LocalPage.LoadItemListener<RtBean> listener) {
                    // Loads local ringtones on a background task. If the SD card is not mounted,
                    // mItems is returned unchanged and loadRs stays false, so the op_failed toast
                    // is shown.
                    new LocalItemsLoadTask<RtBean>(listener, context) {

                        private boolean loadRs = false;

                        @Override
                        protected ArrayList<RtBean> doInBackground(Void... params) {
                            if (!DeviceUtil.isSDCardMounted()) {
                                return mItems;
                            }
                            // updateLocalItems appends to mItems and reports success. The result
                            // is kept in loadRs so that onPostExecute, on the UI thread, can
                            // decide whether to show the toast.
                            loadRs = updateLocalItems(mContext, mItems);
                            return mItems;
                        }

                        @Override
                        protected void onPostExecute(ArrayList<RtBean> rtBeans) {
                            super.onPostExecute(rtBeans);
                            // Shown when the SD card was missing, the media query returned null,
                            // or parsing threw.
                            if (!loadRs) {
                                ToastUtil.showToast(context, R.string.op_failed);
                            }
                        }
                    }.execute();
                }

                @Override
                public void deleteLocalItems(Context context, ArrayList<RtBean> datas, ArrayList<RtBean> selectedDatas, final LocalPage.DeleteListener listener) {
                    try {
                        // With an empty data list no task starts and deleteFinish is never called.
                        // Exceptions thrown while starting the task are only printed.
                        if (!datas.isEmpty()) {
                            LogUtil.i(context, "Start delete --- size = " + selectedDatas.size() + " beans == " + datas.size());
                            new DeleteLocalItemsTask(context, datas, selectedDatas, null) {
                                @Override
                                protected void finish(Void aVoid) {
                                    super.finish(aVoid);
                                    if (listener != null) {
                                        listener.deleteFinish();
                                    }
                                }
                            }.execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        sMetaInfo.divide = -1;
        return sMetaInfo;
    }


    /**
     * Queries external audio for title, duration, path and size, sorted by DATE_ADDED descending
     * so the newest files come first. Returns false when the cursor is null or anything throws;
     * items may already be partly filled when an exception occurs.
     */
    private static boolean updateLocalItems(Context context,
                                            List<RtBean> items) {
        String sortOrder = MediaStore.Audio.Media.DATE_ADDED + " desc";
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver
                    .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Audio.Media.TITLE,
                                    MediaStore.Audio.Media.DURATION,
                                    MediaStore.Audio.Media.DATA,
                                    MediaStore.Audio.Media.SIZE},
                            null, null, sortOrder);
            if (cursor == null) {
                return false;
            }
            // A missing column or a bad row throws out of parseLocalItems; that is logged and
            // turned into a false result here.
            parseLocalItems(items, cursor);
            CtxUtil.closeDBCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
            return false;
        } finally {
            CtxUtil.closeDBCursor(cursor);
        }
        return true;
    }

    /**
     * Returns id plus ".ring" inside the TEMP_RT directory, e.g. id "123" gives "123.ring".
     * Returns null when FileUtil.makeDir cannot supply the directory.
     */
    public File getDownLoadTempFile() {
        File file = FileUtil.makeDir(Const.Dir.TEMP_RT);
        if (file == null) {
            return null;
        }
        return new File(file, String.format("%s%s", id, ".ring"));
    }

    /**
     * Same file name as the temp file, but inside the LOCAL_RT directory; also null when that
     * directory is unavailable.
     */
    public File getDownLoadFile() {
        File file = FileUtil.makeDir(Const.Dir.LOCAL_RT);
        if (file == null) {
            return null;
        }
        return new File(file, String.format("%s%s", id, ".ring"));
    }

    /**
     * Keeps only rows whose path starts with Const.Dir.APP and whose file exists. The id is the
     * file name without its suffix, so ".../123.ring" gives "123", matching getDownLoadFile
     * naming. Size comes from the file length, not the SIZE column.
     */
    private static void parseLocalItems(List<RtBean> items, Cursor cursor) throws Exception {
        // On an empty cursor moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and no items are added.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            if (!TextUtils.isEmpty(path) && path.startsWith(Const.Dir.APP)) {//过滤出app下载的铃声
                File file = new File(path);
                if (file.exists()) {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    long during = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    RtBean ring = new RtBean();
                    ring.id = FileUtil.getFileNameWithoutSuffix(path);
                    ring.name = name;
                    ring.filePath = path;
                    ring.duration = during;
                    ring.size = file.length();
                    if (new File(path).exists()) {
                        items.add(ring);
                    }
                }
            }
            cursor.moveToNext();
        }
    }

    /**
     * Clears the shared list, which also empties any copy a caller already holds, and nulls the
     * field so the next getPageFactories call rebuilds the pages.
     */
    public static void initPageFactory() {
        if (sPageFactories != null) {
            sPageFactories.clear();
            sPageFactories = null;
        }
    }
}
