/*
 * Runs HttpClientConnect against an in-process HTTP server on a free loopback port that echoes
 * each request body back. The tests check request content types, how bodies are encoded, and the
 * fallback replies on an error status or a refused connection. The handler stores the last
 * request's Content-type in a static field, so each assertion on it must follow the call it
 * checks.
 */
package com.obnoto.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HttpClientConnectTest {

	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><resmap><resultcode>-1</resultcode><resultdesc>网络超时</resultdesc></resmap>";
	private static final String JSON = "{\"resultcode\":\"-1\",\"resultdesc\":\"网络超时\"}";
	private static HttpServer server;
	private static String url;
	private static String contentType;

	/** 本机测试网关：/ok 原样返回请求体，其他路径返回500 */
	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port; the actual port is read back after start to
		// build url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				contentType = exchange.getRequestHeaders().getFirst("Content-type");
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				for (int b; (b = in.read()) != -1;) {
					body.write(b);
				}
				byte[] reply = body.toByteArray();
				// Paths other than /ok answer 500, so the error-status fallback can be tested with
				// the same echo handler.
				exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void postsBodyWithContentType() {
		// The echoed reply comes back with a trailing newline. Returntype 2, 1 and 0 select the
		// JSON, XML and HTML content types.
		assertEquals("{\"金额\":1}\n", HttpClientConnect.getPostResponseWithHttpClient(url + "/ok", "UTF-8", "{\"金额\":1}", "2"));
		assertEquals("text/json;charset=UTF-8", contentType);
		HttpClientConnect.getPostResponseWithHttpClient(url + "/ok", "UTF-8", "<a/>", "1");
		assertEquals("text/xml;charset=UTF-8", contentType);
		HttpClientConnect.getPostResponseWithHttpClient(url + "/ok", "UTF-8", "a", "0");
		assertEquals("text/html;charset=UTF-8", contentType);
	}

	@Test
	public void submitsFields() throws Exception {
		String reply = HttpClientConnect.submitPost("a=金&b=2", url + "/ok", 5000, 5000, "UTF-8", "2");
		// The data value is URL-encoded twice in the body, since two decodes are needed to get
		// back the plain fields.
		assertEquals("data=a=金&b=2", URLDecoder.decode(URLDecoder.decode(reply, "UTF-8"), "UTF-8"));
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("amount", "1 &x");
		// Map fields are form-encoded once, so the space and ampersand in the value come back
		// after a single decode.
		assertEquals("amount=1 &x", URLDecoder.decode(HttpClientConnect.submitPostForClour(fields, url + "/ok", 5000, 5000, "2"), "UTF-8"));
		// A 500 status yields the fixed timeout reply: JSON for returntype 2 and XML for
		// returntype 1.
		assertEquals(JSON, HttpClientConnect.submitPost("a=1", url + "/fail", 5000, 5000, "UTF-8", "2"));
		assertEquals(XML, HttpClientConnect.submitPostForClour(fields, url + "/fail", 5000, 5000, "1"));
	}

	@Test
	public void closedPortGivesFallback() throws Exception {
		// Binding and then closing a socket gives a port with no listener, so the connection is
		// refused.
		ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
		String closed = "http://127.0.0.1:" + socket.getLocalPort() + "/ok";
		socket.close();
		assertEquals(XML, HttpClientConnect.getPostResponseWithHttpClient(closed, "UTF-8", "a", "1"));
		assertEquals(JSON, HttpClientConnect.submitPost("a=1", closed, 5000, 5000, "UTF-8", "2"));
		// With returntype 0, the fallback is an empty string.
		assertEquals("", HttpClientConnect.submitPostForClour(new HashMap<String, Object>(), closed, 5000, 5000, "0"));
	}

	@Test
	public void convertsEncoding() {
		// An empty source charset returns the text unchanged; an unknown charset yields an empty
		// string.
		assertEquals("金", HttpClientConnect.ConverterStringCode("金", "", "UTF-8"));
		assertEquals("", HttpClientConnect.ConverterStringCode("金", "NO-SUCH", "UTF-8"));
	}
}
