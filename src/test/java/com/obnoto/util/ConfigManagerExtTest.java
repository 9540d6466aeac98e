/*
 * Loads a classpath properties file through ConfigManagerExt and checks item lookup with defaults,
 * reuse of one instance for the same path, and failure on a missing resource.
 */
package com.obnoto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConfigManagerExtTest {

	@Test
	public void readsItemsAndDefaults() {
		ConfigManagerExt config = ConfigManagerExt.getInstance("/example.properties");
		assertEquals("UTF-8", config.getConfigItem("charset", "GBK"));
		assertEquals("GBK", config.getConfigItem("missing", "GBK"));
		// Writing through getProperties changes the shared instance; the empty value then yields
		// the default, returned as the string "15000".
		config.getProperties().setProperty("blank", "");
		assertEquals("15000", config.getConfigItem("blank", 15000));
		assertTrue(config.getProperties().containsKey("securitykey"));
		assertSame(config, ConfigManagerExt.getInstance("/example.properties"));
	}

	@Test(expected = IllegalStateException.class)
	public void missingResourceFails() {
		ConfigManagerExt.getInstance("/no-such.properties");
	}
}
