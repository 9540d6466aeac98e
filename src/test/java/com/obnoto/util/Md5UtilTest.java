/*
 * Checks Md5Util digests against known values, the sorted and keyed field signature, and
 * getSignFromInputMap, which signs a request map only when its required fields pass validation.
 */
package com.obnoto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class Md5UtilTest {

	@Test
	public void digests() {
		// These are the standard MD5 and SHA-1 test vectors for "abc", in lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc", "MD5", "UTF-8"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Md5Util.md5("abc", "SHA-1", "UTF-8"));
		// A keyed digest hashes the value with the key appended, and a null key adds nothing.
		assertEquals(Md5Util.md5("abckey", "MD5", "UTF-8"), Md5Util.getKeyedDigest("ab", "MD5", "ckey", "UTF-8"));
		assertEquals(Md5Util.md5("abc", "SHA-1", "UTF-8"), Md5Util.getKeyedDigest("abc", "SHA-1", null, "UTF-8"));
		// For an unknown algorithm name, md5 returns the input unchanged but getKeyedDigest
		// returns null.
		assertEquals("abc", Md5Util.md5("abc", "NONE", "UTF-8"));
		assertNull(Md5Util.getKeyedDigest("abc", "NONE", "key", "UTF-8"));
	}

	@Test
	public void signsSortedEncodedFields() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("b", "2");
		map.put("A", "金 1");
		map.put("c", null);
		// The expected digest input joins the fields sorted by key ignoring case, URL-encodes the
		// whole joined string, and appends the key.
		assertEquals(Md5Util.md5("A%3D%E9%87%91+1%26b%3D2%26c%3Dkey", "MD5", "UTF-8"), Md5Util.getSign(map, "key", "MD5", "UTF-8"));
	}

	/**
	 * Builds a request that passes every check; the tests change one field at a time.
	 */
	private static HashMap<String, Object> request() {
		HashMap<String, Object> input = new HashMap<String, Object>();
		input.put("signtype", "MD5");
		input.put("timestamp", "20261216232240");
		input.put("returntype", "2");
		input.put("version", "1.0");
		input.put("systemid", "S1");
		input.put("platformid", "P1");
		return input;
	}

	@Test
	public void signsValidRequestWithoutSignFields() {
		HashMap<String, Object> input = request();
		HashMap<String, String> fields = new HashMap<String, String>();
		for (String key : input.keySet()) {
			fields.put(key, (String) input.get(key));
		}
		// These fields are added after the copy, so matching the expected sign shows that sign,
		// securitykey and the non-string amount are left out of the signature.
		input.put("sign", "old");
		input.put("securitykey", "key");
		input.put("amount", Integer.valueOf(1));
		HashMap<String, String> result = Md5Util.getSignFromInputMap(input, "key", "UTF-8");
		assertEquals("0", result.get("code"));
		assertEquals(Md5Util.getSign(fields, "key", "MD5", "UTF-8"), result.get("sign"));
	}

	@Test
	public void eachCheckRejectsItsField() {
		String[][] cases = { { "systemid", null }, { "version", "1 0" }, { "signtype", "SHA-1" },
				{ "timestamp", "20261316232240" }, { "timestamp", "2026121623224" }, { "returntype", "3" }, { "returntype", "a" } };
		Set<String> codes = new HashSet<String>();
		for (String[] c : cases) {
			HashMap<String, Object> input = request();
			input.put(c[0], c[1]);
			HashMap<String, String> result = Md5Util.getSignFromInputMap(input, "key", "UTF-8");
			assertFalse(c[1], "0".equals(result.get("code")));
			// The description names the field and the rejected value, followed by a space.
			assertTrue(result.get("desc"), result.get("desc").startsWith("参数" + c[0] + "输入值：" + c[1] + " "));
			assertFalse(result.containsKey("sign"));
			codes.add(result.get("code"));
		}
		// The two timestamp cases share a code, as do the two returntype cases, so seven cases
		// give five distinct codes.
		assertEquals(5, codes.size());
	}
}
