/*
 * Keeps one HttpClient for the whole app. It is built on the first getClient call with a route
 * planner that follows the JVM's default ProxySelector, so all requests share its cookies and
 * connections.
 */
package com.yang.qinglihelper.app.model;

import java.net.ProxySelector;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;

public class MyHttpClient {

	private static HttpClient myClient;
	public static boolean isLogin = false;

	public static HttpClient getClient() {

		if (myClient == null) {
			DefaultHttpClient client = new DefaultHttpClient();
			// 使用系统代理设置（http.proxyHost / http.proxyPort）
			client.setRoutePlanner(new ProxySelectorRoutePlanner(client
					.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
			myClient = client;

		}
		// Set on every call, even when the client already existed; only setLogin(false) clears it.
		isLogin = true;
		return myClient;
	}

	public static boolean isLogin() {
		return isLogin;
	}

	public static void setLogin(boolean isLogin) {
		MyHttpClient.isLogin = isLogin;
	}

}
