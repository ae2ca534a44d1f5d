/*
 * Shows a one-column list of focusable text rows in the matched-keyword layout. The rows are
 * filled with the numbers 0 through 9, each shown as its text. No click or selection handling is
 * attached.
 */
package com.solrilio.tvalbum.search;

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
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;

import com.solrilio.tvalbum.R;

public class MatchFragment extends Fragment {
    public static MatchFragment newInstance() {
        Bundle args = new Bundle();
        MatchFragment fragment = new MatchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_matched_keyword, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        VerticalGridView list = view.findViewById(R.id.vgv_matched);
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(new Presenter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent) {
                TextView textView = new TextView(parent.getContext());
                // Focusable so the D-pad can move between rows.
                textView.setFocusable(true);
                // Padding of 15 dp vertically and 25 dp horizontally is converted to pixels for
                // the screen density and truncated, e.g. at density 1.5 they become 22 and 37
                // pixels.
                int paddingV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, parent.getResources().getDisplayMetrics());
                int paddingH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, parent.getResources().getDisplayMetrics());
                textView.setPadding(paddingH, paddingV, paddingH, paddingV);
                textView.setBackgroundResource(R.drawable.bg_word);
                // Rows span the list's width and grow to fit their text.
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ViewHolder(textView);
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, Object o) {
                TextView textView = (TextView) viewHolder.view;
                textView.setText(o.toString());
            }

            @Override
            public void onUnbindViewHolder(ViewHolder viewHolder) {

            }
        });
        // Ten boxed Integers, 0 to 9; onBindViewHolder shows each through toString as "0" to "9".
        for (int i = 0; i < 10; i++) {
            adapter.add(i);
        }
        // With a null presenter selector, the bridge adapter uses the presenter given to the
        // ArrayObjectAdapter above.
        list.setAdapter(new ItemBridgeAdapter(adapter, null));
        list.setNumColumns(1);
    }
}
