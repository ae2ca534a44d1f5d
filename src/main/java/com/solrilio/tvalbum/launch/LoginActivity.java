/*
 * Shows the device id and a QR code built from it, then loops checkLogin until it gets a company.
 * With auto-login and a stored token it fetches the company directly; otherwise it asks
 * mTokenSource for a token. Any miss or failure reschedules mCheckTask after RETRY_INTERVAL, but
 * only while the screen is resumed. onResume restarts the loop, while onPause and onDestroy remove
 * pending checks. Once the company arrives, its name is stored, the home screen opens and this
 * activity finishes.
 */
package com.solrilio.tvalbum.launch;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.api.v1.OnTokenExpiredListener;
import com.solrilio.tvalbum.api.v1.ResponseWrap;
import com.solrilio.tvalbum.api.v1.V1ApiCenter;
import com.solrilio.tvalbum.api.v1.V1ApiService;
import com.solrilio.tvalbum.app.BaseActivity;
import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.data.BaseDataSource;
import com.solrilio.tvalbum.data.model.Company;
import com.solrilio.tvalbum.data.model.JsonToken;
import com.solrilio.tvalbum.home.TvHomeActivity;
import com.solrilio.tvalbum.preferences.User;
import com.solrilio.tvalbum.utils.ZxingUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 启动页：展示设备id和绑定二维码，手机扫码把这台电视绑定到公司后进入首页。
 * Until the device is bound the token request gives no token, so it is asked again every few
 * seconds while this screen is shown.
 */
public class LoginActivity extends BaseActivity {

    public static final String KEY_AUTO_LOGIN = "KEY_AUTO_LOGIN";
    /**
     * In milliseconds, so a retry comes 3 seconds after a miss.
     */
    public static final long RETRY_INTERVAL = 3000;

    /**
     * False after a logout: the stored token is not used and a new binding is waited for.
     */
    public boolean mAutoLogin;
    /**
     * True only between onResume and onPause; it keeps late callbacks from restarting the loop on
     * a hidden screen.
     */
    public boolean mShown;
    public Handler mHandler = new Handler();
    public BaseDataSource mTokenSource = new BaseDataSource();

    public Runnable mCheckTask = new Runnable() {
        @Override
        public void run() {
            checkLogin();
        }
    };

    public static void start(Context context, boolean autoLogin) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(KEY_AUTO_LOGIN, autoLogin);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        super.initData();
        // Defaults to true when the extra is absent, so a launch without it tries the stored token
        // first.
        mAutoLogin = getIntent().getBooleanExtra(KEY_AUTO_LOGIN, true);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_login);
        // The layout is set before super.initView(), as BaseActivity requires, so findViewById
        // below finds the views.
        super.initView();
        String deviceId = YmtApplication.sSelf.deviceId();
        ((TextView) findViewById(R.id.tv_device_id)).setText("设备号：" + deviceId);
        registerDisposed(ZxingUtils.showQRCode(findViewById(R.id.iv_qr_code), V1ApiService.QR_CODE_HOST + deviceId, 550));
    }

    @Override
    public void onResume() {
        super.onResume();
        mShown = true;
        checkLogin();
    }

    @Override
    public void onPause() {
        super.onPause();
        mShown = false;
        mHandler.removeCallbacks(mCheckTask);
    }

    private void checkLogin() {
        // Cleared first, so at most one check is ever pending, even when onResume and a retry
        // overlap.
        mHandler.removeCallbacks(mCheckTask);
        User user = YmtApplication.sSelf.user();
        if (mAutoLogin && !TextUtils.isEmpty(user.getToken())) {
            requestCompany(user.getCompanyId());
            return;
        }
        mTokenSource.obtainToken(new OnTokenExpiredListener() {
            @Override
            public void onTokenObtain(JsonToken jsonToken) {
                if (jsonToken == null) {
                    recordLog("设备未绑定 >> 稍后重试");
                    retryLater();
                    return;
                }
                // The token is stored now, so a later check may go straight to the company.
                mAutoLogin = true;
                // The company id is taken from the new token, not from the stored user.
                requestCompany(jsonToken.getCompanyId());
            }

            @Override
            public <T> void onLogout(ResponseWrap<T> token) {
            }
        });
    }

    private void retryLater() {
        // When hidden, nothing is queued; the next onResume checks right away.
        if (mShown) {
            mHandler.postDelayed(mCheckTask, RETRY_INTERVAL);
        }
    }

    private void requestCompany(int companyId) {
        V1ApiCenter.SingletonHolder.instance.getCompany(companyId).enqueue(new Callback<ResponseWrap<Company>>() {
            @Override
            public void onResponse(Call<ResponseWrap<Company>> call, Response<ResponseWrap<Company>> response) {
                ResponseWrap<Company> body = response.body();
                // A stored token that has expired is not used again: the next check asks for one.
                if (mTokenSource.isTokenExpired(body)) {
                    mAutoLogin = false;
                }
                // Ordered after the expiry check. For example, an expired stored token gives a
                // failed body: mAutoLogin becomes false, a retry is queued, and the next check
                // goes through obtainToken.
                if (body == null || !body.isSuccessFul() || body.getData() == null) {
                    retryLater();
                    return;
                }
                // A finishing activity does not open the home screen again.
                if (isFinishing()) {
                    return;
                }
                Company company = body.getData();
                YmtApplication.sSelf.user().setCompanyName(company.getName());
                TvHomeActivity.start(LoginActivity.this, company);
                // Finished so that back from the home screen does not return to the binding page.
                finish();
            }

            @Override
            public void onFailure(Call<ResponseWrap<Company>> call, Throwable t) {
                recordLog("获取公司信息失败 >. " + t);
                // Network errors retry on the same interval as a missing binding.
                retryLater();
            }
        });
    }

    @Override
    public void onDestroy() {
        // No check may run after the activity is gone.
        mHandler.removeCallbacks(mCheckTask);
        super.onDestroy();
    }
}
