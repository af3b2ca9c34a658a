/*
 * Entry point for inneropen links: it reads the intent's URI, picks a handler by host, parses the
 * path segments into a type, id or name, opens the matching screen and finishes itself. Every
 * handler path ends in finish(), whether it launched a screen or rejected the link. onCreate wraps
 * the whole dispatch in catches for both Exception and Error, so a throw while parsing or
 * launching also just closes the activity. Detail, album, category and tab links carry a
 * content-type segment that selects a bean class and its ItemMetaInfo.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.model.bean.avatar.AvatarCategoryBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpPrefectureBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.model.manager.SearchHistoryManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UmengAnaUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.view.avatar.AvatarCategoryActivity;
import com.ixdetro.picasso.view.common.AlbumDetailActivity;
import com.ixdetro.picasso.view.common.CategoryActivity;
import com.ixdetro.picasso.view.common.ContentActivity;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.KeywordActivity;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.user.AnotherHomeActivity;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SchemeActivity extends FragmentActivity {
	private static final String tag = SchemeActivity.class.getSimpleName();
	/**
	 * Content-type values, compared case-insensitively against the first path segment.
	 */
	private static final String WP = "wp";
	private static final String PORTRAIT = "portrait";
	private static final String LW = "lw";
	private static final String SL = "sl";
	private static final String RT = "rt";
	private static final String PREFECTURE = "prefecture";
	private static final String AVATAR = "avatar";

	/**
	 * Host names that transfer dispatches on, compared case-insensitively.
	 */
	private static final String HOST_DETAIL = "detail";
	private static final String HOST_ALBUM = "album";
	private static final String HOST_WEB = "web";
	private static final String HOST_SUBJECT = "subject";
	private static final String HOST_USER = "user";
	private static final String HOST_SEARCH = "search";
	private static final String HOST_FANXING = "fanxing";
	private static final String HOST_CATEGORY = "category";
	private static final String HOST_TAB = "tab";

	/**
	 * Required URI prefix; onCreate checks it with startsWith on the whole URI string, which is
	 * case-sensitive, unlike the host and type checks.
	 */
	public static final String SCHEMEM = "inneropen";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A missing intent or data, or a URI with any other prefix, closes the activity at
			// once with no toast.
			if (getIntent() != null && getIntent().getData() != null) {
				if (getIntent().getData().toString().startsWith(SCHEMEM)) {
					transfer(this,getIntent());
				} else {
					finish();
				}
			} else {
				finish();
			}
			// The handler has already called finish by this point, so the trailing finish below
			// runs only after a caught throwable.
			return;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		finish();
	}
	
	public void transfer(Context context, Intent intent) {
		if (context == null || intent == null || intent.getData() == null) {
			finish();
			return;
		}
		String host = intent.getData().getHost();
		if (TextUtils.isEmpty(host)) {
			finish();
		} else if (host.equalsIgnoreCase(HOST_DETAIL)) {
			hostDetail(context,intent);
		} else if (host.equalsIgnoreCase(HOST_ALBUM)) {
			hostAlbum(context,intent);
		} else if (host.equalsIgnoreCase(HOST_SUBJECT)) {
			hostSubject(context,intent);
		} else if (host.equalsIgnoreCase(HOST_WEB)) {
			hostWeb(context,intent);
		} else if (host.equalsIgnoreCase(HOST_USER)) {
			hostUser(context,intent);
		} else if (host.equalsIgnoreCase(HOST_SEARCH)) {
			hostSearch(context,intent);
		} else if (host.equalsIgnoreCase(HOST_FANXING)) {
			hostFanxing(context);
		} else if (host.equalsIgnoreCase(HOST_CATEGORY)) {
			hostCategory(context,intent);
		} else if (host.equalsIgnoreCase(HOST_TAB)) {
			hostTab(context,intent);
		} else {
			LogUtil.e(tag, "system not support");
			finish();
		}
	}
	
	private List<String> getPathSegments(Context context,Intent intent) {
		if (intent == null) {
			ToastUtil.showToast(context, R.string.op_failed);
			return null;
		}
		Uri uri = intent.getData();
		if (uri == null) {
			ToastUtil.showToast(context, R.string.op_failed);
			return null;
		} else {
			List<String> paths = uri.getPathSegments();
			for (String path : uri.getPathSegments()) {
				LogUtil.i(tag, "path = " + path);
			}
			return paths;
		}	
	}
	
	/**
	 * Each of these launchers builds a bean of the matching type holding only the id and opens it
	 * as a one-item detail list.
	 */
	public void launchWp(Context context,String id) {
		WpBean wpBean = new WpBean();
		wpBean.id = id;
		launchDetailActivity(context,wpBean);
	}
	
	public void launchPortrait(Context context,String id) {
		PortraitWpBean portraitWpBean = new PortraitWpBean();
		portraitWpBean.id = id;
		launchDetailActivity(context,portraitWpBean);
	}
	
	public void launchLw(Context context,String id) {
		LwBean lwBean = new LwBean();
		lwBean.id = id;
		launchDetailActivity(context, lwBean);
	}
	
	public void launchSl(Context context,String id) {
		SlBean slBean = new SlBean();
		slBean.id = id;
		launchDetailActivity(context, slBean);
	}
	
	public void launchRt(Context context,String id) {
		RtBean rtBean = new RtBean();
		rtBean.id = id;
		launchDetailActivity(context, rtBean);
	}
	
	/**
	 * The choice compares metaInfo's type with AvatarBean's: avatar categories open their own
	 * screen with an AvatarCategoryBean, and every other type opens CategoryActivity with a
	 * CategoryBean that also stores the meta info.
	 */
	public void launchCategory(Context context,String id,String name,ItemMetaInfo metaInfo) {
		if (metaInfo.type == AvatarBean.getMetaInfo().type) {
			AvatarCategoryBean avatarCategoryBean = new AvatarCategoryBean();
			avatarCategoryBean.resType = 30;
			avatarCategoryBean.id = id;
			avatarCategoryBean.name = name;
			AvatarCategoryActivity.launch(context,avatarCategoryBean,metaInfo); 
		}else {
			CategoryBean categoryBean = new CategoryBean();
			categoryBean.id = id;
			categoryBean.name = name;
			categoryBean.contentMetaInfo = metaInfo;
			CategoryActivity.launch(context,categoryBean, metaInfo);
		}
		finish();
	}
	
	public void launchAlbum(Context context,ItemMetaInfo metaInfo,String id) {
		AlbumBean albumBean = new AlbumBean();
		albumBean.id = id;
		albumBean.contentMetaInfo = metaInfo;
		AlbumDetailActivity.launch(context, albumBean, metaInfo);
		finish();
	}
	
	/**
	 * Wraps the single bean in a fresh list, opens DetailActivity at index 0 of that list and then
	 * finishes.
	 */
	private <T extends ItemBean> void launchDetailActivity(Context context,T itemBean) {
		ArrayList<T> list = new ArrayList<T>();
		list.add(itemBean);
		DetailActivity.launch(context, null, null, AsyncHttpClient.HTTP_TYPE.GET, list, 0, true);
		finish();
	}
	
	public void hostDetail(Context context,Intent intent) {
		List<String> paths = getPathSegments(context,intent);
		LogUtil.i(tag, "paths = " + paths + " size = " + (paths == null ? 0 : paths.size()));
		// Needs at least a type and an id; the id is the last segment, so middle segments are
		// ignored, e.g. [wp, x, 123] still opens item 123.
		if (paths == null || paths.size() < 2) {
			finish();
		} else {
			String type = paths.get(0);
			String id = paths.get(paths.size() - 1);
			if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id)) {
				finish();
			} else {
				LogUtil.i(tag, "type = " + type + " id = " + id);
				// portrait is accepted only on detail links; album, category and tab links fall
				// through to finish for it.
				if (type.equalsIgnoreCase(WP)) {
					launchWp(context, id);
				} else if (type.equalsIgnoreCase(PORTRAIT)) {
					launchPortrait(context, id);
				} else if (type.equalsIgnoreCase(LW)) {
					launchLw(context, id);
				} else if (type.equalsIgnoreCase(SL)) {
					launchSl(context, id);
				} else if (type.equalsIgnoreCase(RT)) {
					launchRt(context, id);
				} else {
					finish();
				}
			}
		}
	}
	
	public void hostAlbum(Context context,Intent intent) {
		List<String> paths = getPathSegments(context,intent);
		LogUtil.i(tag, "paths = " + paths + " size = " + (paths == null ? 0 : paths.size()));
		// Same parsing as hostDetail, but only wp, lw, sl and rt map to an album meta info.
		if (paths == null || paths.size() < 2) {
			finish();
		} else {
			String type = paths.get(0);
			String id = paths.get(paths.size() - 1);
			if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id)) {
				finish();
			} else {
				LogUtil.i(tag, "type = " + type + " id = " + id);
				if (type.equalsIgnoreCase(WP)) {
					launchAlbum(context, WpBean.getMetaInfo(), id);
				} else if (type.equalsIgnoreCase(LW)) {
					launchAlbum(context, LwBean.getMetaInfo(), id);
				} else if (type.equalsIgnoreCase(SL)) {
					launchAlbum(context, SlBean.getMetaInfo(), id);
				} else if (type.equalsIgnoreCase(RT)) {
					launchAlbum(context, RtBean.getMetaInfo(), id);
				} else {
					finish();
				}
			}
		}
	}
	
	public void hostWeb(Context context,Intent intent) {
		if (intent == null) {
			ToastUtil.showToast(context, R.string.op_failed);
			finish();
			return;
		}
		Uri uri = intent.getData();
		if (uri == null) {
			ToastUtil.showToast(context, R.string.op_failed);
			finish();
			return;
		} else {
			String ori = uri.toString();
			String prefixString = SCHEMEM + "://" + HOST_WEB + "\\?" + "url=";
			LogUtil.i(tag, "prefixString = " + prefixString);
			String url = ori.replaceFirst(prefixString, "");
			LogUtil.i(tag, "url = " + url);
			if (TextUtils.isEmpty(url)) {
				ToastUtil.showToast(context, R.string.op_failed);
				finish();
			} else {
				// If the prefix did not match, url is still the whole inneropen string and fails
				// this check, so only http and https targets are opened.
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					ToastUtil.showToast(context, R.string.op_failed);
					finish();
				} else {
					WebActivity.launch(context, url);
					finish();
				}
			}
		}
	}
	
	public void hostSubject(Context context,Intent intent) {
		List<String> paths = getPathSegments(context,intent);
		LogUtil.i(tag, "paths = " + paths + " size = " + (paths == null ? 0 : paths.size()));
		// One segment is enough; the last one is the subject id, and the page address comes from
		// SubjectBean.detailURL.
		if (paths == null || paths.size() < 1) {
			finish();
		} else {
			String id = paths.get(paths.size() - 1);
			if (TextUtils.isEmpty(id)) {
				finish();
			} else {
				LogUtil.i(tag, "type = id = " + id);
				SubjectBean bean = new SubjectBean();
				bean.id = id;
				WebActivity.launch(context, bean.detailURL());
				finish();
			}
		}
	}
	
	public void hostUser(Context context,Intent intent) {
		List<String> paths = getPathSegments(context,intent);
		LogUtil.i(tag, "paths = " + paths + " size = " + (paths == null ? 0 : paths.size()));
		// The last segment is the user id; any earlier segments are ignored.
		if (paths == null || paths.size() < 1) {
			finish();
		} else {
			String id = paths.get(paths.size() - 1);
			if (TextUtils.isEmpty(id)) {
				finish();
			} else {
				LogUtil.i(tag, "id = " + id);
				UserBean bean = new UserBean();
				bean.id = id;
				AnotherHomeActivity.launch(context, bean);
				finish();
			}
		}
	}
	
	public void hostSearch(Context context,Intent intent) {
		List<String> paths = getPathSegments(context,intent);
		LogUtil.i(tag, "paths = " + paths + " size = " + (paths == null ? 0 : paths.size()));
		if (paths == null || paths.size() < 1) {
			finish();
		} else {
			// The last segment is the search keyword; it is saved to search history right after
			// the keyword screen is launched.
			String id = paths.get(paths.size() - 1);
			if (TextUtils.isEmpty(id)) {
				finish();
			} else {
				LogUtil.i(tag, "id = " + id);
				KeywordActivity.launch(context, id);
				SearchHistoryManager.addHistoryData(this, id);
				finish();
			}
		}
	}
	
	public void hostFanxing(Context context) {
		// Uses no path data; the target address comes from the online config key fanxing_url. If
		// that is empty nothing opens, but the activity still finishes.
		AnalysisUtil.event("tab_op", "fanxing-scheme");
		UmengAnaUtil.anaNav(context, "fanxing-scheme");
		String fanxingUrl = UmengOnlineUtil.getConfigParam(this, "fanxing_url");
		if (!TextUtils.isEmpty(fanxingUrl)) {
			WebActivity.launch(context, fanxingUrl,false,true); 
		}
		finish();
	} 
	
	public void hostCategory(Context context,Intent intent) {
		List<String> paths = getPathSegments(context,intent);
		LogUtil.i(tag, "paths = " + paths + " size = " + (paths == null ? 0 : paths.size()));
		// Needs at least three segments: type first, name second to last and id last, e.g. [wp,
		// Nature, 42].
		if (paths == null || paths.size() < 3) {
			finish();
		} else {
			String type = paths.get(0);
			String id = paths.get(paths.size() - 1);
			String name = paths.get(paths.size() - 2);
			if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) {
				finish();
			} else {
				LogUtil.i(tag, "type = " + type + " id = " + id);
				if (type.equalsIgnoreCase(WP)) {
					launchCategory(context, id, name, WpBean.getMetaInfo());
				} else if (type.equalsIgnoreCase(LW)) {
					launchCategory(context, id, name, LwBean.getMetaInfo());
				} else if (type.equalsIgnoreCase(RT)) {
					launchCategory(context, id, name, RtBean.getMetaInfo());
				} else if (type.equalsIgnoreCase(AVATAR)) {
					launchCategory(context, id, name, AvatarBean.getMetaInfo());
				} else {
					finish();
				}
			}
		}
	} 
	
	/**
	 * Uses the type and the last segment, e.g. [wp, X] looks up WP + "X" in the tab map. The key
	 * is built from the type constant, so the type matches in any case, while the name must equal
	 * the Const.Tab value exactly because HashMap keys compare case-sensitively.
	 */
	public void hostTab(Context context,Intent intent) {
		List<String> paths = getPathSegments(context,intent);
		LogUtil.i(tag, "paths = " + paths + " size = " + (paths == null ? 0 : paths.size()));
		if (paths == null || paths.size() < 2) {
			finish();
		} else {
			String type = paths.get(0);
			String name = paths.get(paths.size() - 1);
			if (TextUtils.isEmpty(type) || TextUtils.isEmpty(name)) {
				finish();
			} else {
				HashMap<String, Integer> tabIdMap = createTabMap();
				LogUtil.i(tag, "type = " + type);
				if (type.equalsIgnoreCase(WP)) {
					launchTab(context, WpBean.getMetaInfo(), tabIdMap.get(WP + name));
				} else if (type.equalsIgnoreCase(SL)) {
					launchTab(context, SlBean.getMetaInfo(), tabIdMap.get(SL + name));
				} else if (type.equalsIgnoreCase(LW)) {
					launchTab(context, LwBean.getMetaInfo(), tabIdMap.get(LW + name));
				} else if (type.equalsIgnoreCase(RT)) {
					launchTab(context, RtBean.getMetaInfo(), tabIdMap.get(RT + name));
				} else if (type.equalsIgnoreCase(AVATAR)) {
					launchTab(context, AvatarBean.getMetaInfo(), tabIdMap.get(AVATAR + name));
				} else if (type.equalsIgnoreCase(PREFECTURE)) {
					launchTab(context, WpPrefectureBean.getMetaInfo(), tabIdMap.get(PREFECTURE + name));
				} else {
					finish();
				}
			}
		}
	}
	
	/**
	 * Opens ContentActivity on the given meta info with the bar at selectBarIndex preselected,
	 * then finishes.
	 */
	private void launchTab(Context context,ItemMetaInfo metaInfo,int selectBarIndex) {
		ContentActivity.launch(context, metaInfo, selectBarIndex);
		finish();
	}
	
	/**
	 * Maps a type constant followed by a Const.Tab value to the bar index ContentActivity opens
	 * on. Indexes are per type, e.g. the new tab is index 1 for wp but 0 for sl. The map is
	 * rebuilt on each call.
	 */
	private HashMap<String, Integer> createTabMap() {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put(WP + Const.Tab.CATEGORY, 0);
		map.put(WP + Const.Tab.NEW, 1);
		map.put(SL + Const.Tab.HOT, 1);
		map.put(SL + Const.Tab.NEW, 0);
		map.put(LW + Const.Tab.NEW, 1);
		map.put(LW + Const.Tab.HOT, 2);
		map.put(LW + Const.Tab.CATEGORY, 0);
		map.put(LW + Const.Tab.RECOMMEND, 3);
		map.put(RT + Const.Tab.CATEGORY, 0);
		map.put(RT + Const.Tab.NEW, 1);
		map.put(RT + Const.Tab.HOT, 2);
		map.put(AVATAR + Const.Tab.CATEGORY, 0);
		map.put(AVATAR + Const.Tab.NEW, 2);
		map.put(AVATAR + Const.Tab.RECOMMEND, 1);
		map.put(PREFECTURE + Const.Tab.SUBJECT, 1);
		map.put(PREFECTURE + Const.Tab.ALBUM, 0);
		return map;
	}
	
	/**
	 * Overridden only to call super.
	 */
	@Override
	public void finish() {
		super.finish();
	}
}
