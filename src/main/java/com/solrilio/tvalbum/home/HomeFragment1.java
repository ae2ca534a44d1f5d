/*
 * Shows the company QR code for the current employee and builds one clickable entry for each
 * ENTRIES label, routing a click by its index through openEntry. The company arrives as a
 * Parcelable argument from newInstance and is read in onCreate. The host can set the QR click
 * listener before or after the view exists, because it is stored and attached in onViewCreated.
 * Choosing the last entry puts the host into fullscreen, and the next back press takes it out. All
 * key callbacks return false, so every key stays with the activity.
 */
package com.solrilio.tvalbum.home;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.app.OnBackCallback;
import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.brand.BrandActivity;
import com.solrilio.tvalbum.brand.BrandingActivity;
import com.solrilio.tvalbum.brand.GlobalBrandsActivity;
import com.solrilio.tvalbum.data.model.Company;
import com.solrilio.tvalbum.preferences.User;
import com.solrilio.tvalbum.search.Search3Activity;
import com.solrilio.tvalbum.utils.ZxingUtils;

import io.reactivex.disposables.Disposable;

/**
 * 首页主体：当前导购的公司二维码，以及其它入口（全部商品、爆品、全屋套系……）。
 * TvHomeActivity forwards its keys and back presses here.
 */
public class HomeFragment1 extends Fragment implements KeyEvent.Callback, OnBackCallback {

    public static final String KEY_OBJECT = "KEY_OBJECT";
    /**
     * Order matters: a label's index is the case in openEntry. Index 9 ("全屏") reaches only the
     * default branch, so a new label added before it needs its own case, or it would open
     * fullscreen.
     */
    public static final String[] ENTRIES = {"全部商品", "爆品", "全屋套系", "入驻高端卖场", "品牌", "品牌展示", "活动专区", "直播专区", "搜索", "全屏"};

    public Company mCompany;
    public ImageView mIvQrCode;
    public View.OnClickListener mQrCodeClickListener;
    public Disposable mQrDisposable;
    /**
     * Set when the fullscreen entry is chosen, and cleared by the back press that leaves
     * fullscreen.
     */
    public boolean mFullscreen;

    public static HomeFragment1 newInstance(Company company) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_OBJECT, company);
        HomeFragment1 fragment = new HomeFragment1();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was created without newInstance.
        mCompany = requireArguments().getParcelable(KEY_OBJECT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIvQrCode = view.findViewById(R.id.iv_qr_code);
        // The listener may have been handed over before the view existed.
        mIvQrCode.setOnClickListener(mQrCodeClickListener);
        ViewGroup entries = view.findViewById(R.id.ll_entries);
        for (int i = 0; i < ENTRIES.length; i++) {
            // Inflated with attachToRoot false, so the row's layout params apply, and then added
            // explicitly below.
            TextView entry = (TextView) getLayoutInflater().inflate(R.layout.item_home_entry, entries, false);
            entry.setText(ENTRIES[i]);
            // Captured per iteration. For example, the third label ("全屋套系") has index 2 and opens
            // AllinHouseActivity with the company id and name.
            final int index = i;
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEntry(v.getContext(), index);
                }
            });
            entries.addView(entry);
        }
        refreshQRCode();
        // Initial focus goes to the QR code, so remote navigation starts there.
        mIvQrCode.requestFocus();
    }

    private void openEntry(Context context, int index) {
        int companyId = mCompany.getCompanyId();
        String name = mCompany.getName();
        switch (index) {
            case 0:
                // The first entry passes no tag; the second passes its own label as the tag.
                TagProductsActivity.start(context, mCompany, null);
                break;
            case 1:
                TagProductsActivity.start(context, mCompany, "爆品");
                break;
            case 2:
                AllinHouseActivity.start(context, companyId, name);
                break;
            case 3:
                GlobalBrandsActivity.start(context, companyId, name);
                break;
            case 4:
                BrandActivity.start(context);
                break;
            case 5:
                BrandingActivity.start(context);
                break;
            case 6:
                ActivityZoneActivity.start(context);
                break;
            case 7:
                LiveZoneActivity.start(context);
                break;
            case 8:
                Search3Activity.start(context, false);
                break;
            default:
                mFullscreen = true;
                ((TvHomeActivity) requireActivity()).fullscreen();
                break;
        }
    }

    public void setQrCodeClickListener(View.OnClickListener listener) {
        mQrCodeClickListener = listener;
        if (mIvQrCode != null) {
            mIvQrCode.setOnClickListener(listener);
        }
    }

    /**
     * Redraws the code for the employee stored now. Before the view exists there is nothing to
     * draw; onViewCreated draws it then.
     */
    public void refreshQRCode() {
        if (mIvQrCode == null) {
            return;
        }
        if (mQrDisposable != null) {
            // Disposing the previous draw stops an older, slower result from overwriting the new
            // code.
            mQrDisposable.dispose();
        }
        mQrDisposable = ZxingUtils.showQRCode(mIvQrCode, homeUrl(), 400);
    }

    /**
     * The album's home page for this company and employee, with "companyId-employeeId-0" in base64
     * as the product links that ProductDetails builds carry it.
     */
    private String homeUrl() {
        // The user is read on every call, so a refresh after the employee changes uses the new id.
        // For example, company 12 and employee 7 give "12-7-0" before encoding.
        User user = YmtApplication.sSelf.user();
        String value = mCompany.getCompanyId() + "-" + user.getEmployeeId() + "-0";
        return "https://album.example/m/#/pages/index/index?id=" + new String(Base64.encode(value.getBytes(), Base64.DEFAULT));
    }

    @Override
    public boolean onBackPressed() {
        if (mFullscreen) {
            mFullscreen = false;
            ((TvHomeActivity) requireActivity()).exitFullscreen();
            // Consumed only while fullscreen; otherwise the activity handles back as usual.
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        if (mQrDisposable != null) {
            mQrDisposable.dispose();
        }
        // Cleared so that refreshQRCode and setQrCodeClickListener skip the dropped view until
        // onViewCreated runs again.
        mIvQrCode = null;
        super.onDestroyView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        return false;
    }
}
