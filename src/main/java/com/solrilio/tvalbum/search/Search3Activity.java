/*
 * A TV search screen with three side-by-side columns: an on-screen keyboard of letters and digits
 * that builds a keyword, a single-column matched list, and an area of filter rows above a
 * ProductGridFragment that shows results. Focus entering a column calls transition, which slides
 * the page root left by multiples of one column width. Each key press or back press edits the
 * keyword and runs search, which gives the keyword, the chosen filter labels and the company id to
 * the grid fragment. Filter rows collapse as focus moves down: the row left behind is hidden and
 * its chosen value becomes a label in mLlSelectedFilter. Moving up drops the last label and shows
 * the row again; mPreviousFilterPosition tracks the focused row for the focus listeners, the grid
 * listener and onKeyDown.
 */
package com.solrilio.tvalbum.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.api.ApiCenter;
import com.solrilio.tvalbum.api.ApiService;
import com.solrilio.tvalbum.api.v1.FilterTagsRepository;
import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.model.FilterOption;
import com.solrilio.tvalbum.details.BridgeAdapter;
import com.solrilio.tvalbum.home.MainGridFragment;
import com.solrilio.tvalbum.utils.Logs;

import java.util.ArrayList;
import java.util.List;

public class Search3Activity extends FragmentActivity implements View.OnClickListener {
    public ProductGridFragment mMainGridFragment;
    public ViewGroup mFilterContainer;
    /**
     * Child index in mFilterContainer of the filter row that last had focus; -1 until a row is
     * first focused. Focus listeners compare against it to tell down from up, and onKeyDown reads
     * the row just above it.
     */
    public int mPreviousFilterPosition = -1;
    /**
     * Text last recorded from a filter row, by focus loss or by the row's selection listener; it
     * becomes the label added when that row is hidden.
     */
    public String mPreviousSelectedFilter;
    /**
     * Only the most recently hidden row is kept, so moving up can show just that one again.
     */
    public HorizontalGridView mPreviousHiddenView;
    /**
     * Labels of collapsed rows in top-to-bottom order; search reads them back as the filter.
     */
    public LinearLayout mLlSelectedFilter;
    public ApiService mApiCenter;
    public int mCompanyId;
    /**
     * 36 keys laid out in 5 columns give 7 full rows plus one key in an eighth row.
     */
    public static final char[] WORDS = {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z','0','1','2','3','4','5','6','7','8','9'};
    public TextView mTvKeyword;
    public View mPageRoot;
    /**
     * Width of one column; transition uses zero, one or two times this as a negative start margin.
     */
    public int mContainerListMarginStart;

    /**
     * Passing true opens the screen with the filter area already slid into view.
     */
    public static void start(Context context, boolean isFilter) {
        Intent intent = new Intent(context, Search3Activity.class);
        intent.putExtra("is_filter", isFilter);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_3);
        // Read once here and handed to the grid fragment on every search.
        mCompanyId = ((YmtApplication) getApplication()).user().getCompanyId();
        mContainerListMarginStart = (int) getResources().getDimension(R.dimen.search_input_area_width);
        mPageRoot =findViewById(R.id.page_root);
        mTvKeyword = findViewById(R.id.tv_keyword);
        findViewById(R.id.bt_back).setOnClickListener(this);
        mLlSelectedFilter = findViewById(R.id.ll_selected_filter);
        // initThird assigns mFilterContainer, and it runs before getFilterOptions, whose callback
        // adds rows to that container.
        initFirst();
        initSecond();
        initThird();
        getFilterOptions();
        mApiCenter = ApiCenter.create();
        // Column 2 moves the page root left by twice the column width, so the filter area shows
        // first.
        if (getIntent().getBooleanExtra("is_filter", false)) {
            transition(2);
        }
    }

    /**
     * Builds the on-screen keyboard; each key is a square TextView sized by word_width.
     */
    private void initFirst() {
        VerticalGridView vgv = findViewById(R.id.vgv_keyboard);
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(new Presenter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent) {
                TextView textView = new TextView(parent.getContext());
                textView.setFocusable(true);
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundResource(R.drawable.bg_word);
                textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Focusing any key slides the page back to its start, bringing the
                        // keyboard into view.
                        if (hasFocus) {
                            transition(0);
                        }
                    }
                });
                int width = (int) parent.getResources().getDimension(R.dimen.word_width);
                textView.setLayoutParams(new ViewGroup.LayoutParams(width, width));
                // Key clicks go to onClick, which appends the key's text and searches again.
                textView.setOnClickListener(Search3Activity.this);
                return new ViewHolder(textView);
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, Object item) {
                ((TextView) viewHolder.view).setText(item.toString());
            }

            @Override
            public void onUnbindViewHolder(ViewHolder viewHolder) {

            }
        });
        // Each char is boxed into the adapter, and onBindViewHolder shows it through toString.
        for(char ch : WORDS) {
            adapter.add(ch);
        }
        vgv.setAdapter(new BridgeAdapter(adapter));
        vgv.setNumColumns(5);
    }

    /**
     * Builds the matched list as one column of full-width text rows; its items are the integers 0
     * to 9, bound through toString, with no click handler.
     */
    private void initSecond() {
        VerticalGridView vgv = findViewById(R.id.vgv_matched);
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(new Presenter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent) {
                TextView textView = new TextView(parent.getContext());
                textView.setFocusable(true);
                textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        Logs.logd("onFocusChange: ", "" + hasFocus);
                        // Only focus gain moves the page, by one column width.
                        if (hasFocus) {
                            transition(1);
                        }
                    }
                });
                // A dp value is multiplied by the screen density, so at density 2.0 the 15 dp
                // vertical padding becomes 30 px.
                int paddingVertical = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, parent.getResources().getDisplayMetrics());
                int paddingHorizontal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, parent.getResources().getDisplayMetrics());

                textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                textView.setBackgroundResource(R.drawable.bg_word);
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ViewHolder(textView);

            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, Object item) {
                ((TextView)viewHolder.view).setText(item.toString());
            }

            @Override
            public void onUnbindViewHolder(ViewHolder viewHolder) {

            }
        });
        for (int i = 0; i < 10; i++) {
            adapter.add(i);
        }
        vgv.setAdapter(new ItemBridgeAdapter(adapter, null));
        vgv.setNumColumns(1);
    }

    private void initThird() {
        mFilterContainer = findViewById(R.id.ll_filter);

        // The fragment in fragment_grid is cast to ProductGridFragment; search and onKeyDown use
        // it through this field.
        mMainGridFragment = (ProductGridFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_grid);
        mMainGridFragment.setOnChildFocusListener(new BrowseFrameLayout.OnChildFocusListener() {
            @Override
            public void onRequestChildFocus(View child, View focused) {
                // When focus enters the grid, the row at mPreviousFilterPosition is collapsed if
                // still visible. getChildAt returns null for -1, so nothing happens before any row
                // has had focus.
                mPreviousHiddenView = (HorizontalGridView) mFilterContainer.getChildAt(mPreviousFilterPosition);
                if (mPreviousHiddenView != null && mPreviousHiddenView.getVisibility() == View.VISIBLE) {
                    mPreviousHiddenView.setVisibility(View.GONE);
                    addText(mPreviousSelectedFilter);
                    // After the increment, position minus one names the row just hidden. For
                    // example, leaving row 1 for the grid hides row 1 and sets 2, so UP from the
                    // grid's top row reopens row 1.
                    mPreviousFilterPosition++;
                }
            }

            @Override
            public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
                // Returning false leaves focus search in the grid to the default handling.
                return false;
            }
        });
    }

    private void addText(String text) {
        // Null or empty text adds no label, so a row with nothing recorded leaves no trace.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setBackgroundResource(R.drawable.bg_filter_button);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        int paddingV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        textView.setPadding(padding, paddingV, padding, paddingV);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 10 dp gap separates each label from the one before it.
        layoutParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        mLlSelectedFilter.addView(textView, layoutParams);
    }

    /**
     * Removes only the newest label, matching the one row reopened on moving up; does nothing when
     * there are no labels.
     */
    private void removeAsUp() {
        if (mLlSelectedFilter.getChildCount() > 0) {
            mLlSelectedFilter.removeViewAt(mLlSelectedFilter.getChildCount() - 1);
        }
    }

    private void getFilterOptions() {
        // The same options as FilterActivity's rows, one row each.
        new FilterTagsRepository().request(new EndCallback<List<FilterOption>>() {
            @Override
            public void onEnd(List<FilterOption> data) {
                // A null result adds no rows; otherwise rows are appended in list order, so list
                // position and child index line up.
                if (data != null) {
                    for (FilterOption filterOption : data) {
                        addFilterItem(filterOption);
                    }
                }
            }
        });
    }

    /**
     * Builds one horizontal row of filter values and appends it to mFilterContainer.
     */
    private void addFilterItem(FilterOption filterOption) {
        int filterItemDeep = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        // Inflated without a parent; its layout params are supplied when it is added at the end.
        final HorizontalGridView hgv = (HorizontalGridView) getLayoutInflater().inflate(R.layout.horizontal_grid_view, null);
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(new Presenter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent) {
                TextView textView = new TextView(parent.getContext());
                textView.setBackgroundResource(R.drawable.bg_filter_button);
                int paddingH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, Search3Activity.this.getResources().getDisplayMetrics());
                int paddingV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, Search3Activity.this.getResources().getDisplayMetrics());
                textView.setPadding(paddingH, paddingV, paddingH, paddingV);
                textView.setTextColor(getResources().getColorStateList(R.color.text_light_grey));
                textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Runs on focus loss as well as gain, keeping the filter area in view
                        // while focus moves among its items.
                        transition(2);
                        // parent is the row this item lives in, so its index in the container is
                        // the row index.
                        int i = mFilterContainer.indexOfChild(parent);
                        if (hasFocus) {
                            // On the first focus there is no earlier row, so neither branch below
                            // fires.
                            if (mPreviousFilterPosition == -1) {
                                mPreviousFilterPosition = i;
                            }
                            if (mPreviousFilterPosition != -1) {
                                // Moving down: focus leaving row 0 on value "X" records "X", then
                                // row 1 gaining focus gives i 1 > 0, so "X" becomes a label and
                                // row 0 is hidden.
                                if (i > mPreviousFilterPosition) {
                                    Logs.logd("onFocusChange: ", "往下"+mPreviousSelectedFilter);
                                    addText(mPreviousSelectedFilter);
                                    mPreviousHiddenView = (HorizontalGridView) mFilterContainer.getChildAt(mPreviousFilterPosition);
                                    mPreviousHiddenView.setVisibility(View.GONE);
                                } else if (i < mPreviousFilterPosition) {
                                    Logs.logd("onFocusChange: ", "往上");
                                    removeAsUp();
                                    if (mPreviousHiddenView != null) {
                                        mPreviousHiddenView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            Logs.logd("onFocusChange: ", i+"");
                            mPreviousFilterPosition = i;
                        } else {
                            // On losing focus the item's text is recorded for a later collapse.
                            mPreviousSelectedFilter = ((TextView) v).getText().toString();
                        }
                    }
                });
                textView.setFocusable(true);
                return new ViewHolder(textView);
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, Object item) {
                // The item at child index 0 of its row when bound sends LEFT focus to the matched
                // list.
                if (hgv.indexOfChild(viewHolder.view) == 0) {
                    viewHolder.view.setNextFocusLeftId(R.id.vgv_matched);
                }
                ((TextView) viewHolder.view).setText(item.toString());
            }

            @Override
            public void onUnbindViewHolder(ViewHolder viewHolder) {

            }
        });
        // Each row begins with an item that is the 不限 prefix followed by the option name; search
        // drops labels with that prefix.
        adapter.add("不限" + filterOption.getName());
        String[] values = filterOption.getValueArray();
        for (String s : values) {
            adapter.add(s);
        }
        ItemBridgeAdapter bridgeAdapter = new ItemBridgeAdapter(adapter, null);
        // Adds the leanback zoom highlight to focused items in this row.
        FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgeAdapter, true);
        hgv.setAdapter(bridgeAdapter);
        hgv.setItemSpacing(filterItemDeep);
        hgv.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                // Selection changes also update the recorded text, so the label reflects the
                // selected item.
                mPreviousSelectedFilter = ((TextView) child.itemView).getText().toString();
            }
        });
        // Row height is a raw 50 px, not scaled by density; the top and left margins are 10 dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50);
        layoutParams.topMargin = filterItemDeep;
        layoutParams.leftMargin = filterItemDeep;
        mFilterContainer.addView(hgv, layoutParams);
    }

    /**
     * Searches the keyword with the chosen filter values, the labels above the rows less the 不限…
     * ones, joined by commas. An empty keyword searches nothing.
     */
    private void search() {
        String keyword = mTvKeyword.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Labels in order become the filter, so "不限A", "Red", "Large" yield "Red,Large".
        List<String> filter = new ArrayList<>();
        for (int i = 0; i < mLlSelectedFilter.getChildCount(); i++) {
            String text = ((TextView) mLlSelectedFilter.getChildAt(i)).getText().toString();
            if (!text.startsWith("不限")) {
                filter.add(text);
            }
        }
        mMainGridFragment.mName = keyword;
        mMainGridFragment.mFilter = TextUtils.join(",", filter);
        mMainGridFragment.mCompanyId = mCompanyId;
        // The page state is reset before the first page is requested, so results start over for
        // the new keyword and filter.
        mMainGridFragment.resetPage();
        mMainGridFragment.requestProducts(mCompanyId, null, MainGridFragment.PAGE_FIRST);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only UP from the grid or the rows; the keyboard and the matched list move as usual.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                && (mFilterContainer.hasFocus() || mMainGridFragment.getView().hasFocus())) {
            Logs.logd("onKeyDown: " + event.getAction(), mPreviousFilterPosition + "");
            // Row 0 has nothing above it, so UP is consumed and focus stays put.
            if (mPreviousFilterPosition == 0) {
                return true;
            } else {
                HorizontalGridView child = (HorizontalGridView) mFilterContainer.getChildAt(mPreviousFilterPosition - 1);
                // Reopens the row above only when the grid's selection is in its top row; with 4
                // columns that means positions 0 to 3. Otherwise UP falls through to default
                // handling.
                if (child != null && mMainGridFragment.getSelectedPosition() < mMainGridFragment.getNumberOfColumns()) {
                    Logs.logd("onKeyDown: ", child.getVisibility()+"");
                    child.setVisibility(View.VISIBLE);
                    // Reapplies the row's current selection so focus returns to the item chosen
                    // before it was hidden.
                    child.setSelectedPosition(child.getSelectedPosition());
                    child.requestFocus();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // Shifts the page root left so the keyboard, matched list or filter area comes into view.
    private void transition(int column) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mPageRoot.getLayoutParams();
            // Column 0 maps to margin 0, 1 to minus one width, and 2 to minus two widths; with a
            // 400 px width, column 2 gives -800. Any other value changes nothing.
            switch (column) {
                case 0:
                    // Layout params are reapplied only when the margin differs, so repeated focus
                    // events in the same column trigger no new layout.
                    if (layoutParams.getMarginStart() != 0) {
                        layoutParams.setMarginStart(0);
                        mPageRoot.setLayoutParams(layoutParams);
                    }
                    break;
                case 1:
                    int marginStart = -mContainerListMarginStart;
                    if (layoutParams.getMarginStart() != marginStart) {
                        layoutParams.setMarginStart(marginStart);
                        mPageRoot.setLayoutParams(layoutParams);
                    }
                    break;
                case 2:
                    marginStart = -2 * mContainerListMarginStart;
                    if (layoutParams.getMarginStart() != marginStart) {
                        layoutParams.setMarginStart(marginStart);
                        mPageRoot.setLayoutParams(layoutParams);
                    }
                    break;
            }
    }

    @Override
    public void onClick(View v) {
        // Back removes the last keyword character; on an empty keyword it returns without
        // searching.
        if (v.getId() == R.id.bt_back) {
            CharSequence oldText = mTvKeyword.getText();
            if (TextUtils.isEmpty(oldText)) {
                return;
            }
            mTvKeyword.setText(oldText.subSequence(0, oldText.length() - 1));
        } else {
            // Any other click comes from a keyboard key and appends that key's text.
            mTvKeyword.append(((TextView)v).getText());
        }
        // Searches after every edit; if back clears the last character, search sees an empty
        // keyword and returns.
        search();
    }
}
