/*
 * Creates a Retrofit download service on top of the shared OkHttp client. It uses 50-second
 * timeouts, retries failed connections, converts with Gson and runs RxJava2 calls on the io
 * scheduler. A network interceptor wraps each response body in a ProgressResponseBody that reports
 * progress to the application object. create stores the caller's callback on the application and
 * then returns the one cached service, so progress goes to whoever called create most recently.
 */
package com.solrilio.tvalbum.api.download;

import androidx.annotation.NonNull;

import com.solrilio.tvalbum.api.cliant.ClientBuilder;
import com.solrilio.tvalbum.api.network.ProgressResponseBody;
import com.solrilio.tvalbum.app.YmtApplication;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class DownloadCenter {

    public static DownloadService mInstance;

    @NonNull
    private Retrofit retrofit(OnProgressCallback callback) {
        return new Retrofit.Builder()
                .baseUrl("https://appserver.example/appapi/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(io.reactivex.schedulers.Schedulers.io()))
                .client(client(callback))
                .build();
    }

    private OkHttpClient client(OnProgressCallback callback) {
        // newBuilder keeps the base client's connection pool, header interceptor and logging
        // interceptor, and the lines below replace its timeouts and retry setting.
        return ClientBuilder.base()
                .newBuilder()
                .retryOnConnectionFailure(true)
                .readTimeout(50, TimeUnit.SECONDS)
                .connectTimeout(50, TimeUnit.SECONDS)
                .callTimeout(50, TimeUnit.SECONDS)
                .addNetworkInterceptor(new Interceptor() {

                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Response response = chain.proceed(request);
                        // Wraps the body so that reading it reports progress to the application,
                        // which hands it on to the latest caller's callback.
                        ProgressResponseBody progressResponseBody = new ProgressResponseBody(request, response.body());
                        progressResponseBody.setOnProgressCallback(YmtApplication.sSelf);
                        return response.newBuilder().body(progressResponseBody).build();
                    }
                })
                .build();
    }

    /**
     * The service is cached after the first call, so each caller's callback is handed to the
     * application, which its client reports to.
     */
    public static DownloadService create(OnProgressCallback callback) {
        // Set before the cache check on every call, so a second caller replaces the first caller's
        // callback even while the first download is still running.
        YmtApplication.sSelf.mOnProgressCallback = callback;
        if (mInstance == null) {
            mInstance = new DownloadCenter().createApiService(callback);
        }
        return mInstance;
    }

    private DownloadService createApiService(OnProgressCallback callback) {
        return retrofit(callback).create(DownloadService.class);
    }

    /**
     * Builds an interceptor that reports to the given callback directly instead of going through
     * the application object.
     */
    private Interceptor progressInterceptor(OnProgressCallback progressCallback) {
        return new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response response = chain.proceed(request);
                ProgressResponseBody progressResponseBody = new ProgressResponseBody(request, response.body());
                progressResponseBody.setOnProgressCallback(progressCallback);
                return response.newBuilder().body(progressResponseBody).build();
            }
        };
    }

}
