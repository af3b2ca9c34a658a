package com.ixdetro.picasso.view.common.web;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixdetro.picasso.model.bean.livewallpaper.LwThirdBean;
import com.ixdetro.picasso.view.livewallpaper.LwThridDetailBottomBar;

/**
 * The handler the web screens give WebClient. A page's third-party live wallpaper (setLivapaper
 * and the #t2 links, what = 1) is opened, or downloaded and installed, as its detail bar does.
 */
public class WebClientHandler extends Handler {

	private final Context mContext;

	public WebClientHandler(Context context) {
		super(Looper.getMainLooper());
		mContext = context;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 1) {
			return;
		}
		Bundle data = msg.getData();
		LwThirdBean item = new LwThirdBean();
		item.packageName = data.getString("livePkgName");
		// The package is saved under its id: the package name names the file.
		item.id = item.packageName;
		item.name = data.getString("liveApkName");
		item.zipURL = data.getString("url");
		item.size = (int) data.getFloat("liveFileSize");
		LwThridDetailBottomBar.openOrDownload(mContext, item);
	}
}
