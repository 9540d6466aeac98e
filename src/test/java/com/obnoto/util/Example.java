/*
 * Command-line demo that builds a field map from key=value arguments and signs it with the
 * configured key and charset. It then posts the fields and the sign to the gateway URL given as
 * the first argument.
 */
package com.obnoto.util;

import java.util.HashMap;

/**
 * 示例：读取配置、生成签名并向网关提交请求
 * 用法：Example 网关URL 字段=值 ...
 */
public class Example {

	public static void main(String[] args) {
		ConfigManagerExt config = ConfigManagerExt.getInstance("/example.properties");
		String securitykey = String.valueOf(config.getConfigItem("securitykey", ""));
		String charset = String.valueOf(config.getConfigItem("charset", "UTF-8"));

		HashMap<String, Object> fields = new HashMap<String, Object>();
		for (int i = 1; i < args.length; i++) {
			int index = args[i].indexOf('=');
			fields.put(args[i].substring(0, index), args[i].substring(index + 1));
		}

		HashMap<String, String> signMap = Md5Util.getSignFromInputMap(fields, securitykey, charset);
		// A code other than "0" means signing was refused, so the description is printed and
		// nothing is sent.
		if (!"0".equals(signMap.get("code"))) {
			System.out.println(signMap.get("code") + " " + signMap.get("desc"));
			return;
		}
		fields.put("sign", signMap.get("sign"));
		// Both timeouts are 15000; returntype also selects the format of the fallback reply when
		// the request fails.
		String reply = HttpClientConnect.submitPostForClour(fields, args[0], 15000, 15000, String.valueOf(fields.get("returntype")));
		System.out.println("sign：" + signMap.get("sign"));
		System.out.println("网关返回：" + reply);
	}
}
