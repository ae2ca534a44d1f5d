/*
 * Receives Retrofit results for paged requests and hands each outcome to one EndCallback on the
 * Handler's thread. close cancels every call recorded with addCall. Unsuccessful statuses are
 * turned into failures, and a timeout marks the app offline before the error is reported.
 */
package com.solrilio.tvalbum.api.v1;

import android.os.Handler;

import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.BaseDataSource;
import com.solrilio.tvalbum.data.Closeable;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class V1PagingRemoteDataSource<T> extends BaseDataSource implements Callback<PagingResponseWrap<T>>, Closeable {
    /**
     * Zero still posts through the queue, so the callback runs after the current message finishes,
     * not inside the Retrofit callback.
     */
    public static final int DELAY = 0;
    public EndCallback<T> mEndCallback;
    public Handler mHandler;
    /**
     * Calls are added and never removed; close cancels them all, and Retrofit then reports each
     * call still running through onFailure.
     */
    public final List<Call<PagingResponseWrap<T>>> mCalls = new ArrayList<>();

    public void addCall(Call<PagingResponseWrap<T>> call) {
        mCalls.add(call);
    }

    @Override
    public void close() {
        for (Call<PagingResponseWrap<T>> call : mCalls) {
            call.cancel();
        }
    }

    @Override
    public void onFailure(Call<PagingResponseWrap<T>> call, final Throwable throwable) {
        // Created lazily on the thread that first delivers a callback, so later results post to
        // that thread's Looper.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (throwable instanceof InterruptedIOException) { // 设备离线
                    YmtApplication.sSelf.setOffline(true);
                }
                // Read into a local when the runnable runs, not when it was posted, so the
                // callback set at that moment is the one told.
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
    public void onResponse(final Call<PagingResponseWrap<T>> call,
                           final Response<PagingResponseWrap<T>> response) {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) {
                    final PagingResponseWrap<T> body = response.body();
                    // A null body and null data both end with null, so the callback receives the
                    // same value for either.
                    if (body == null) {
                        final EndCallback<T> callback = mEndCallback;
                        if (callback != null) {
                            callback.onEnd(null);
                        }
                        return;
                    }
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
                } else {
                    // A non-2xx status goes through onFailure with the status message, which posts
                    // a second time before the callback hears of it.
                    onFailure(call, new Throwable(response.message()));
                }
            }
        }, DELAY);
    }

    public void setEndCallback(EndCallback<T> endCallback) {
        mEndCallback = endCallback;
    }
}
