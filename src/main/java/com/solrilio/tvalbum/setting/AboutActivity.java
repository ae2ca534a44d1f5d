/*
 * Shows an about screen with the app version, device brand and model, Android release, memory, the
 * device id with MAC address, and a QR code. initData builds the QR payload as a JSON object of
 * company id, push token and device id. initView inflates the layout, fills the labels and keeps
 * the QR image view. execTask reads both fields to render the code: the bitmap is built on a
 * computation thread and set on the view on the main thread. A feedback button opens LogsActivity.
 */
package com.solrilio.tvalbum.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.app.BaseActivity;
import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.diagnosis.LogsActivity;
import com.solrilio.tvalbum.preferences.User;
import com.solrilio.tvalbum.utils.MemoryUtil;
import com.solrilio.tvalbum.utils.StorageUtils;
import com.solrilio.tvalbum.utils.ZxingUtils;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity {

    /**
     * Set in initView and read by execTask to show the QR code; null until initView has run.
     */
    public ImageView mImageView;

    /**
     * JSON text built in initData; it stays null if building the object throws.
     */
    public String mQrContent;
    public YmtApplication mApplication;

    public static void start(Context context) {
        Intent starter = new Intent(context, AboutActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        super.initData();
        mApplication = ((YmtApplication) getApplication());
        User user = mApplication.user();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("company_id", user.getCompanyId());
            // JSONObject.put removes the key when the value is null, so a null push token gives a
            // payload without push_token.
            jsonObject.put("push_token", user.getUPushToken());
            jsonObject.put("device_id", mApplication.deviceId());
            mQrContent = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_about);
        super.initView();

        TextView tvVersion = findViewById(R.id.tv_version);
        try {
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            // append adds to the label text from the layout; e.g. versionName 1.4 with versionCode
            // 14 adds 1.4(14). If the package lookup fails, the label keeps only its layout text.
            tvVersion.append(packageInfo.versionName + "(" + packageInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView tvSystemVersion = findViewById(R.id.tv_system_version);
        // Reads as brand/manufacturer model Android release, each part taken from
        // android.os.Build.
        tvSystemVersion.append(Build.BRAND + "/" + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);

        TextView tvMemory = findViewById(R.id.tv_memory);
        // Only the available figure goes through Formatter.formatFileSize; the total is appended
        // as MemoryUtil.getTotalMemory returns it.
        tvMemory.append(Formatter.formatFileSize(this, MemoryUtil.getAvailableMemory()) + "/" + MemoryUtil.getTotalMemory(this));

        TextView tvDeviceInfo = findViewById(R.id.tv_device_info);
        // Device id from the application and MAC from DeviceConfig.getMac, joined by a slash.
        tvDeviceInfo.append(mApplication.deviceId() + "/" + DeviceConfig.getMac(this));

        CheckBox cbDebug = findViewById(R.id.cb_debug);
        // The box mirrors and writes the application's debug flag, but it is hidden just below, so
        // it cannot be toggled from this screen.
        cbDebug.setChecked(mApplication.isDebug());
        cbDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mApplication.setDebug(isChecked);
            }
        });
        cbDebug.setVisibility(View.GONE);

        Button btCheck = findViewById(R.id.bt_check);
        btCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        View btFeedback = findViewById(R.id.bt_feedback);
        btFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogsActivity.start(v.getContext());
            }
        });
        View btSupport = findViewById(R.id.bt_support);
        btSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Kept in a field because the QR bitmap is only produced later, in execTask.
        mImageView = findViewById(R.id.iv_qr_code);
    }

    @Override
    public void execTask() {
        showQRCode(mImageView, mQrContent);
    }

    private void showQRCode(final ImageView imageView, final String qrCodeContent) {


        // The QR encoding runs on the computation scheduler to keep it off the main thread; the
        // consumer runs on the main thread, where the image view may be changed.
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                recordLog("生成二维码 >. " + qrCodeContent);
                Bitmap bitmap = ZxingUtils.createQRCode(qrCodeContent, 550, 550, 2);
                // Only onNext is emitted, and the subscription is not kept, so nothing cancels it
                // if the activity finishes first. RxJava refuses null, so a failed code is
                // logged here and nothing is shown.
                if (bitmap != null) {
                    emitter.onNext(bitmap);
                } else {
                    recordLog("生成二维码失败");
                }
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        if (bitmap != null) {
                            recordLog("展示二维码 >. " + StorageUtils.formatByteSize(bitmap.getByteCount()));
                        } else {
                            recordLog("生成二维码失败");
                        }
                        // Visibility is set together with the image, so the view shows once the
                        // code is ready.
                        if (imageView != null) {
                            imageView.setImageBitmap(bitmap);
                            imageView.setVisibility(View.VISIBLE);
                        }

                    }
                });
    }
}
