/*
 * Builds a TV filter screen: options fetched from a repository become stacked horizontal rows
 * above a product grid, and the values picked narrow the product list. Each row starts with "不限"
 * plus the option name, followed by that option's values. When D-pad focus moves down past a row,
 * that row is hidden and its checked value (or its first item) is added as a chip to the selected
 * bar. Moving focus back up removes the last chip and shows the row again. mPreviousFilterPosition
 * is the shared index of the active row; it is -1 until a row first gains focus. Clicking a value
 * sends the chip texts, plus that value, as tags to the product grid.
 */
package com.solrilio.tvalbum.filter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.api.v1.FilterTagsRepository;
import com.solrilio.tvalbum.app.BaseActivity;
import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.model.FilterOption;
import com.solrilio.tvalbum.data.model.Filters;
import com.solrilio.tvalbum.details.BridgeAdapter;
import com.solrilio.tvalbum.search.ProductGridFragment;
import com.solrilio.tvalbum.utils.Logs;

import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends BaseActivity implements EndCallback<Filters> {

    /**
     * 已选择过滤项目组合
     */
    public LinearLayout mLlSelectedFilter;
    /**
     * 过滤项
     */
    public ViewGroup mFilterContainer;
    /**
     * 商品
     */
    public ProductGridFragment mMainGridFragment;
    /**
     * 当前选中的过滤项目
     */
    public String mPreviousSelectedFilter;
    /**
     * 当前选中过滤项目的位置
     */
    public int mPreviousFilterPosition = -1;
    /**
     * Set when DPAD_UP from the top line of the product grid shows a row again; the row's focus
     * listener then clears it instead of showing mPreviousHiddenView again.
     */
    public boolean mIsUpToFilterItems;
    /**
     * Read from the current user in initData and passed with every listProducts call.
     */
    public int mCompanyId;

    /**
     * 当前隐藏的过滤项
     */
    public HorizontalGridView mPreviousHiddenView;
    /**
     * Options whose names are looked up by pickItemElements; when a row selection equals one of
     * these names, that option's values replace the "类别" row.
     */
    public List<FilterOption> mCategoryMaps;
    /**
     * Created in getFilterOptions; closed and set to null in onDestroy, so it is closed at most
     * once.
     */
    public FilterTagsRepository mFiltersRepository;

    @Override
    public void execTask() {
        // Only starts the fetch; rows and the default product list are built in its callback.
        getFilterOptions();
    }

    @Override
    public void initData() {
        super.initData();
        mCompanyId = ((YmtApplication) getApplication()).user().getCompanyId();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_filter);
        super.initView();
        mLlSelectedFilter = findViewById(R.id.ll_selected_filter);
        mFilterContainer = findViewById(R.id.ll_filter);

        // The grid fragment comes from the layout, not from a transaction, so it exists once
        // setContentView has run.
        mMainGridFragment = (ProductGridFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_grid);
        mMainGridFragment.setOnChildFocusListener(new BrowseFrameLayout.OnChildFocusListener() {
            @Override
            public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
                // Returning false leaves the search for a focus target among descendants to the
                // default handling.
                return false;
            }

            @Override
            public void onRequestChildFocus(View child, View focused) {
                // Focus entering the product grid hides the active row, adds its last selected
                // text as a chip, and advances the position. This makes DPAD_UP's "position - 1"
                // point back at the same row: for example, position 2 hides row 2 and becomes 3,
                // and Up then reveals row 2.
                mPreviousHiddenView = (HorizontalGridView) mFilterContainer.getChildAt(mPreviousFilterPosition);
                // Rows that are already GONE are skipped, so moving between products neither adds
                // chips again nor advances the position twice.
                if (mPreviousHiddenView != null && mPreviousHiddenView.getVisibility() == View.VISIBLE) {
                    mPreviousHiddenView.setVisibility(View.GONE);
                    addText(mPreviousSelectedFilter);
                    mPreviousFilterPosition++;
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFiltersRepository != null) {
            mFiltersRepository.close();
            mFiltersRepository = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                //从商品列表返回到过滤项
                Logs.logd("onKeyDown: " + event.getAction(), "" + mPreviousFilterPosition);
                // With the first row active there is nothing above it, so Up is consumed here.
                if (mPreviousFilterPosition == 0) {
                    return true;
                }
                // Because entering the grid advanced the position, position - 1 is the row hidden
                // last. ViewGroup.getChildAt returns null when the index is outside the range.
                HorizontalGridView hgv = (HorizontalGridView) mFilterContainer.getChildAt(mPreviousFilterPosition - 1);
                // This only acts when the selected product is in the grid's first line. For
                // example, with 4 columns that means positions 0 to 3.
                if (hgv != null && mMainGridFragment.getView().hasFocus() && mMainGridFragment.getSelectedPosition() < mMainGridFragment.getNumberOfColumns()) {
                    Logs.logd("onKeyDown: ", "" + hgv.getVisibility());
                    hgv.setVisibility(View.VISIBLE);
                    int selectedPosition = hgv.getSelectedPosition();
                    // Re-applies the row's current selection before focusing it, so focus returns
                    // to the item that was last selected there.
                    hgv.setSelectedPosition(selectedPosition);
                    // Tells the row's focus listener that this upward move came from the grid: it
                    // removes the last chip but leaves mPreviousHiddenView untouched.
                    mIsUpToFilterItems = true;
                    hgv.requestFocus();
                    return true;
                }
                // Same reveal for when the grid view itself lacks focus, but without setting the
                // flag or consuming the key, so super.onKeyDown also receives it.
                if (hgv != null && mMainGridFragment.getSelectedPosition() < mMainGridFragment.getNumberOfColumns()) {

                    HorizontalGridView downGridView = (HorizontalGridView) mFilterContainer.getChildAt(mPreviousFilterPosition - 1);
                    downGridView.setVisibility(View.VISIBLE);
                    int selectedPosition = downGridView.getSelectedPosition();
                    downGridView.setSelectedPosition(selectedPosition);
                    downGridView.requestFocus();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onEnd(Filters filters) {
        if (filters != null) {
            // getMaps feeds the category lookup, while getData becomes the visible rows; the two
            // lists are separate here.
            mCategoryMaps = filters.getMaps();
            List<FilterOption> menus = filters.getData();
            for (FilterOption filterOption : menus) {
                addFilterItem(filterOption);
            }
            // Focusing the first row lets its focus listener set mPreviousFilterPosition from -1
            // to 0. With no options there is no row to focus.
            if (!menus.isEmpty()) {
                mFilterContainer.getChildAt(0).requestFocus();
            }
        }
        requestDefaultProducts();
    }

    private void getFilterOptions() {
        mFiltersRepository = new FilterTagsRepository();
        mFiltersRepository.request(new EndCallback<List<FilterOption>>() {
            @Override
            public void onEnd(List<FilterOption> data) {
                if (data != null) {
                    // Only the first five options become rows: a list of 8 gives indexes 0 to 4,
                    // and a list of 3 gives all three. subList returns a view backed by data.
                    List<FilterOption> sub = data.subList(0, Math.min(5, data.size()));
                    for (FilterOption filterOption : sub) {
                        addFilterItem(filterOption);
                    }
                    // The same five options also act as the category map.
                    mCategoryMaps = sub;
                    if (!sub.isEmpty()) {
                        mFilterContainer.getChildAt(0).requestFocus();
                    }
                }
                // Default products load even when the fetch returns null.
                requestDefaultProducts();
            }
        });
    }

    /**
     * 添加过滤项目
     */
    private void addFilterItem(FilterOption option) {
        // 5dp converted to pixels; it is used as the spacing between items and as the row's top
        // and left margin.
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        HorizontalGridView filterItem = (HorizontalGridView) getLayoutInflater().inflate(R.layout.horizontal_grid_view, null);
        // The option name is the row's tag; pickViewByFilterName finds rows, such as "类别", by this
        // tag.
        filterItem.setTag(option.getName());
        // Each row has its own presenter, with 25dp horizontal padding, 3dp vertical padding and
        // 13dp text, and its own mRecord, so each row keeps at most one checked item.
        FilterItemPresenter filterItemPresenter = new FilterItemPresenter(25, 3, 13, filterItem);
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(filterItemPresenter);
        // The leading "不限" item means no restriction. The click handler and requestProducts drop
        // any text starting with "不限".
        adapter.add("不限" + option.getName());
        String[] items = option.getValueArray();
        for (String item : items) {
            adapter.add(item);
        }

        // 创建行适配器
        BridgeAdapter bridgeAdapter = new BridgeAdapter(adapter);
        FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgeAdapter, true);

        filterItem.setAdapter(bridgeAdapter);
        filterItem.setItemSpacing(topMargin);
        filterItem.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                // Every selection change in this row records the item's text as the current
                // selection.
                TextView filterText = (TextView) child.itemView;
                mPreviousSelectedFilter = filterText.getText().toString();

                /*选中项在类别映射中时，取出对应的子选项*/
                String[] miniFilters = pickItemElements(mPreviousSelectedFilter, mCategoryMaps);
                if (miniFilters != null) {
                    /*添加类别筛选项中相应的选项*/
                    HorizontalGridView hgv = pickViewByFilterName("类别");
                    if (hgv != null) {
                        ArrayObjectAdapter categoryAdapter = (ArrayObjectAdapter) ((BridgeAdapter) hgv.getAdapter()).getAdapter();
                        // Clearing and then adding "不限类别" first keeps the same first-item shape as
                        // every other row.
                        categoryAdapter.clear();
                        categoryAdapter.add("不限类别");
                        for (String s : miniFilters) {
                            categoryAdapter.add(s);
                        }
                    }
                }
            }
        });

        // Each row is 22dp tall and spans the container's width.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        lp.topMargin = topMargin;
        lp.leftMargin = topMargin;
        mFilterContainer.addView(filterItem, lp);
    }

    /**
     * Scans the rows in order and returns the first whose tag equals name. It returns null when
     * none matches or the container is not set yet.
     */
    private HorizontalGridView pickViewByFilterName(String name) {
        if (mFilterContainer != null) {
            for (int i = 0; i < mFilterContainer.getChildCount(); i++) {
                View child = mFilterContainer.getChildAt(i);
                if (child.getTag().equals(name)) {
                    return (HorizontalGridView) child;
                }
            }
        }
        return null;
    }

    /**
     * 移除最后一个已选择的过滤选项
     */
    private void removeAsUp() {
        // Removes the newest chip, matching addText, which appends at the end; it does nothing
        // when the bar is empty.
        if (mLlSelectedFilter.getChildCount() > 0) {
            mLlSelectedFilter.removeViewAt(mLlSelectedFilter.getChildCount() - 1);
        }
    }

    /**
     * 显示过滤项
     */
    private void addText(String text) {
        // Empty text is ignored, and text already shown as a chip is not added twice, so selecting
        // "现代" twice gives one chip.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        for (int i = 0; i < mLlSelectedFilter.getChildCount(); i++) {
            TextView tv = (TextView) mLlSelectedFilter.getChildAt(i);
            if (tv.getText().equals(text)) {
                return;
            }
        }

        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(13);
        tv.setBackgroundResource(R.drawable.bg_filter_button);
        int paddingHor = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        int paddingUp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        tv.setPadding(paddingHor, paddingUp, paddingHor, paddingUp);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Chips get a 10dp left margin with 15dp by 5dp padding and share the background of the
        // filter buttons.
        lp.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        mLlSelectedFilter.addView(tv, lp);
    }

    /**
     * Presenter for one row: it builds checkable text buttons and carries the row-to-row focus
     * logic.
     */
    private class FilterItemPresenter extends Presenter {
        public final int mTextHorizontalPaddingDip;
        public final int mTextVerticalPaddingDip;
        public final int mTextSizeDip;
        /**
         * The item last clicked in this row; it is unchecked when another item in the same row is
         * clicked.
         */
        public CheckedTextView mRecord;

        /**
         * The row grid; onBindViewHolder uses it to find the row's first child.
         */
        public final HorizontalGridView mHgv;

        public FilterItemPresenter(int textHorizontalPaddingDip, int textVerticalPaddingDip, int textSizeDip, HorizontalGridView hgv) {
            mTextHorizontalPaddingDip = textHorizontalPaddingDip;
            mTextVerticalPaddingDip = textVerticalPaddingDip;
            mTextSizeDip = textSizeDip;
            mHgv = hgv;
        }

        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup parent) {
            // CheckedTextView lets the focus listener find the item picked in a row through
            // isChecked.
            CheckedTextView textView = new CheckedTextView(parent.getContext());
            textView.setBackgroundResource(R.drawable.bg_filter_button);
            final int horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    mTextHorizontalPaddingDip, FilterActivity.this.getResources().getDisplayMetrics());
            final int verticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    mTextVerticalPaddingDip, FilterActivity.this.getResources().getDisplayMetrics());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSizeDip);
            textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            textView.setIncludeFontPadding(false);
            textView.setTextColor(getResources().getColorStateList(R.color.text_light_grey));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //替换已记录item状态
                    if (mRecord != null) {
                        mRecord.setChecked(false);
                    }
                    mRecord = (CheckedTextView) v;
                    mRecord.setChecked(true);
                    //将当前已选择内容放置到过滤选项中
                    getFilterActivity().addTextAndHide(mRecord.getText().toString());

                    // addTextAndHide has just set mPreviousSelectedFilter to the clicked text, so
                    // the tag is that value. A "不限…" item gives null, and only the chips are then
                    // used.
                    String postTag = null;
                    if (!mPreviousSelectedFilter.startsWith("不限")) {
                        postTag = mPreviousSelectedFilter;
                    }
                    //请求产品数据
                    requestProducts(postTag);
                }
            });
            textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View v, boolean hasFocus) {
                    Logs.logd("onFocusChange: ", "" + hasFocus);
                    // parent is the row grid passed to onCreateViewHolder, so its index in the
                    // container is this row's number.
                    int currentIndex = mFilterContainer.indexOfChild(parent);
                    if (hasFocus) {
                        // The first focus anywhere only initializes the position, so neither the
                        // down branch nor the up branch runs.
                        if (mPreviousFilterPosition == -1) {
                            mPreviousFilterPosition = currentIndex;
                        }
                        if (mPreviousFilterPosition != -1) {
                            //上往下
                            if (currentIndex > mPreviousFilterPosition) {
                                Logs.logd("onFocusChange: " + currentIndex, mPreviousFilterPosition + "往下" + mPreviousSelectedFilter);
                                mPreviousHiddenView = (HorizontalGridView) mFilterContainer.getChildAt(mPreviousFilterPosition);

                                View tv = null;

                                // Only the row's currently attached children are scanned.
                                for (int i = 0; i < mPreviousHiddenView.getChildCount(); i++) {
                                    View v1 = mPreviousHiddenView.getChildAt(i);
                                    if (((CheckedTextView) v1).isChecked()) {
                                        tv = v1;
                                        break;
                                    }
                                }
                                Logs.logd("onFocusChange: ", "" + tv);
                                // When nothing was picked, index 0 (the "不限" item) is selected and
                                // its text becomes the chip.
                                if (tv == null) {
                                    //没有已选中的选项时，取第一项并隐藏该过滤项
                                    mPreviousHiddenView.setSelectedPosition(0);
                                    tv = mPreviousHiddenView.getChildAt(0);
                                    CheckedTextView checkedTextView = (CheckedTextView) tv;
                                    addTextAndHide(checkedTextView.getText().toString());
                                } else {
                                    addTextAndHide(((CheckedTextView) tv).getText().toString());
                                }
                            }
                            //下往上
                            else if (currentIndex < mPreviousFilterPosition) {
                                // Moving up: the newest chip is removed first.
                                removeAsUp();
                                //从商品列表返回到过滤项
                                if (mIsUpToFilterItems) {
                                    mIsUpToFilterItems = false;
                                } else {
                                    Logs.logd("onFocusChange: ", "往上");
                                    //重新显示之前隐藏的过滤项
                                    if (mPreviousHiddenView != null) {
                                        mPreviousHiddenView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                        Logs.logd("onFocusChange: ", "" + currentIndex);
                        // After either branch, the position always follows the focused row.
                        mPreviousFilterPosition = currentIndex;
                    } else {
                        // On focus loss the text is recorded; the grid focus listener later turns
                        // it into a chip.
                        TextView tv = (TextView) v;
                        mPreviousSelectedFilter = tv.getText().toString();
                    }
                }
            });
            textView.setFocusable(true);
            return new ViewHolder(textView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            // The item at child index 0 of the row sends left focus to the view with id
            // vgv_matched.
            if (mHgv.indexOfChild(viewHolder.view) == 0) {
                viewHolder.view.setNextFocusLeftId(R.id.vgv_matched);
            }
            ((TextView) viewHolder.view).setText(item.toString());
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }

        final FilterActivity getFilterActivity() {
            return FilterActivity.this;
        }
    }


    /**
     * Returns the value array of the first option whose name equals text. It returns null when
     * there is no map, the text is empty or no name matches.
     */
    private String[] pickItemElements(String text, List<FilterOption> categoryMaps) {
        if (categoryMaps != null && !TextUtils.isEmpty(text)) {
            for (FilterOption option : categoryMaps) {
                if (text.equals(option.getName())) {
                    return option.getValueArray();
                }
            }
        }
        return null;
    }

    /**
     * 初始化产品列表
     */
    private void requestDefaultProducts() {
        // The initial list is page 1 of the single tag "设计师推荐". On success the current focus, if
        // any, is cleared on the UI thread, because the callback may run on another thread.
        final ArrayList<String> defaults = new ArrayList<>();
        defaults.add("设计师推荐");
        mMainGridFragment.listProducts(mCompanyId, defaults, 1, new EndCallback<Boolean>() {
            @Override
            public void onEnd(Boolean data) {
                if (data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            View focusedChild = getCurrentFocus();
                            if (focusedChild != null) {
                                Logs.logd("run: ", focusedChild.toString());
                                focusedChild.clearFocus();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The tags are the chip texts not starting with "不限", in chip order, plus tag if it is
     * non-empty and absent. For example, chips "不限风格" and "现代" with tag "北欧" give ["现代", "北欧"]. It
     * always requests page 1 without a callback.
     */
    private void requestProducts(String tag) {
        if (mLlSelectedFilter != null) {
            ArrayList<String> res = new ArrayList<>();
            for (int i = 0; i < mLlSelectedFilter.getChildCount(); i++) {
                TextView tv = (TextView) mLlSelectedFilter.getChildAt(i);
                String text = tv.getText().toString();
                if (!text.startsWith("不限")) {
                    res.add(text);
                }
            }
            if (!res.contains(tag) && !TextUtils.isEmpty(tag)) {
                res.add(tag);
            }
            mMainGridFragment.listProducts(mCompanyId, res, 1, null);
        }
    }

    /**
     * 将当前已选择内容放置到过滤选项中
     */
    private void addTextAndHide(String text) {
        // Stores the text, adds it as a chip and hides the active row; mPreviousHiddenView keeps
        // that row so moving up can show it again.
        mPreviousSelectedFilter = text;
        Logs.logd("按下确定键", mPreviousSelectedFilter);
        addText(mPreviousSelectedFilter);
        //获取当前过滤项并隐藏
        mPreviousHiddenView = (HorizontalGridView) mFilterContainer.getChildAt(mPreviousFilterPosition);
        if (mPreviousHiddenView != null) {
            mPreviousHiddenView.setVisibility(View.GONE);
        }
    }

    /**
     * The intent carries no extras; the company id comes from the application in initData.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, FilterActivity.class);
        context.startActivity(starter);
    }
}
