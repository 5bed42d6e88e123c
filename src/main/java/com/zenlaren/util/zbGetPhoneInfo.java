/*
 * Keeps one static Activity, set through setActivity, and reports the device's Android release
 * from Build.VERSION.
 */
package com.zenlaren.util;

import android.app.Activity;
import android.os.Build;

/**
 * 手机信息
 */
public class zbGetPhoneInfo {

    private static Activity mActivity = null;

    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * The device's Android release, such as "15".
     */
    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }
}
