/*
 * Loads dataproc.properties from the classpath once, during class initialization, and answers
 * every lookup from that in-memory copy. A missing or unreadable file is only logged, and lookups
 * then return null.
 */
package com.bridator.dataproc.common.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 读取类路径下的配置文件 dataproc.properties
 */
public class PropertiesUtil {

	/**
	 * Declared before props because static fields initialize in textual order and load() logs
	 * through this field.
	 */
	private static final LogUtil log = new LogUtil(PropertiesUtil.class);

	//配置文件名
	private static final String FILE_NAME = "dataproc.properties";

	private static final Properties props = load();

	private static Properties load() {
		Properties properties = new Properties();
		InputStream is = PropertiesUtil.class.getClassLoader().getResourceAsStream(FILE_NAME);
		if (is == null) {
			log.error("找不到配置文件：" + FILE_NAME);
			return properties;
		}
		// Read as UTF-8 so non-ASCII values load correctly, and try-with-resources also closes the
		// underlying stream.
		try (InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
			properties.load(reader);
		} catch (Exception e) {
			log.error("读取配置文件出错：" + FILE_NAME, e);
		}
		return properties;
	}

	/**
	 * 取配置值，配置文件中没有该键时返回null
	 */
	public static String getPropertiesValue(String key) {
		return props.getProperty(key);
	}
}
