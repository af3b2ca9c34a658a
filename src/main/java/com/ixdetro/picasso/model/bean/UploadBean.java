/*
 * Shows an uploaded image as a square grid tile with its category label. One cached meta-info
 * supplies the item layout and a view holder, which loads the image from the bean's file path and
 * fills in the category name. Tapping the category area opens a chooser dialog. The chosen
 * category is stored back on the same bean and shown at once. Equality and hashing use the id,
 * ignoring case, when both sides have one.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.view.composer.CPCateChoseDialog;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadBean extends  EntityItemBean {

    private static final long serialVersionUID = 2189797552066429067L;
    /**
     * Category picked for this upload. While it is null, the label is not touched when the item is
     * bound.
     */
    public CategoryBean cate;

    @Override
    public void readJson(JSONObject obj) throws JSONException {

    }

    @Override
    public ItemMetaInfo<UploadBean> metaInfo() {
        return getMetaInfo();
    }

    private static ItemMetaInfo<UploadBean> sMetaInfo = null;
    /**
     * Built on the first call and kept in sMetaInfo, so every UploadBean shares the same layout
     * settings and view-holder factory.
     */
    public static ItemMetaInfo<UploadBean> getMetaInfo(){
        if ( sMetaInfo != null )
            return sMetaInfo;

        sMetaInfo = new ItemMetaInfo<UploadBean>(){
            @Override
            public View createItemView(LayoutInflater inflater, int viewType, UploadBean uploadBean) {
                return super.createItemView(inflater, viewType, uploadBean);
            }

            @Override
            public ItemViewHolder<UploadBean> createItemViewHolder(final View view, int viewType, final UploadBean bean) {
                // Child views are looked up once per holder and captured by the closures below, so
                // each rebind reuses them without further lookups.
                final ImageView uploadIV = (ImageView) view.findViewById(R.id.upload_img_iv);
                final TextView uploadCateName = (TextView) view.findViewById(R.id.upload_cate_name_tv);
                final View cateView = view.findViewById(R.id.upload_upload_rl);
                return new ItemViewHolder<UploadBean>() {
                    @Override
                    public void updateView(Context context, int pos, final UploadBean bean) {
                        // Without a category the label keeps whatever text it already had.
                        if (bean.cate != null) {
                            uploadCateName.setText(""+bean.cate.name);
                        }
                        GlideUtil.loadImage(context, bean.filePath, uploadIV);
                        // A new listener replaces the previous one on every bind, so a tap always
                        // edits the bean currently shown.
                        cateView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateImageCate(v.getContext(), bean, uploadCateName);
                            }
                        });
                    }
                };
            }

            private void updateImageCate(Context context, final UploadBean bean, final TextView uploadCateName) {
                // The chooser dialog needs a FragmentActivity. Any other context only gets a
                // failure toast.
                if (context instanceof FragmentActivity){
                    CPCateChoseDialog.launch((FragmentActivity) context).setOnSelectedListener(new CPCateChoseDialog.OnSelectedListener() {
                        @Override
                        public void selected(CategoryBean cate) {
                            bean.cate = cate;
                            uploadCateName.setText(""+bean.cate.name);
                        }
                    });
                }else {
                    ToastUtil.showToast(context, R.string.op_failed);
                }
            }
        };
        sMetaInfo.cls = UploadBean.class;
        sMetaInfo.itemResId = R.layout.upload_item;
        sMetaInfo.padding = 5;
        // With an aspect ratio of 1 the tile is square, and padding is 5.
        sMetaInfo.aspectRatio = 1;
        return sMetaInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return super.equals(o);
        // Both ids must be non-empty for the id comparison. Otherwise the superclass rule decides.
        if (TextUtils.isEmpty(this.id) || TextUtils.isEmpty(((UploadBean)o).id))
            return super.equals(o);
        if (this.id.equalsIgnoreCase(((UploadBean)o).id))
            return true;
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        if (TextUtils.isEmpty(this.id))
            return super.hashCode();
        // Uses the same base-31 polynomial as String.hashCode but over lower-cased characters, so
        // ids that equalsIgnoreCase treats as equal also hash the same. For example, "Ab" gives
        // 31*97+98 = 3105, and so does "aB".
        int h = 0;
        for (int i = 0; i < this.id.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(this.id.charAt(i)));
        }
        return h;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
