package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's payment task. No Alipay service or client is reachable here, so
 * no order is ever paid: pay answers with status 4000 (order payment failed), in the SDK's
 * "resultStatus={..};memo={..};result={..}" form. Like the real one, pay blocks and must not run
 * on the main thread.
 */
public class PayTask {
	/** Status for an order that was not paid. */
	public static final String STATUS_FAILED = "4000";

	private final Activity mActivity;

	public PayTask(Activity activity) {
		mActivity = activity;
	}

	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={" + STATUS_FAILED + "};memo={payment service not available};result={}";
	}
}
