/*
 * Sends POST requests with Apache Commons HttpClient and returns the response body as a string.
 * getPostResponseWithHttpClient uses one static multi-threaded connection manager, and SetPara
 * applies its timeouts and pool limits lazily on first use. submitPost and submitPostForClour each
 * build a single-use simple manager with the caller's timeouts. On failure, each of the three
 * request methods returns a fixed payload chosen by paramType: "1" gives an XML resmap and "2" a
 * JSON object, both with resultcode -1, and any other value gives an empty string.
 */
package com.obnoto.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;

/**
 * 使用HttpClient提交请求
 * 
 */
public class HttpClientConnect {
	//增加Log4j日志记录
	private static final Logger log=Logger.getLogger(HttpClientConnect.class);
	/**
	 * Shared pool used only by getPostResponseWithHttpClient; its parameters stay at library
	 * defaults until SetPara runs.
	 */
	private static MultiThreadedHttpConnectionManager manager = new MultiThreadedHttpConnectionManager();
	 
	/**
	 * Milliseconds, so connecting and reading each wait at most 15 seconds.
	 */
	private static int connectionTimeOut = 15000;
	private static int socketTimeOut = 15000;
	/**
	 * The shared pool allows up to 5 connections to one host and 40 across all hosts.
	 */
	private static int maxConnectionPerHost = 5;
	private static int maxTotalConnections = 40;
	/**
	 * Set by SetPara so later requests skip reapplying the limits.
	 */
	private static boolean initialed = false;

	/**
	 * Copies the four static limits into the shared manager; changing those fields afterwards has
	 * no effect unless this runs again.
	 */
	public static void SetPara() {
		 
		manager.getParams().setConnectionTimeout(connectionTimeOut);
		manager.getParams().setSoTimeout(socketTimeOut);
		manager.getParams().setDefaultMaxConnectionsPerHost(maxConnectionPerHost);
		manager.getParams().setMaxTotalConnections(maxTotalConnections);
		initialed = true;

	}

	/**
	 * 向网关发出请求
	 * @param url 网关URL
	 * @param encode 编码方式
	 * @param inputstr 请求数据
	 * @param paramType 提交数据类型
	 * @return 返回处理结果
	 */
	public static String getPostResponseWithHttpClient(String url, String encode, String inputstr, String paramType) {
		if (manager == null) {
			manager = new MultiThreadedHttpConnectionManager();
		}
		// A new client is built on every call, but it sits on the shared manager, so connections
		// are pooled across calls.
		final HttpClient client = new HttpClient(manager);

		if (!initialed) {
			SetPara();
		}
		String result = "";
		final PostMethod post = new PostMethod(url);
		// paramType "2" sends text/json, "1" sends text/xml and any other value sends text/html,
		// each with the caller's charset; these lines are outside the try, so exceptions here
		// propagate instead of producing the failure payload.
		if(paramType.equals("2")){
			post.setRequestHeader("Content-type", "text/json;charset=" + encode);
		}else if(paramType.equals("1")){
			post.setRequestHeader("Content-type", "text/xml;charset=" + encode);
		}else{
			post.setRequestHeader("Content-type", "text/html;charset=" + encode);
		}
		// The declared length is the byte count of inputstr in the platform default charset.
		post.setRequestContentLength(inputstr.getBytes().length);

		post.setRequestBody(inputstr);
		String inputLine = null;
		StringBuffer resultBuffer = new StringBuffer();
		try {
			// The status code is not inspected, so the body is read whatever status the server
			// returns.
			client.executeMethod(post);
			BufferedReader in = new BufferedReader(new InputStreamReader(post.getResponseBodyAsStream(), post.getResponseCharSet()));
		 
			// readLine strips line endings and the loop appends "\n" after every line, so "a\r\nb"
			// is returned as "a\nb\n".
			while ((inputLine = in.readLine()) != null) {
				resultBuffer.append(inputLine);
				resultBuffer.append("\n");
			}
			in.close();
			 
			// The decoded text is turned back into bytes with the response charset and reread as
			// encode; for example, UTF-8 bytes first decoded as ISO-8859-1 come back as proper
			// text when encode is UTF-8.
			result = ConverterStringCode(resultBuffer.toString(), post.getResponseCharSet(), encode);
		} catch(Exception e) {
			// Any exception, including a timeout, is logged at info level and then replaced by the
			// fixed failure payload for paramType.
			log.info("请求网关失败："+e.getMessage(),e);
			
			if ("1".equals(paramType)) {
				result = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><resmap><resultcode>-1</resultcode><resultdesc>网络超时</resultdesc></resmap>";
			} else if ("2".equals(paramType)) {
				result = "{\"resultcode\":\"-1\",\"resultdesc\":\"网络超时\"}";
			} else {
				result = "";
			}
		} finally {
			// Returns the connection to the shared pool on success or failure; without it the
			// 5-per-host limit would soon leave later calls waiting.
			post.releaseConnection();
		}
		 
		return result;
	}

	/**
	 * 将字符串从源编码转换为目标编码
	 */
	public static String ConverterStringCode(String source, String srcEncode, String destEncode) {
		String result = "";
		// A null source gives "", an empty encoding name on either side returns source unchanged,
		// and an unsupported encoding leaves the result as "".
		if (source != null) {
			try {
				if (!srcEncode.equals("") && !destEncode.equals("")) {
					// Encodes to srcEncode bytes and decodes them as destEncode; when both names
					// are the same, text that charset can hold comes back unchanged.
					result = new String(source.getBytes(srcEncode), destEncode);
				} else {
					result = source;
				}
			} catch (UnsupportedEncodingException e) {
				// 编码不支持时返回空串
			}
		}
		return result;
	}
	
	/**
	 *通过接口POST的方式提交请求
	 * @param requestParam 请求数据
	 *@param url 提交的接口地址
	 *@param connTimeOut 连接超时时间
	 *@param soTimeout 读取超时时间
	 *@param charSet 字符编码
	 *@param paramType 提交数据类型
	 *@return result 返回的结果
	 */
	public static String submitPost(String requestParam, String url, int connTimeOut, int soTimeout,String charSet,String paramType) {
		String result = "";
		// Stays false unless the status is exactly 200; that decides whether the failure payload
		// below replaces the result.
		boolean submitSucc = false;
		PostMethod method = null;
		try {
			// Passing true makes the simple manager close its connection on release, so each call
			// opens its own socket with the caller's timeouts instead of using the shared pool.
			HttpClient client = new HttpClient(new SimpleHttpConnectionManager(true));
			client.getHttpConnectionManager().getParams().setConnectionTimeout(connTimeOut);
			client.getHttpConnectionManager().getParams().setSoTimeout(soTimeout);
			//设置HttpClient提交的地址
			method = new PostMethod(url);
			//转码
			String encodeRequest = URLEncoder.encode(requestParam, charSet);
			log.info("Encode:"+encodeRequest);
			// The whole request goes into one form field named data after URL encoding here, and
			// form submission encodes it again, so a space becomes "+" and then "%2B" on the wire.
			method.addParameter("data", encodeRequest);
			//提交并获取服务器返回信息
			 int statusCode = client.executeMethod(method);
			// Only 200 counts as success; a 302 or 500, for example, leaves result empty until the
			// fallback below.
			if (statusCode == HttpStatus.SC_OK) {
				result = method.getResponseBodyAsString();
				log.info("提交成功");
				log.info("返回信息显示：" + result);
				submitSucc = true;
			} else {
				log.info("提交失败");
				submitSucc = false;
			}
		} catch (Exception e) {
			log.error(e.toString());
			submitSucc = false;
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
			// Runs after the finally block, so a non-200 status and an exception both end with the
			// same paramType payload.
			if(submitSucc==false){
				if("1".equals(paramType)){
					result = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><resmap><resultcode>-1</resultcode><resultdesc>网络超时</resultdesc></resmap>";
				}else if("2".equals(paramType)){
					result="{\"resultcode\":\"-1\",\"resultdesc\":\"网络超时\"}";
				}else{
					result="";
				}
			}
		return result;
	}
	
	/**
	 *通过接口POST的方式提交请求
	 * @param paramMap 请求数据Map
	 *@param url 提交的接口地址
	 *@param connTimeOut 连接超时时间
	 *@param soTimeout 读取超时时间
	 *@param paramType 提交数据类型
	 *@return result 返回的结果
	 */
	public static String submitPostForClour(Map<String,Object> paramMap, String url, int connTimeOut, int soTimeout,String paramType) {
		String result = "";
		boolean submitSucc = false;
		PostMethod method = null;
		try {
			HttpClient client = new HttpClient(new SimpleHttpConnectionManager(true));
			client.getHttpConnectionManager().getParams().setConnectionTimeout(connTimeOut);
			client.getHttpConnectionManager().getParams().setSoTimeout(soTimeout);
			//设置HttpClient提交的地址
			method = new PostMethod(url);
			//设置提交参数
			Iterator<String> iterator = paramMap.keySet().iterator();
			// Each map entry becomes one form field in the map's iteration order, with the value
			// converted by String.valueOf, so a null value is sent as the text "null".
			while(iterator.hasNext()){
				String key = iterator.next();
				String value = String.valueOf(paramMap.get(key));
				log.info("key:"+key+",value:"+value);
				method.addParameter(key,value);
			}
			
			//提交并获取服务器返回信息
			 int statusCode = client.executeMethod(method);
			// Same success rule and failure payloads as submitPost.
			if (statusCode == HttpStatus.SC_OK) {
				result = method.getResponseBodyAsString();
				log.info("提交成功");
				log.info("返回信息显示：" + result);
				submitSucc = true;
			} else {
				log.info("提交失败");
				submitSucc = false;
			}
		} catch (Exception e) {
			log.error(e.toString());
			submitSucc = false;
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
			if(submitSucc==false){
				if("1".equals(paramType)){
					result = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><resmap><resultcode>-1</resultcode><resultdesc>网络超时</resultdesc></resmap>";
				}else if("2".equals(paramType)){
					result="{\"resultcode\":\"-1\",\"resultdesc\":\"网络超时\"}";
				}else{
					result="";
				}
			}
		return result;
	}
	
}
