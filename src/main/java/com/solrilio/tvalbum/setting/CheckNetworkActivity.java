/*
 * Runs a network speed test by downloading a file from the server and showing the rate in M/s. The
 * base URL comes from the tvalbum.server system property. After the first file finishes, a second
 * file is fetched once and its rate replaces the first. Each finished download is timed, passed to
 * ConnectionClassManager as a bandwidth sample and shown, while a listener registered during
 * resume also writes the library's own estimate into the same text view. initData must run before
 * execTask, since it creates the download service and the listener.
 */
package com.solrilio.tvalbum.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.api.download.DownloadCenter;
import com.solrilio.tvalbum.api.download.DownloadService;
import com.solrilio.tvalbum.api.download.OnProgressCallback;
import com.solrilio.tvalbum.app.BaseActivity;
import com.solrilio.tvalbum.home.DiskListActivity;
import com.solrilio.tvalbum.utils.Logs;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

public class CheckNetworkActivity extends BaseActivity {

    public ProgressBar mProgressBar;
    /**
     * Shows the measured rate, the library estimate or the failure text, whichever was written
     * last.
     */
    public TextView mTvState;

    public ConnectionClassManager mConnectionClassManager;
    public DeviceBandwidthSampler mDeviceBandwidthSampler;
    /**
     * Registered in onResume and removed in onPause, so estimates only reach the screen while the
     * activity is in front.
     */
    public ConnectionClassManager.ConnectionClassStateChangeListener mListener;

    public static void start(Context context) {
        Intent starter = new Intent(context, CheckNetworkActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        super.initData();
        mConnectionClassManager = ConnectionClassManager.getInstance();
        mDeviceBandwidthSampler = DeviceBandwidthSampler.getInstance();
        mListener = new ConnectionClassManager.ConnectionClassStateChangeListener() {

            @Override
            public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
                // Example: 8000 kb/s gives 8000 * 1000 / 8 = 1,000,000 bytes/s, about 0.95 MiB/s,
                // shown as 1.0M/s.
                final double downloadKBitsPerSecond = ConnectionClassManager.getInstance()
                        .getDownloadKBitsPerSecond();
                Logs.logd("onBandwidthStateChange: ", downloadKBitsPerSecond + "kb/s");
                // The callback thread is not assumed to be the main one, so the text view update
                // is posted there.
                CheckNetworkActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Kilobits (1000 bits) per second into the M/s that accept shows.
                        mTvState.setText(String.format("%.1f", downloadKBitsPerSecond * 1000 / 8 / 1024 / 1024) + "M/s");

                    }
                });

            }
        };

        // Progress reports are ignored; only the finished response body is used.
        mApiService = DownloadCenter
                .create(new OnProgressCallback() {
                    @Override
                    public void onProgress(int progress, int totalSize, String msg) {

                    }
                });
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_check_disk);
        super.initView();
        mTvState = findViewById(R.id.tv_state);
        mProgressBar = findViewById(R.id.progress_bar);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("网络检测");
        TextView tvSubTitle = findViewById(R.id.tv_sub_title);
        tvSubTitle.setText("测试网速");
        Button btCheck = findViewById(R.id.bt_check);
        btCheck.setText("检测空间");

    }

    public DownloadService mApiService;

    @Override
    public void execTask() {
        download(System.getProperty("tvalbum.server", "http://files.example/") + "app.apk");
    }

    /**
     * Guards the follow-up download, so one execTask leads to at most two downloads.
     */
    public boolean secondDown;

    private void download(String url) {

        final Uri parse = Uri.parse(url);
        // Taken before the request starts, so the elapsed time covers connecting and waiting, up
        // to the moment accept receives the body.
        final long t1 = System.currentTimeMillis();
        Disposable subscribe = mApiService
                .download(url)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        final long t2 = System.currentTimeMillis();
                        // contentLength is the byte count the response declares; OkHttp gives -1
                        // when it is unknown, and that value then flows into this sample and the
                        // rate below.
                        mConnectionClassManager.addBandwidth(responseBody.contentLength(), t2 - t1);
                        Logs.logd("文件大小", responseBody.contentLength() + "");
                        mDeviceBandwidthSampler.stopSampling();
                        mProgressBar.setVisibility(View.GONE);
                        // Bytes to MiB, divided by seconds: 10485760 bytes in 2000 ms gives 10 /
                        // 2.0 = 5.0M/s. An elapsed time of zero is a float division by zero and
                        // shows Infinity.
                        float mbPerSecond = responseBody.contentLength() / 1024f / 1024f / ((t2 - t1) / 1000f);
                        mTvState.setText(String.format("%.1f", mbPerSecond) + "M/s");
                        // measure once more with a second file
                        if (!secondDown) {
                            download(System.getProperty("tvalbum.server", "http://files.example/") + "app_hd.apk");
                            // Setting the flag after the call still works: results are posted to
                            // the main thread after this callback returns, so the second result
                            // sees true and starts no third download.
                            secondDown = true;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error the sampler and spinner stop as on success, and no second
                        // download is started.
                        mDeviceBandwidthSampler.stopSampling();
                        mProgressBar.setVisibility(View.GONE);
                        mTvState.setText("检测失败");
                    }
                });
        // These run right after subscribing; results are posted to the main thread, so they come
        // before accept hides the bar and stops the sampler.
        mProgressBar.setVisibility(View.VISIBLE);
        mDeviceBandwidthSampler.startSampling();
        registerDisposed(subscribe);
    }

    @Override
    public void onPause() {
        super.onPause();
        mConnectionClassManager.remove(mListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        mConnectionClassManager.register(mListener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Once the window has focus, the check button is made focusable so remote navigation can
        // reach it.
        if (hasFocus) {
            View btCheck = findViewById(R.id.bt_check);
            btCheck.setFocusable(true);
        }
    }

    /**
     * Opens the disk list screen, using the clicked view's context.
     */
    public void onClickCheckNet(View v) {
        DiskListActivity.start(v.getContext());
    }
}
