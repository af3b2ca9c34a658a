package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.manager.SearchHistoryManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.IKeywordPage;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.KeywordAllResultPage;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results of a keyword: all results first, then one tab per content type (wallpaper, live
 * wallpaper, screen locker, ringtone). The search field on top searches again in place: the page
 * shown reloads at once, the others when they are switched to.
 */
public class KeywordActivity extends TabPagerActivity implements View.OnClickListener,
		KeywordPage.KeywordListener {

	private static final String TAG = KeywordActivity.class.getSimpleName();
	private static final String KEY_KEYWORD = "Keyword";

	private String mKeyword;
	private EditText mEditText;
	private String[] mNavNames;

	public static void launch(Context context, String keyword) {
		Intent intent = new Intent(context, KeywordActivity.class);
		intent.putExtra(KEY_KEYWORD, keyword);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mKeyword = getIntent().getStringExtra(KEY_KEYWORD);
		if (TextUtils.isEmpty(mKeyword)) {
			finish();
			return;
		}
		setContentView(R.layout.tag_activity);
		initView();
	}

	private void initView() {
		findViewById(R.id.tag_load_view).setVisibility(View.GONE);
		findViewById(R.id.top_bar).setVisibility(View.GONE);
		findViewById(R.id.search_bar).setVisibility(View.VISIBLE);
		findViewById(R.id.back_layout).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(mKeyword);
		mEditText = (EditText) findViewById(R.id.edit);
		mEditText.setText(mKeyword);
		findViewById(R.id.search).setOnClickListener(this);

		List<PageWithTabFactory> factories = new ArrayList<PageWithTabFactory>();
		factories.add(KeywordAllResultPage.getFactory(null, this));
		factories.add(getFactory(WpBean.getMetaInfo()));
		factories.add(getFactory(LwBean.getMetaInfo()));
		factories.add(getFactory(SlBean.getMetaInfo()));
		factories.add(getFactory(RtBean.getMetaInfo()));
		mNavNames = new String[]{"all", WpBean.getMetaInfo().module, LwBean.getMetaInfo().module,
				SlBean.getMetaInfo().module, RtBean.getMetaInfo().module};

		initPager(factories, 0);
	}

	private PageWithTabFactory getFactory(ItemMetaInfo metaInfo) {
		return KeywordPage.getFactory(metaInfo, null, 30, this);
	}

	@Override
	public String getKeyword() {
		return mKeyword;
	}

	/** Searches keyword in place of the one shown. */
	private void research(String keyword) {
		keyword = keyword == null ? "" : keyword.trim();
		if (TextUtils.isEmpty(keyword)) {
			ToastUtil.showToast(this, R.string.please_input_content);
			return;
		}
		SearchHistoryManager.addHistoryData(this, keyword);
		closeKeyboard();
		if (keyword.equals(mKeyword)) {
			return;
		}
		mKeyword = keyword;
		((TextView) findViewById(R.id.title)).setText(mKeyword);
		INavPage page = mAdapter.getPage(mPageIndex);
		if (page instanceof IKeywordPage) {
			IKeywordPage keywordPage = (IKeywordPage) page;
			keywordPage.keywordChangeed();
			keywordPage.notifyKeywordChanged();
		}
		AnalysisUtil.event("search_keyword", keyword);
	}

	private void closeKeyboard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			manager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SearchHistoryManager.saveHistoryData(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			research(mEditText.getText().toString());
			break;
		case R.id.back:
		case R.id.back_layout:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public String[] getURLs() {
		String nav = mNavNames != null && mPageIndex < mNavNames.length ? mNavNames[mPageIndex] : "";
		return new String[]{nav, TAG, mKeyword == null ? "" : mKeyword};
	}
}
