/*
 * Both public entry points end in send, which runs one blocking execute on a new thread, or go
 * straight to deliver when the form cannot be built. Every outcome, success or failure, reaches
 * the caller through deliver. Callbacks therefore always run later on the main looper, never
 * inline in the caller's frame. Separate requests are not ordered, since each has its own thread.
 */
package com.yang.qinglihelper.app.util;

import android.os.Handler;
import android.os.Looper;

import com.yang.qinglihelper.app.model.MyHttpClient;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * Sends each request on a new thread through MyHttpClient's shared client and hands the body
 * (or the failure) to the callback on the main thread.
 */
public class HttpUtil {

	public static void getResquest(String url, CallBackInterface callBack) {
		send(new HttpGet(url), callBack);
	}

	/**
	 * The form is sent GBK-encoded, like the school's system expects.
	 */
	public static void postRequest(String url, List<NameValuePair> params,
			CallBackInterface callBack) {
		HttpPost post = new HttpPost(url);
		try {
			// An encoding error is reported through onError like a network error, and no request
			// is sent.
			post.setEntity(new UrlEncodedFormEntity(params, "GBK"));
		} catch (Exception e) {
			deliver(callBack, null, e);
			return;
		}
		send(post, callBack);
	}

	private static void send(final HttpUriRequest request, final CallBackInterface callBack) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpResponse response = MyHttpClient.getClient().execute(request);
					// The charset named by the response wins; GBK when it names none.
					deliver(callBack, EntityUtils.toString(response.getEntity(), "GBK"), null);
				} catch (Exception e) {
					deliver(callBack, null, e);
				}
			}
		}).start();
	}

	private static void deliver(final CallBackInterface callBack, final String body,
			final Exception e) {
		// A fresh Handler on the main looper works from any thread, including the worker threads
		// started above.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (e == null) {
					callBack.onFinish(body);
				} else {
					callBack.onError(e);
				}
			}
		});
	}
}
