/*
 * Completion callback: onFinish receives the response text and onError the failure.
 */
package com.yang.qinglihelper.app.util;

public interface CallBackInterface {

	void onFinish(String response);
	void onError(Exception e);
}
