/*
 * Keeps one shared static list of titles that is filled asynchronously from the all-titles URL.
 * getTitleBeans hands back that list at once and starts a request whenever it is empty. The first
 * caller usually gets an empty list that fills later in place, because a successful response
 * replaces the contents without swapping the list object.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TitleBean extends HonorBean {

	private static final long serialVersionUID = -4011503876906941110L;
	/**
	 * One list shared by all callers; its contents are replaced in place so references already
	 * handed out see later updates.
	 */
	private static List<TitleBean> mTitleBeans = new ArrayList<TitleBean>();

	public TitleBean(Parcel in) {
		super(in);
	}

	public TitleBean() {
		super();
	}

	public static List<TitleBean> getTitleBeans(Context context) {
		if (mTitleBeans == null) {
			mTitleBeans = new ArrayList<TitleBean>();
		}
		// Returns before the request completes; while the list stays empty, each call starts
		// another request.
		if (mTitleBeans.isEmpty()) {
			requestTitle(context);
		}
		return mTitleBeans;
	}

	/**
	 * A null result leaves the current titles untouched; otherwise the old contents are cleared
	 * and then replaced.
	 */
	private static void replaceContent(List<TitleBean> titleBeans) {
		if (titleBeans != null) {
			mTitleBeans.clear();
			mTitleBeans.addAll(titleBeans);
		}
	}

	public static void requestTitle(Context context) {
		HttpClientSingleton.getInstance().get(context,
				UrlUtil.getAllTitleURL(), new JsonHttpResponseHandler<List<TitleBean>>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, List<TitleBean> response) {
						replaceContent(response);
					}

					// A failure leaves the list as it was, so the next getTitleBeans call retries
					// if it is still empty.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							List<TitleBean> errorResponse) {
					}

					@Override
					protected List<TitleBean> parseResponse(
							String rawJsonData) throws Throwable {
						List<TitleBean> titleBeans = new ArrayList<TitleBean>();
						JSONObject jsonObject = new JSONObject(rawJsonData);
						if (jsonObject != null) {
							JSONObject object = jsonObject.optJSONObject("res");
							if (object != null) {
								JSONArray titleJArray = object.optJSONArray("title");
								for (int i = 0; i < titleJArray.length(); i++) {
									TitleBean titleBean = new TitleBean();
									titleBean.readJson(titleJArray.getJSONObject(i));
									titleBeans.add(titleBean);
								}
							}
						}
						return titleBeans;
					}
				});
	}

}
