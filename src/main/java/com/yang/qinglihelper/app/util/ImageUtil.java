/*
 * Two image fetchers that return null instead of throwing: one goes through the app's shared HTTP
 * client, the other opens its own URL connection. Both block, so callers must run them off the
 * main thread.
 */
package com.yang.qinglihelper.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yang.qinglihelper.app.model.MyHttpClient;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class ImageUtil {

	/**
	 * Fetches an image through the shared client, so captcha and photo belong to the logged-in
	 * session. The body is read whole to free the client's connection. null on any failure.
	 */
	public static Bitmap getImage(String url) {
		try {
			HttpResponse response = MyHttpClient.getClient().execute(new HttpGet(url));
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			// decodeByteArray also returns null when the bytes are not an image, such as an HTML
			// error page.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The calendar needs no session: a plain connection, which leaves the login flag alone.
	 */
	public static Bitmap getXiaoLiImage(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				return BitmapFactory.decodeStream(connection.getInputStream());
			} finally {
				// Runs after decoding returns or throws, so the connection is released either way.
				connection.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
