/*
 * Writes debug log lines and drops empty messages; when sPrintThread is set, each tag also gets
 * the current thread's name in brackets.
 */
package com.solrilio.tvalbum.utils;

import android.text.TextUtils;
import android.util.Log;

public class Logs {

    public static boolean sPrintThread = true;

    public static void logd(String TAG, String msg) {

        if(sPrintThread) {
            TAG += "【" + Thread.currentThread().getName() + "】";
        }

        if(TextUtils.isEmpty(msg)) {
            return;
        }
        Log.d(TAG, msg);
    }

    /**
     * The thread name becomes the tag, so when sPrintThread is on the name appears in it twice.
     */
    public static void logd(String msg) {
        String threadName = Thread.currentThread().getName();
        logd(threadName, msg);
    }

}
