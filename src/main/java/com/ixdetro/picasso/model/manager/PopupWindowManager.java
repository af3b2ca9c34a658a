/*
 * Shows a warning banner pinned to the bottom of a parent view in a PopupWindow and later
 * dismisses it, with each public call wrapped so failures are printed rather than thrown.
 * showWarnNoticePopwindow builds and shows the window through show and returns it, and the caller
 * keeps that reference to pass into closeWarnNoticePopwindow. Tapping the banner's close button
 * also stores false under the preference key show_warn_notice.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetro.util.PrefUtil;
import com.lovebizhi.wallpaper.R;

public class PopupWindowManager {


    /**
     * Returns null when the notice is empty or when inflating or showing the window throws, so
     * callers must handle a null result.
     */
    public synchronized static PopupWindow showWarnNoticePopwindow(
            Context context, View parent, String notice) {
        PopupWindow result = null;
        try {
            result = show(context, parent, notice);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return result;
    }


    private static synchronized PopupWindow show(final Context context, View parent, String notice) {

        PopupWindow mWarnPopupWindow = null;
        // A null or empty notice shows nothing and the method returns null.
        if (!TextUtils.isEmpty(notice)) {


            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View content
                    = inflater.inflate(R.layout.warn_notice_layout, null);
            TextView textView = (TextView) content
                    .findViewById(R.id.warn_content);
            textView.setText(notice);


            // The window fills the parent's width; its height is the warn_height dimension
            // converted to pixels.
            final PopupWindow finalMWarnPopupWindow = new PopupWindow(content,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.warn_height));
            mWarnPopupWindow = finalMWarnPopupWindow;
            // 设置关闭按钮点击监听，点击关闭弹窗
            content.findViewById(R.id.warn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only this close button stores the preference; dismissal by an outside touch
                    // or through closeWarnNoticePopwindow leaves it unchanged.
                    PrefUtil.putBoolean(context, "show_warn_notice", false);
                    finalMWarnPopupWindow.dismiss();

                }
            });

            // 设置外部点击监听，触摸关闭弹窗
            mWarnPopupWindow.setOutsideTouchable(true);
            mWarnPopupWindow.update();

            // 显示在底部
            mWarnPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        }

        return mWarnPopupWindow;
    }


    /**
     * A null window or one that is no longer showing is ignored, so calling this twice for the
     * same window does nothing the second time.
     */
    public synchronized static void closeWarnNoticePopwindow(PopupWindow mWarnPopupWindow) {
        try {
            if (mWarnPopupWindow != null && mWarnPopupWindow.isShowing()) {
                mWarnPopupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }
}
