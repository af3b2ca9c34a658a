package com.lovebizhi.wallpaper.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixdetro.picasso.view.user.WXLoginUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's callback activity for sign-in. WeChat starts it with the answer to the request sent by
 * WXLoginUtil.loginWX; the answer goes to loginControlListener, which is cleared after one use.
 * It shows nothing and finishes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public static WXLoginUtil.WXLoginAuthorizationListener loginControlListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handle(intent);
	}

	private void handle(Intent intent) {
		boolean handled = WXLoginUtil.getWXAPI(this).handleIntent(intent, this);
		if (!handled) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	/**
	 * ERR_OK is a granted sign-in, ERR_USER_CANCEL a cancel; any other code counts as denied.
	 */
	@Override
	public void onResp(BaseResp resp) {
		WXLoginUtil.WXLoginAuthorizationListener listener = loginControlListener;
		if (resp instanceof SendAuth.Resp && listener != null) {
			loginControlListener = null;
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					listener.success(authResp);
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					listener.cancel(authResp);
					break;
				default:
					listener.denied(authResp);
					break;
			}
		}
		finish();
	}
}
