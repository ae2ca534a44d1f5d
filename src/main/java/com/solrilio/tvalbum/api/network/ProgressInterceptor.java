/*
 * OkHttp interceptor that lets each request proceed, then replaces the response body with a
 * ProgressResponseBody carrying the stored callback, so reading the body reports download
 * progress. Only the latest response's body is kept. removeCallback detaches the callback from
 * that body and from the interceptor.
 */
package com.solrilio.tvalbum.api.network;

import com.solrilio.tvalbum.api.download.OnProgressCallback;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ProgressInterceptor implements Interceptor {

    public ProgressResponseBody progressResponseBody;
    public OnProgressCallback mOnProgressCallback;

    public ProgressInterceptor(OnProgressCallback onProgressCallback) {
        mOnProgressCallback = onProgressCallback;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // 发送请求前
        Response response = chain.proceed(request);
        // The wrapping happens after proceed returns, so progress covers reading the response body
        // only.
        progressResponseBody = new ProgressResponseBody(request, response.body());
        progressResponseBody.setOnProgressCallback(mOnProgressCallback);
        // The rebuilt response keeps status and headers; only the body is swapped.
        return response.newBuilder().body(progressResponseBody).build();
    }

    public void removeCallback() {
        if (progressResponseBody != null) {
            progressResponseBody.removeCallback();
            progressResponseBody = null;
        }
        if (mOnProgressCallback != null) {
            mOnProgressCallback = null;
        }
    }
}
