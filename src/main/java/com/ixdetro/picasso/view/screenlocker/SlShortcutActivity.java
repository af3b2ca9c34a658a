/*
 * Lets the user pick up to five lock-screen shortcuts. A drag grid holds the chosen apps, a second
 * grid lists the rest, and tapping an item moves it to the other grid. onCreate loads the saved
 * and default selections, then a background task fills both grids, and onPause writes the chosen
 * list back. mList is shared with the drag adapter and the task, which edit it in place, so the
 * saved list reflects the current order and includes blank padding items. isMove blocks taps while
 * a move animation runs.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.shortcut.AppItem;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.view.DragGrid;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SlShortcutActivity extends SlBaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	boolean isMove = false;
	private List<AppItem> mDefaultAppList = new ArrayList<AppItem>();
	private List<AppItem> mList = new ArrayList<AppItem>();
	private DragGrid mGrid;
	private SlShortCutDragAdapter mAdapter;
	private SlOtherGridView mOtherGrid;
	private SlOtherAdapter mOtherAdapter;
	private List<AppItem> mOtherList = new ArrayList<AppItem>();

	private View mBack;
	private TextView mTitle;
	private TextView mFinishBtn;
	
	/**
	 * One shared blank placeholder used for every empty slot in the drag grid.
	 */
	private static AppItem BLANK_APPITEM;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_shortcut_main);
		initView();
		initAdapter();

		List<AppItem> appItems = AppItem.readJson(this);
		List<AppItem> defaultAppItems = CtxUtil.getDefaultAppItem(this);
		// When the saved list equals the defaults, it becomes the chosen list directly, and the
		// task adds no wanted apps because the chosen count already equals the wanted count.
		// Otherwise the saved items become the wanted list and mList starts empty, so the task
		// rebuilds it from the apps it finds.
		if (appItems.equals(defaultAppItems)) {
			mList = appItems;
			mDefaultAppList = defaultAppItems;
		} else {
			mDefaultAppList.addAll(appItems);
		}
		getAllApp();
	}

	private void initView() {
		mBack = findViewById(R.id.back_layout);
		mTitle = (TextView) findViewById(co.bxvip.sdk.R.id.title);
		mTitle.setText(getResources().getText(R.string.sl_shortcut_title));

		mFinishBtn = (TextView) findViewById(R.id.button_right_one);
		mFinishBtn.setText(R.string.finish);
		mFinishBtn.setVisibility(View.VISIBLE);

		mGrid = (DragGrid) findViewById(R.id.dragGrid);
		mOtherGrid = (SlOtherGridView) findViewById(R.id.otherGrid);

		mBack.setOnClickListener(this);
		mGrid.setOnItemClickListener(this);
		mOtherGrid.setOnItemClickListener(this);
		mFinishBtn.setOnClickListener(this);
    }

	private void initAdapter() {
		if (mAdapter == null) {
			// The adapter starts on the initial list; setListDate swaps in the loaded one when the
			// task finishes.
			mAdapter = new SlShortCutDragAdapter(this, mList);
			mGrid.setAdapter(mAdapter);
		}
		if (mOtherAdapter == null) {
			mOtherAdapter = new SlOtherAdapter(this, mOtherList);
			mOtherGrid.setAdapter(mOtherAdapter);
		}
	}

	private void getAllApp() {
		ToastUtil.showToast(this, R.string.loading);
		SlShortCutGetAllAppTask task = new SlShortCutGetAllAppTask(this,
				mDefaultAppList, mList);
		task.setOnTaskListener(new SlShortCutGetAllAppTask.OnTaskListener() {
			@Override
			public void onFinish(HashMap<String, Object> result, String my,
					String other) {
				// myAppDate is mList itself, already extended by the task, so after setListDate
				// the adapter edits the activity's list.
				List<AppItem> myAppDate = (List<AppItem>) result.get(my);
				List<AppItem> otherAppDate = (List<AppItem>) result.get(other);
				// An empty other list is reported as a failed app scan, but both grids are still
				// updated.
				if (otherAppDate == null || otherAppDate.isEmpty()) {
					ToastUtil.showToast(getApplicationContext(), R.string.sl_shortcut_app_get_error);
				}
				mAdapter.setListDate(myAppDate);
				mOtherAdapter.setListDate(otherAppDate);
				mAdapter.notifyDataSetChanged();
				mOtherAdapter.notifyDataSetChanged();
			}
		});
		task.execute();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the chosen list on every pause, so edits persist without pressing finish.
		AppItem.writeJson(this, mList);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are ignored while a running move animation has isMove set.
		if (!isMove) {
			switch (parent.getId()) {
			case R.id.dragGrid:
				if (getView(view) != null) {
					LogUtil.e(this, "click dragGrid");
					AppItem app = mAdapter.getItem(position);
					// Blank slots cannot be moved out.
					if (!TextUtils.isEmpty(app.getPkgName())) {
						int[] startLocation = new int[2];
						(view.findViewById(R.id.item)).getLocationInWindow(startLocation);
						mOtherAdapter.setVisible(false);
						mOtherAdapter.addItem(app);
						// setRemove deletes the slot at once and appends a blank, keeping five
						// slots.
						mAdapter.setRemove(position);
					}
				}
				break;
			case R.id.otherGrid:
				// Five real apps fill every slot and addItem needs a blank, so the tap is refused.
				if (mAdapter.getRealCount() >= 5) {
					ToastUtil.showToast(this, R.string.sl_shortcut_add5);
					return;
				}
				if (getView(view) != null) {
					LogUtil.e(this, "click otherGrid");
					int[] startLocation = new int[2];
					(view.findViewById(R.id.item)).getLocationInWindow(startLocation);
					AppItem channel = mOtherAdapter.getItem(position);
					mAdapter.setVisible(false);					
					// The new app takes the first blank slot in the drag grid.
					mAdapter.addItem(channel);
					mOtherAdapter.setRemove(position);
					AnalysisUtil.eventHasEventURL("cl_shortcut_add_app", channel.getName());
				}
				break;
			}
		}
	}

	/**
	 * Copies the item's current drawing into a new bitmap and wraps it in an ImageView. The cache
	 * is destroyed first so the copy shows the current state.
	 */
	private ImageView getView(View itemView) {
		itemView.destroyDrawingCache();
		itemView.setDrawingCacheEnabled(true);
		Bitmap cache = Bitmap.createBitmap(itemView.getDrawingCache());
		itemView.setDrawingCacheEnabled(false);
		ImageView iv = new ImageView(this);
		iv.setImageBitmap(cache);
		return iv;
	}

	/**
	 * 点击ITEM移动动画
	 * 
	 * @param moveView
	 * @param startLocation
	 * @param endLocation
	 * @param moveApp
	 * @param clickGridView
	 */
	private void MoveAnim(View moveView, int[] startLocation,
			int[] endLocation, final AppItem moveApp, final GridView clickGridView) {
		int[] initLocation = new int[2];
		moveView.getLocationInWindow(initLocation);
		final ViewGroup moveViewGroup = getMoveViewGroup();
		final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
		// Translates between the two window positions over 100 ms. Fill-after is off because the
		// overlay view is removed when the animation ends.
		TranslateAnimation moveAnimation = new TranslateAnimation(
				startLocation[0], endLocation[0], startLocation[1],
				endLocation[1]);
		moveAnimation.setDuration(100L);
		AnimationSet moveAnimationSet = new AnimationSet(true);
		moveAnimationSet.setFillAfter(false);
		moveAnimationSet.addAnimation(moveAnimation);
		mMoveView.startAnimation(moveAnimationSet);
		moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isMove = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// On finish the overlay is dropped and the destination grid is shown again.
				// remove() then runs on the source adapter, which acts only if a position is
				// pending.
				moveViewGroup.removeView(mMoveView);
				if (clickGridView instanceof DragGrid) {
					mOtherAdapter.setVisible(true);
					mOtherAdapter.notifyDataSetChanged();
					mAdapter.remove();
				} else {
					mAdapter.setVisible(true);
					mAdapter.notifyDataSetChanged();
					mOtherAdapter.remove();
				}
				isMove = false;
			}
		});
	}

	private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
		int x = initLocation[0];
		int y = initLocation[1];
		// The view is placed at its window position by margins inside the full-screen overlay
		// layout.
		viewGroup.addView(view);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.leftMargin = x;
		mLayoutParams.topMargin = y;
		view.setLayoutParams(mLayoutParams);
		return view;
	}

	private ViewGroup getMoveViewGroup() {
		// Adds a full-size LinearLayout on the window's decor view as a layer above the content
		// for the moving snapshot.
		ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
		LinearLayout moveLinearLayout = new LinearLayout(this);
		moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		moveViewGroup.addView(moveLinearLayout);
		return moveLinearLayout;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_right_one:
			finish();
			break;
		case R.id.back_layout:
			finish();
			break;
		}
	}
	
	public static AppItem getBlankAppItem(Context context) {
		// Created once with the first caller's resources and shared by every later call, so all
		// blank slots are the same object.
		if (BLANK_APPITEM == null) {
			BLANK_APPITEM = new AppItem();
			BLANK_APPITEM.setIcon(context.getResources().getDrawable(R.drawable.sl_tool_add_more));
		}
		return BLANK_APPITEM;
	}
}
