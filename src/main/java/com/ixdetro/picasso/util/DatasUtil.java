/*
 * Prepares in-place item lists for a grid by removing, counting, padding and inserting non-content
 * items. A plain content item is one whose resType equals the ItemMetaInfo type and whose isAdBean
 * is false. Other items are removed or counted, and items of a foreign type are padded with
 * placeholders so they fill their row. Native ad items are inserted either after every N items for
 * vertical modules or at configured rows. cleanDatas, countUnknowAdOffset and gdtAdCount instead
 * treat resType 0, resType 1128 and isAdBean items as the extras. The offset counters look only at
 * the first index positions, clamped to the list size, and return how many extras come before that
 * position.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.ad.onlineconfig.IxdetroOnlineConfig;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.PlaceHolderBean;
import com.ixdetro.picasso.model.bean.ad.AdGdtBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.model.manager.AdNativeManager;
import com.ixdetro.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DatasUtil {

    private static final String tag = DatasUtil.class.getSimpleName();

    /**
     * Removal goes through the iterator, so the list must support Iterator.remove.
     */
    public static void cleanDatas(List<ItemBean> datas) {
        Iterator<ItemBean> iterator = datas.iterator();
        ItemBean item;
        while (iterator.hasNext()) {
            item = iterator.next();
            if (item.resType == 0) {
                iterator.remove();
            } else if (item.resType == 1128) {
                iterator.remove();
            } else if (item.isAdBean) {
                iterator.remove();
            }
        }
    }

    /**
     * Keeps only items of metaInfo.type that are not ad beans.
     */
    public static void cleanOtherDatas(List<ItemBean> datas, ItemMetaInfo metaInfo) {
        Iterator<ItemBean> iterator = datas.iterator();
        ItemBean item;
        while (iterator.hasNext()) {
            item = iterator.next();
            if (item.resType == metaInfo.type && !item.isAdBean) {

            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Adds three separate counts over the first index items, so an item with resType 0 or 1128
     * that is also an ad bean is counted twice.
     */
    public static int countUnknowAdOffset(List<? extends ItemBean> datas, int index) {
        int count = 0;
        count += countOffset(datas, 0, index);
        count += countOffset(datas, 1128, index);
        count += countOffsetAdBean(datas, index);
        return count;
    }

    //计算未知类型加上广告类型
    public static int countOffsetOther(List<? extends ItemBean> datas, ItemMetaInfo metaInfo, int index) {
        int count = 0;
        ItemBean itemBean;
        // An index beyond the list size is clamped to the size, and an index of 0 or less gives 0.
        for (int i = 0; i < index && i < datas.size(); i++) {
            itemBean = datas.get(i);

            if ((itemBean.resType == metaInfo.type && !itemBean.isAdBean)) {

            } else {
                count += 1;
            }
        }
        return count;
    }

    //计算指定类型的offset
    public static int countOffset(List<? extends ItemBean> datas, int type, int index) {
        int count = 0;
        for (int i = 0; i < index && i < datas.size(); i++) {
            if (datas.get(i).resType == type) {
                count += 1;
            }
        }
        return count;
    }

    public static int countOffsetAdBean(List<? extends ItemBean> datas, int index) {
        int count = 0;
        for (int i = 0; i < index && i < datas.size(); i++) {
            if (datas.get(i).isAdBean) {
                count += 1;
            }
        }
        return count;
    }

    //计算非指定类型的offset
    public static int countOffsetRe(List<? extends ItemBean> datas, ItemMetaInfo itemMetaInfo, int index) {
        return countOffsetRe(datas, itemMetaInfo.type, index);
    }

    /**
     * Unlike countOffsetOther, this does not count an ad bean whose resType equals type.
     */
    public static int countOffsetRe(List<? extends ItemBean> datas, int type, int index) {
        int count = 0;
        for (int i = 0; i < index && i < datas.size(); i++) {
            if (datas.get(i).resType != type) {
                count += 1;
            }
        }
        LogUtil.i(tag, "beans size  = " + datas.size() + " , position = " + index);
        LogUtil.i(tag, "countOffsetRe result offset = " + count);
        return count;
    }

    public static void metaDatas(ItemMetaInfo itemMetaInfo, List<ItemBean> beans) {
        int offset = 0;
        List<Integer> indexs = new ArrayList<>();
        // All positions are collected before any insertion, so each index refers to the original
        // list.
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).resType != itemMetaInfo.type) {
                LogUtil.i(tag, " ad index = " + i);
                indexs.add(i);
            }
        }

        int tempOffset = 0;
        for (int i = 0; i < indexs.size(); i++) {
            tempOffset = 0;
            // Inserts columns − 1 placeholders right after each foreign item, and offset adds the
            // placeholders already inserted. For example, with 3 columns and foreign items at 2
            // and 5, placeholders go to 3 and 4, then to 5+2+1=8 and 9. With one column or fewer,
            // nothing is added.
            for (int j = 1; j < itemMetaInfo.columns; j++) {
                LogUtil.i(tag, " add index = " + (indexs.get(i) + offset + j));
                beans.add(indexs.get(i) + offset + j, createPlaceHolderBean());
                tempOffset += 1;
            }

            offset += tempOffset;
        }
    }

    /**
     * 插入广点通广告
     */
    private static void insertAdGdtBeans(Context context, ItemMetaInfo itemMetaInfo, List<ItemBean> beans, ArrayList<Integer> rowInserts, AdManager.AdType adType) {
        if (beans == null || beans.isEmpty()) {
            return;
        }

        if ("album".equalsIgnoreCase(itemMetaInfo.module)) {
            return;
        }

        // Vertical and videowp lists that have a vertical ad use fixed-interval insertion and
        // return without using rowInserts; without that ad they fall through to the row-based path
        // below.
        if (("vertical".equalsIgnoreCase(itemMetaInfo.module) || "videowp".equalsIgnoreCase(itemMetaInfo.module))
                && AdNativeManager.hasAd(IxdetroOnlineConfig.PosType.ListRawVertical)) {
            String spliteStr = UmengOnlineUtil.getConfigParam(context, "ad_vertical_split");
            LogUtil.i(tag, "splitStr = " + spliteStr);
            // Defaults to 10 when the config value is empty, not all digits, or zero.
            int split = 10;
            if (!TextUtils.isEmpty(spliteStr) && TextUtils.isDigitsOnly(spliteStr)) {
                split = Integer.parseInt(spliteStr);
                if (split <= 0) {
                    split = 10;
                }
            }

            // times is computed from the size before any insertion, so the ads added in the loop
            // do not raise the count.
            int times = beans.size() / split;
            int insertIndex = 0;
            for (int i = 1; i <= times; i++) {
                // The "+ i − 1" skips past ads already inserted. With split 10 and 25 beans, times
                // is 2 and the indices are 10 then 21, so an ad follows every ten content items.
                insertIndex = (i * split) + i - 1;
                if (insertIndex <= beans.size()) {
                    LogUtil.i(tag, "insertIndex === " + insertIndex);
                    // Each ad item is a clone of the first bean, marked as an ad bean.
                    beans.add(insertIndex, createAdBeanVertical(adType, beans.get(0)));//随机拿了第0个作为 skip 模拟的。 无用的
                }
            }

            return;
        }


        if (rowInserts == null || rowInserts.isEmpty()) {
            return;
        }

        int offset = 0;

        int index = 0;
        Iterator<Integer> iterator = rowInserts.iterator();
        while (iterator.hasNext()) {
            //如果宽度改变，itemCount 的范围是变化的
            index = (iterator.next() * itemMetaInfo.columns) + offset;
            LogUtil.i(tag, "insertAdGdtBeans index = " + index);
            // A row past the end is skipped and does not increase offset.
            if (index <= beans.size()) {
                beans.add(index, createAdGdtBean(adType));
                offset += 1;
            }
        }
    }

    /**
     * A null or empty list gives 0.
     */
    public static int gdtAdCount(List<ItemBean> beans) {
        int count = 0;
        if (beans == null || beans.isEmpty()) {
            count = 0;
        } else {
            for (ItemBean bean : beans) {
                if (bean.resType == 1128 || bean.isAdBean) {
                    count += 1;
                }
            }
        }
        return count;
    }

    /**
     * 插入广点通 或几其它信息流
     */
    public static void insertAdGdtBeans(Context context, ItemMetaInfo itemMetaInfo, List<ItemBean> beans, String order, int column, AdManager.AdType adType) {
        if (itemMetaInfo == null || beans == null || beans.isEmpty()) {
            return;
        }

        // Any insertion needs a ListRaw ad, and the vertical path in the private method also needs
        // a ListRawVertical ad.
        if (!AdNativeManager.hasAd(IxdetroOnlineConfig.PosType.ListRaw)) {
            LogUtil.i(tag, "native ad is null so return");
            return;
        }

            // Any item whose resType differs from the meta type stops the insertion, so lists that
            // already hold other types are left as they are.
            for (ItemBean bean : beans) {
                if (bean.resType != itemMetaInfo.type) {
                    LogUtil.i(tag, "list contain multi type res");
                    return;
                }
            }

            // Insertion happens only when the list fills whole rows; a columns value of 0 would
            // throw ArithmeticException here.
            int mod = beans.size() % itemMetaInfo.columns;
            if (mod != 0) {
                LogUtil.i(tag, "list size not times with columns");
                return;
            }

            // For example, order "new" with 3 columns gives "new_3"; types 9 and 7 use the module
            // name as the key instead.
            String key = order + "_" + itemMetaInfo.columns;
            if (itemMetaInfo.type == 9 || itemMetaInfo.type == 7) {
                key = itemMetaInfo.module;
            }
            LogUtil.i(tag, "key = " + key);

            // The third argument is the row count plus column; for example, 12 beans in 3 columns
            // with column 2 gives 6.
            ArrayList<Integer> rowInserts = AdUtil.getGdtSplitRows(context, key, column, beans.size() / itemMetaInfo.columns + column);
            LogUtil.i(tag, "insertRows size = " + (rowInserts == null ? "null" : rowInserts.size()));
            insertAdGdtBeans(context, itemMetaInfo, beans, rowInserts, adType);
    }

    /**
     * Uses the same test as countOffsetOther, but over the whole list.
     */
    public static int countSkip(ItemMetaInfo metaInfo, List<ItemBean> beans) {
        int skip = 0;
        for (ItemBean bean : beans) {
            if (bean.resType == metaInfo.type && !bean.isAdBean) {

            } else {
                skip++;
            }
        }
        LogUtil.i(tag, "skip = " + skip);
        return skip;
    }

    private static ItemBean createPlaceHolderBean() {
        return new PlaceHolderBean();
    }

    private static ItemBean createAdGdtBean(AdManager.AdType adType) {
        LogUtil.i(tag, "createAdGdtBean");
        AdGdtBean bean = new AdGdtBean();
        // The resType comes from AdGdtBean's own meta info rather than from the list's type.
        bean.resType = AdGdtBean.getMetaInfo().type;
        bean.adType = adType;
        return bean;
    }

    private static ItemBean createAdBeanVertical(AdManager.AdType adType, ItemBean item) {
        ItemBean bean = item.cloneObj();
        bean.isAdBean = true;
        LogUtil.i(tag, "createAdBeanVertical");
        return bean;
    }

    private static ItemBean createWpBean() {
        WpBean bean = new WpBean();
        bean.resType = 0;
        return bean;
    }

}
