/*
 * Stand-in for the Umeng common SDK's UMConfigure, which no package registry serves. It only
 * keeps the log switch and notes the start in the log; nothing is sent anywhere.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final String TAG = "UMConfigure";

    public static boolean sLogEnabled;

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        if (sLogEnabled) {
            Log.d(TAG, "init channel=" + channel + " deviceType=" + deviceType);
        }
    }
}
