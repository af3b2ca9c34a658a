/*
 * Turns download requests into intents that carry an integer "type" command, and hands each one
 * straight to DownloadService.start, which routes it to the single DownloadManager. Every intent
 * here uses the action string that start checks for; start drops any intent without it. The
 * add-style methods all send command 6 with a "down_type" naming the content kind. Pause,
 * pause-all, stop, delete and shutdown each send their own command code, carrying only the fields
 * that command reads.
 */
package com.ixdetro.picasso.download;

import android.content.Context;
import android.content.Intent;

import com.ixdetro.picasso.model.bean.AppBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwThirdBean;
import com.ixdetro.picasso.model.bean.scorewall.SWBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;

import java.util.List;

public class DownloadCommonUtils {

	/**
	 * Picks the add helper from the item's meta type and casts the item to the matching bean
	 * class, so a meta type that disagrees with the object's class throws ClassCastException. Meta
	 * types other than 2, 3, 17, 21 and 26 fall through the switch, and nothing is sent.
	 */
	public static void add(Context context, ItemBean item) {

		int type = item.metaInfo().type;
		switch (type) {
		case 2: {
			LwBean lwBean = (LwBean) item;
			addLw(context, lwBean.id, lwBean.name, lwBean.imageURL,
					lwBean.zipURL, lwBean.diy);
			break;
		}
		case 3: {
			SlBean slBean = (SlBean) item;
			addSl(context, slBean.id, slBean.name, slBean.thumbURL,
					slBean.zipURL, slBean.flag);
			break;
		}
		case 21: {
			LwThirdBean lwBean = (LwThirdBean) item;
			addTw(context, lwBean.id, lwBean.zipURL);
			break;
		}
		case 17: {
			AppBean appBean = (AppBean) item;
			addAd(context, appBean.id, appBean.apkURL);
			break;
		}
		case 26: {
			SWBean swBean = (SWBean) item;
			addScoreApk(context, swBean.id,swBean.apkURL);
			break;
		}

		}
	}

	/**
	 * Sends command 3. DownloadService ignores it when the id is empty; otherwise it pauses every
	 * queued or downloading task with that id. There, down_type is only logged.
	 */
	public static void pause(Context context, ItemBean item) {

		Intent intent = new Intent("com.ixdetro.picasso.download.DownloadService");
		intent.putExtra("type", 3);
		intent.putExtra("id", item.id);
		intent.putExtra("down_type", item.metaInfo().type);
		DownloadService.start(context, intent);
	}

	public static void addLw(Context context, String id, String name,
			String imgUrl, String url, int diy) {
		DownloadService.start(context, getIntentForSlAndLw(id, name, imgUrl,
				url, 2, diy));
	}

	public static void addSl(Context context, String id, String name,
			String imgUrl, String url, int flag) {
		// Screen lockers reuse the shared builder with diy 0 and then add the flag extra.
		// DownloadService's add branch reads it, and DownloadManager keeps it in the task only for
		// down type 3.
		Intent intent = getIntentForSlAndLw(id, name, imgUrl, url,
				3, 0);
		intent.putExtra("flag", flag);
		DownloadService.start(context, intent);
	}

	/**
	 * Builds the command-6 add intent shared by live wallpapers and screen lockers. Type becomes
	 * down_type, which later chooses the temp directory in DownloadManager.newDownloadTask.
	 */
	private static Intent getIntentForSlAndLw(String id, String name,
			String imgUrl, String url, int type, int diy) {
		Intent intent = new Intent("com.ixdetro.picasso.download.DownloadService");
		intent.putExtra("type", 6);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("imgUrl", imgUrl);
		intent.putExtra("url", url);
		intent.putExtra("down_type", type);
		intent.putExtra("diy", diy);
		return intent;
	}

	/**
	 * No name or image url is sent, so the add branch reads both as null; the manager builds type
	 * 21 tasks with a null image url anyway.
	 */
	public static void addTw(Context context, String id, String url) {
		Intent intent = new Intent("com.ixdetro.picasso.download.DownloadService");
		intent.putExtra("type", 6);
		intent.putExtra("id", id);
		intent.putExtra("url", url);
		intent.putExtra("down_type", 21);
		DownloadService.start(context, intent);
	}

	public static void addAd(Context context, String id, String url) {
		Intent intent = new Intent("com.ixdetro.picasso.download.DownloadService");
		intent.putExtra("type", 6);
		intent.putExtra("id", id);
		intent.putExtra("url", url);
		intent.putExtra("down_type", 17);
		DownloadService.start(context, intent);
	}
	
	/**
	 * 积分墙
	 */
	public static void addScoreApk(Context context, String id, String url) {
		// Same shape as addAd, but down_type 26 makes the manager save into
		// Const.Dir.LOCAL_SCORE_APK.
		Intent intent = new Intent("com.ixdetro.picasso.download.DownloadService");
		intent.putExtra("type", 6);
		intent.putExtra("id", id);
		intent.putExtra("url", url);
		intent.putExtra("down_type", 26);
		DownloadService.start(context, intent);
	}

	public static void pauseAll(Context context) {
		Intent intent = new Intent("com.ixdetro.picasso.download.DownloadService");
		// Command 9 makes DownloadService close the manager and discard it. The next command
		// creates a fresh, stopped manager.
		intent.putExtra("type", 9);
		DownloadService.start(context, intent);
	}
	
	public static void stopApk(Context context, String id) {

		Intent intent = new Intent("com.ixdetro.picasso.download.DownloadService");
		intent.putExtra("type", 10);
		intent.putExtra("id", id);
		DownloadService.start(context, intent);
	}
	
	

	public static void stopDownloadService(Context context) {
		Intent intent = new Intent("com.ixdetro.picasso.download.DownloadService");
		// Command 7 closes the manager and clears the static reference, the same end state as
		// pauseAll.
		intent.putExtra("type", 7);
		DownloadService.start(context, intent);
	}

	/**
	 * deleteType travels as delete_type. DownloadManager removes a leftover temp file only for 2
	 * or 3.
	 */
	public static void delete(Context context, String id, int deleteType) {
		Intent intent = new Intent("com.ixdetro.picasso.download.DownloadService");
		intent.putExtra("type", 4);
		intent.putExtra("delete_type", deleteType);
		intent.putExtra("id", id);
		DownloadService.start(context, intent);
	}
	

	public static void stopAll(Context context, List<String> list) {
		// Sends one command-10 intent per id, in list order; an empty list sends nothing.
		for (int i = 0; i < list.size(); i++) {
			DownloadCommonUtils.stopApk(context, list.get(i));
		}
	}

}
