/*
 * Fragment offering slideshow intervals of 1, 2 and 3 seconds as focusable text rows in a vertical
 * grid. Each row's view carries its Integer value as a tag, so the listener set through
 * setOnClickListener can read the chosen interval from the clicked view. The listener is looked up
 * at click time, so it can be set before or after the view exists, and clicks are dropped while it
 * is null.
 */
package com.solrilio.tvalbum.details;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;

import com.solrilio.tvalbum.R;

public class PlaySettingFragment extends Fragment {

    public View.OnClickListener mOnClickListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        VerticalGridView verticalGridView = view.findViewById(R.id.vgv_setting);
        // The inline presenter builds every row as a plain TextView, so no row layout file is
        // needed.
        ArrayObjectAdapter objectAdapter = new ArrayObjectAdapter(new Presenter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent) {
                TextView textView = new TextView(parent.getContext());
                textView.setBackgroundResource(R.drawable.bg_item_select);
                textView.setFocusable(true);
                // Converts 15dp to pixels for the current screen, so at a density of 2.0 the
                // padding is 30 pixels. The right side gets no padding.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, parent.getResources().getDisplayMetrics());
                textView.setPadding(padding, padding, 0, padding);
                textView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The clicked view is passed on unchanged, so the receiver gets the row whose tag
                // holds the interval.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnClickListener != null) {
                            mOnClickListener.onClick(view);
                        }
                    }
                });
                return new ViewHolder(textView);
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, Object o) {
                // The tag keeps the raw Integer for click handling, while the text shows the same
                // number followed by the seconds suffix.
                viewHolder.view.setTag(o);
                TextView textView = (TextView) viewHolder.view;
                textView.setText(o + "秒");
            }

            @Override
            public void onUnbindViewHolder(ViewHolder viewHolder) {

            }
        });
        // Selectable intervals in seconds
        objectAdapter.add(1);
        objectAdapter.add(2);
        objectAdapter.add(3);
        // A null presenter selector makes the bridge use the ArrayObjectAdapter's inline presenter
        // for every row.
        ItemBridgeAdapter itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter, null);
        // Adds the Leanback header-style focus highlight, so the focused row is visually marked as
        // the remote moves through it.
        FocusHighlightHelper.setupHeaderItemFocusHighlight(itemBridgeAdapter, true);
        verticalGridView.setAdapter(itemBridgeAdapter);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }
}
