package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the GDT ad SDK's native express ad view. The stand-in ad service never loads an ad,
 * so no view of this kind is handed out; render has nothing to draw.
 */
public class NativeExpressADView extends FrameLayout {

	public NativeExpressADView(Context context) {
		super(context);
	}

	public void render() {
	}
}
