/*
 * Reports the free space on external storage in bytes, or 0 when it cannot be read.
 */
package com.ixdetro.transferliveapp.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class DeviceUtil {
	private static final String TAG = DeviceUtil.class.getSimpleName();

	public static long getAvailableSpace() {
		try {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.toString());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Bytes are available blocks times block size. For example, 1000 blocks of 4096 bytes
			// give 4,096,000.
			return availableBlocks * blockSize;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}
}
