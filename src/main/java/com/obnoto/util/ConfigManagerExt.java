/*
 * Loads a properties file from the classpath and keeps one loaded object per path in a static
 * table, so later getInstance calls with the same path reuse it without rereading. Lookups return
 * the stored text, or the default's text when the key is absent or empty.
 */
package com.obnoto.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

public class ConfigManagerExt {

	private static ConfigManagerExt instance = null;
	private Properties properties = new Properties();
	private static Hashtable<String, ConfigManagerExt> instances = new Hashtable<String, ConfigManagerExt>();

	/**
	 * Synchronized so two threads asking for an unseen path cannot both load it; the static
	 * instance field just holds whichever object was returned last.
	 */
	public static synchronized  ConfigManagerExt getInstance(String propFileURL) {
		if (instance == null) {
			instance = new ConfigManagerExt(propFileURL);
			instances.put(propFileURL,instance);
		} else if (!instances.containsKey(propFileURL)) {
			instance = new ConfigManagerExt(propFileURL);
			instances.put(propFileURL, instance);
		} else {
			instance = instances.get(propFileURL);
		}
		return instance;
	}

	/*
	 * 加载配置文件
	 */
	private ConfigManagerExt(String propFileURL) {
		
		InputStream inStream = new BufferedInputStream(ConfigManagerExt.class.getResourceAsStream(propFileURL));
		try {	
			properties.load(inStream);	
		}
		catch (IOException e) {
			throw new IllegalStateException("加载配置文件失败：" + propFileURL, e);
		}
		finally {
			try {
				inStream.close();
			} catch (IOException e) {
				// 关闭失败不影响已读取的配置
			}
		}
	}

	/*
	 * 获得配置属性值
	 */
	public Object getConfigItem(String key, Object defaultvalue) {
		String value = properties.getProperty(key);
		// An empty value counts as missing, and a null default comes back as the text "null"
		// through String.valueOf.
		if (value == null||value.equals("")) {
			return String.valueOf(defaultvalue);
		} else {
			return value;
		}

	}
	/*
	 * 获得配置文件的所有属性键值对。
	 */
	public Properties getProperties(){
		return properties;
	}
}
