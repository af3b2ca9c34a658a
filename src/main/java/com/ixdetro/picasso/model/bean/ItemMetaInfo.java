package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.livewallpaper.LwThirdLocalActivity;
import com.ixdetro.util.LogUtil;

import java.io.FilenameFilter;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Describes one kind of item: its type number and module, the resources of its tabs and cells,
 * its grid shape, how it is parsed from the server's JSON and how its views are made. Each bean
 * keeps one instance (its getMetaInfo()) and overrides the hooks it needs; a hook it leaves alone
 * falls back to the plain one below.
 *
 * List responses look like {"res": {"<module>": [ ... ]}}.
 */
public class ItemMetaInfo<T extends ItemBean> implements Serializable {
	private static final long serialVersionUID = 3016712436563404361L;

	private static final String TAG = ItemMetaInfo.class.getSimpleName();

	/** 条目类 */
	public Class<T> cls;
	/** 资源类型编号，即条目的 resType */
	public int type;
	/** 名称，如 "wallpaper" */
	public String name;
	/** 接口中的模块名，如 "wallpaper"、"live"、"ring" */
	public String module;
	/** 名称字符串 */
	public int nameResId;
	/** 列表中条目的布局 */
	public int itemResId;
	/** 本地列表中条目的布局 */
	public int localItemResId;
	/** 主色 */
	public int colorResId;
	/** 标签页选中条的背景 */
	public int tabBgResId;
	/** 专辑图标 */
	public int albumResId;
	/** 主导航的标签图标 */
	public int tabIconResId;
	/** 标签文字颜色 */
	public int tabColorResId;
	/** 详情页按钮背景 */
	public int detailBtnBgResId;
	/** 在主导航中的位置 */
	public int navIndex;
	/** 二级页面中默认打开的页 */
	public int defPageIndex;
	/** 单元格外边距，dp */
	public int margin;
	/** 每行的列数 */
	public int columns = 1;
	/** 单元格宽高比，0 表示按内容高度 */
	public float aspectRatio;
	/** 单元格内边距，dp */
	public int padding;
	/** 标签页中该类型所在的标签 */
	public int tagTabIndex;
	/** 本地页面是否处于多选状态 */
	public boolean isSelectedMode;
	/** 列表分割线，-1 表示不画 */
	public int divide;
	/** getPageFactories 中各页的名称，广告页由 AdUtil 加入 */
	protected List<String> mAdTabNames = new ArrayList<String>();

	public ItemMetaInfo() {
	}

	public ItemMetaInfo(Class<T> cls, int type, String name, String module, int nameResId,
			int itemResId, int localItemResId, int colorResId, int tabBgResId, int albumResId,
			int tabIconResId, int tabColorResId, int detailBtnBgResId, int navIndex,
			int defPageIndex, int margin, int columns, float aspectRatio, int padding) {
		this.cls = cls;
		this.type = type;
		this.name = name;
		this.module = module;
		this.nameResId = nameResId;
		this.itemResId = itemResId;
		this.localItemResId = localItemResId;
		this.colorResId = colorResId;
		this.tabBgResId = tabBgResId;
		this.albumResId = albumResId;
		this.tabIconResId = tabIconResId;
		this.tabColorResId = tabColorResId;
		this.detailBtnBgResId = detailBtnBgResId;
		this.navIndex = navIndex;
		this.defPageIndex = defPageIndex;
		this.margin = margin;
		this.columns = columns;
		this.aspectRatio = aspectRatio;
		this.padding = padding;
	}

	// ---------------------------------------------------------------- lookup by type or name

	/**
	 * The beans whose meta info from() can hand out. Where two beans share a type number the
	 * first listed wins. Classes are loaded by name, so a bean that is missing from the build is
	 * skipped instead of breaking the lookup.
	 */
	private static final String[] KNOWN_BEANS = {
			"com.ixdetro.picasso.model.bean.wallpaper.WpBean",
			"com.ixdetro.picasso.model.bean.livewallpaper.LwBean",
			"com.ixdetro.picasso.model.bean.screenlocker.SlBean",
			"com.ixdetro.picasso.model.bean.ringtone.RtBean",
			"com.ixdetro.picasso.model.bean.BannerBean",
			"com.ixdetro.picasso.model.bean.AlbumBean",
			"com.ixdetro.picasso.model.bean.SubjectBean",
			"com.ixdetro.picasso.model.bean.CategoryBean",
			"com.ixdetro.picasso.model.bean.CommentBean",
			"com.ixdetro.picasso.model.bean.ColumnBean",
			"com.ixdetro.picasso.model.bean.UpgradeBean",
			"com.ixdetro.picasso.model.bean.FeatureBean",
			"com.ixdetro.picasso.model.bean.UnitBean",
			"com.ixdetro.picasso.model.bean.livewallpaper.LwThirdBean",
			"com.ixdetro.picasso.model.bean.NavResBean",
			"com.ixdetro.picasso.model.bean.avatar.AvatarBean",
			"com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean",
			"com.ixdetro.picasso.model.bean.ad.AdGdtBean",
			"com.ixdetro.picasso.model.bean.AppBean",
			"com.ixdetro.picasso.model.bean.WebBean",
			"com.ixdetro.picasso.model.bean.PushMessageBean",
			"com.ixdetro.picasso.model.bean.wallpaper.WpPrefectureBean",
			"com.ixdetro.picasso.model.bean.DetailAdBean",
			"com.ixdetro.picasso.model.bean.videowallpaper.VwBean",
			"com.ixdetro.picasso.model.bean.user.UserBean",
			"com.ixdetro.picasso.model.bean.AppWallBean",
			"com.ixdetro.picasso.model.bean.GreenhornBean",
			"com.ixdetro.picasso.model.bean.livewallpaper.LwLocalThirdBean",
			"com.ixdetro.picasso.model.bean.HomeBean",
	};

	private static List<ItemMetaInfo<? extends ItemBean>> sKnown = null;

	private static synchronized List<ItemMetaInfo<? extends ItemBean>> known() {
		if (sKnown == null) {
			List<ItemMetaInfo<? extends ItemBean>> list = new ArrayList<ItemMetaInfo<? extends ItemBean>>();
			for (String clsName : KNOWN_BEANS) {
				try {
					Method getter = Class.forName(clsName).getMethod("getMetaInfo");
					ItemMetaInfo<? extends ItemBean> info = (ItemMetaInfo<? extends ItemBean>) getter.invoke(null);
					if (info != null) {
						list.add(info);
					}
				} catch (Throwable e) {
					LogUtil.w(TAG, "known", clsName + " unavailable: " + e);
				}
			}
			sKnown = list;
		}
		return sKnown;
	}

	/**
	 * The meta info of the items of the given type number, or null for an unknown type.
	 */
	@SuppressWarnings("unchecked")
	public static <E extends ItemBean> ItemMetaInfo<E> from(int type) {
		for (ItemMetaInfo<? extends ItemBean> info : known()) {
			if (info.type == type) {
				return (ItemMetaInfo<E>) info;
			}
		}
		return null;
	}

	/**
	 * The meta info whose name or module equals the given one (case ignored), or whose type number
	 * it spells; null when none does.
	 */
	@SuppressWarnings("unchecked")
	public static <E extends ItemBean> ItemMetaInfo<E> from(String nameOrModule) {
		if (TextUtils.isEmpty(nameOrModule)) {
			return null;
		}
		for (ItemMetaInfo<? extends ItemBean> info : known()) {
			if (nameOrModule.equalsIgnoreCase(info.name) || nameOrModule.equalsIgnoreCase(info.module)) {
				return (ItemMetaInfo<E>) info;
			}
		}
		try {
			return from(Integer.parseInt(nameOrModule.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- JSON

	/**
	 * Walks down the objects named by path; the last key is returned unresolved.
	 */
	private static JSONObject walk(JSONObject json, String[] path, int count) {
		JSONObject cur = json;
		for (int i = 0; i < count && cur != null; i++) {
			cur = cur.optJSONObject(path[i]);
		}
		return cur;
	}

	private static JSONObject parse(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (Exception e) {
			LogUtil.w(TAG, "parse", "not a JSON object: " + e);
			return null;
		}
	}

	/**
	 * One item of this type read from json, with resType set to this type; null if json is null
	 * or does not fit.
	 */
	public T getItemFromJson(JSONObject json) {
		if (json == null || cls == null) {
			return null;
		}
		T bean = ItemBean.fromJson(cls, json);
		if (bean != null) {
			bean.resType = type;
		}
		return bean;
	}

	/** The object at res.&lt;module&gt; of a response. */
	public T getItemFromJson(String json) {
		return getItemFromJson(json, "res", module);
	}

	/** The object reached by following path from the root of a response. */
	public T getItemFromJson(String json, String... path) {
		JSONObject root = parse(json);
		if (root == null) {
			return null;
		}
		return getItemFromJson(walk(root, path, path.length));
	}

	/** Every element of the array that is an object, read as items of this type. */
	public ArrayList<T> getItemListFromJson(JSONArray array) {
		ArrayList<T> items = new ArrayList<T>();
		if (array == null) {
			return items;
		}
		for (int i = 0; i < array.length(); i++) {
			T bean = getItemFromJson(array.optJSONObject(i));
			if (bean != null) {
				items.add(bean);
			}
		}
		return items;
	}

	/** The list at res.&lt;module&gt; of a response; empty when it is absent. */
	public ArrayList<T> getItemListFromJson(String json) {
		return getItemListFromJson(json, "res", module);
	}

	/** The list reached by following path from the root of a response. */
	public ArrayList<T> getItemListFromJson(String json, String... path) {
		JSONObject root = parse(json);
		if (root == null) {
			return new ArrayList<T>();
		}
		return getItemListFromJson(root, path);
	}

	/** The list reached by following path inside json, e.g. (unit, "items"). */
	public ArrayList<T> getItemListFromJson(JSONObject json, String... path) {
		if (json == null || path.length == 0) {
			return new ArrayList<T>();
		}
		JSONObject parent = walk(json, path, path.length - 1);
		return getItemListFromJson(parent == null ? null : parent.optJSONArray(path[path.length - 1]));
	}

	/**
	 * The list at res.&lt;module&gt; where elements may be of other types, as in mixed feeds
	 * (res.hasmultiple). An element that names another known type in "restype" is read by that
	 * type's meta info, from its "value" object when it has one; all other elements are items of
	 * this type.
	 */
	@SuppressWarnings("unchecked")
	public List<T> getMetaItemListFromJson(String json) {
		List<T> items = new ArrayList<T>();
		JSONObject root = parse(json);
		JSONObject res = root == null ? null : root.optJSONObject("res");
		JSONArray array = res == null ? null : res.optJSONArray(module);
		if (array == null) {
			return items;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject element = array.optJSONObject(i);
			if (element == null) {
				continue;
			}
			ItemBean bean = null;
			int resType = element.optInt("restype", type);
			if (resType != type) {
				ItemMetaInfo<? extends ItemBean> other = from(resType);
				if (other != null) {
					JSONObject value = element.optJSONObject("value");
					bean = other.getItemFromJson(value != null ? value : element);
				} else {
					bean = getItemFromJson(element);
				}
			} else {
				bean = getItemFromJson(element);
			}
			if (bean != null) {
				items.add((T) bean);
			}
		}
		return items;
	}

	// ---------------------------------------------------------------- views

	/** The list cell; inflates itemResId. */
	public View createItemView(LayoutInflater inflater, int position, T item) {
		if (itemResId == 0) {
			return null;
		}
		return inflater.inflate(itemResId, null);
	}

	/** Binds nothing; beans that are drawn override it. */
	public ItemViewHolder<T> createItemViewHolder(View view, int position, T item) {
		return new ItemViewHolder<T>() {
			@Override
			public void updateView(Context context, int position, T item) {
			}
		};
	}

	/** The cell on the home page; the list cell unless the bean has its own. */
	public View createHomeItemView(LayoutInflater inflater, int position, T item) {
		return createItemView(inflater, position, item);
	}

	public ItemViewHolder<T> createHomeItemViewHolder(View view, int position, T item) {
		return createItemViewHolder(view, position, item);
	}

	/** The cell in the search-all result; the list cell unless the bean has its own. */
	public View createSearchAllItemView(LayoutInflater inflater, int position, T item) {
		return createItemView(inflater, position, item);
	}

	public ItemViewHolder<T> createSearchAllItemViewHolder(View view, int position, T item) {
		return createItemViewHolder(view, position, item);
	}

	/** The cell on the lock screen pages; the list cell unless the bean has its own. */
	public View createSlItemView(LayoutInflater inflater, int position, T item) {
		return createItemView(inflater, position, item);
	}

	public ItemViewHolder<T> createSlItemViewHolder(View view, int position, T item) {
		return createItemViewHolder(view, position, item);
	}

	/** The cell in the local (downloaded) list; inflates localItemResId. */
	public View createLocalItemView(LayoutInflater inflater, int position, T item) {
		if (localItemResId == 0) {
			return createItemView(inflater, position, item);
		}
		return inflater.inflate(localItemResId, null);
	}

	public ItemViewHolder<T> createLocalItemViewHolder(View view, int position, T item,
			LocalItemListAdapter<T> adapter) {
		return createItemViewHolder(view, position, item);
	}

	public ItemViewHolder<T> createLwThirdLocalItemViewHolder(View view, int position, T item,
			LwThirdLocalActivity.ItemOpOnClickListener listener) {
		return createItemViewHolder(view, position, item);
	}

	/**
	 * Full-width rows of this type inside another type's list. Null means none, and the lists
	 * then fall back to createItemView.
	 */
	public View createFeedsItemView(LayoutInflater inflater, int position, T item) {
		return null;
	}

	public View createMultiColumnFeedsItemView(LayoutInflater inflater, int position, T item) {
		return null;
	}

	public View createAlbumFeedsItemView(LayoutInflater inflater, int position, T item) {
		return null;
	}

	public View createRingFeedsItemView(LayoutInflater inflater, int position, T item) {
		return null;
	}

	/** The header of the detail page; none by default. */
	public View createDetailHeader(Context context, T item, DetailPage<T> page) {
		return null;
	}

	/** The bottom bar of the detail page; none by default. */
	public View createDetailBottomBar(Context context, T item, DownLoadFinishListener listener,
			DetailPage<T> page) {
		return null;
	}

	// ---------------------------------------------------------------- clicks

	/** A click on a cell whose tag holds its index in items; none by default. */
	public View.OnClickListener createItemClickListener(ArrayList<T> items) {
		return null;
	}

	public View.OnClickListener createHomeItemClickListener(ArrayList<T> items) {
		return createItemClickListener(items);
	}

	/** The "more" button of a unit of this type; none by default. */
	public View.OnClickListener createMoreClickListener() {
		return null;
	}

	public View.OnClickListener createSearchAllMoreClickListener(Context context, int metaType) {
		return null;
	}

	// ---------------------------------------------------------------- local items

	public void onLocalItemClicked(LocalPage page, View view, int position, ArrayList<T> items) {
	}

	/** Loads the downloaded items; with no local store the listener gets an empty list. */
	public void loadLocalItems(Context context, LocalPage.LoadItemListener<T> listener) {
		if (listener != null) {
			listener.startLoadItems();
			listener.finishLoadItems(new ArrayList<T>());
		}
	}

	public void loadLocalAllItems(Context context, FilenameFilter filenameFilter,
			LocalPage.LoadItemListener<T> listener) {
		loadLocalItems(context, listener);
	}

	public void deleteLocalItems(Context context, ArrayList<T> datas, ArrayList<T> selectedDatas,
			LocalPage.DeleteListener listener) {
		if (listener != null) {
			listener.deleteFinish();
		}
	}

	// ---------------------------------------------------------------- pages

	/** The pages under this type's main tab; none by default. */
	public List<PageWithTabFactory> getPageFactories(Context context) {
		return new ArrayList<PageWithTabFactory>();
	}

	/** Names of the pages of getPageFactories, in the same order. */
	public List<String> getPageFactoriesIndexNames(Context context) {
		return new ArrayList<String>();
	}

	/** The page of this type on a user's home; none by default. */
	public PageWithTabFactory createUserTabFactory() {
		return null;
	}

	@Override
	public String toString() {
		return "ItemMetaInfo[" + type + ", " + name + ", " + module + "]";
	}
}
