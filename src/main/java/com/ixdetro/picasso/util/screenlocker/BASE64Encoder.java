package com.ixdetro.picasso.util.screenlocker;

import android.util.Base64;

/**
 * Base64 text of bytes, in the standard alphabet with padding and no line breaks.
 */
public class BASE64Encoder {

	public String encode(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
