/*
 * Checks that ComparatorUser orders strings ignoring case, and that a shorter prefix such as "b"
 * sorts before "B2".
 */
package com.obnoto.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ComparatorUserTest {

	@Test
	public void sortsIgnoringCase() {
		List<String> keys = Arrays.asList("b", "C", "a", "B2");
		Collections.sort(keys, new ComparatorUser());
		assertEquals(Arrays.asList("a", "b", "B2", "C"), keys);
	}
}
