package com.ixdetro.picasso.view.scroewall;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.view.GeneralDialogFragment;
import com.ixdetro.picasso.view.livewallpaper.LwDetailBottomBar;
import com.lovebizhi.wallpaper.R;

/**
 * The score wall over a live wallpaper that costs more points than the user has: how many are
 * missing and the apps whose install earns them. The bar's USESCORE tells it, when it comes back,
 * that the user went to earn points.
 */
public class SWScoreDialogFragment extends GeneralDialogFragment {
	private static final String KEY_ITEM = "item";

	private LwBean mItem;

	public static SWScoreDialogFragment newInstance(LwBean item) {
		SWScoreDialogFragment f = new SWScoreDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable(KEY_ITEM, item);
		f.setArguments(args);
		return f;
	}

	public static void launch(FragmentActivity activity, LwBean item) {
		try {
			newInstance(item).show(activity.getSupportFragmentManager(), null);
			LwDetailBottomBar.USESCORE = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mItem = (LwBean) getArguments().getSerializable(KEY_ITEM);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sw_score_layout, container, false);
		int need = mItem == null ? 0 : mItem.score;
		SWScoreManager.bindScoreWall(getActivity(), v,
				getString(R.string.sw_need_score, need, SWScoreManager.getLocalScore().totalScore));
		return v;
	}
}
