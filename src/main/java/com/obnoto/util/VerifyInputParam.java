/*
 * Checks request parameter strings one rule at a time. Each check returns a new map whose
 * resultcode is "0" on success or its own code from 1 to 5 on failure, with a Chinese description
 * in resultdesc.
 */
package com.obnoto.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 输入参数校验工具；每个校验返回resultcode（"0"为通过）及resultdesc
 */
public class VerifyInputParam {

	/**
	 * 组装校验结果
	 */
	private static HashMap<String, String> result(String resultcode, String resultdesc) {
		HashMap<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("resultcode", resultcode);
		resultMap.put("resultdesc", resultdesc);
		return resultMap;
	}

	/**
	 * 验证是否为空：null、空串及"null"均视为空
	 */
	public static HashMap<String, String> isEmpty(String value) {
		// The literal text "null", which String.valueOf produces for a null object, also fails
		// with code 1.
		if (value == null || value.equals("") || value.equals("null")) {
			return result("1", "不能为空");
		}
		return result("0", "验证通过");
	}

	/**
	 * 验证是否含有空白字符
	 */
	public static HashMap<String, String> isHasSpace(String value) {
		for (int i = 0; i < value.length(); i++) {
			// Character.isWhitespace also rejects tabs and line breaks, not only spaces.
			if (Character.isWhitespace(value.charAt(i))) {
				return result("2", "不能含有空格");
			}
		}
		return result("0", "验证通过");
	}

	/**
	 * 验证签名类型是否为指定类型
	 */
	public static HashMap<String, String> verifySignType(String signtype, String type) {
		// Because the comparison starts from type, a null signtype fails with code 3 instead of
		// throwing; type itself must not be null.
		if (!type.equals(signtype)) {
			return result("3", "签名类型须为" + type);
		}
		return result("0", "验证通过");
	}

	/**
	 * 验证是否为按指定格式书写的有效日期时间（不宽松解析）
	 */
	public static HashMap<String, String> isFormatDate(String value, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		Date date = format.parse(value, new ParsePosition(0));
		// Strict parsing rejects out-of-range fields such as month 13. Formatting the date back
		// catches what parsing still lets through, such as trailing text or unpadded fields:
		// "2026-1-5" with yyyy-MM-dd formats to "2026-01-05", so it fails.
		if (date == null || !format.format(date).equals(value)) {
			return result("4", "日期格式须为" + pattern);
		}
		return result("0", "验证通过");
	}

	/**
	 * 验证是否为min至max之间（含两端）的整数
	 */
	public static HashMap<String, String> isInRange(String value, int min, int max) {
		try {
			int number = Integer.parseInt(value);
			if (number >= min && number <= max) {
				return result("0", "验证通过");
			}
		} catch (NumberFormatException e) {
			// 非整数按超出范围处理
		}
		// Non-numeric, overflowing and out-of-range input all end here; for example, "a" or "3"
		// checked against 0 to 2 gives code 5.
		return result("5", "须为" + min + "至" + max + "之间的整数");
	}
}
