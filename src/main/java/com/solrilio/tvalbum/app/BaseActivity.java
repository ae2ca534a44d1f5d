package com.solrilio.tvalbum.app;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.solrilio.tvalbum.data.BaseRepository;
import com.solrilio.tvalbum.diagnosis.LogSystem;
import com.solrilio.tvalbum.launch.LoginActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's screens. onCreate runs initData, initView and execTask in that order:
 * subclasses read their extras first, then set their layout before super.initView(), then start
 * their requests. As the repositories' PerformStateCallback it lets every request and the local
 * fallback run.
 */
public class BaseActivity extends FragmentActivity implements BaseRepository.PerformStateCallback {

    /**
     * Rx subscriptions handed over by subclasses, disposed with the activity so that no result
     * reaches a destroyed screen.
     */
    public CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        execTask();
    }

    public void initData() {
    }

    public void initView() {
    }

    public void execTask() {
    }

    public void registerDisposed(Disposable disposable) {
        mDisposables.add(disposable);
    }

    /**
     * Also called from worker threads (AboutActivity's QR code), so the log system is read once.
     */
    public void recordLog(String msg) {
        YmtApplication app = YmtApplication.sSelf;
        LogSystem logSystem = app == null ? null : app.getLogSystem();
        if (logSystem != null) {
            logSystem.record(getClass().getSimpleName(), msg);
        }
    }

    public void jumpToLoginPage() {
        LoginActivity.start(this, false);
        finish();
    }

    @Override
    public boolean onStartRequest(boolean inRemote) {
        return false;
    }

    @Override
    public void onRemoteRequestSuccess(Object object) {
    }

    @Override
    public boolean onRemoteRequestFailed() {
        return false;
    }

    @Override
    public void onDestroy() {
        mDisposables.dispose();
        super.onDestroy();
    }
}
