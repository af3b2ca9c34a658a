package com.ixdetro.picasso.model.bean.videowallpaper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.DetailVideoWpActivity;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.videowallpaper.VwCategoryPage;
import com.ixdetro.util.GlideUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A video wallpaper: a short video that LwVideoLiveWallpaper plays as the live wallpaper. Online
 * ones come from the video wallpaper server (UrlUtil.getVideoWp*); a local one is a video file the
 * user picked, keyed by its path (uuid and localVideoPath).
 */
public class VwBean extends EntityItemBean implements Serializable {
    private static final long serialVersionUID = 6421904731552810447L;

    private static ItemMetaInfo<VwBean> sMetaInfo;
    private static List<PageWithTabFactory> sPageFactories;

    public String uuid;
    public String name;
    public String desc;
    /** The cover picture */
    public String imageURL;
    /** The video file on the server */
    public String videoURL;
    public int size;
    public int views;
    public ArrayList<String> tags = new ArrayList<String>();
    /** The video file on this device; null until it is downloaded or picked */
    public String localVideoPath;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Where the downloaded video of an online item is kept: one file per uuid in Const.Dir.LOCAL_VW.
     */
    public String getDownloadPath() {
        return Const.Dir.LOCAL_VW + File.separator + uuid + ".mp4";
    }

    @Override
    public ItemMetaInfo<VwBean> metaInfo() {
        return VwBean.getMetaInfo();
    }

    @Override
    public void readJson(JSONObject jsonObject) throws JSONException {
        id = jsonObject.optString("id");
        // items without their own uuid are keyed by id
        uuid = jsonObject.optString("uuid", id);
        name = jsonObject.optString("name");
        desc = jsonObject.optString("desc");
        imageURL = jsonObject.optString("thumb");
        videoURL = jsonObject.optString("video");
        size = jsonObject.optInt("size");
        views = jsonObject.optInt("views");
        tags.clear();
        JSONArray tagsJson = jsonObject.optJSONArray("tag");
        if (tagsJson != null) {
            for (int i = 0; i < tagsJson.length(); i++) {
                tags.add(tagsJson.getString(i));
            }
        }
    }

    public static ItemMetaInfo<VwBean> getMetaInfo() {
        if (sMetaInfo == null) {
            sMetaInfo = new ItemMetaInfo<VwBean>(VwBean.class, 40,
                    "videowallpaper", "videowp",
                    R.string.videowallpaper,
                    R.layout.portrait_wp_item,
                    R.layout.portrait_wp_item,
                    R.color.main_wallpaper,
                    R.drawable.selector_tab_wp,
                    R.drawable.wp_album,
                    R.drawable.selector_nav_videowp,
                    R.color.selector_tab_name_text,
                    R.drawable.selector_btn_bg_wp,
                    3,
                    0,
                    3,
                    3,
                    0.648f,
                    1) {

                private static final long serialVersionUID = -5405218835226036312L;

                @Override
                public List<PageWithTabFactory> getPageFactories(Context context) {
                    if (sPageFactories == null) {
                        sPageFactories = new ArrayList<PageWithTabFactory>();
                        sPageFactories.add(HomeContentPage.getFactoryVideoWp(VwBean.getMetaInfo()));
                        sPageFactories.add(VwCategoryPage.getFactory(VwBean.getMetaInfo()));
                        sPageFactories.add(ContentPage.getFactoryForNewList(VwBean.getMetaInfo(),
                                UrlUtil.getVideoWpItemListUrl(this.module), false, false, null));
                        sPageFactories.add(ContentPage.getFactoryForHotList(VwBean.getMetaInfo(),
                                UrlUtil.getVideoWpItemListUrl(this.module), false));
                    }
                    return sPageFactories;
                }

                @Override
                public List<String> getPageFactoriesIndexNames(Context context) {
                    List<String> names = new ArrayList<String>();
                    names.add("recommend");
                    names.add("category");
                    names.add("new");
                    names.add("hot");
                    return names;
                }

                @Override
                public ItemViewHolder<VwBean> createItemViewHolder(View view, int position, VwBean item) {
                    final ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
                    return new ItemViewHolder<VwBean>() {
                        @Override
                        public void updateView(Context context, int position, VwBean bean) {
                            GlideUtil.loadImage(context, bean.imageURL, thumb, R.drawable.loading_lw);
                        }
                    };
                }

                @Override
                public View.OnClickListener createItemClickListener(final ArrayList<VwBean> items) {
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // the view's tag holds the index into items
                            int index = (Integer) v.getTag();
                            DetailVideoWpActivity.launch(v.getContext(), items.get(index));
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
