package com.lovebizhi.wallpaper.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's callback activity for payment. WeChat starts it with the answer to the PayReq sent by
 * the web page's wxpay bridge; the answer goes to payListener. It shows nothing and finishes at
 * once.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	public static PayListener payListener;

	public interface PayListener {
		void success(PayResp resp);

		void fail(PayResp resp);

		void cancel(PayResp resp);

		/** Any other result code. */
		void other(PayResp resp);
	}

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
		IWXAPI api = WXManager.getWXAPI();
		if (api == null) {
			WXManager.initWXAPI(this);
			api = WXManager.getWXAPI();
		}
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		PayListener listener = payListener;
		if (resp instanceof PayResp && listener != null) {
			PayResp payResp = (PayResp) resp;
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					listener.success(payResp);
					break;
				case BaseResp.ErrCode.ERR_COMM:
					listener.fail(payResp);
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					listener.cancel(payResp);
					break;
				default:
					listener.other(payResp);
					break;
			}
		}
		finish();
	}
}
