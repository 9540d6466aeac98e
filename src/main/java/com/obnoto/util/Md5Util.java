/*
 * Builds request signatures. verifyGlobalParam checks the required gateway fields, and
 * getSignFromInputMap then collects the string-valued entries. getSign joins those entries as
 * key=value pairs sorted case-insensitively by key, URL-encodes the result, and has getKeyedDigest
 * hash it followed by the security key into lowercase hex. md5 is a separate unkeyed hex digest.
 * Validation results travel as maps holding code and desc, where "0" means success.
 */
package com.obnoto.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 摘要签名工具
 * 
 */

public class Md5Util {
	//记录Log4j信息
	private static final Logger log=Logger.getLogger(Md5Util.class);

	/**
	 * 获得sign值
	 * @param map 交易信息
	 * @param securityKey 安全校验码
	 * @param signType 验签方式 MD5或SHA-1
	 * @param charset 编码方式
	 * @return sign值
	 */
	public static String getSign(HashMap<String, String> map, String securityKey, String signType, String charset) {
		Set<String> mapkey = map.keySet();
		ArrayList<Object> mapkeyArrayList = new ArrayList<Object>(Arrays.asList(mapkey.toArray()));
		// ComparatorUser puts "apple" before "Zip", although plain String order would put "Zip"
		// first; keys that differ only in case compare equal, and the stable sort keeps their set
		// order.
		Collections.sort(mapkeyArrayList, new ComparatorUser());
		String item = null;
		StringBuffer orgBuffer = new StringBuffer();
		for (int i = 0; i < mapkeyArrayList.size(); i++) {
			item = String.valueOf(mapkeyArrayList.get(i));
			orgBuffer.append(item);
			orgBuffer.append("=");
			// A null value adds nothing after "=", so the key contributes "key="; with {b=2, a=1}
			// the loop builds "a=1&b=2&".
			if (map.get(item) != null) {
				orgBuffer.append(String.valueOf(map.get(item)));
			} else {
				orgBuffer.append("");
			}
			orgBuffer.append("&");
		}
		String encodeString = String.valueOf(orgBuffer);
		// Drops the trailing "&" left by the loop, turning "a=1&b=2&" into "a=1&b=2".
		if (encodeString.substring(encodeString.length() - 1, encodeString.length()).equals("&")) {
			encodeString = encodeString.substring(0, encodeString.length() - 1);
		}
		
		log.info("验签原始串(sign)："+encodeString);
		try {
			// Encoding runs before hashing, so "=" and "&" are hashed as %3D and %26. With an
			// unsupported charset the string stays unencoded, but getKeyedDigest then fails on the
			// same charset and the method returns null.
			encodeString=URLEncoder.encode(encodeString,charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		
		// Argument order differs from this method's: getKeyedDigest takes signType before the key.
		return getKeyedDigest(encodeString, signType, securityKey, charset);
	}

	/**
	 * 参数验证商户交易信息——加验签成功返回签名
	 * @param inputMap 交易信息
	 * @param securityKey 安全校验码
	 * @param charSet 编码方式
	 * @return 返回码、描述信息及签名
	 */
	public static HashMap<String, String> getSignFromInputMap(Map inputMap, String securityKey, String charSet) {
		HashMap<String, String> returnMap = new HashMap<String, String>();
		HashMap<String, String> verifyMap = verifyGlobalParam(inputMap);
		returnMap.put("code", verifyMap.get("code"));
		returnMap.put("desc", verifyMap.get("desc"));
		// Stops at the first failed global check and returns only code and desc, with no sign
		// entry.
		if (!"0".equals(returnMap.get("code"))) {
			return returnMap;
		}
		HashMap<String, String> protocolMap = new HashMap<String, String>();
		Set set = inputMap.entrySet();
		Iterator it = set.iterator();
		while (it.hasNext()) {
			Map.Entry se = (Map.Entry) it.next();
			Object value = se.getValue();
			String key = (String) se.getKey();
			// Only String values are signed, and the sign and securitykey fields are left out, so
			// the digest never covers an incoming signature or a key sent as a field.
			if ((value instanceof String) 
					&& !"sign".equals(key) 
					&& !"securitykey".equals(key)) {
				protocolMap.put(key, String.valueOf(value));
			}
		}
		// signtype is read from the raw input after verifyGlobalParam has already run it through
		// verifySignType with "MD5".
		String sign = getSign(protocolMap, securityKey, String.valueOf(inputMap.get("signtype")), charSet);
		returnMap.put("sign", sign);
		return returnMap;
	}

	/**
	 * 商户提交到网关中全局参数验证;供getSignFromInputMap调用
	 * @param inputMap 商户提交信息
	 * @return 返回码及描述信息
	 */
	public static HashMap<String, String> verifyGlobalParam(Map inputMap) {

		// Fields are checked in a fixed order: signtype, timestamp, returntype, version, systemid,
		// platformid. The first result whose resultcode is not "0" returns that code, plus a desc
		// naming the field and its value.
		HashMap<String, String> returnMap = new HashMap<String, String>();

		/* 验证签名类型 */
		String signtype = String.valueOf(inputMap.get("signtype"));
		HashMap<String, String> verifyMap = VerifyInputParam.isEmpty(signtype);
		if (!verifyMap.get("resultcode").equals("0")) {
			returnMap.put("code", verifyMap.get("resultcode"));
			returnMap.put("desc", "参数signtype输入值：" + signtype + " " + verifyMap.get("resultdesc"));
			return returnMap;
		}

		verifyMap = VerifyInputParam.isHasSpace(signtype);
		if (!verifyMap.get("resultcode").equals("0")) {
			returnMap.put("code", verifyMap.get("resultcode"));
			returnMap.put("desc", "参数signtype输入值：" + signtype + " " + verifyMap.get("resultdesc"));
			return returnMap;
		}

		verifyMap = VerifyInputParam.verifySignType(signtype, "MD5");
		if (!verifyMap.get("resultcode").equals("0")) {
			returnMap.put("code", verifyMap.get("resultcode"));
			returnMap.put("desc", "参数signtype输入值：" + signtype + " " + verifyMap.get("resultdesc"));
			return returnMap;
		}

		/* 验证提交时间 */
		String timestamp = String.valueOf(inputMap.get("timestamp"));
		verifyMap = VerifyInputParam.isEmpty(timestamp);
		if (!verifyMap.get("resultcode").equals("0")) {
			returnMap.put("code", verifyMap.get("resultcode"));
			returnMap.put("desc", "参数timestamp输入值：" + timestamp + " " + verifyMap.get("resultdesc"));
			return returnMap;
		}

		verifyMap = VerifyInputParam.isHasSpace(timestamp);
		if (!verifyMap.get("resultcode").equals("0")) {
			returnMap.put("code", verifyMap.get("resultcode"));
			returnMap.put("desc", "参数timestamp输入值：" + timestamp + " " + verifyMap.get("resultdesc"));
			return returnMap;
		}

		// timestamp must also parse with the pattern yyyyMMddHHmmss, which runs from year down to
		// second in 14 characters.
		verifyMap = VerifyInputParam.isFormatDate(timestamp, "yyyyMMddHHmmss");
		if (!verifyMap.get("resultcode").equals("0")) {
			returnMap.put("code", verifyMap.get("resultcode"));
			returnMap.put("desc", "参数timestamp输入值：" + timestamp + " " + verifyMap.get("resultdesc"));
			return returnMap;
		}

		/* 验证 返回数据格式 */
		String returntype = String.valueOf(inputMap.get("returntype"));
		verifyMap = VerifyInputParam.isEmpty(returntype);
		if (!verifyMap.get("resultcode").equals("0")) {
			returnMap.put("code", verifyMap.get("resultcode"));
			returnMap.put("desc", "参数returntype输入值：" + returntype + " " + verifyMap.get("resultdesc"));
			return returnMap;
		}

		verifyMap = VerifyInputParam.isHasSpace(returntype);
		if (!verifyMap.get("resultcode").equals("0")) {
			returnMap.put("code", verifyMap.get("resultcode"));
			returnMap.put("desc", "参数returntype输入值：" + returntype + " " + verifyMap.get("resultdesc"));
			return returnMap;
		}
		// returntype is also passed to isInRange with bounds 1 and 2.
		verifyMap = VerifyInputParam.isInRange(returntype, 1, 2);
		if (!verifyMap.get("resultcode").equals("0")) {
			returnMap.put("code", verifyMap.get("resultcode"));
			returnMap.put("desc", "参数returntype输入值：" + returntype + " " + verifyMap.get("resultdesc"));
			return returnMap;
		}

		/* 验证 版本号 */
		String version = String.valueOf(inputMap.get("version"));
		// version, systemid and platformid get only the empty and space checks, with no format or
		// range test.
		verifyMap = VerifyInputParam.isEmpty(version);
		if (!verifyMap.get("resultcode").equals("0")) {
			returnMap.put("code", verifyMap.get("resultcode"));
			returnMap.put("desc", "参数version输入值：" + version + " " + verifyMap.get("resultdesc"));
			return returnMap;
		}

		verifyMap = VerifyInputParam.isHasSpace(version);
		if (!verifyMap.get("resultcode").equals("0")) {
			returnMap.put("code", verifyMap.get("resultcode"));
			returnMap.put("desc", "参数version输入值：" + version + " " + verifyMap.get("resultdesc"));
			return returnMap;
		}

		/* 验证 系统id */
		String systemid = String.valueOf(inputMap.get("systemid"));
		verifyMap = VerifyInputParam.isEmpty(systemid);
		if (!verifyMap.get("resultcode").equals("0")) {
			returnMap.put("code", verifyMap.get("resultcode"));
			returnMap.put("desc", "参数systemid输入值：" + systemid + " " + verifyMap.get("resultdesc"));
			return returnMap;
		}

		verifyMap = VerifyInputParam.isHasSpace(systemid);
		if (!verifyMap.get("resultcode").equals("0")) {
			returnMap.put("code", verifyMap.get("resultcode"));
			returnMap.put("desc", "参数systemid输入值：" + systemid + " " + verifyMap.get("resultdesc"));
			return returnMap;
		}

		/* 验证 平台id */
		String platformid = String.valueOf(inputMap.get("platformid"));
		verifyMap = VerifyInputParam.isEmpty(platformid);
		if (!verifyMap.get("resultcode").equals("0")) {
			returnMap.put("code", verifyMap.get("resultcode"));
			returnMap.put("desc", "参数platformid输入值：" + platformid + " " + verifyMap.get("resultdesc"));
			return returnMap;
		}

		verifyMap = VerifyInputParam.isHasSpace(platformid);
		if (!verifyMap.get("resultcode").equals("0")) {
			returnMap.put("code", verifyMap.get("resultcode"));
			returnMap.put("desc", "参数platformid输入值：" + platformid + " " + verifyMap.get("resultdesc"));
			return returnMap;
		}
		// Reached only when every check above returned "0".
		returnMap.put("code", "0");
		returnMap.put("desc", "全局参数验证通过");
		return returnMap;
	}

	/**
	 * 使用指定的算法生成字符串摘要
	 * 
	 * @param signType 验签方式 MD5、SHA-1
	 * @param str 生成摘要种子
	 * @param charset 编码方式
	 * @return 摘要串，16进制
	 */
	public static String md5(String str, String signType, String charset) {
		// Null input gives null, and an unknown algorithm or unsupported charset returns the input
		// itself unhashed.
		if (str == null) {
			return null;
		}
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance(signType);
			messageDigest.reset();
			messageDigest.update(str.getBytes(charset));
		} catch (NoSuchAlgorithmException e) {
			return str;
		} catch (UnsupportedEncodingException e) {
			return str;
		}

		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {
			// Pads single-digit bytes with a leading zero, so byte 0x0A gives "0a" and a 16-byte
			// MD5 digest always gives 32 characters.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			} else {
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		}

		return String.valueOf(md5StrBuff);
	}

	/**
	 * 生成带密钥的消息摘要（消息后接密钥）
	 * 
	 * @param strSrc 生成摘要的种子
	 * @param key 摘要密钥,为空时按空串处理
	 * @param signType 验签方式MD5、SHA-1
	 * @param charset 使用密钥对消息进行验签的编码方式
	 * @return 摘要串，16进制形式
	 */
	public static String getKeyedDigest(String strSrc, String signType, String key, String charset) {

		try {
			MessageDigest messageDigest = MessageDigest.getInstance(signType);
			messageDigest.update(strSrc.getBytes(charset));
			// A null key is treated as empty, so the digest then covers only the message bytes.
			if (key == null) {
				key = "";
			}
			String result = "";
			// digest with the key bytes adds them after the message and finishes, so "a=1" with
			// key "k" hashes the bytes of "a=1k".
			byte[] digest = messageDigest.digest(key.getBytes(charset));
			for (int i = 0; i < digest.length; i++) {
				// OR with 0xFFFFFF00 always yields eight hex digits, for example "ffffff0a" for
				// byte 0x0A, and substring(6) keeps the last two, so each byte gives exactly two
				// lowercase digits.
				result += Integer.toHexString((0x000000FF & digest[i]) | 0xFFFFFF00).substring(6);
			}
			return result;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure, such as an unknown signType, an unsupported charset or a null strSrc, ends
		// here with null.
		return null;
	}

}
