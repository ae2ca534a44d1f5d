/*
 * Stand-in for Umeng's push agent, which no package registry serves; there is no push server
 * here. register reports a device token made on this device, and dispatchMessage lets the host
 * hand a push message to the app's handler as the SDK would on receipt.
 */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {

    public static PushAgent sInstance;

    public final Context mContext;
    // Made once, so every register call within the agent's life reports the same token.
    public final String mDeviceToken = UUID.randomUUID().toString();
    public final Handler mMainHandler = new Handler(Looper.getMainLooper());
    public UHandler mMessageHandler;

    private PushAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        // One agent per application: a new one (a restarted process) gets its own.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    public void register(final IUmengRegisterCallback callback) {
        // Like the SDK, the result arrives later on the main thread, never inside register.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(mDeviceToken);
            }
        });
    }

    public void setMessageHandler(UHandler handler) {
        mMessageHandler = handler;
    }

    public void dispatchMessage(UMessage message) {
        if (mMessageHandler != null) {
            mMessageHandler.handleMessage(mContext, message);
        }
    }
}
