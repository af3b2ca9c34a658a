package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.manager.SearchHistoryManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.ToastUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The search screen: a search field and the words searched before, newest first. Searching (or
 * tapping a past search) opens the results in KeywordActivity and puts the words at the top of the
 * history; the history is stored when the screen is left, and can be cleared.
 */
public class SearchActivity extends GeneralActivity implements View.OnClickListener {

	private static final String TAG = SearchActivity.class.getSimpleName();

	private EditText mEditText;
	private LinearLayout mHistoryList;

	public static void launch(Context context) {
		Intent intent = new Intent(context, SearchActivity.class);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		mEditText = (EditText) findViewById(R.id.edit);
		mHistoryList = (LinearLayout) findViewById(R.id.search_history_list);
		findViewById(R.id.back_layout).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.search_history_clear).setOnClickListener(this);
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(mEditText.getText().toString());
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		showHistory();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SearchHistoryManager.saveHistoryData(this);
	}

	/** Lists the past searches; the history area is empty when there are none. */
	private void showHistory() {
		mHistoryList.removeAllViews();
		List<HashMap<String, String>> history = new ArrayList<HashMap<String, String>>(
				SearchHistoryManager.getHistoryData(this));
		int padding = DeviceUtil.dip2px(this, 10);
		for (HashMap<String, String> entry : history) {
			final String key = entry.get("key");
			if (TextUtils.isEmpty(key)) {
				continue;
			}
			TextView item = new TextView(this);
			item.setText(key);
			item.setTextSize(14);
			item.setPadding(padding, padding, padding, padding);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mEditText.setText(key);
					search(key);
				}
			});
			mHistoryList.addView(item, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/** Opens the results of keyword (trimmed); an empty keyword only asks for one. */
	private void search(String keyword) {
		keyword = keyword == null ? "" : keyword.trim();
		if (TextUtils.isEmpty(keyword)) {
			ToastUtil.showToast(this, R.string.please_input_content);
			return;
		}
		AnalysisUtil.event("search_keyword", keyword);
		SearchHistoryManager.addHistoryData(this, keyword);
		KeywordActivity.launch(this, keyword);
		showHistory();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.search:
			search(mEditText.getText().toString());
			break;
		case R.id.search_history_clear:
			SearchHistoryManager.clearHistoryData(this);
			SearchHistoryManager.saveHistoryData(this);
			showHistory();
			break;
		default:
			break;
		}
	}

	@Override
	public String[] getURLs() {
		return new String[]{TAG};
	}
}
