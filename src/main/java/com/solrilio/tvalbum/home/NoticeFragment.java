package com.solrilio.tvalbum.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solrilio.tvalbum.R;

/**
 * Shows a loading view, then the scroll view. change must only be called after onViewCreated,
 * since both fields are null before it.
 */
public class NoticeFragment extends Fragment {

    public View mLoading;
    public View mScrollView;

    /**
     * 创建新的 Fragment 实例
     * @return NoticeFragment
     */
    public static NoticeFragment newInstance() {
        Bundle args = new Bundle();
        NoticeFragment fragment = new NoticeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_notice, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mLoading = view.findViewById(R.id.loading);
        mScrollView = view.findViewById(R.id.scroll_view);
    }

    public void change(int tagId) {
        // Shows the loading view for 500 ms before switching to the content. The switch is posted,
        // as the host calls this on the main thread, which must not sleep while the loading view
        // is to be drawn.
        mLoading.setVisibility(View.VISIBLE);
        mLoading.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
            }
        }, 500);
    }
}
