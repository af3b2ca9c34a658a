/*
 * Builds a home list page whose list header holds server-defined category units, an optional
 * notice and a hot-items title, with the normal item grid below. Unit data comes from the same
 * JSON as the list header (parseJsonForHeaderView) or, for video wallpapers, from a separate
 * request (requestBannerData); both routes go through parseJsonForUnit, which filters the units
 * and inflates one header view and holder per unit. mUnitBeans, mHolderViews and mUnitViews are
 * kept in step, so later refreshes rebind views by index instead of rebuilding them. A home ad can
 * replace one slot of the chosen-album unit, scroll callbacks decide when to rebind units and
 * report ad exposure, and a static upload listener drives a progress bar owned by HomeActivity.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.adapter.common.ItemListAdapter;
import com.ixdetro.picasso.model.bean.AlertBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.UnitBean;
import com.ixdetro.picasso.model.bean.UpgradeBean;
import com.ixdetro.picasso.model.bean.ad.AdParseBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.model.manager.ComposerManager;
import com.ixdetro.picasso.model.manager.LoadingViewManager;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.model.manager.PopupWindowManager;
import com.ixdetro.picasso.task.common.ApkDownloadDialogNoticeTask;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.DatasUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailVideoWpActivity;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.ringtone.RtItem;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

/**
 * 首页
 */
public class HomeContentPage<T extends ItemBean> extends ItemListView<T> {

	/**
	 * TAG and tag hold the same simple class name; the listener below logs with TAG and the page
	 * methods log with tag.
	 */
	public static final String TAG = HomeContentPage.class.getSimpleName();
	public static final String tag = HomeContentPage.class.getSimpleName();

	/**
	 * Shared by every page because it is static, so it reaches the progress bar only through
	 * HomeActivity.sInstance and never through a page instance.
	 */
	public static final ComposerManager.OnComposerListener sComposerListener =
			new ComposerManager.OnComposerListener() {

                // Cached bar for the current upload; currentBar() clears it whenever it no longer
                // matches the activity's bar.
                private ProgressBar progressBar;
				// Caches the activity's bar only when both the activity and its bar exist, and
				// zeroes it; otherwise later callbacks find no bar and do nothing.
				@Override
				public void startUpload(int total) {
					LogUtil.i(TAG, "startUpload total = " + total);

					LogUtil.i(TAG, "startUpload homepage instance = " + HomeActivity.sInstance);
					if (HomeActivity.sInstance == null) {
						return;
					}
                    LogUtil.i(TAG, "startUpload upload progress = " + HomeActivity.sInstance.uploadProgressBar);
                    if (HomeActivity.sInstance.uploadProgressBar != null) {
                        ToastUtil.showToast(HomeActivity.sInstance, "开始上传");
                        progressBar = HomeActivity.sInstance.uploadProgressBar;
                        if (progressBar != null) {
                            progressBar.setProgress(0);
                        }

                    }
				}

				// Shows the current file's fraction rather than the overall count: singlePercent
				// 0.42 gives (int)(100 * 0.42) = 42; progress and total are only logged.
				@Override
				public void onProgress(String order, ArrayList<String> pathResult,
									   final int progress, final int total, final double
											   singlePercent) {
					LogUtil.i(TAG, "onProgress progress = " + progress + " total = " + total + " " +
							"singlePercent = " + singlePercent);
					// Returns early if the activity is gone or its bar was replaced since
					// startUpload, so a stale view is never updated.
					if (currentBar() == null) {
						return;
					}

					int progressInt = (int) (100 * singlePercent);
					LogUtil.i(TAG, "progressInt = " + progressInt);

					progressBar.setProgress(progressInt);

				}

				// Each per-file result, success or failure, zeroes the bar so the next file's
				// progress starts from the left.
				@Override
				public void onSingleFileSuccess(String order, ArrayList<String> pathResult, int progress, int
						total) {
					LogUtil.i(TAG, "onSingleFileSuccess progress = " + progress + " total = " + total);

                    resetProgress();
				}

				@Override
				public void onSingleFileFail(String order, ArrayList<String> pathResult, int progress, int
						total) {
					LogUtil.i(TAG, "onSingleFileFail progress = " + progress + " total = " + total);

                    resetProgress();
				}

				@Override
				public void onFail(String order, ArrayList<String> pathResult, int uploadCount) {
					LogUtil.i(TAG, "onFail uploadCount = " + uploadCount);

                    resetProgress();
				}

				// Zeroes the bar, shows the completion toast when the activity is still alive,
				// then drops the cache so the next upload must pass through startUpload again.
				@Override
				public void finishUpload() {
					LogUtil.i(TAG, "finishUpload");

                    resetProgress();

                    if (HomeActivity.sInstance != null) {
                        ToastUtil.showGeneralToast(HomeActivity.sInstance, "上传完成");
                    }
                    progressBar = null;
				}

                private void resetProgress() {
                    if (currentBar() != null) {
                        progressBar.setProgress(0);
                    }
                }

                // Validates the cache on every call: the bar is returned only if
                // HomeActivity.sInstance exists and still holds that same bar object, otherwise
                // the cache is set to null.
                private ProgressBar currentBar() {
                    if (HomeActivity.sInstance == null
                            || HomeActivity.sInstance.uploadProgressBar != progressBar) {
                        progressBar = null;
                    }
                    return progressBar;
                }
			};

	/**
	 * Parsed at most once per page; parseJsonForHeaderView skips alert parsing while this is
	 * non-null.
	 */
	protected AlertBean mAlertBean;

	/**
	 * Filtered category units in header order; the index of each unit matches its holder in
	 * mHolderViews.
	 */
	protected List<UnitBean> mUnitBeans = new ArrayList<UnitBean>();
	/**
	 * One holder per unit passed to addUnit, including do-nothing placeholders for units with no
	 * contents, so updateUnit can use the unit index directly.
	 */
	protected List<ItemViewHolder<UnitBean>> mHolderViews = new ArrayList<ItemViewHolder<UnitBean>>();
	// 保存加入到　headerview里面的所有普通View，方便刷新数据时remove
	protected List<View> mUnitViews = new ArrayList<View>();

	// 保存编辑专辑的View，方便刷新广告时使用
	protected UnitBean mChoseUnitBean;
	/**
	 * Header view of the chosen-album unit, rebound by refreshChoseUnit when the ad changes.
	 */
	protected View mChoseUnitView;
	/**
	 * Ad currently shown in the chosen-album slot, or null; showAd reports its exposure.
	 */
	protected AdParseBean mHomeAd;

	/**
	 * Recommend tab on the home meta URL, requesting 30 items ordered by "hot".
	 */
	public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> metaInfo) {
		return new Factory<>(metaInfo,
				UrlUtil.getMetaHomePageURL(),
				30, "hot", R.string.recommend);
	}

	/**
	 * Builds the same factory as getFactory, with the same URL, count, order and tab name.
	 */
	public static <T extends ItemBean> PageWithTabFactory getFactoryPortrait(ItemMetaInfo<T> metaInfo) {
		return new Factory<>(metaInfo,
				UrlUtil.getMetaHomePageURL(),
				30, "hot", R.string.recommend);
	}

	/**
	 * Same tab settings, but the list comes from the video-wallpaper recommend URL, so initAdapter
	 * must fetch the unit data separately.
	 */
	public static <T extends ItemBean> PageWithTabFactory getFactoryVideoWp(ItemMetaInfo<T> metaInfo) {
		return new Factory<>(metaInfo,
				UrlUtil.getVideoWpItemRecommendUrl(),
				30, "hot", R.string.recommend);
	}

    public HomeContentPage(Context context) {
        this(context, null);
    }

    public HomeContentPage(Context ctx, AttributeSet set) {
        super(ctx, set);
    }

    /**
     * For the video-wallpaper list the item response comes from another URL, so on first load (no
     * units yet) the home-page unit data is requested on its own.
     */
    @Override
	protected void initAdapter(List<T> contents) {
		super.initAdapter(contents);

		// 视频壁纸首次加载时，单独请求首页分类数据
		if (mUnitBeans == null || mUnitBeans.isEmpty()) { // 返回的list is null or empty
			if (mMetaInfo != null && mMetaInfo.type == VwBean.getMetaInfo().type) {
				requestBannerData();
			}
		}
	}

	/**
	 * Adds the device id as "did" to every list request made by this page.
	 */
	@Override
	protected void initParams(Bundle args) {
		super.initParams(args);

		mRequestParams.put("did", DeviceUtil.getUniqueID(getContext()));
	}

	/**
	 * Guards against overlapping unit requests; it is cleared in both the success and failure
	 * callbacks so a later call can retry.
	 */
	private boolean isRequesting = false;
	/**
	 * Requests the first page of home data with fixed parameters (30 items, "hot" order, adult
	 * false, first 1) and builds the unit headers from the raw JSON; it does nothing if there is
	 * no HTTP client or a request is already in flight.
	 */
	private synchronized void requestBannerData() {
		LogUtil.i(tag, "requestBannerData isRequesting = " + isRequesting);
		if (mHttpClient == null || isRequesting) {
			return;
		}
		isRequesting = true;
		RequestParams params = new RequestParams();
		params.put("limit", "30");
		params.put("did", DeviceUtil.getUniqueID(getContext()));
		params.put("order", "hot");
		params.put("adult", "false");
		params.put("first", "1");
		mHttpClient.get(getContext(),
				UrlUtil.getMetaHomePageURL(),
				params, new JsonHttpResponseHandler<String>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawResponse,
										  String payload) {
						isRequesting = false;
						LogUtil.i(tag, "onSuccess rawResponse aaa = " + rawResponse);

						parseJsonForUnit(rawResponse);

					}

					// Returns null, so the typed payload stays null; onSuccess works only from
					// rawResponse.
					@Override
					protected String parseResponse(String rawData) throws Throwable {
						return null;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
										  String rawData, String errorResponse) {
						isRequesting = false;
					}
				});
	}

	/**
	 * 解析首页分类数据，并把各分类的View添加到头部
	 * @param result
	 */
    protected void parseJsonForUnit(String result) {
        // A null result is only logged; parsing continues and the empty-or-null check after the
        // next line stops the method.
        if (result == null) {
            LogUtil.i(tag, "parseJsonForUnit json is null");
        }
        // Reads the unit list from the "res" and "homepage" keys of the JSON.
        mUnitBeans = UnitBean.getMetaInfo().getItemListFromJson(result, "res", "homepage");
        LogUtil.i(tag, "mUnitBeans size = " + (mUnitBeans == null ? 0 : mUnitBeans.size()));
        if (null == mUnitBeans || mUnitBeans.isEmpty()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // 检查一下升级unitbean的状态
        checkNewVersion(mUnitBeans);

        // Keeps only units of type 13; type 27 units, upload units and every other type are
        // removed, so the headers built below come only from type-13 units.
        Iterator<UnitBean> iterator = mUnitBeans.iterator();
        while (iterator.hasNext()) {
            UnitBean u = iterator.next();
            LogUtil.i(tag, "bean type = " + (u == null ? 0 : u.type));
            if (u != null && u.type == 27) {
                iterator.remove();
                LogUtil.i(tag, "remove navres");
                continue;
            }
            if (u != null && u.homeUnitType == UnitBean.HomeUnitType.UPLOAD) {
                iterator.remove();
                LogUtil.i(tag, "remove upload");
                continue;
            }
            if (u.type == 13) {
				continue;
			}
            iterator.remove();
	        LogUtil.i(tag, "remove not column");
        }

        // 把第一个栏目类型的分类放到第一个
        int p = -1;
	    for (UnitBean u : mUnitBeans) {
		    if (u.type == 13) {
			    p = mUnitBeans.indexOf(u);
			    break;
		    }
	    }
	    if (p != 0 && p != -1 && p < mUnitBeans.size()) {
		    UnitBean o = mUnitBeans.remove(p);
		    mUnitBeans.add(0, o);
	    }
	    // 首先，添加第一个分类
        if (mUnitBeans.isEmpty()) {
            return;
        }
        // The first unit goes in before the notice, so the notice appears as the second header
        // item.
        addUnit(inflater, mUnitBeans.get(0), 0);

        // 增加首页公告
	    boolean open = "true".equalsIgnoreCase(UmengOnlineUtil.getConfigParam(this.getContext(),
			    "open_home_noitce"));
        String content = UmengOnlineUtil.getConfigParam(this.getContext(), "home_notice");
        if (open && !TextUtils.isEmpty(content)
                && !PrefUtil.getBoolean(getContext(), "do_not_show_notice", false)) {
            final View noticeView = View.inflate(getContext(), R.layout.app_notice_layout, null);
            TextView tv = (TextView) noticeView.findViewById(R.id.notice_desc);
            tv.setText("" + content);
            // Closing hides and removes the notice and stores a preference flag, so it stays
            // hidden on later loads as well.
            noticeView.findViewById(R.id.notice_cancel).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    noticeView.setVisibility(View.GONE);
                    removeHeaderView(noticeView);
                    PrefUtil.putBoolean(getContext(), "do_not_show_notice", true);
                    return;
                }
            });
            // Kept in mUnitViews so refreshData removes it together with the unit headers.
            mUnitViews.add(noticeView);
            addHeaderView(noticeView);
	        LogUtil.i(tag, "noticeView = " + noticeView);
        }

        // 循环分类，逐个添加头部view到listview里面，并对每个bean，创建holder，
		//  同时把view缓存到页面上，用于更新数据时都可以改掉
        for (int i = 1; i < mUnitBeans.size(); i++) {
            addUnit(inflater, mUnitBeans.get(i), i);
        }
        // 在unitbeans最后一个分类后，添加一个分割线
	    View marginSplit = addMarginSplit();
	    mUnitViews.add(marginSplit);

        // 在unitbeans最后添加一个热门壁纸的title
	    View hotTitle = addTitle();
	    mUnitViews.add(hotTitle);
    }

    /**
     * Runs on each list response: shows the server alert once, then updates existing units or
     * parses them on first load; exceptions and errors are only printed and the method always
     * returns false.
     */
    @Override
    protected boolean parseJsonForHeaderView(String result) {
        super.parseJsonForHeaderView(result);
        try {
            // 解析公告
            if (mAlertBean == null) {
                // An alert with a non-empty message replaces any notice popup already open, but
                // only when the page is hosted directly by HomeActivity.
                mAlertBean = AlertBean.getMetaInfo().getItemFromJson(result);
                String notice = mAlertBean == null ? null : mAlertBean.msg;
                if (!TextUtils.isEmpty(notice) && getContext() instanceof HomeActivity) {
                    HomeActivity homeActivity = (HomeActivity) getContext();
                    PopupWindowManager.closeWarnNoticePopwindow(homeActivity.noticePopWindow);
                    homeActivity.noticePopWindow = PopupWindowManager
                            .showWarnNoticePopwindow(homeActivity, this, notice);
                }
            }

	        // 判断mUnitBeans是否有值，有值的话，就不去解析了，只更新数据即可
	        if (mUnitBeans != null && !mUnitBeans.isEmpty()) {
		        updateUnit();
	        } else {
		        parseJsonForUnit(result);
	        }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * Inflates the hot-items title and appends it as the last header.
	 */
	private View addTitle() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.home_hot_title, null);
		addHeaderView(view);
		return view;
	}

	/**
	 * Inflates the same divider layout as addMarginSplit; it is used after units of certain types
	 * inside addUnit.
	 */
	private View addSplit() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.home_nav_split, null);
		addHeaderView(view);
		return view;
	}

	private View addMarginSplit() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.home_nav_split, null);
		addHeaderView(view);
		return view;
	}

	/**
	 * Creates, binds and appends one unit's header view; position is the unit's index in
	 * mUnitBeans and the index its holder takes in mHolderViews.
	 */
	private void addUnit(LayoutInflater inflater, UnitBean unitBean, int position) {
		// An empty unit gets a holder that does nothing and no view, which keeps mHolderViews
		// aligned with mUnitBeans; updateUnit also skips such units.
		if (unitBean.contents.isEmpty()) {
			// 如果内容为空，加入一个空的holdview，是为了后面可以直接用holdviews的下标
			mHolderViews.add(new ItemViewHolder<UnitBean>() {

				@Override
				public void updateView(Context context, int position, UnitBean value) {
				}
			});
			return;
		}

		// 注意，这里有判断**homeUnitType**,只处理精选专辑
		metaAdToHomePage(unitBean);

		unitBean.hasMore = true;
		View view = UnitBean.getMetaInfo().createHomeItemView(inflater, position,
				unitBean);
		if (unitBean.homeUnitType == UnitBean.HomeUnitType.CHOSEN) {
			mChoseUnitView = view;
		}

		// Units whose contents are users open the hot-users web page when the whole header view is
		// tapped.
		if (unitBean.contentMetaInfo.type == UserBean.getMetaInfo().type) {
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					WebActivity.launchShowTopHideShare(v.getContext(),
					                                   UrlUtil.getUserHotPageUrl());
				}
			});
		}
		ItemViewHolder<UnitBean> holder = UnitBean.getMetaInfo().createHomeItemViewHolder(view,
				position, unitBean);
		// 在首页更新
		holder.updateView(getContext(), position, unitBean);

		// 如果是上传类别，显示上传进度条
		if (unitBean.homeUnitType == UnitBean.HomeUnitType.UPLOAD) {
			LogUtil.i(tag, "unit type is upload");
			if (HomeActivity.sInstance != null) {
				HomeActivity.sInstance.uploadProgressBar = (ProgressBar) view.findViewById(R.id.upload_progress_unit);
                if (HomeActivity.sInstance.uploadProgressBar != null) {
                    HomeActivity.sInstance.uploadProgressBar.setVisibility(View.VISIBLE);
                }
			}
		}

		addHeaderView(view);
		LogUtil.i(tag, "addUnit position = " + position);
		mHolderViews.add(holder);
		mUnitViews.add(view);
		// Units of type 27, 201 or 9 get a divider right after them, which is also tracked so it
		// is removed on refresh.
		if (unitBean.type == 27 || unitBean.type == 201 ||
				unitBean.type == 9) {
			mUnitViews.add(addSplit());
		}
	}

	/**
	 * Makes all header views visible again, then rebinds each non-empty unit through its holder at
	 * the same index; the size check skips units that have no holder.
	 */
	private void updateUnit() {
		showUnitView();
		if (mUnitBeans == null) {
			return;
		}

		for (int i = 0; i < mUnitBeans.size(); i++) {
			LogUtil.i(tag, "updateUnit position = " + i);
			if (mUnitBeans.get(i).contents.isEmpty()) {
				continue;
			}
			if (i < mHolderViews.size()) {
				mHolderViews.get(i).updateView(getContext(), i, mUnitBeans.get(i));
			}
		}

	}

	/**
	 * Detaches every tracked header view from the list; the caller must clear mUnitViews
	 * afterwards.
	 */
	private void clearUnitViews() {
		for (View v : mUnitViews) {
			removeHeaderView(v);
		}
	}

	private void hideUnitView() {
		for (View v : mUnitViews) {
			v.setVisibility(View.INVISIBLE);
		}
	}

	private void showUnitView() {
		for (View v : mUnitViews) {
			v.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 如果有广告，把精选专辑广告位的数据换成广告；没有广告时，换回原来的数据
	 */
	private WpBean mBackUpBean; // 广告位原有数据的备份
	/**
	 * Acts only on the chosen-album unit while ads are on; stores the unit for refreshChoseUnit
	 * and swaps the slot at AdUtil.getYdAdPosition() between the ad and the backup.
	 */
	private void metaAdToHomePage(UnitBean unitBean) {

		if (unitBean.homeUnitType == UnitBean.HomeUnitType.CHOSEN && Const.PARAMS.HAS_AD) {
			if (unitBean == null) {
				return;
			}
			mChoseUnitBean = unitBean;
			int p = AdUtil.getYdAdPosition();
			// The slot must exist: with p = 3 a unit needs at least 4 items, so 3 items returns
			// without changes.
			if (p + 1 > unitBean.contents.size()) {
				return;
			}

			AdParseBean adBean = AdManager.getHomeAd(getContext());
			// When a different ad arrives, the old one's isShow is set to false before it is
			// replaced.
			if (adBean != null && mHomeAd != null && mHomeAd != adBean) {
				mHomeAd.isShow = false;
			}
			mHomeAd = adBean;
			if (mHomeAd != null) {
				String url = mHomeAd.getContentImgURL();
				// The content image is preferred; the logo image is used only when the content
				// image URL is empty.
				if (TextUtils.isEmpty(url)) { // imageurl为空，取logourl
					url = mHomeAd.getLogoImgURL();
				}
				// 两个同时为空
				if (TextUtils.isEmpty(url)) {
					LogUtil.i(tag, "home ad logourl is null or imageurl is null");
					if (mBackUpBean != null) {
						unitBean.contents.set(p, mBackUpBean);
					}
					return;
				}
				LogUtil.i(tag, "addUnit content is wpbean ");
				// The backup is taken only once, so a slot that already holds an ad is never saved
				// as the original.
				if (mBackUpBean == null) {
					mBackUpBean = (WpBean) unitBean.contents.get(p);
				}
				// Builds a placeholder wallpaper that uses the ad image URL as id, image, thumb
				// and wallpaper, and is marked as an ad carrying the ad bean.
				WpBean wpBean = new WpBean();
				wpBean.id = url;
				wpBean.isAd = true;
				wpBean.homeAdBean = mHomeAd;
				wpBean.imageURL = wpBean.thumbURL = wpBean.wp = url;
				LogUtil.i(tag, "main image = " + url);
				unitBean.contents.set(p, wpBean);
			} else if (mBackUpBean != null) {
				unitBean.contents.set(p, mBackUpBean);
			}
		}

	}

	/**
	 * Logs the click, ignores out-of-range positions and resType 0 or 1128, opens video wallpapers
	 * in their own detail screen, and sends everything else to DetailActivity.
	 */
	@Override
	public void onGridItemClicked(View view, int position, long id) {
		LogUtil.i(this, "onGridItemClicked", "position="  + position);

		analysis(position);
		if (position < mItems.size()) {
			ItemBean bean = mItems.get(position);
			LogUtil.i(tag, "bean restype = " + bean.resType + " type = " + bean.metaInfo().type + " mMetaInfo.type = "
			+ mMetaInfo.type);
			if (bean.resType == 0 || bean.resType == 1128) {
				return;
			}
			if (bean.resType == VwBean.getMetaInfo().type) { // 动态壁纸详情
				DetailVideoWpActivity.launch(getContext(), (VwBean) bean);
				return ; // 过滤后，不用走下面的逻辑了
			}
			// Works on a copy, so cleaning it for the detail screen leaves the page's own mItems
			// untouched.
			ArrayList<ItemBean> datas = new ArrayList<ItemBean>(mItems);
			DatasUtil.cleanDatas(datas);

			// Passes the request URL and parameters along with the cleaned list, and subtracts the
			// offset from DatasUtil.countUnknowAdOffset for mItems up to this position, so the
			// index is given relative to the cleaned copy.
			DetailActivity.launch(
					getContext(),
					bean.metaInfo(),
					mRequestURL,
					mRequestParams,
					AsyncHttpClient.HTTP_TYPE.GET,
					datas,
					position - DatasUtil.countUnknowAdOffset(mItems, position),
					false);
		}
	}

	/**
	 * Sends a click event with the position, request URL, module name, order and item id; missing
	 * values become empty strings and any exception is caught so the click itself still proceeds.
	 */
	private void analysis(int position) {

		try {
			String itemId = "";
			if (position >= 0 && position < mItems.size()) {
				itemId = mItems.get(position).id;
			}

			String metaName = mMetaInfo == null ? "" : mMetaInfo.module;
			String order = mRequestParams == null ? "" : mRequestParams.get("order");
			order = order == null ? "" : order;
			AnalysisUtil.eventHasXd("item_list_click", "" + position, mRequestURL == null ?
					"" : mRequestURL, metaName, order, itemId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void handleEmptyResult() {
		super.handleEmptyResult();
		setBackgroundResource(R.drawable.no_result);
	}

	/**
	 * Empties the unit list and removes every tracked header view before reloading, so the next
	 * parseJsonForHeaderView sees no units and rebuilds the headers instead of rebinding the old
	 * views.
	 */
	@Override
	public void refreshData() {
		if (mUnitBeans != null) {
			mUnitBeans.removeAll(mUnitBeans);
		}
		clearUnitViews();
		mUnitViews.clear();
		mHolderViews.clear();

		super.refreshData();
	}

	public ItemListAdapter getItemListAdapter() {
		return mItemAdapter;
	}

	@Override
	protected void resetBackground() {
		this.setBackgroundColor(getResources().getColor(R.color.WHITE));
	}

	/**
	 * Finds the first type-14 unit and removes it from unitBeans in every branch; if its first
	 * item's version code is above the installed one and the installed code is in forceVersions,
	 * the force-update dialog is shown.
	 */
	private boolean checkNewVersion(List<UnitBean> unitBeans) {
		if (unitBeans == null || unitBeans.isEmpty()) {
			return false;
		}

		UnitBean newUnit = null;
		for (UnitBean bean : unitBeans) {
			if (bean.type == 14) {
				newUnit = bean;
				break;
			}
		}
		if (newUnit == null) {
			return false;
		}

		boolean force = false;
		if (newUnit.contents.size() > 0) {
			UpgradeBean upgrade = (UpgradeBean) newUnit.contents.get(0);
			if (upgrade.code > CtxUtil.getVersionCode(getContext())) {
				for (int v : upgrade.forceVersions) {
					if (CtxUtil.getVersionCode(getContext()) == v) {
						// 显示一个force的通知，然后直接升级就好了
						forceUpdateClient(upgrade);
						unitBeans.remove(newUnit);
						newUnit = null;
						break;
					}
				}
			}
			unitBeans.remove(newUnit);
			newUnit = null;
		} else {
			unitBeans.remove(newUnit);
			newUnit = null;
		}

		if (!force) {
			return false;
		}

		// 一天内取消过升级的，不再显示
		if (System.currentTimeMillis() - PrefUtil.getLong(getContext(), UpgradeBean.CANCEL_UPGRADE_KEY, 0L)
				<= 24 * 3600 * 1000L) {
			unitBeans.remove(newUnit);
			newUnit = null;
		}

		if (unitBeans.contains(newUnit)) {
			return true;
		}

		return false;
	}

	@Override
	protected void showRequestFailed() {
		LoadingViewManager.resetLoadingState(mLoadingView,
		                                     LoadingViewManager.RequestResultType.Failed, true);
	}

	/**
	 * Cancelable dialog built from the upgrade's title and notice; the positive button is labelled
	 * cancel and only dismisses, while the negative, pre-selected button starts the APK download
	 * task for bean.url.
	 */
	private void forceUpdateClient(final UpgradeBean bean) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getContext());
		builder.setTitle(bean.title);
		builder.setMessage(bean.forceNotice);
		builder.setCancelable(true);
		builder.setNegativeButtonSelected(true);
		builder.setPositiveButton(
				R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.update_now, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				new ApkDownloadDialogNoticeTask(getContext(), bean.url, true, false, false,
						null).execute();
			}
		});
		builder.show();
	}

	/**
	 * First visible position from the last onScroll, or -1 before any scroll; shared by the update
	 * and ad-exposure checks.
	 */
	private int oldVisibleItem = -1;
	private boolean mNeedUpdate = false;
	/**
	 * Position that, reached while scrolling upward, marks the unit headers for a rebind.
	 */
	private int updateIndex = 9;
	/**
	 * Sets mNeedUpdate only when moving upward onto exactly position 9, for example from 12 to 9;
	 * scrolling down through 9 does not set it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							  int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

		LogUtil.i(tag, "firstvisible item = " + firstVisibleItem);

		// 向上滚动到更新位置时，标记需要刷新
		if (oldVisibleItem > firstVisibleItem && firstVisibleItem == updateIndex) {
			mNeedUpdate = true;
		}
		oldVisibleItem = firstVisibleItem;

		// 显示
		showAd();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 滚动停止时再刷新
			lazyUpdate();
		}
	}

	/**
	 * Rebinds units once per upward pass when the list stops at position 10 or above it
	 * (oldVisibleItem <= 10), then clears the flag even if no rebind happened.
	 */
	private void lazyUpdate() {
		if (mNeedUpdate) {
			if (oldVisibleItem <= updateIndex + 1) {
				updateUnit();
			}
		}
		LogUtil.i(tag, "lazyUpdate oldVisibleItem = " + oldVisibleItem + " mNeedUpdate = " + mNeedUpdate);
		mNeedUpdate = false;
	}

	/**
	 * Independent of the flag: stopping at position 8 or above it (oldVisibleItem <= 8) always
	 * rebinds the units.
	 */
	@Override
	public void onScrollIDLE() {
		super.onScrollIDLE();
		if (oldVisibleItem <= updateIndex - 1) {
			updateUnit();
		}
	}

	@Override
	public void onSwitchIn(int index) {
		super.onSwitchIn(index);

	}

	/**
	 * Inclusive range of first-visible positions, 0 to 4, in which the home ad counts as on
	 * screen.
	 */
	private int mAdStartIndex = 0;
	private int mAdEndIndex = 4;
	/**
	 * Pauses any playing audio and resets the last played ringtone item when this page is switched
	 * away from.
	 */
	@Override
	public void onSwitchOut(int index) {
		super.onSwitchOut(index);

		LogUtil.i(tag, "onSwitchOut");
		// pause music
		if (MPlayerManager.getPlayer().isPlaying()) {
			MPlayerManager.pausePlayer();
		}
		RtItem.resetLastPlayRtItem();
	}

	// ad
	protected void showAd() {

		LogUtil.i(tag, "oldVisibleItem = " + oldVisibleItem + ", mAdStartIndex = " + mAdStartIndex + ", " +
				"oldVisibleItem = " + oldVisibleItem + ", mAdEndIndex = " + mAdEndIndex);
		if (oldVisibleItem >= mAdStartIndex && oldVisibleItem <= mAdEndIndex) {
			LogUtil.i(tag, "should show = " + (mHomeAd == null ? "null" : mHomeAd.isShow));
			if (mHomeAd == null || mHomeAd.isShow) {
				return;
			}
			LogUtil.i(tag, "ad is show ad = " + mHomeAd.getContentImgURL());
			// 广告曝光回调
			mHomeAd.onExposured(this);
		}
	}

	/**
	 * Re-applies or removes the ad in the chosen unit, then binds a new holder on the cached view
	 * at position 0; it does nothing until addUnit has stored both the bean and the view.
	 */
	public void refreshChoseUnit() {
		LogUtil.i(tag, "refreshChoseUnit called mChoseUnitBean = " + mChoseUnitBean + ", mChoseUnitView = " +
				mChoseUnitView);
		if (mChoseUnitBean == null || mChoseUnitView == null) {
			return;
		}
		if (Const.PARAMS.HAS_AD) {
			metaAdToHomePage(mChoseUnitBean);
		} else {
			// 不要广告，替换回原来的位置的内容，需要检查合不合法
			if (mChoseUnitBean.contents != null && mChoseUnitBean.contents.size() > 0) {
				// Restores the backup only when the ad position is a valid index into the current
				// contents.
				int pos = AdUtil.getYdAdPosition();
				if (pos > -1 && pos < mChoseUnitBean.contents.size()) {
					if (mBackUpBean != null) {
						mChoseUnitBean.contents.set(pos, mBackUpBean);
					}
				}
			}
		}
		UnitBean.getMetaInfo().
				createHomeItemViewHolder(mChoseUnitView, 0, mChoseUnitBean).
						updateView(getContext(), 0, mChoseUnitBean);
	}

	@Override
	public String[] getURLs() {
		// Returns the class name as the only URL key for this page.
		return new String[]{tag};
	}

	/**
	 * Creates home pages with a fixed tab title resource; arguments are built exactly as in the
	 * base factory.
	 */
	protected static class Factory<T extends ItemBean> extends
			ItemListView.Factory<T> {

		protected int mTabNameResId;

		public Factory(ItemMetaInfo<T> metaInfo, String requestURL, int requestCount,
		                    String requestOrder, int nameResId) {

			super(metaInfo, requestURL, requestCount, requestOrder);
			this.mTabNameResId = nameResId;
		}

		@Override
		protected int getTabNameResId() {
			return mTabNameResId;
		}

		@Override
		protected Bundle makeArguments(Bundle args) {
			return super.makeArguments(args);
		}

		/**
		 * Each page gets a white background when created.
		 */
		@Override
		protected ItemListView<T> makePage(Context ctx) {
			HomeContentPage<T> page = new HomeContentPage<T>(ctx);
			page.setBackgroundColor(ctx.getResources().getColor(
					R.color.WHITE));
			return page;
		}

		/**
		 * Tab view with the home selection background, a text color selector and the header
		 * background color behind the name.
		 */
		@Override
		public View createTab(Context context) {
			View view = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
			view.findViewById(R.id.tab_selected_v).setBackgroundResource(R.drawable.selector_tab_home);
			TextView nameTv = (TextView) view.findViewById(R.id.tab_name);
			nameTv.setText(getTabNameResId());
			nameTv.setTextColor(context.getResources().getColorStateList(R.color.selector_tab_name_text));
			nameTv.setBackgroundResource(R.color.bg_head);
			return view;
		}
	}
}
