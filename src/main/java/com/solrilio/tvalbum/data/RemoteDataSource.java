/*
 * Retrofit callback that posts each result through a Handler before passing it on to mEndCallback.
 * A successful body is delivered as is, even when it is null. A ResponseWrap with an expired token
 * is not delivered; instead obtainToken runs and rePerform gets the new token. Non-2xx responses
 * and transport failures reach mEndCallback as an Error wrapping the Throwable. Calls added
 * through addCall stay in mCalls so that close can cancel them.
 */
package com.solrilio.tvalbum.data;

import android.os.Handler;

import com.solrilio.tvalbum.api.v1.OnTokenExpiredListener;
import com.solrilio.tvalbum.api.v1.ResponseWrap;
import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.error.Error;
import com.solrilio.tvalbum.data.model.JsonToken;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 这种网络请求的本质可以抽象成一步操作，请求->回调
 * 无非就是回调都是抽象结果(exception or t)
 */
public class RemoteDataSource<T> extends BaseDataSource implements Callback<T>, Closeable {


    /* 回调结果统一通过 Handler 投递后再返回 */
    public final static int DELAY = 0;
    /**
     * Calls are never removed after they finish, so close also cancels calls that have already
     * completed.
     */
    public final List<Call<T>> mCalls;
    public EndCallback<T> mEndCallback;
    public Handler mHandler;


    public RemoteDataSource() {
        mCalls = new ArrayList<>();
    }

    public void setEndCallback(EndCallback<T> callback) {
        mEndCallback = callback;
    }

    public void addCall(Call<T> call) {
        mCalls.add(call);
    }


    @Override
    public void onFailure(Call<T> call, final Throwable t) {
        // Created on the first callback, bound to the Looper of the thread that receives it.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Timeouts (SocketTimeoutException extends InterruptedIOException) switch the app
                // into offline mode before the error is delivered.
                if (t instanceof InterruptedIOException) {
                    YmtApplication.sSelf.setOffline(true);
                }
                if (mEndCallback != null) {
                    mEndCallback.onEnd(new Error<T>() {
                        @Override
                        public Throwable error() {
                            return t;
                        }
                    }.take());
                }
            }
        }, DELAY);
    }

    @Override
    public void onResponse(final Call<T> call, final Response<T> response) {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) {
                    final T rs = response.body();
                    if (rs instanceof ResponseWrap) {
                        ResponseWrap responseWrap = (ResponseWrap) rs;
                        boolean tokenExpired = isTokenExpired(responseWrap);
                        // With an expired token mEndCallback is not called here; any result now
                        // depends on rePerform after the refresh.
                        if (tokenExpired) {
                            OnTokenExpiredListener tokenListener = new OnTokenExpiredListener() {
                                @Override
                                public void onTokenObtain(JsonToken jsonToken) {
                                    rePerform(jsonToken);
                                }

                                @Override
                                public <T> void onLogout(ResponseWrap<T> tResponseWrap) {

                                }
                            };
                            obtainToken(tokenListener);
                            return;
                        }
                    }
                    // A null body is still passed on; BaseRepository.onEnd treats null as failure
                    // and falls back to the local source.
                    if (rs != null) {
                        if (mEndCallback != null) {
                            mEndCallback.onEnd(rs);
                        }
                    } else {
                        if (mEndCallback != null) {
                            mEndCallback.onEnd(null);
                        }
                    }

                } else {
                    // A non-2xx response is sent through onFailure, which posts again, so the
                    // Error arrives after two Handler hops.
                    onFailure(call, new Throwable(response.message()));
                }
            }
        }, DELAY);
    }


    @Override
    public void close() {
        // Cancels every call ever added; mEndCallback is kept, so results that are already posted
        // can still reach it.
        for (Call<T> call : mCalls) {
            call.cancel();
        }
    }


}
