/*
 * Describes one third-party live wallpaper app on the device: its icon, name, package, install,
 * system and favourite flags, plus a titleType that decides whether its row shows an installed or
 * not-installed header. getMetaInfo lazily builds one shared ItemMetaInfo. Its view holder turns
 * these flags into a header and an action button label, and passes button taps to the listener it
 * was given, along with the row position. writeToParcel and the private Parcel constructor flatten
 * and restore the same fields, including inherited ones, in one fixed order.
 */
package com.ixdetro.picasso.model.bean.livewallpaper;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.view.livewallpaper.LwThirdLocalActivity;
import com.lovebizhi.wallpaper.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LwLocalThirdBean extends EntityItemBean implements Serializable {
    /**
     * Ordinals are written to parcels, so reordering or inserting constants changes how stored
     * values are read back.
     */
    public enum TitleType{
        NONE,//不显示标题
        INSTALL,//已安装
        UNINSTALL,//未安装
    }
    /**
     * NONE by default, so a new bean shows no header until a caller sets another type.
     */
    public LwLocalThirdBean(){
        titleType = TitleType.NONE;
    }
    /**
     * Built on the first getMetaInfo call and reused by every later one.
     */
    private static ItemMetaInfo<LwLocalThirdBean> sMetaInfo;
    public Bitmap icon;
    public String name;
    public String packageName;
    public boolean isSystemApp;
    public boolean isInstalled;
    public boolean isFav;
    public ComponentName componentName;
    public TitleType titleType;

    @Override
    public void readJson(JSONObject jsonObject) throws JSONException {

    }

    @Override
    public <T extends ItemBean> ItemMetaInfo<T> metaInfo() {
        return super.metaInfo();
    }

    /**
     * Lazily creates the shared meta info. The arguments match LwThirdBean's except for the two
     * key strings, the title string, the second layout and the third-from-last int (1 here, 3
     * there).
     */
    public static ItemMetaInfo<LwLocalThirdBean> getMetaInfo() {
        if (sMetaInfo == null) {
            sMetaInfo = new ItemMetaInfo<LwLocalThirdBean>(LwLocalThirdBean.class, 21,
                    "thirdlivewallpaper", "thirdlive",
                    R.string.third_livewallpaper,
                    R.layout.lw_item, R.layout.lw_third_local_item,
                    R.color.main_livewallpaper,
                    R.drawable.selector_tab_lw, R.drawable.lw_album, R.drawable.selector_nav_lw, R.color.selector_lw_tab_text, R.drawable.selector_btn_bg_lwthird,
                    2, 1,
                    -1, 1,
                    0.0F, 2) {
                private static final long serialVersionUID = 2070802673344470948L;

                @Override
                public View createLocalItemView(LayoutInflater inflater,
                                                int position,
                                                LwLocalThirdBean item) {

                    return super.createLocalItemView(inflater, position,
                            item);
                }

                // Looks up the row's child views once, so updateView only has to fill them;
                // itemOpOnClickListener may be null, in which case taps do nothing.
                @Override
                public ItemViewHolder<LwLocalThirdBean> createLwThirdLocalItemViewHolder(
                        View view, final int position, LwLocalThirdBean item,
                        final LwThirdLocalActivity.ItemOpOnClickListener itemOpOnClickListener) {
                    final View titleLayout = view.findViewById(R.id.title_layout);
                    final TextView titleTextView = (TextView)view.findViewById(co.bxvip.sdk.R.id.title);
                    final ImageView icon = (ImageView) view.findViewById(R.id.app_icon);
                    final TextView appName = (TextView) view.findViewById(R.id.app_name);
                    final Button appBtn = (Button) view.findViewById(R.id.app_op);
                    return new ItemViewHolder<LwLocalThirdBean>() {
                        @Override
                        public void updateView(Context context, final int position, LwLocalThirdBean item) {
                            // Every branch sets the header's visibility, so a view that showed a
                            // header for an earlier item is hidden again for a NONE item.
                            if(item.titleType == TitleType.INSTALL) {
                                titleLayout.setVisibility(View.VISIBLE);
                                titleTextView.setText(context.getResources().getText(R.string.installed_app));
                            }else if(item.titleType == TitleType.UNINSTALL){
                                titleLayout.setVisibility(View.VISIBLE);
                                titleTextView.setText(context.getResources().getText(R.string.uninstalled_app));
                            }else{
                                titleLayout.setVisibility(View.GONE);
                            }
                            icon.setImageBitmap(item.icon);
                            appName.setText(item.name);
                            Resources r = context.getResources();
                            // In selected mode with a non-empty package name, an uninstalled entry
                            // offers delete, a system app shows the system label, and any other
                            // app offers uninstall. Otherwise installed entries offer apply and
                            // the rest offer install. Example: isSelectedMode false and
                            // isInstalled false gives install.
                            if(isSelectedMode && !TextUtils.isEmpty(item.packageName)) {
                                if (!item.isInstalled) {
                                    appBtn.setText(r.getText(R.string.delete));
                                }else if (item.isSystemApp) {
                                    appBtn.setText(r.getText(R.string.sys_livewallpaper));
                                } else {
                                    appBtn.setText(r.getText(R.string.uninstall));
                                }
                            }else {
                                if(item.isInstalled){
                                    appBtn.setText(r.getText(R.string.apply));
                                }else{
                                    appBtn.setText(r.getText(R.string.install));
                                }
                            }
                            // A new listener replaces the old one on each update. Here position is
                            // updateView's parameter, which shadows the builder's, so a tap
                            // reports the row most recently bound.
                            appBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(itemOpOnClickListener != null) {
                                        itemOpOnClickListener.onClick(v,position);
                                    }
                                }
                            });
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

    /**
     * Field order here must match the Parcel constructor exactly, including the inherited
     * isSelected, isAd, filePath, resType and id. Each boolean goes out as one byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.icon, 0);
        dest.writeString(this.name);
        dest.writeString(this.packageName);
        dest.writeByte(this.isSystemApp ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isInstalled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFav ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.componentName, 0);
        // A null titleType is encoded as -1, otherwise as its ordinal; for example, UNINSTALL
        // writes 2.
        dest.writeInt(this.titleType == null ? -1 : this.titleType.ordinal());
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAd ? (byte) 1 : (byte) 0);
        dest.writeString(this.filePath);
        dest.writeInt(this.resType);
        dest.writeString(this.id);
    }

    /**
     * Reads fields in writeToParcel's order; any mismatch would shift every later value.
     */
    private LwLocalThirdBean(Parcel in) {
        this.titleType = TitleType.NONE;
        this.icon = in.readParcelable(Bitmap.class.getClassLoader());
        this.name = in.readString();
        this.packageName = in.readString();
        this.isSystemApp = in.readByte() != 0;
        this.isInstalled = in.readByte() != 0;
        this.isFav = in.readByte() != 0;
        this.componentName = in.readParcelable(ComponentName.class.getClassLoader());
        int tmpTitleType = in.readInt();
        // -1 restores null, replacing the NONE set above; an ordinal outside the enum throws
        // ArrayIndexOutOfBoundsException.
        this.titleType = tmpTitleType == -1 ? null : TitleType.values()[tmpTitleType];
        this.isSelected = in.readByte() != 0;
        this.isAd = in.readByte() != 0;
        this.filePath = in.readString();
        this.resType = in.readInt();
        this.id = in.readString();
    }

}
