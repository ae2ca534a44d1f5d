/*
 * Shared token handling for network data sources. isTokenExpired spots status 120 in a
 * ResponseWrap. obtainToken then asks the v1 API for a fresh token by device id and stores the
 * result in the app's User. The listener is told of the outcome. A status of 400 logs the user
 * out: it schedules a relaunch of the app and then quits it. rePerform is a no-op hook that
 * callers run once a token has been obtained.
 */
package com.solrilio.tvalbum.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.solrilio.tvalbum.api.v1.OnTokenExpiredListener;
import com.solrilio.tvalbum.api.v1.ResponseWrap;
import com.solrilio.tvalbum.api.v1.V1ApiCenter;
import com.solrilio.tvalbum.api.v1.V1ApiService;
import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.data.model.JsonToken;
import com.solrilio.tvalbum.preferences.User;
import com.solrilio.tvalbum.utils.Logs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseDataSource {

    /**
     * 登录状态已经过期
     */
    public boolean isTokenExpired(ResponseWrap responseWrap) {
        // A null wrapper never counts as expired, and only status 120 does.
        if (responseWrap == null) {
            return false;
        }
        if (responseWrap.getStatus() == 120) {
            return true;
        }
        return false;
    }

    /**
     * 尝试使用设备id去获取token，结果通过 listener 回调
     *
     */
    public void obtainToken(final OnTokenExpiredListener listener) {
        YmtApplication app = YmtApplication.sSelf;
        String deviceId = app.deviceId();
        // An empty device id ends the call silently, and the listener is never called back in this
        // case.
        if (TextUtils.isEmpty(deviceId)) {
            Logs.logd("obtainToken: ", "app 里的device id 是空的");
            return;
        }
        V1ApiService v1 = V1ApiCenter.SingletonHolder.instance;
        Call<ResponseWrap<JsonToken>> tokenCall = v1.getToken(deviceId);
        tokenCall.enqueue(new Callback<ResponseWrap<JsonToken>>() {
            @Override
            public void onResponse(Call<ResponseWrap<JsonToken>> call, Response<ResponseWrap<JsonToken>> response) {
                ResponseWrap<JsonToken> tokenResponse = response.body();
                // A missing body is reported as onTokenObtain(null), the same as any non-200
                // status and as a network failure.
                if (tokenResponse == null) {
                    if (listener != null) {
                        listener.onTokenObtain(null);
                    }
                    return;
                }
                // Status 400 notifies the listener first and then restarts the app, so the
                // listener runs before the process quits.
                if (tokenResponse.getStatus() == 400) {
                    if (listener != null) {
                        listener.onLogout(tokenResponse);
                    }
                    onLogout();
                    return;
                }
                if (tokenResponse.getStatus() != 200) {
                    if (listener != null) {
                        listener.onTokenObtain(null);
                    }
                    return;
                }
                JsonToken jsonToken = tokenResponse.getData();
                YmtApplication app = YmtApplication.sSelf;
                User user = app.user();
                // Saves the token, the company id and then the token again through user.save, all
                // before the listener is told.
                user.saveJwtToken(jsonToken.getToken());
                user.saveCompanyId(jsonToken.getCompanyId());
                user.save(jsonToken.getToken());
                if (listener != null) {
                    listener.onTokenObtain(jsonToken);
                }

            }

            @Override
            public void onFailure(Call<ResponseWrap<JsonToken>> call, Throwable t) {
                if (listener != null) {
                    listener.onTokenObtain(null);
                }
            }
        });
    }

    /**
     * The restart alarm is set before quitApp, so the relaunch is already scheduled when the
     * process exits.
     */
    private void onLogout() {
        YmtApplication yApp = YmtApplication.sSelf;
        reStartApp(yApp);
        yApp.quitApp();
    }

    private void reStartApp(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // FLAG_ONE_SHOT makes the pending intent usable once; if the package has no launch
            // intent, nothing is scheduled but the app still quits.
            PendingIntent restartIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The RTC time is now, so the launch intent fires right away and brings the app back
            // after quitApp.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis(), restartIntent);
        }
    }

    /**
     * Does nothing here; RemoteDataSource calls it with the new token, or null, after an
     * expired-token refresh, so subclasses can override it to retry.
     */
    public void rePerform(JsonToken jsonToken) {

    }

}
