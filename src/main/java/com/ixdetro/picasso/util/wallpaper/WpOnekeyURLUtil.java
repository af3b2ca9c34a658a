package com.ixdetro.picasso.util.wallpaper;

import android.content.Context;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class WpOnekeyURLUtil {
	
	private static final int CACHE_RANDOM_MAX = 50;
	private static final int CACHE_ID_COUNTS = 10;
	private static final String IMAGE_LIST_SORT = "date";
	private static final String tag = WpOnekeyURLUtil.class.getSimpleName();

	private static List<String> cacheWallpaperURLs = new LinkedList<String>();
	/**
	 * Cleared while a batch request is in flight, so a second refill meanwhile just logs and
	 * returns, leaving the pool as it was.
	 */
	private static boolean mUpdateImageListEndForOneKey = true;

	/**
	 * 随机选择一张图片的url
	 * 
	 * @param context
	 * @param width
	 * @param height
	 * @param cids
	 * @return
	 * @throws IOException
	 */
	public static String getNextWallpaperURL(Context context, int width, int height, String cids)
			throws IOException {
		
		boolean cateChanged = PrefUtil.getBoolean(context, "CATEGORY_CHANGED", false);
		// Refills when the pool is empty or CATEGORY_CHANGED is set. If the refill leaves the pool
		// empty, an IOException is thrown. The flag stays set when updateCacheIDList throws
		// or leaves the pool empty.
		if (cacheWallpaperURLs.size() == 0 || cateChanged) {
			if (cateChanged) {
				cacheWallpaperURLs.clear();
			}
			updateCacheIDList(context, cids, width, height);
			if (!cacheWallpaperURLs.isEmpty()) {
				PrefUtil.putBoolean(context, "CATEGORY_CHANGED", false);
			}
		}

		if (cacheWallpaperURLs.isEmpty()) {
			throw new IOException("wallpaper list is empty");
		}

		// Removing the chosen entry means no URL is handed out twice from one batch; the empty
		// check above keeps the size positive for random.
		int random = random(cacheWallpaperURLs.size());

		String url = cacheWallpaperURLs.get(random);

		cacheWallpaperURLs.remove(random);
		
		return url;
	}
	
	/**
	 * 随机得到的值0-size;
	 * 
	 * @param size
	 * @return
	 */
	private static int random(int size) {

		// nextInt throws IllegalArgumentException for size 0, so callers must pass a positive
		// size; the result lies in 0..size-1.
		Random randomInt = new Random();
		return randomInt.nextInt(size);
	}

	/**
	 * 更新缓存ID列表
	 * 
	 * @param context
	 * @param cids
	 * @param width
	 * @param height
	 * @throws IOException
	 */
	private static void updateCacheIDList(Context context, String cids, int width, int height)
			throws IOException {
		
		if (!NetUtil.hasConnection(context))
			throw new IOException("network is available");

		if (mUpdateImageListEndForOneKey) {
			
			mUpdateImageListEndForOneKey = false;
			
			{
				String[] imagesURL = getImagesURLFromURL(context, cids,
						CACHE_ID_COUNTS, width, height);
				mUpdateImageListEndForOneKey = true;
				// A null result keeps the old pool; any array, even an empty one, replaces it.
				if (null != imagesURL) {
					cacheWallpaperURLs.clear();
					for (String url : imagesURL) {
						cacheWallpaperURLs.add(url);
					}
				}
			}
			
		} else {
			LogUtil.i(tag, "update image list ing");
		}
	}

	/**
	 * 通过图片的id获取预览图片的缓存地址
	 * 
	 * @param ctx
	 * @param cids
	 * @param totalCount
	 * @param width
	 * @param height
	 * @return
	 */
	private static String[] getImagesURLFromURL(Context ctx, String cids,
			int totalCount, int width, int height) {
		
		// The offset is a multiple of 10 from 0 to 490, e.g. where 7 gives skip=70&limit=10, so
		// each refill samples a random page of up to 10 items.
		int where = random(CACHE_RANDOM_MAX);
		String url = Const.URL.Wp.IMG_LIST_CATE_BATCH
				+ "?cids=" + cids + "&skip=" + where * CACHE_ID_COUNTS
				+ "&limit=" + CACHE_ID_COUNTS + "&order=" + IMAGE_LIST_SORT
				+"&width=" + width + "&height=" + height;
		
		LogUtil.i(tag, "getImagesURLFromURL", "url = " + url);
		
		String result = NetUtil.requestData(ctx, url);
		if (result == null) {
			LogUtil.w(tag, "run", "http return null");
			return null;
		}
		String[] imageList = new String[totalCount];
		
		try {
			List<WpBean> wpBeans = WpBean.getMetaInfo().getItemListFromJson(
					result);
			
			LogUtil.w(tag, "getImagesURLFromURL", "wpBeans size = " + wpBeans.size());
			int imageListTotal = 0;
			for (int i = 0; i < wpBeans.size(); i++) {
				// skip copyrighted images
				if(!wpBeans.get(i).isCopyright){
					imageList[imageListTotal] = wpBeans.get(i).getWpUrl(ctx, width, height);
					
					LogUtil.i(tag, "imageList i = " + imageList[imageListTotal]);
					imageListTotal++;
				}
			}
			
			String[] tempImageList = new String[imageListTotal];
			for (int i = 0; i < imageListTotal; i++) {
				tempImageList[i] = imageList[i];
			}
			
			imageList = tempImageList;
			LogUtil.w(tag, "getImagesURLFromURL", "imageList size = " + imageList.length);
			return imageList;
		} catch (Exception ex) {
			ex.printStackTrace();

			return null;
		}
	}
	
	/**
	 * 通过类型id获取新版图片列表bean
	 * @param ctx
	 * @param categoryIDList
	 * @param cataIds
	 * @param totalCount
	 * @param skip
	 * @param order
	 * @return
	 */
	public static List<WpBean> getImagesIdsFromURL(Context ctx, List<Boolean> categoryIDList,
			String[] cataIds, int totalCount, int skip, String order) {
		
		String cids = null;
		// Joins the ids whose flag at the same index is true, e.g. {"1","4","9"} with
		// {true,false,true} gives "1,9". categoryIDList needs at least cataIds.length entries.
		// With none selected, cids stays null and string concatenation writes "null" into the
		// query.
		for (int i = 0; i < cataIds.length; i++) {
			if (categoryIDList.get(i)) {
				if (cids == null) {
					cids = cataIds[i];
				} else {
					cids += "," + cataIds[i];
				}
			}
		}
		
		String url = Const.URL.Wp.IMG_LIST_CATE_BATCH
				+ "?cids=" + cids + "&skip=" + skip + "&limit=" + totalCount + "&order=" + order;
		
		LogUtil.i(tag, "getImagesIdsFromURL", "url = " + url);
		String result = NetUtil.requestData(ctx, url);
		LogUtil.i(tag, "getImagesIdsFromURL", url + "?cids=" + cids + "&skip=" + skip + "&limit=" + totalCount + "&order=" + order);
		
		// Returns null for a failed request or an unparsable response.
		if (result == null) {
			LogUtil.w(tag, "run", "http return null");
			return null;
		}
		
		
		try {
			return WpBean.getMetaInfo().getItemListFromJson(result);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
