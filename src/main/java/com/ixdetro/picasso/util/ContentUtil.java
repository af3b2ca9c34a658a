/*
 * Splits the screen width into equal item widths, leaving pad dp (converted to px) at both edges
 * and between columns; e.g. 1080 px with 3 columns and 10 px gives (1080 − 40) / 3 = 346, because
 * integer division drops the remainder.
 */
package com.ixdetro.picasso.util;

import android.content.Context;

import com.ixdetro.util.DeviceUtil;

public class ContentUtil {

    private static final String TAG = ContentUtil.class.getSimpleName();

    public static int getItemWidth(Context ctx, int column, int pad) {
        int screenWidth = DeviceUtil.getDisplayMetrics(ctx).widthPixels;
        int pixels = DeviceUtil.dip2px(ctx, pad);
        ///将所有分隔都算上
        screenWidth -= pixels * (column + 1);
        ///得到 item宽
        screenWidth /= column;
        return screenWidth;
    }
}
