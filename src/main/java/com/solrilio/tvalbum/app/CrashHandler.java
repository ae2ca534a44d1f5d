package com.solrilio.tvalbum.app;

import android.content.Context;

import com.solrilio.tvalbum.diagnosis.LogSystem;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

/**
 * Writes an uncaught exception, with the user, app and device details given at start, to the
 * app's log, then leaves the crash to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashHandler";

    public static final CrashHandler sInstance = new CrashHandler();

    public Context mContext;
    public Map<String, String> mUserInfo;
    public Map<String, String> mAppInfo;
    public Map<String, String> mDeviceInfo;
    public Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashHandler getInstance() {
        return sInstance;
    }

    public void setup(Context context, Map<String, String> userInfo, Map<String, String> appInfo, Map<String, String> deviceInfo) {
        mContext = context;
        mUserInfo = userInfo;
        mAppInfo = appInfo;
        mDeviceInfo = deviceInfo;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second setup must not chain this handler to itself, or a crash would loop forever.
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));

        LogSystem logSystem = YmtApplication.sSelf.getLogSystem();
        logSystem.record(TAG, "user: " + mUserInfo);
        logSystem.record(TAG, "app: " + mAppInfo);
        logSystem.record(TAG, "device: " + mDeviceInfo);
        logSystem.record(TAG, "thread " + thread.getName() + ": " + stackTrace);
        // The process ends after this, so the buffered lines are written out now.
        YmtApplication.sSelf.flushLogs();

        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }
}
