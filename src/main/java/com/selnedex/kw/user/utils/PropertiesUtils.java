/*
 * Looks up one key in the bundled configs.properties resource. A missing file or key is caught and
 * yields null.
 */
package com.selnedex.kw.user.utils;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取assets文件夹中的配置文件
 *
 */
public class PropertiesUtils {

	public static String getProperties(String key) {
		String value = null;
		Properties pro = new Properties();
		try (InputStream in = PropertiesUtils.class
				.getResourceAsStream("/assets/configs.properties")) {
			pro.load(in);
			String propertie = pro.getProperty(key);
			// Properties.load reads bytes as ISO-8859-1, so re-encoding recovers the raw bytes,
			// which are then decoded as GBK.
			value = new String(propertie.getBytes("ISO-8859-1"), "gbk");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;

	}
}
