/*
 * Checks whether the server can be reached by sending a GET to a test endpoint, and turns the
 * application's offline mode off when the reply contains "success". A single shared instance holds
 * three things: a Retrofit service built on first use, the time of the last check, and a log
 * system fetched on first use. recordLog writes each outcome to that log system. Calls less than
 * ten seconds apart are only logged, never skipped. The request runs asynchronously and its
 * outcome arrives in the callback; failures and other replies leave offline mode as it was.
 */
package com.solrilio.tvalbum.api.check;

import android.text.TextUtils;

import com.solrilio.tvalbum.api.cliant.ExternalApi;
import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.diagnosis.LogSystem;
import com.solrilio.tvalbum.utils.Logs;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NetworkChecker {
    public ExternalApi mExternalApi;
    public static final NetworkChecker ourInstance = new NetworkChecker();
    public long mPreviousCheckTime;
    public LogSystem mLogSystem;

    public static NetworkChecker getInstance() {

        return ourInstance;
    }

    public void checkNetwork() {
        // The time is zero before the first call, so the interval check is skipped then.
        if (mPreviousCheckTime > 0) {
            long interval = System.currentTimeMillis() - mPreviousCheckTime;
            // For example, a call 4000 ms after the last one logs the 4000 and then carries on,
            // because nothing returns here.
            if (interval < 10 * 1000) {//间隔小于10秒
                Logs.logd("checkNetwork: " + interval, "检测间隔小于10s>" + mPreviousCheckTime);
            }
        }
        mPreviousCheckTime = System.currentTimeMillis();
        if (mExternalApi == null) {
            // Built once and reused by later checks; no OkHttp client is set, so Retrofit's
            // default client is used rather than the shared one from ClientBuilder.
            mExternalApi = new Retrofit.Builder().baseUrl("https://appserver.example/newapi/")
                    .addConverterFactory(new Converter.Factory() {
                        @Override
                        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                            // This factory answers only for String results, which is what lets
                            // ExternalApi return Call<String>; returning null for any other type
                            // leaves Retrofit to look in other factories, and none are registered
                            // here.
                            if(String.class.equals(type)){
                                return new Converter<ResponseBody, String>() {
                                    @Override
                                    public String convert(ResponseBody value) throws IOException {
                                        return value.string();
                                    }
                                };
                            }
                            return null;
                        }
                    })
                    .build()
                    .create(ExternalApi.class);
        }
        mExternalApi.checkNetwork().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                recordLog("检测网络 >. " + response.body());
                if (response.isSuccessful()) {
                    String returnMsg = response.body();
                    // A null or empty body, or one without "success", only logs the reply and
                    // leaves offline mode unchanged.
                    if (!TextUtils.isEmpty(returnMsg)
                            && returnMsg.contains("success")) {

                        Logs.logd("checkNetwork", "onResponse: " + returnMsg);
                        recordLog("检测网络成功 >> 关闭离线模式");
                        YmtApplication.sSelf.setOffline(false);
                    }else{
                        Logs.logd("checkNetwork", "onResponse: " + returnMsg);
                    }
                } else {
                    // Any non-2xx reply is logged by its code and message only, and is not
                    // recorded in the log system.
                    Logs.logd("checkNetwork", "code> " + response.code() + " msg>" + response.message());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logs.logd("checkNetwork", "onFailure: " + t.toString());
                recordLog("检测网络失败 >. " + t);

            }
        });
    }

    public void recordLog(String msg) {
        // The log system is cached once found; while the application returns null, the message is
        // dropped and the lookup is tried again on the next call.
        if (mLogSystem == null) {
            mLogSystem = YmtApplication.sSelf.getLogSystem();
        }
        if (mLogSystem != null) {
            mLogSystem.record(NetworkChecker.class.getSimpleName(), msg);
        }
    }


}
