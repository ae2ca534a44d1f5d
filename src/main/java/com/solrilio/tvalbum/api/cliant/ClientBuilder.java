/*
 * Builds the shared OkHttp client, created on first use and kept in a static field. It allows
 * three seconds per call and does not retry when a connection fails. An application interceptor
 * adds the user's token whenever one exists, and a network interceptor logs bodies without
 * headers. DownloadCenter derives its own client from this one.
 */
package com.solrilio.tvalbum.api.cliant;

import android.text.TextUtils;

import com.solrilio.tvalbum.api.SimpleHttpLoggingInterceptor;
import com.solrilio.tvalbum.app.YmtApplication;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ClientBuilder {

    /**
     * Holds the client from the latest build on this builder object; base() keeps its own copy in
     * the static field.
     */
    public OkHttpClient mBase;
    public static OkHttpClient mInstance;

    public static OkHttpClient base() {
        if (mInstance == null) {
            mInstance = new ClientBuilder().build();
        }
        return mInstance;
    }

    public OkHttpClient build() {
        // callTimeout limits the whole call, including reading the body, to three seconds.
        mBase = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .callTimeout(3, TimeUnit.SECONDS)
                .addInterceptor(headerInterceptor())
                .addNetworkInterceptor(logInterceptor())
                .build();
        return mBase;
    }

    private Interceptor headerInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                String token = YmtApplication.sSelf.user().getJwtToken();
                // Both headers are added only when a token exists, so a request without a token
                // goes out unchanged and does not ask for identity encoding.
                if (!TextUtils.isEmpty(token)) {
                    Request request = chain.request()
                            .newBuilder()
                            .addHeader("token", token)
                            .addHeader("Accept-Encoding", "identity")
                            .build();
                    return chain.proceed(request);
                }
                return chain.proceed(chain.request());
            }
        };
    }

    private Interceptor logInterceptor() {
        SimpleHttpLoggingInterceptor logging = new SimpleHttpLoggingInterceptor(SimpleHttpLoggingInterceptor.Logger.DEFAULT);
        logging.setLevel(SimpleHttpLoggingInterceptor.Level.BODY);
        logging.setLogHeaders(false);//不打印头文件
        return logging;
    }

}
