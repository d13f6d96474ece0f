/*
 * Stand-in for Baidu's update SDK (not served by any registry): the callback of a check.
 */
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {

    void onCheckComplete();
}
