/*
 * Records page visits as entries holding the visit ID, time and file names, and uploads them in
 * batches to the page endpoint. addPage appends to the static list and calls checkPageSize, which
 * sends once more than ten entries are held. sendPage posts the list merged with the saved backlog
 * under the pages key or, with no network, adds the list to that backlog. initAnalysis fills in
 * did, channel and version first.
 */
package com.ixdetro.analysis;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdetro.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisPage {
	/**
	 * Runs before the later static initializers. Its constructor sets PAGE_DATA, which is declared
	 * without an initializer so the value stays; mPages is created by its own initializer further
	 * down.
	 */
	private static AnalysisPage mAnalysisPage = getInstance();

	private static AnalysisPage getInstance() {
		if (mAnalysisPage == null) {
			mAnalysisPage = new AnalysisPage();
		}
		return mAnalysisPage;
	}

	private static final String tag = AnalysisPage.class.getSimpleName();

	// Page 固定字段
	private static JSONObject PAGE_DATA;

	private static final String KEY_OLD_PAGES = "key_old_pages";

	private static List< JSONObject> mPages = new ArrayList< JSONObject>();

	private AnalysisPage() {
		PAGE_DATA = new JSONObject();
	}

	/**
	 * 初始化页面分析
	 * <p>
	 * 在首页的activity初始化
	 * </p>
	 * 
	 * @param ctx 上下文
	 */
	public static void initAnalysis(Context ctx) {

		try {
			AnalysisGeneral.metaGeneralAnalysisJSONObject(ctx, PAGE_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加页面分析 <p>
	 * 添加页面的url记录，之后判断size
	 * </p>
	 * 
	 * @param context 上下文
	 * @param filename 页面路径
	 */
	public static void addPage( final Context context,final String... filename) {
		JSONObject metaJson = new JSONObject();
		try {
			// 记录信息
			metaJson.put(AnalysisGeneral.VISIT, AnalysisVisit.getVisitID());
			metaJson.put(AnalysisGeneral.CTM, System.currentTimeMillis());
			metaJson.put(AnalysisGeneral.URL, new JSONArray(Arrays.asList(filename)));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 添加到page数据集中
		mPages.add(metaJson);

		LogUtil.i(tag, "mPages size = " + mPages.size());

		checkPageSize(context);

	}

	/**
	 * checkPageSize:超过10条时进行发送
	 */
	public static void checkPageSize(Context context) {
		// The test is strictly greater than 10, so the eleventh entry added through addPage
		// triggers the send.
		if (mPages != null&&mPages.size() >10) {
			sendPage(context);

		}
	}

	/**
	 * 发送page类
	 * <p>
	 * 1.联网：发送上次失败的数据和本次数据 2.不联网：把本次数据存到本地
	 * </p>
	 * 
	 * @param context 上下文
	 */
	public static void sendPage(Context context) {
		try {
			if (!AnalysisUtil.hasNetwork(context)) {
				AnalysisGeneral.putJSONArrayToPref(context, KEY_OLD_PAGES, new JSONArray(mPages));
				mPages.clear();
				return;
			} else if (!AnalysisGeneral.metaJson(context, PAGE_DATA, AnalysisGeneral.PAGES, KEY_OLD_PAGES, mPages)) {
				// Returns without clearing the list, so its entries stay for the next call.
				return;
			}

			// 进行联网上传网络

			Map< String, String> urlParams = new HashMap< String, String>();

			// Serialized before clearPageData removes the pages and ctm keys, so the request keeps
			// them.
			urlParams.put(AnalysisGeneral.KEY, PAGE_DATA.toString());

			LogUtil.i(tag, "page json = " + PAGE_DATA.toString());

			// 清除记录
			clearPageData();

			sendRequest(context, urlParams);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure drops the current batch; if metaJson ran, the backlog was already
			// emptied.
			clearPageData();
		} catch (Error e) {
			e.printStackTrace();
			clearPageData();
		}
	}

	private static void sendRequest( final Context ctx, final Map< String, String> urlParams) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return AnalysisUtil.requestPostData(ctx, AnalysisGeneral.getPageServiceURL(), urlParams);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				LogUtil.i(tag, "send analysis result = " + result);
			}
		}.execute();
	}

	/**
	 * 清空page的数据
	 */
	private static void clearPageData() {
		mPages.clear();
		PAGE_DATA.remove(AnalysisGeneral.PAGES);
		PAGE_DATA.remove(AnalysisGeneral.CTM);	
	}
}
