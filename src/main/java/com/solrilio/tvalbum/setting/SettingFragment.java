/*
 * Settings fragment with a horizontal row of three buttons (check environment, about, logout)
 * drawn by CircleButtonPresenter, whose dismiss and logout events are forwarded to the
 * DismissCaller and OnLogoutListener set by the host. A vertical list shows directories as File
 * items with their free space. Choosing one, after the write storage permission on Android 6.0 and
 * later, creates a subdirectory there, hides both lists and switches the application to offline.
 * The selected row item follows the application's offline flag and whether the offline preferences
 * hold an enabled key. onViewCreated must run before onHiddenChanged, which uses the grids it
 * looks up.
 */
package com.solrilio.tvalbum.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.utils.Logs;
import com.solrilio.tvalbum.utils.StorageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SettingFragment extends Fragment {

    /**
     * Tags the storage permission request so onRequestPermissionsResult can tell it apart.
     */
    public static final int REQUEST_CODE = 2106;
    public SharedPreferences mPreferences;
    public HorizontalGridView mHorizontalGridView;
    public VerticalGridView mVgvDiskList;
    /**
     * Set by the host and read only when logout is clicked, so it may be set after the view
     * exists.
     */
    public OnLogoutListener mOnLogoutListener;

    public TextView mTvTips;
    public DismissCaller mDismissCaller;

    /**
     * Lets the host close the settings UI; the presenter calls it after opening the network check
     * screen.
     */
    public interface DismissCaller {
        void onDismissRequested();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "enabled" key in this "offline" file decides which branch selectSwitch takes.
        mPreferences = getContext().getSharedPreferences("offline", Context.MODE_PRIVATE);
        YmtApplication application = (YmtApplication) getContext().getApplicationContext();

    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logs.logd("onHiddenChanged: ", mHorizontalGridView.hasFocus() + "");
        // Hiding collapses the disk list; showing again returns focus to the row and reselects the
        // item from the offline flag, without the preference check.
        if (hidden) {
            if (mVgvDiskList.getVisibility() == View.VISIBLE) {
                mVgvDiskList.setVisibility(View.GONE);
            }
        } else {
            mHorizontalGridView.requestFocus();
            selectSwitchOn();
        }


    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mHorizontalGridView = view.findViewById(R.id.hgv_settings);
        mHorizontalGridView.setGravity(Gravity.CENTER);
        // The presenter gets local forwarding callbacks rather than the host's listeners, so later
        // setDismissCaller or setOnLogoutListener calls still take effect.
        CircleButtonPresenter circleButtonPresenter = new CircleButtonPresenter();
        circleButtonPresenter.setDismissCaller(new DismissCaller() {
            @Override
            public void onDismissRequested() {
                if (mDismissCaller != null) {
                    mDismissCaller.onDismissRequested();
                }
            }
        });
        circleButtonPresenter.setOnLogoutListener(new OnLogoutListener() {
            @Override
            public void onLogout() {
                if (mOnLogoutListener != null) {
                    mOnLogoutListener.onLogout();
                }
            }
        });
        ArrayObjectAdapter objectAdapter = new ArrayObjectAdapter(circleButtonPresenter);
        // These literal keys equal CircleButtonPresenter.KEY_NAME and KEY_ICON_RESID, which its
        // binder reads. Items go in as check_env, about, logout, so positions 0, 1 and 2 map to
        // them.
        Map<String, Object> map = new HashMap<>(2);
        map.put("KEY_NAME", getString(R.string.check_env));
        map.put("KEY_ICON_RESID", R.drawable.ic_download);
        objectAdapter.add(map);
        map = new HashMap<>(2);
        map.put("KEY_NAME", getString(R.string.about));
        map.put("KEY_ICON_RESID", R.drawable.ic_about);
        objectAdapter.add(map);
        map = new HashMap<>(2);
        map.put("KEY_NAME", getString(R.string.logout));
        map.put("KEY_ICON_RESID", R.drawable.ic_logout);
        objectAdapter.add(map);
        ItemBridgeAdapter bridgeAdapter = new ItemBridgeAdapter(objectAdapter, null);
        // Turns on the leanback focus highlight, with scaling, for the row items.
        FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgeAdapter, true);
        mHorizontalGridView.setAdapter(bridgeAdapter);
        mHorizontalGridView.setItemSpacing(120);
        // Runs before mTvTips is looked up below, so at this point the tips text is not set; only
        // selection and visibility change.
        selectSwitch();

        mVgvDiskList = view.findViewById(R.id.vgv_disc_list);
        ArrayObjectAdapter objectAdapter2 = new ArrayObjectAdapter(new Presenter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent) {
                TextView textView = new TextView(parent.getContext());
                textView.setFocusable(true);
                textView.setTextColor(getResources().getColorStateList(R.color.text_brown_white));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Below Android 6.0 storage permission comes with the install, so the
                        // directory is chosen at once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] params = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            // params has one entry, so the loop either requests the permission and
                            // returns, or calls selectDisk exactly once.
                            for (String str : params) {
                                int permission = v.getContext().checkSelfPermission(str);
                                if (permission != PackageManager.PERMISSION_GRANTED) {
                                    // The result handler only logs, so after granting, the user
                                    // must click the directory again.
                                    requestPermissions(params, REQUEST_CODE);
                                    return;
                                } else {
                                    selectDisk((String) v.getTag());
                                }
                            }
                        } else {
                            selectDisk((String) v.getTag());
                        }
                    }
                });
                return new ViewHolder(textView);
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, Object item) {
                File file = (File) item;
                // The tag carries the absolute path that the click handler passes to selectDisk.
                viewHolder.view.setTag(file.getAbsolutePath());
                ((TextView) viewHolder.view).setText(file.getAbsolutePath() + "(剩余" + StorageUtils.formatByteSize(file.getFreeSpace()) + ")");
            }

            @Override
            public void onUnbindViewHolder(ViewHolder viewHolder) {

            }
        });
        ItemBridgeAdapter bridgeAdapter2 = new ItemBridgeAdapter(objectAdapter2, null);
        mVgvDiskList.setAdapter(bridgeAdapter2);
        mVgvDiskList.setItemSpacing(20);
        mTvTips = view.findViewById(R.id.tv_tips);
        ContentLoadingProgressBar contentLoadingProgressBar = view.findViewById(R.id.loading);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (REQUEST_CODE == requestCode) {
            if (grantResults.length > 0) {
                Logs.logd("onRequestPermissionsResult: ", "权限授予");
            }
        }

    }

    private void selectDisk(String tag) {
        // The mkdir result is not checked: whether the directory already exists or cannot be made,
        // the lists still hide and offline mode is still set.
        new File(tag, "wzh").mkdir();
        mVgvDiskList.setVisibility(View.GONE);
        mHorizontalGridView.setVisibility(View.GONE);
        ((YmtApplication) getContext().getApplicationContext()).setOffline(true);
    }

    private void selectSwitch() {
        // Only whether the enabled key exists matters, not its value. Example: key present with
        // offline true selects position 1, the about item; key absent selects position 0 and sets
        // the other tips text.
        if (mPreferences.contains("enabled")) {
            boolean isOffline = ((YmtApplication) getContext().getApplicationContext()).isOffline();
            if (isOffline) {
                mHorizontalGridView.setSelectedPosition(1);
            } else {
                mHorizontalGridView.setSelectedPosition(0);
            }
            if (mHorizontalGridView != null) {
                mHorizontalGridView.setVisibility(View.VISIBLE);
            }
            if (mTvTips != null) {
                mTvTips.setText("当前处于");
            }
        } else {
            if (mTvTips != null) {
                mTvTips.setText("请选择");
            }
            if (mHorizontalGridView != null) {
                mHorizontalGridView.setVisibility(View.VISIBLE);
            }
            // Scrolls to the start before selecting, so the first item is on screen.
            mHorizontalGridView.scrollToPosition(0);
            mHorizontalGridView.setSelectedPosition(0);
        }
    }

    /**
     * Same as the first branch of selectSwitch, but the preferences are not checked.
     */
    private void selectSwitchOn() {
        boolean isOffline = ((YmtApplication) getContext().getApplicationContext()).isOffline();
        if (isOffline) {
            mHorizontalGridView.setSelectedPosition(1);
        } else {
            mHorizontalGridView.setSelectedPosition(0);
        }
        if (mHorizontalGridView != null) {
            mHorizontalGridView.setVisibility(View.VISIBLE);
        }
        if (mTvTips != null) {
            mTvTips.setText("当前处于");
        }
    }

    /**
     * Stored for the forwarding callback made in onViewCreated, which reads it only at click time.
     */
    public void setDismissCaller(DismissCaller dismissCaller) {
        mDismissCaller = dismissCaller;
    }

    public void setOnLogoutListener(OnLogoutListener onLogoutListener) {
        mOnLogoutListener = onLogoutListener;
    }
}
