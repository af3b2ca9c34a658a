package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;
import android.os.Environment;

import com.alipay.b.a.a.a.a.c;
import com.alipay.b.a.a.a.a_2;
import com.alipay.b.a.a.d.b;
import com.alipay.b.a.a.d.e;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Every method catches all Throwables. Reads return null and writes silently do nothing.
 */
public class SystemConfigUtil {
	/**
	 * 根据fileName和key获取指定内容,该内容是利用saveSecureValue()方式写入文件中
	 */
	public static String getSecureValue(Context context,
			String aliucIdentifier, String aliucKey) {
		// A null context or a rejected identifier or key returns null before any read.
		if (context == null || a_2.a(aliucIdentifier) || a_2.a(aliucKey)) {
			return null;
		}
		try {
			String envNomalData = e
					.a(context, aliucIdentifier, aliucKey, "");
			if (a_2.a(envNomalData)) {
				return null;
			}
			// This reverses the c.a(c.a(), value) write in saveSecureValue, so the two calls must
			// stay paired.
			return c.b(c.a(), envNomalData);
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * 根据fileName和key获取指定内容,该内容是利用saveSystemConfigValue()方式写入文件中
	 */
	public synchronized static String getSystemConfigValue(String configKey,
			String dataKey) {
		// Both config methods are synchronized on the class, so one save's read-merge-write cannot
		// interleave with another.
		if (a_2.a(configKey) || a_2.a(dataKey)) {
			return null;
		}
		try {
			String envConfigString = b.a(configKey);
			if (a_2.a(envConfigString)) {
				return null;
			} else {
				JSONObject envConfigJo = new JSONObject(envConfigString);
				// getString throws if dataKey is absent, and the catch turns that into null.
				String envRecordString = envConfigJo.getString(dataKey);
				if (a_2.a(envRecordString)) {
					return null;
				} else {
					return c.b(c.a(), envRecordString);
				}
			}
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * 根据identifier和key将value写入指定的文件中
	 */
	public static void saveSecureValue(Context context, String identifier,
			String key, String value) {
		if (a_2.a(identifier) || a_2.a(key) || context == null) {
			return;
		}
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(key, c.a(c.a(), value));
			e.a(context, identifier, map);
		} catch (final Throwable e) {
			return;
		}
	}

	/**
	 * 将指定的value写入系统路径中，key,value采用JSONObject类型保存,如果没有则新建
	 * 该方式如果在app运行过程中存储，则存储内容可以在app生命期中一直存在
	 */
	public static synchronized void saveSystemConfigValue(String configKey,
			String dataKey, String dataValue) {
		if (a_2.a(configKey) || a_2.a(dataKey)) {
			return;
		}
		try {
			String envConfigString = b.a(configKey);
			JSONObject envConfigRecordsJo = new JSONObject();
			// Existing entries are kept and only dataKey is overwritten. Unparseable content is
			// replaced by an empty record, which drops the earlier entries.
			if (a_2.b(envConfigString)) {
				try {
					envConfigRecordsJo = new JSONObject(envConfigString);
				} catch (Exception e) {
					envConfigRecordsJo = new JSONObject();
				}
			}
			envConfigRecordsJo.put(dataKey,
					c.a(c.a(), dataValue));
			envConfigString = envConfigRecordsJo.toString();
			try {
				if (!a_2.a(envConfigString)) {
					// The system property lasts only for this process. The file written below
					// outlives it.
					System.setProperty(configKey, envConfigString);
				}
			} catch (Throwable e) {
			}
			if (com.alipay.b.a.a.d.c.a()) {
				String sdConfigFilePath = ".SystemConfig" + File.separator
						+ configKey;
				try {
					if (com.alipay.b.a.a.d.c.a()) {
						File sdConfigFile = new File(
								Environment.getExternalStorageDirectory(),
								sdConfigFilePath);
						if (!sdConfigFile.exists()) {
							sdConfigFile.getParentFile().mkdirs();
						}
						String filePath = sdConfigFile.getAbsolutePath();
						File configfile = new File(filePath);
						FileWriter fileWriter = null;
						try {
							// false overwrites the whole file with the full record. Write failures
							// are ignored, but the property still holds the value.
							fileWriter = new FileWriter(configfile, false);
							fileWriter.write(envConfigString);
						} catch (Exception e) {
						} finally {
							try {
								if (fileWriter != null) {
									fileWriter.close();
								}
							} catch (IOException e) {
							}
						}
					}
				} catch (Exception e) {
				}
			}
		} catch (final Throwable e) {
			return;
		}
	}
}
