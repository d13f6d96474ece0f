package com.yang.qinglihelper.app.model;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyHttpClient {

	private static HttpClient myClient;
	public static boolean isLogin = false;

	public static HttpClient getClient() {

		if (myClient == null) {
			myClient = new DefaultHttpClient();

		}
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
