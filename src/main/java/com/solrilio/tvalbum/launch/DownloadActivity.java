/*
 * Downloads an update package from a URL given in the launching intent and hands the finished file
 * to the system package installer. initData reads the URL, title and description extras and
 * creates the download service, which execTask then uses with mUrl. A file already saved under the
 * URL's last path segment in the public Downloads folder is installed directly. Otherwise the
 * response body is streamed into a ".part" file on the download thread, renamed when complete, and
 * the installer is launched on the main thread. Progress reports arriving through onProgress
 * update the bar and the percent label.
 */
package com.solrilio.tvalbum.launch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.api.download.DownloadCenter;
import com.solrilio.tvalbum.api.download.DownloadService;
import com.solrilio.tvalbum.api.download.OnProgressCallback;
import com.solrilio.tvalbum.app.BaseActivity;
import com.solrilio.tvalbum.utils.Logs;
import com.solrilio.tvalbum.utils.Toasts;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;

import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class DownloadActivity extends BaseActivity implements OnProgressCallback{

    /**
     * Intent extra keys; KEY_TEXT carries the description shown under the title.
     */
    public static final String KEY_URL = "KEY_URL";
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_TEXT = "KEY_TEXT";

    public ProgressBar mProgressBar;
    public TextView mTvPercent;

    public DownloadService mApiService;
    public String mUrl;
    public String mTitle;
    public String mDesc;

    @Override
    public void execTask() {
        download(mUrl);
    }

    @Override
    public void initData() {
        super.initData();
        // The activity itself is passed in and, as an OnProgressCallback, can receive the
        // onProgress calls below.
        mApiService = DownloadCenter.create(this);
        mUrl = getIntent().getStringExtra(KEY_URL);
        mTitle = getIntent().getStringExtra(KEY_TITLE);
        mDesc = getIntent().getStringExtra(KEY_TEXT);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_download);
        super.initView();
        mProgressBar = findViewById(R.id.loading);
        mTvPercent = findViewById(R.id.tv_percent);

        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(mTitle);
        TextView descView = findViewById(R.id.tv_update_desc);
        descView.setText(mDesc);
    }

    private void download(String url) {
        // The file name comes from the URL path, e.g. a path ending "/app/update.apk" gives
        // "update.apk", so two URLs with the same last segment share one file.
        String fileName = Uri.parse(url).getLastPathSegment();
        // Overwrite is false, so an existing file is kept and reused rather than deleted.
        final File output = apkFile(fileName, false);
        // Only a fully written file is renamed to this name, so its presence means the download
        // finished earlier.
        if (output.exists()) {
            mProgressBar.setMax(100);
            mProgressBar.setProgress(100);
            mTvPercent.setText("新版已下载");
            installApk(this, output.getAbsolutePath());
        } else {
            // Written under another name and renamed once whole, so that an interrupted download
            // is never taken for the finished file above.
            final File part = new File(output.getPath() + ".part");
            registerDisposed(mApiService.download(url)
                    // Read and written on the download's io thread, so the screen stays live;
                    // a failed read or write reaches the error consumer below.
                    .doOnNext(new Consumer<ResponseBody>() {
                        @Override
                        public void accept(ResponseBody body) throws Exception {
                            Logs.logd("文件大小", body.contentLength() + "");
                            BufferedSource source = body.source();
                            writeFile(source, part);
                            // The rename is reached only when writeFile returned without throwing.
                            part.renameTo(output);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ResponseBody>() {
                        @Override
                        public void accept(ResponseBody body) throws Exception {
                            // A null body ends the activity without installing.
                            if (body != null) {
                                installApk(DownloadActivity.this, output.getAbsolutePath());
                            } else {
                                finish();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // The partial file is removed so the next attempt starts from an empty
                            // file; the final name was never created.
                            part.delete();
                            Toasts.show(DownloadActivity.this, "更新失败，请检测网络！", Toast.LENGTH_SHORT);
                        }
                    }));
        }
    }

    private void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(apkPath);
        // From Android 7 on, file URIs may not be handed to other apps, so a FileProvider content
        // URI with authority packageName + ".fileprovider" is used, with a read grant for the
        // installer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * Streams the whole source into the file; both source and sink are closed in the finally block
     * even when a read or write fails, and the exception propagates to the caller.
     */
    private void writeFile(BufferedSource source, final File output) throws IOException {
        long currentLength = 0;
        BufferedSink sink = Okio.buffer(Okio.sink(output));
        try {
            Buffer buffer = sink.buffer();
            long read;
            // Copy the response into the file in chunks of up to 200 KB
            while ((read = source.read(buffer, 204800)) != -1) {
                currentLength += read;
                String.format("%.0f", (float) (currentLength / mProgressBar.getMax()) * 100);
                sink.emit();
            }

            Logs.logd("onResponse: ", "下载完成" + output.getAbsolutePath());
        } finally {
            source.close();
            sink.close();
        }
    }

    /**
     * Creates the Downloads directory when absent; with overwrite true an existing file of that
     * name is deleted first.
     */
    private File apkFile(String fileName, boolean overwrite) {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!file.exists()) {
            file.mkdirs();
        }
        File apkFile = new File(file, fileName);
        if (overwrite && apkFile.exists()){
            apkFile.delete();
        }
        return apkFile;
    }


    /**
     * A null or empty URL returns without launching; NEW_TASK lets a non-activity context start
     * this screen.
     */
    public static void start(Context context, String url, String title, String desc){
        if (TextUtils.isEmpty(url)){
            return;
        }
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The title extra is added only when non-empty, leaving the title view blank otherwise.
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(KEY_TITLE, title);
        }
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TEXT, desc);
        context.startActivity(intent);
    }

    /**
     * Same as the four-argument start with no title.
     */
    public static void start(Context context, String url, String desc) {
        start(context, url, null, desc);
    }

    @Override
    public void onProgress(int progress, int max, String tag) {
        Logs.logd("onProgress: " + tag, progress + "/" + max);
        // Progress may be reported off the main thread, so view updates are posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setMax(max);
                mProgressBar.setProgress(progress);
                // Formats the fraction as a locale percentage, e.g. progress 30 of max 120 gives
                // 0.25, shown as "25%".
                mTvPercent.setText(NumberFormat.getPercentInstance().format((progress * 1.0f) / max));
            }
        });
    }
}
