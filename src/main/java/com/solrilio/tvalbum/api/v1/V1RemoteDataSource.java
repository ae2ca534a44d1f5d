/*
 * Receives Retrofit results for single-object requests and hands each outcome to one EndCallback
 * on the Handler's thread, marking the app offline when a failure is an InterruptedIOException.
 * When isTokenExpired judges a successful body expired, no result is delivered; obtainToken is
 * asked for a new token, and on success rePerform lets the subclass repeat its request, whose
 * answer then reaches the callback. mOnTokenExpiredListener hears of the new token or the logout
 * after that handling.
 */
package com.solrilio.tvalbum.api.v1;

import android.os.Handler;

import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.BaseDataSource;
import com.solrilio.tvalbum.data.Closeable;
import com.solrilio.tvalbum.data.model.JsonToken;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 远端抽象数据源
 *
 */
public class V1RemoteDataSource<T> extends BaseDataSource
        implements Callback<ResponseWrap<T>>, Closeable {
    public static final int DELAY = 0;
    public EndCallback<T> mEndCallback;
    public Handler mHandler;
    public final List<Call<ResponseWrap<T>>> mCalls = new ArrayList<>();
    public OnTokenExpiredListener mOnTokenExpiredListener;

    public void addCall(Call<ResponseWrap<T>> call) {
        mCalls.add(call);
    }

    @Override
    public void close() {
        // Retrofit reports a cancelled call through onFailure, so the callback can still receive
        // an error end after close.
        for (Call<ResponseWrap<T>> call : mCalls) {
            call.cancel();
        }
    }

    @Override
    public void onFailure(Call<ResponseWrap<T>> call, final Throwable throwable) {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (throwable instanceof InterruptedIOException) { // 设备离线
                    YmtApplication.sSelf.setOffline(true);
                }
                final EndCallback<T> callback = mEndCallback;
                if (callback != null) {
                    callback.onEnd(new com.solrilio.tvalbum.data.error.Error<T>() {
                        @Override
                        public Throwable error() {
                            return throwable;
                        }
                    }.take());
                }
            }
        }, DELAY);
    }

    @Override
    public void onResponse(final Call<ResponseWrap<T>> call,
                           final Response<ResponseWrap<T>> response) {
        // Created lazily on the thread that first delivers a callback; later results post to that
        // thread's Looper.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) {
                    final ResponseWrap<T> body = response.body();
                    // A null body and null data both end with null, so the callback receives the
                    // same value for either.
                    if (body == null) {
                        final EndCallback<T> callback = mEndCallback;
                        if (callback != null) {
                            callback.onEnd(null);
                        }
                        return;
                    }
                    // In this branch mEndCallback is not called; its result comes only from the
                    // repeated request that rePerform starts.
                    if (isTokenExpired(body)) {
                        obtainToken(new OnTokenExpiredListener() {
                            @Override
                            public <T> void onLogout(ResponseWrap<T> wrap) {
                                final OnTokenExpiredListener listener = mOnTokenExpiredListener;
                                if (listener != null) {
                                    listener.onLogout(wrap);
                                }
                            }

                            @Override
                            public void onTokenObtain(JsonToken token) {
                                // 重新执行任务
                                rePerform(token);
                                // rePerform has already run, so the retry starts before the outer
                                // listener hears of the token.
                                final OnTokenExpiredListener listener = mOnTokenExpiredListener;
                                if (listener != null) {
                                    listener.onTokenObtain(token);
                                }
                            }
                        });
                    } else {
                        final T data = body.getData();
                        if (data == null) {
                            final EndCallback<T> callback = mEndCallback;
                            if (callback != null) {
                                callback.onEnd(null);
                            }
                            return;
                        }
                        final EndCallback<T> callback = mEndCallback;
                        if (callback != null) {
                            callback.onEnd(data);
                        }
                    }
                } else {
                    // A non-2xx status is reported as a Throwable holding the HTTP status message
                    // and posted again through onFailure.
                    onFailure(call, new Throwable(response.message()));
                }
            }
        }, DELAY);
    }

    public void setEndCallback(EndCallback<T> endCallback) {
        mEndCallback = endCallback;
    }

    public void setOnTokenExpiredListener(OnTokenExpiredListener onTokenExpiredListener) {
        mOnTokenExpiredListener = onTokenExpiredListener;
    }
}
