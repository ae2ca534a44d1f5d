/*
 * Chooses between a remote and a local Perform for each request, based on whether the device is
 * online. For a remote request the repository passes itself as the callback, so onEnd can forward
 * a non-null result or fall back to the local Perform when the result is null. A local request
 * gets the caller's callback directly, so it never loops back into onEnd. An optional
 * PerformStateCallback can cancel a request before it starts or stop the local fallback. close
 * releases both performs, and requests made afterwards do nothing.
 */
package com.solrilio.tvalbum.data;

import com.solrilio.tvalbum.api.check.NetworkChecker;
import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.diagnosis.LogSystem;
import com.solrilio.tvalbum.utils.Logs;
import com.solrilio.tvalbum.utils.Networks;

/**
 * 仓库本身不持有context谨防内存泄露
 * 会自动执行网络检查，然后进行本地/网络资源获取，再回调给请求数据的位置
 * 主要有两类逻辑：
 * 1,网络请求
 * 2，本地请求
 */
public class BaseRepository<T> implements EndCallback<T> {

    /**
     * 用来处理本地请求的
     */
    public Perform<T> mLocalPerform;

    /**
     * Handles network loads; it gets this repository as its callback so that results come back
     * through onEnd.
     */
    public Perform<T> mRemotePerform;

    public LogSystem mLogSystem;

    public NetworkChecker mNetworkChecker;

    /**
     * Overwritten by every request call, so two requests in flight on one instance both report to
     * the latest callback.
     */
    public EndCallback<T> mCallback;

    public PerformStateCallback mPerformStateCallback;

    public LoginStateChangeListener mLoginStateChange;

    public BaseRepository(Perform<T> remote, Perform<T> local) {
        mRemotePerform = remote;
        mLocalPerform = local;
    }

    /**
     * 开始请求数据，所有的网络检查，以及网络请求，本地请求等都在这里执行
     *
     * @param callback 请求结果回调
     */
    public void request(EndCallback<T> callback) {
        // Stored before starting, because remote results arrive later in onEnd and need it there.
        mCallback = callback;
        boolean inRemote = isNetworkAvailable();//检查网络;
        if (inRemote) {
            recordLog("网络已连接未处于离线模式 >> 执行网络请求");
            if (mPerformStateCallback != null) {
                // onStartRequest returning true cancels the request, and the caller's callback is
                // then never called.
                if (!mPerformStateCallback.onStartRequest(true)) {
                    remote(this);
                } else {
                    Logs.logd("request: ", "没有请求");
                }
            } else {
                remote(this);
            }
        } else {
            recordLog("网络未连接未处于离线模式 >> 执行本地请求");
            if (mPerformStateCallback != null) {
                if (!mPerformStateCallback.onStartRequest(false)) {
                    local(callback);
                } else {
                    Logs.logd("request: ", "没有请求");
                }
            } else {
                local(callback);
            }
        }
    }

    public void resumeRequest() {
    }

    /**
     * 回调请求到的数据；数据为空时转为本地请求
     *
     * @param t data
     */
    @Override
    public void onEnd(T t) {
        // Any non-null value counts as success; only null triggers the fallback.
        if (t != null) {
            if (mPerformStateCallback != null) {
                mPerformStateCallback.onRemoteRequestSuccess(t);
            }
            if (mCallback != null) {
                mCallback.onEnd(t);
            }
        } else {
            //进行本地请求
            recordLog("网络请求获取内容失败 >> 执行本地请求");
            if (mPerformStateCallback != null) {
                // Returning true from onRemoteRequestFailed stops the local fallback, so the
                // caller gets no result at all.
                if (!mPerformStateCallback.onRemoteRequestFailed()) {
                    local(mCallback);
                }
            } else {
                local(mCallback);
            }
        }
    }


    public void remote(EndCallback<T> callback) {
        if (mRemotePerform != null) {
            mRemotePerform.perform(callback);
        }
    }


    public void local(EndCallback<T> callback) {
        if (mLocalPerform != null) {
            mLocalPerform.perform(callback);
        }
    }

    private void checkNetwork() {
        if (mNetworkChecker == null) {
            mNetworkChecker = NetworkChecker.ourInstance;
        }
        mNetworkChecker.checkNetwork();
    }

    public boolean isNetworkAvailable() {
        YmtApplication app = YmtApplication.sSelf;
        // Whether the request goes remote or local depends only on this online check.
        return Networks.isOnline(app);
    }

    public void setPerformStateCallback(PerformStateCallback performStateCallback) {
        mPerformStateCallback = performStateCallback;
    }

    public void recordLog(String msg) {
        // The log system is looked up lazily; if the app returns null, the message is dropped and
        // the lookup is tried again on the next call.
        if (mLogSystem == null) {
            YmtApplication app = YmtApplication.sSelf;
            mLogSystem = app.getLogSystem();
        }
        if (mLogSystem != null) {
            mLogSystem.record(getClass().getSimpleName(), msg);
        }
    }


    /**
     * Both performs are closed and set to null, so a later request reaches neither one and never
     * calls its callback.
     */
    public void close() {
        if (mRemotePerform != null) {
            mRemotePerform.close();
            mRemotePerform = null;
        }
        if (mLocalPerform != null) {
            mLocalPerform.close();
            mLocalPerform = null;
        }
    }


    public void setLoginStateChange(LoginStateChangeListener loginStateChange) {
        mLoginStateChange = loginStateChange;
    }

    /**
     * A single asynchronous load that reports through the given callback and can be closed.
     */
    public interface Perform<T> extends Closeable {
        void perform(EndCallback<T> callback);
    }

    /**
     * For onStartRequest, true means skip the request; for onRemoteRequestFailed, true means skip
     * the local fallback.
     */
    public interface PerformStateCallback {

        boolean onStartRequest(boolean inRemote);

        void onRemoteRequestSuccess(Object object);

        boolean onRemoteRequestFailed();


    }

    public interface LoginStateChangeListener {

        void didLaunchLoginPage();

    }

}
