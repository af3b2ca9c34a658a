package com.alipay.b.a.a.d;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Stand-in for the system config reader of the Alipay security SDK: reads back what
 * SystemConfigUtil.saveSystemConfigValue writes, first from the process's system property, then
 * from the file .SystemConfig/&lt;configKey&gt; on external storage.
 */
public class b {

	/** The stored record for configKey, or null when there is none. */
	public static String a(String configKey) {
		try {
			String value = System.getProperty(configKey);
			if (value != null && value.length() > 0) {
				return value;
			}
			if (!c.a()) {
				return null;
			}
			File file = new File(Environment.getExternalStorageDirectory(), ".SystemConfig" + File.separator + configKey);
			if (!file.isFile()) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			try {
				char[] buf = new char[1024];
				int n;
				while ((n = reader.read(buf)) > 0) {
					sb.append(buf, 0, n);
				}
			} finally {
				reader.close();
			}
			return sb.toString();
		} catch (Throwable t) {
			return null;
		}
	}
}
