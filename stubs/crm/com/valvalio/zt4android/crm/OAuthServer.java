/*
 * Stand-in for the operator's OAuth sign-in service that activity/LoginGomeonlineActivity uses (its
 * oauth2/authorize page and oauth2/getAccessToken). Plain Java (the JDK's HttpServer): authorize signs in one
 * fixed account at once and redirects to the redirect_uri with a code; getAccessToken answers that code with
 * the account's openId.
 */
package com.valvalio.zt4android.crm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 授权登录服务替身
 */
public class OAuthServer {

	public static final String CONTEXT = "/oauth2/";

	/** 替身账号的openId */
	public static final String OPEN_ID = "openid-0001";

	private static HttpServer server;

	private static final Set<String> codes = new HashSet<String>();

	private static int lastCode;

	/**
	 * 启动服务(port为0时取空闲端口)，返回端口
	 */
	public static synchronized int start(int port) throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext(CONTEXT, new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					serve(exchange);
				}
			});
			server.start();
		}
		return server.getAddress().getPort();
	}

	private static synchronized void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
		Map<String, String> params = new HashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		for (String pair : q == null ? new String[0] : q.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		if ("authorize".equals(path) && params.containsKey("redirect_uri")) {
			String code = "code" + (++lastCode);
			codes.add(code);
			ex.getResponseHeaders().set("Location", params.get("redirect_uri") + "?code=" + code + "&state="
					+ params.get("state"));
			ex.sendResponseHeaders(302, -1);
			ex.close();
		} else if ("getAccessToken".equals(path)) {
			String body = codes.remove(params.get("code")) ? "{\"openId\":\"" + OPEN_ID + "\"}"
					: "{\"error\":\"invalid_code\"}";
			byte[] out = body.getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		}
	}
}
