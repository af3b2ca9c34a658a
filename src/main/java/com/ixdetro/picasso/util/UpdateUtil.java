/*
 * Picks how to update the app. It either runs the APK download notice task for the given url or
 * opens a market details page through ACTION_VIEW. The choice depends on a version code read from
 * online config.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixdetro.picasso.task.common.ApkDownloadDialogNoticeTask;
import com.ixdetro.util.CtxUtil;

public class UpdateUtil {

	public static void update(Context ctx, String url){
		String localUpdateVersion = UmengOnlineUtil.getConfigParam(ctx, "picasso_local_update");
		if(TextUtils.isEmpty(localUpdateVersion)){
			defUpdate(ctx, url);
		}else{
			// Example: with config 120 and installed 118, 120 >= 118, so the download task runs.
			// With config 100 the market intent is tried, and if starting that activity throws,
			// the download task runs as a fallback.
			int version = Integer.parseInt(localUpdateVersion);
			int curV = CtxUtil.getVersionCode(ctx);
			if(version >= curV){
				defUpdate(ctx, url);
			}else{
				try {
	                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lovebizhi.wallpaper")));
                } catch (Exception e) {
                	e.printStackTrace();
                	defUpdate(ctx, url);
                }
			}
		}
	}
	
    private static void defUpdate(Context context, String url){
        ApkDownloadDialogNoticeTask task = new ApkDownloadDialogNoticeTask(context, url, true, false, false, null);
        task.execute();
    }
    
}
