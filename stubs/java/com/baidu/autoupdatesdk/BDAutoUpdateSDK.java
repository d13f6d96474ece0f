/*
 * Stand-in for Baidu's update SDK (not served by any registry). There is no update server here,
 * so every check completes with no update: onCheckComplete() runs on the main thread.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BDAutoUpdateSDK {

    /**
     * The context is ignored and nothing is fetched. The callback always waits for a later turn of
     * the main looper.
     */
    public static void uiUpdateAction(Context context, final UICheckUpdateCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCheckComplete();
            }
        });
    }
}
