/*
 * Shows one category, which launchActivity passes in the extras together with its meta info.
 * getFactories builds the tab pages only once. It adds a portrait "new" list, then a "new" list
 * for the category's own module. For two specific category ids it also adds one page for each
 * album URL in the matching WpCategoryAlbumTask list. Each factory is paired with a tab name
 * appended to mTabNames in the same order.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.portrait.PortraitCategoryBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpCateAlbumURLBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.task.wallpaper.WpCategoryAlbumTask;
import com.ixdetro.picasso.util.UrlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HomeCategoryActivity<T extends ItemBean> extends CategoryActivity
{
  private static final String CATEGORY_ARGUMENT = "Category";
  private static final String TAG = HomeCategoryActivity.class.getSimpleName();

  public static <T extends ItemBean> void launchActivity(Context context, CategoryBean category, ItemMetaInfo<T> metaInfo)
  {
    Bundle extras = new Bundle();
    // The extras are keyed "Category" and "MetaInfo"; CATEGORY_ARGUMENT holds the same string as
    // the first key.
    extras.putSerializable("Category", category);
    extras.putSerializable("MetaInfo", metaInfo);
    Intent intent = new Intent(context, HomeCategoryActivity.class);
    intent.putExtras(extras);
    context.startActivity(intent);
  }

  protected List<PageWithTabFactory> getFactories()
  {
    // The list is built lazily and cached, so later calls return the same factories and do not
    // append tab names again.
    if (this.mFactories == null)
    {
      String requestURL = UrlUtil.getCateDetailUrl(this.mMetaInfo.module, this.mCategory.id);
      UrlUtil.getCateAlbumlUrl(this.mMetaInfo.module, this.mCategory.id);
      boolean hasFilter = false;
      // Meta info of type 3 turns the filter on for every page built below.
      if (this.mMetaInfo.type == 3) {
        hasFilter = true;
      }
      // The category is copied into a PortraitCategoryBean with portrait wallpaper meta info, so
      // the portrait URL uses the portrait module with the same category id.
      PortraitCategoryBean portraitCategoryBean = new PortraitCategoryBean();
      portraitCategoryBean.id = this.mCategory.id;
      portraitCategoryBean.name = this.mCategory.name;
      portraitCategoryBean.desc = this.mCategory.desc;
      portraitCategoryBean.thumbURL = this.mCategory.thumbURL;
      portraitCategoryBean.tags = this.mCategory.tags;
      portraitCategoryBean.isSeleted = this.mCategory.isSeleted;
      portraitCategoryBean.contentMetaInfo = PortraitWpBean.getMetaInfo();
      String requestPortraitURL = UrlUtil.getCateDetailUrl(portraitCategoryBean.contentMetaInfo.module, this.mCategory.id);

      List<WpCateAlbumURLBean> cateAlbumURLBeans = null;
      // Removing the list's own contents empties mCategory.tags, so every factory below receives
      // that same empty list.
      this.mCategory.tags.removeAll(this.mCategory.tags);
      this.mFactories = new ArrayList<PageWithTabFactory>();
      mFactories.add(ContentPage.getFactoryForNewListPortrait(portraitCategoryBean.contentMetaInfo, requestPortraitURL, false, hasFilter, this.mCategory.tags));
      mTabNames.add("new_portrait");
      mFactories.add(ContentPage.getFactoryForNewListHorizontal(this.mMetaInfo, requestURL, false, hasFilter, this.mCategory.tags));
      mTabNames.add("new");
      // Only these two ids get album tabs; any other category ends up with exactly two pages.
      if ("4e4d610cdf714d2966000000".equalsIgnoreCase(this.mCategory.id))
        cateAlbumURLBeans = WpCategoryAlbumTask.girls;
      else if ("4e4d610cdf714d2966000003".equalsIgnoreCase(this.mCategory.id))
        cateAlbumURLBeans = WpCategoryAlbumTask.animations;
      if ((cateAlbumURLBeans != null) && (cateAlbumURLBeans.size() > 0))
      {
        Iterator<WpCateAlbumURLBean> iterator = cateAlbumURLBeans.iterator();
        while (iterator.hasNext())
        {
          WpCateAlbumURLBean cateAlbumURLBean = iterator.next();
          this.mFactories.add(ContentPage.getFactoryForList(this.mMetaInfo, cateAlbumURLBean.url, false, hasFilter, this.mCategory.tags, cateAlbumURLBean.name));

          // Joining the category id and the album id gives each album page its own tab name.
          this.mTabNames.add("home_category_" + this.mCategory.id + "_" + cateAlbumURLBean.id);
        }
      }
    }
    return this.mFactories;
  }
}
