/*
 * Shows an on-screen keyboard of letters and digits in a five-column grid above a keyword text
 * view. Each key press appends its label to the keyword, and the back button removes the last
 * character. After either change the optional listener gets the same clicked view. Pressing back
 * on an empty keyword changes nothing and notifies no one.
 */
package com.solrilio.tvalbum.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.details.BridgeAdapter;

public class InputFragment extends Fragment implements View.OnClickListener {
    /**
     * Key order fills the five-column grid row by row: 36 keys give seven full rows, A–E through
     * 4–8, and an eighth row holding only 9.
     */
    public static final char[] WORDS = {
            'A', 'B', 'C', 'D', 'E',
            'F', 'G', 'H', 'I', 'J',
            'K', 'L', 'M', 'N', 'O',
            'P', 'Q', 'R', 'S', 'T',
            'U', 'V', 'W', 'X', 'Y',
            'Z', '0', '1', '2', '3',
            '4', '5', '6', '7', '8',
            '9'};

    public TextView mTvKeyword;
    /**
     * Optional; set through setOnWordPressedListener and called only after the keyword has already
     * changed.
     */
    public View.OnClickListener mOnWordPressedListener;

    public static InputFragment newInstance() {
        Bundle args = new Bundle();
        InputFragment fragment = new InputFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_back) {
            CharSequence keyword = mTvKeyword.getText();
            if (TextUtils.isEmpty(keyword)) {
                return;
            }

            // Drops the last character, e.g. "AB7" becomes "AB".
            mTvKeyword.setText(keyword.subSequence(0, keyword.length() - 1));

            if (mOnWordPressedListener != null) {
                mOnWordPressedListener.onClick(v);
            }
        } else {
            // Any other clicked view is a key from the presenter, since only keys and the back
            // button use this listener. Its one-character label is appended, e.g. "AB" plus 7
            // gives "AB7".
            mTvKeyword.append(((TextView) v).getText());
            if (mOnWordPressedListener != null) {
                mOnWordPressedListener.onClick(v);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_input, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // onClick depends on mTvKeyword, which is set here before any listener is attached, so no
        // click can arrive while it is null.
        mTvKeyword = view.findViewById(R.id.tv_keyword);
        view.findViewById(R.id.bt_back).setOnClickListener(this);

        VerticalGridView keyboard = view.findViewById(R.id.vgv_keyboard);
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(new Presenter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent) {
                TextView textView = new TextView(parent.getContext());
                textView.setFocusable(true);
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundResource(R.drawable.bg_word);
                // The same dimension is used for width and height, so each key is square.
                int cellWidth = (int) parent.getResources().getDimension(R.dimen.word_width);
                textView.setLayoutParams(new ViewGroup.LayoutParams(cellWidth, cellWidth));
                // Every key routes its click to this fragment's onClick.
                textView.setOnClickListener(InputFragment.this);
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
        for (char word : WORDS) {
            // Each char is boxed to a Character, whose toString gives the single-character key
            // label.
            adapter.add(word);
        }
        keyboard.setAdapter(new BridgeAdapter(adapter));
        keyboard.setNumColumns(5);
        keyboard.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition)
            {
                ItemBridgeAdapter.ViewHolder ibaViewHolder = (ItemBridgeAdapter.ViewHolder)parent.getChildViewHolder(child.itemView);
            }
        });
    }

    public void setOnWordPressedListener(View.OnClickListener listener) {
        this.mOnWordPressedListener = listener;
    }
}
