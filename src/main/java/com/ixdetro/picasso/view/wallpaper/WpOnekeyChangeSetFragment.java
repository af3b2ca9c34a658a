/*
 * Builds the settings screen for one-key wallpaper change, where the user picks where new
 * wallpapers come from, which online categories to use, and can add a launcher shortcut. When the
 * view is built it reads the stored source choice "ONEKEY_FROM" (1 means local, anything else
 * online) and uses it to set the tip text and to enable or gray out the category row. onClick
 * routes each row to its action: popping the back stack, creating the shortcut, a single-choice
 * source dialog that persists the choice, or a multi-choice category dialog filled from the
 * category database. mCategoryBeans and mSelectedCategorys are parallel lists, so index i of one
 * belongs to index i of the other. getCategory refills both before the category dialog opens, and
 * the confirm handler copies them before saving them to the database and preferences on a
 * background thread.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.database.WpCategoryDbAdapter;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.BaseFragment;
import com.ixdetro.picasso.view.FunChangeActivity;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class WpOnekeyChangeSetFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = WpOnekeyChangeSetFragment.class.getSimpleName();
    /**
     * Set in onCreate by casting the host activity, so hosting this fragment in any other activity
     * type throws ClassCastException; it then serves as the Context for preferences, toasts and
     * dialogs.
     */
    private FunChangeActivity mActivity;

    private View mBackView;

    private LinearLayout mAddShortCutView;
    private LinearLayout mChangeWallpaperFromView;
    private LinearLayout mChangeWallpaperCategoryView;

    private TextView mWallpaperFromOnlineTitleView;
    private TextView mWallpaperFromTipsView;

    /**
     * Also used as the checked index of the source dialog, whose items are ordered online (0) then
     * local (1).
     */
    private Integer mWallpaperFrom;
    private CustomAlertDialog mWallpaperFromDialog;
    private CustomAlertDialog mWallpaperCategoryDialog;

    /**
     * Filled by getCategory; the same index in mSelectedCategorys holds that category's checked
     * state.
     */
    private List<CategoryBean> mCategoryBeans;
    private List<Boolean> mSelectedCategorys;

    /**
     * Creates a fresh instance and hands it to the activity's own launchFragment.
     */
    public static void launch(BaseActivity act) {
	WpOnekeyChangeSetFragment frg = new WpOnekeyChangeSetFragment();
	act.launchFragment(frg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	mActivity = (FunChangeActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	View view = inflater.inflate(R.layout.wp_one_key_change_pic, container, false);

	initViewById(view);
	initListener();

	// Read only after initViewById, because the two calls below write to views found there.
	mWallpaperFrom = PrefUtil.getInt(mActivity, "ONEKEY_FROM", 0);
	initWallpaperFromTips(mWallpaperFrom);
	initCategoryState(mWallpaperFrom);
	return view;
    }

    @Override
    public void onClick(View v) {

	// Both the back row and the top bar title pop this fragment off the activity's back stack.
	switch (v.getId()) {
	case R.id.back_layout:
	    mActivity.getSupportFragmentManager().popBackStack();
	    return;
	case R.id.add_shortcut:
	    AnalysisUtil.event("set_onekey_wp_shortcuts");
	    addShortCut(mActivity);
	    return;
	case R.id.wallpaper_from:
	    showChangeWallpaperWay(mActivity);
	    return;
	case R.id.wallpaper_category:
	    showChangeCategory(mActivity);
	    return;
	case R.id.TopBarTitle:
	    mActivity.getSupportFragmentManager().popBackStack();
	    return;
	default:
	    return;
	}
    }

    private void initViewById(View view) {

	mBackView = view.findViewById(R.id.back_layout);
	mAddShortCutView = (LinearLayout) view.findViewById(R.id.add_shortcut);
	mChangeWallpaperFromView = (LinearLayout) view.findViewById(R.id.wallpaper_from);
	mChangeWallpaperCategoryView = (LinearLayout) view.findViewById(R.id.wallpaper_category);

	mWallpaperFromOnlineTitleView = (TextView) view.findViewById(R.id.wallpaper_category_title);
	mWallpaperFromTipsView = (TextView) view.findViewById(R.id.wallpaper_from_tips);
    }

    /**
     * Only key 1 shows the local tip; the default 0 and any other value show the online tip.
     */
    private void initWallpaperFromTips(int key) {

	if (key == 1) {
	    mWallpaperFromTipsView.setText(R.string.change_wallpaper_way_local);
	} else {
	    mWallpaperFromTipsView.setText(R.string.change_wallpaper_way_online);
	}
    }

    /**
     * Categories apply only to online wallpapers, so source 1 disables the row and grays its
     * title.
     */
    private void initCategoryState(int key) {

	if (key == 1) {
	    setDisabled();
	} else {
	    setEnabled();
	}
    }

    private void initListener() {

	mBackView.setOnClickListener(this);
	mAddShortCutView.setOnClickListener(this);
	mChangeWallpaperFromView.setOnClickListener(this);
	mChangeWallpaperCategoryView.setOnClickListener(this);
    }

    /**
     * Replaces mSelectedCategorys with the dialog's checkbox states and returns whether at least
     * one is checked. For example, {false, true, false} gives count 1 and returns true. With none
     * checked it still overwrites the list, shows a short toast (duration 0) and returns false.
     */
    private boolean setSelectedCategory(boolean[] isCheckeds) {

	int count = 0;

	if (mSelectedCategorys != null) {
	    // removeAll with the list itself as argument empties it.
	    mSelectedCategorys.removeAll(mSelectedCategorys);
	} else {
	    mSelectedCategorys = new ArrayList<Boolean>();
	}

	for (int i = 0; i < isCheckeds.length; i++) {
	    mSelectedCategorys.add(isCheckeds[i]);

	    if (isCheckeds[i]) {
		count++;
	    }
	}

	if (count != 0) {
	    return true;
	} else {
	    Toast.makeText(mActivity, R.string.please_choose_least_one_category, 0).show();
	    return false;
	}
    }

    /**
     * Rebuilds both parallel lists from the category table, marking a category selected when its
     * selected column is greater than 0. If the SD card is not mounted both lists stay empty. If
     * the query throws mid-loop, they hold only the rows read so far.
     */
    private void getCategory() {

	if (mCategoryBeans == null) {
	    mCategoryBeans = new ArrayList<CategoryBean>();
	} else {
	    mCategoryBeans.removeAll(mCategoryBeans);
	}

	if (mSelectedCategorys == null) {
	    mSelectedCategorys = new ArrayList<Boolean>();
	} else {
	    mSelectedCategorys.removeAll(mSelectedCategorys);
	}

	if (DeviceUtil.isSDCardMounted()) {
	    try {
		WpCategoryDbAdapter dbAdapter = WpCategoryDbAdapter.getInstance();
		Cursor cursor = dbAdapter.findAll(mActivity);
		CategoryBean bean;
		int count = cursor.getCount();
		LogUtil.i(TAG, "count = " + count);
		// On an empty cursor isAfterLast is already true here, so no rows are added.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
		    bean = new CategoryBean();
		    int idIndex = cursor.getColumnIndex(WpCategoryDbAdapter.TABLE_CATEGORY_KEY_CID);
		    int nameIndex = cursor.getColumnIndex(WpCategoryDbAdapter.TABLE_CATEGORY_KEY_RNAME);
		    int isSelectIndex = cursor.getColumnIndex(WpCategoryDbAdapter.TABLE_CATEGORY_KEY_SELECTED);
		    bean.id = cursor.getString(idIndex);
		    bean.name = cursor.getString(nameIndex);
		    mCategoryBeans.add(bean);
		    mSelectedCategorys.add(cursor.getInt(isSelectIndex) > 0);

		    cursor.moveToNext();
		}
		CtxUtil.closeDBCursor(cursor);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Saves the fragment's own lists on the calling thread rather than on a snapshot.
     */
    private void saveCategory() {
	saveCategory(mCategoryBeans, mSelectedCategorys);
    }

    /**
     * Writes 1 or 0 per category to the database and collects the selected ids into a comma string
     * with a trailing comma. For example, ids "3" and "7" selected give "3,7,". The two lists must
     * be the same length. Each update failure is caught on its own, so the remaining rows still
     * get written.
     */
    private void saveCategory(List<CategoryBean> categoryBeans, List<Boolean> selectedCategorys) {

	WpCategoryDbAdapter dbAdapter = WpCategoryDbAdapter.getInstance();
	CategoryBean bean;
	String categorysStr = "";

	for (int i = 0; i < categoryBeans.size(); i++) {
	    bean = categoryBeans.get(i);
	    Boolean isSeleced = selectedCategorys.get(i);
	    if (isSeleced) {
		try {
		    dbAdapter.updateCategory(mActivity, bean.id, 1);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		categorysStr = categorysStr + bean.id + ",";
		LogUtil.i(TAG, "counts of category selected " + bean.id);
	    } else {

		try {
		    dbAdapter.updateCategory(mActivity, bean.id, 0);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}

	AnalysisUtil.event("set_onekey_wp_from", categorysStr);

	PrefUtil.putString(mActivity, "CATEGORY_ID", categorysStr);
	// Stores the id string and raises a changed flag in preferences after every save, even when
	// the selection is unchanged.
	PrefUtil.putBoolean(mActivity, "CATEGORY_CHANGED", true);
    }

    private void setEnabled() {
	mChangeWallpaperCategoryView.setEnabled(true);
	mWallpaperFromOnlineTitleView.setTextColor(Color.BLACK);
    }

    private void setDisabled() {
	mChangeWallpaperCategoryView.setEnabled(false);
	mWallpaperFromOnlineTitleView.setTextColor(mActivity.getResources().getColor(R.color.gray));

    }

    /**
     * Flyme builds get an "unsupported" toast, but the shortcut is still attempted afterwards.
     */
    private void addShortCut(Context activity) {

	if (android.os.Build.DISPLAY.startsWith("Flyme")) {
	    Toast.makeText(activity, activity.getResources().getString(R.string.unsupport_onekey_shortcut), 0).show();
	}
	createShortCut(activity);
    }

    /**
     * Item order must match the stored values: index 0 is online and index 1 is local.
     */
    private void showChangeWallpaperWay(final Context ctx) {

	String[] from = { getResources().getString(R.string.change_wallpaper_way_online),
		getResources().getString(R.string.change_wallpaper_way_local) };

	CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(ctx);
	builder.setTitle(R.string.change_wallpaper_way_title);
	builder.setSingleChoiceItems(from, mWallpaperFrom);
	builder.setCancelable(true);
	builder.setPositiveButtonSelected(true);
	builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		// mWallpaperFromDialog is assigned from builder.show() below, before any button can be
		// clicked, so it is set by the time this runs.
		mWallpaperFrom = mWallpaperFromDialog.getFlag();
		initCategoryState(mWallpaperFrom);
		LogUtil.i(this, "onClick", String.valueOf(mWallpaperFrom));
		initWallpaperFromTips(mWallpaperFrom);
		PrefUtil.putInt(ctx, "ONEKEY_FROM", mWallpaperFrom);
		if (mWallpaperFrom == 0) {
		    AnalysisUtil.event("set_onekey_wp_changed_online");
		} else {
		    AnalysisUtil.event("set_onekey_wp_changed_local");
		}
		dialog.dismiss();
		// Records the app's current version code under "ONEKEY_SETTING" each time a source is
		// confirmed.
		PrefUtil.putInt(ctx, "ONEKEY_SETTING", CtxUtil.getVersionCode(ctx));
	    }
	});
	builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	    }
	});
	mWallpaperFromDialog = builder.show();
    }

    /**
     * Converts the Boolean list to the primitive array the multi-choice dialog takes; its length
     * follows the current list.
     */
    private boolean[] getSelectedArray() {

	boolean[] slectedCategorys = new boolean[mSelectedCategorys.size()];
	for (int i = 0; i < slectedCategorys.length; i++) {
	    slectedCategorys[i] = mSelectedCategorys.get(i);
	}
	return slectedCategorys;
    }

    /**
     * Calls getCategory first, so each call reloads both lists from the database before the names
     * are read.
     */
    private CharSequence[] getCategoryNames() {
	getCategory();
	CharSequence[] items = new CharSequence[mCategoryBeans.size()];
	for (int i = 0; i < items.length; i++) {
	    items[i] = mCategoryBeans.get(i).name;
	}
	return items;
    }

    private void showChangeCategory(final Context ctx) {

	// Half the display height is passed with the choice items for the list's height.
	final int height = DeviceUtil.getDisplayH(ctx) / 2;

	CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(ctx);
	builder.setTitle(getString(R.string.change_wallpaper_online));
	// Arguments are evaluated left to right, so getCategoryNames refreshes mSelectedCategorys
	// before getSelectedArray reads it.
	builder.setMultiChoiceItems(getCategoryNames(), getSelectedArray(), height);
	builder.setCancelable(true);
	builder.setPositiveButtonSelected(true);

	builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {

		boolean[] slecteds = mWallpaperCategoryDialog.getIsCheckeds();

		// The dialog is dismissed only when at least one category is checked; otherwise it stays
		// open after the toast.
		if (setSelectedCategory(slecteds)) {
		    dialog.dismiss();
		    // Snapshots of both lists go to the worker thread, so a later getCategory clearing the
		    // fields cannot change what is being saved.
		    final List<CategoryBean> beans = new ArrayList<CategoryBean>(mCategoryBeans);
		    final List<Boolean> selecteds = new ArrayList<Boolean>(mSelectedCategorys);
		    new Thread(new Runnable() {
			@Override
			public void run() {
			    saveCategory(beans, selecteds);
			}
		    }).start();
		}
	    }
	});
	builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	    }
	});

	mWallpaperCategoryDialog = builder.show();
    }

    /**
     * Builds a launch intent for WpOnekeyChangeActivity and wraps it, with icon and label, in the
     * launcher's INSTALL_SHORTCUT broadcast. Both intents carry "duplicate" false. Afterwards a
     * download broadcast is sent, but only when a network is available and it is Wi-Fi.
     */
    private void createShortCut(Context mContext) {

	Toast.makeText(mContext, R.string.create_ing, Toast.LENGTH_SHORT).show();

	Intent newOneclickIntent = new Intent(Intent.ACTION_MAIN);
	newOneclickIntent.setClassName(mContext, WpOnekeyChangeActivity.class.getName());
	newOneclickIntent.setClass(mContext, WpOnekeyChangeActivity.class);
	newOneclickIntent.setAction(Intent.ACTION_MAIN);
	newOneclickIntent.putExtra("duplicate", false);

	Parcelable icon = Intent.ShortcutIconResource.fromContext(mContext, R.drawable.icon2);

	Intent addNewOneclickIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
	addNewOneclickIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
	addNewOneclickIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, mContext.getString(R.string.one_key_change_wallpaper_label));
	addNewOneclickIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, newOneclickIntent);
	addNewOneclickIntent.putExtra("duplicate", false);
	mContext.sendBroadcast(addNewOneclickIntent);

	try {
	    if (NetUtil.isNetworkAvailable(mContext) && NetUtil.isWifiConnected(mContext)) {
		CtxUtil.sendBroadcast(mActivity, "Picasso_ACTION_ONEKEY_DOWNLOAD");
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}

    }

    @Override
    public void onResume() {
	super.onResume();
    }

}
