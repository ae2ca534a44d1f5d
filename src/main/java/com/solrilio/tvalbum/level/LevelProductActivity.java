/*
 * Shows a company's products on a TV screen as a category row, a sub-category row and a product
 * grid, all driven by D-pad focus. Selecting a category stores it in mCurrentTag and asks for its
 * sub-categories. Selecting a sub-category stores mCurrentSubTag, resets the grid's paging and
 * asks for page 1 of products under both tag names. Scrolling near the grid's end asks for later
 * pages under the same names. Results come back through updateCategories, updateSubCategories and
 * updateProducts, which refill the adapters and mProducts. onKeyDown and onBackPressed move focus
 * between the header buttons, both rows and the grid.
 */
package com.solrilio.tvalbum.level;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.recyclerview.widget.RecyclerView;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.api.track.DataTrack;
import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.data.model.Product;
import com.solrilio.tvalbum.data.model.Tag;
import com.solrilio.tvalbum.details.LeanbackDetailsActivity;
import com.solrilio.tvalbum.filter.FilterActivity;
import com.solrilio.tvalbum.home.CheckableViewHolderSelectedListener;
import com.solrilio.tvalbum.mine.FavoriteActivity;
import com.solrilio.tvalbum.product.ProductListActivity;
import com.solrilio.tvalbum.utils.Logs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
   带分类的商品展示activity
 */

public class LevelProductActivity extends ProductListActivity {

    /**
     * Intent extra keys. start fills KEY_COMPANY_ID and KEY_COMPANY_NAME, which initData and
     * initHeaderBar read back.
     */
    public static final String KEY_COMPANY_ID = "KEY_COMPANY_ID";
    public static final String KEY_COMPANY_NAME = "KEY_COMPANY_NAME";
    public static final String KEY_ICON = "KEY_ICON";
    public static final String KEY_VALUE = "KEY_VALUE";
    public static final String KEY_CHAR = "KEY_CHAR";
    /**
     * Stays -1 when the intent lacks the extra, and is passed to every category, sub-category and
     * product request and to the details screen.
     */
    public int mCompanyId = -1;
    public BaseGridView mHgvCategory;
    public TextView mTvTitle;
    /**
     * Both adapters hold Tag items, which the presenters and selection listeners cast back.
     */
    public ArrayObjectAdapter mCategoriesAdapter;
    public ArrayObjectAdapter mSubCategoriesAdapter;
    /**
     * The category and sub-category names are sent, in that order, as the category path for
     * product requests.
     */
    public Tag mCurrentTag;
    public Tag mCurrentSubTag;
    public HorizontalGridView mHgvSubCategory;
    public TextView mTvFav;
    public TextView mTvFilter;
    /**
     * Holds every loaded page in grid order; the details screen receives it with the clicked grid
     * position, so the two must stay aligned.
     */
    public ArrayList<Product> mProducts;
    /**
     * Last category path built by onCategoryChange: the main name, then the sub name when one is
     * selected.
     */
    public ArrayList<String> mCategories;
    public ImageGridFragment mImageGridFragment;

    public TextView mBtGrade;
    public View.OnClickListener mGradeClickListener;
    public HorizontalGridView mHgvGrade;
    /**
     * The view whose click opened the grade row, so Back can return focus to it.
     */
    public View mRecordFocusGrade;

    public void setCategories(ArrayList<String> categories) {
        mCategories = categories;
    }

    public ArrayList<String> getCategories() {
        return mCategories;
    }

    public Tag getCurrentCategory() {
        return mCurrentTag;
    }


    @Override
    public void initData() {
        // Base data setup runs first; then the company id is read from the launching intent.
        super.initData();

        Intent intent = getIntent();

        mCompanyId = intent.getIntExtra(KEY_COMPANY_ID, -1);
    }

    public int getCompanyId() {
        return mCompanyId;
    }

    /**
     * The name is used only as the header title shown by initHeaderBar.
     */
    public static void start(Context context, int companyId, String companyName) {
        Intent intent = new Intent(context, LevelProductActivity.class);
        intent.putExtra(KEY_COMPANY_ID, companyId);
        intent.putExtra(KEY_COMPANY_NAME, companyName);
        context.startActivity(intent);
    }

    public void initHeaderBar() {
        mTvTitle = findViewById(R.id.tv_home);
        // Without tv_home in the layout, the buttons are never wired and mTvFav and mTvFilter stay
        // null; isFocused and addButtonsFocusable tolerate this.
        if (mTvTitle == null) {
            return;
        }
        Intent intent = getIntent();
        mTvTitle.setText(intent.getStringExtra(KEY_COMPANY_NAME));

        mTvFav = findViewById(R.id.tv_fav);
        mTvFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteActivity.start(v.getContext());

            }
        });

        mTvFilter = findViewById(R.id.tv_filter);
        mTvFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterActivity.start(v.getContext());
            }
        });
    }


    @Override
    public void initView() {
        // The layout must be set before super.initView and the findViewById calls here, since
        // those lookups need the inflated views.
        setContentView(R.layout.activity_level_product);
        super.initView();
        mHgvCategory = findViewById(R.id.hgv_category);
        initCategory(mHgvCategory);

        mHgvSubCategory = findViewById(R.id.hgv_sub_category);
        initSubCategory(mHgvSubCategory);

        // Shared by every category and sub-category item view. It opens the grade row only when
        // that row exists and is hidden, and remembers the clicked view for onBackPressed.
        mGradeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mHgvGrade != null && !mHgvGrade.isShown()) {
                    mRecordFocusGrade = v;
                    mHgvGrade.setVisibility(View.VISIBLE);
                    mHgvGrade.requestFocus();
                }
            }
        };

        // 网格展示fragment
        mImageGridFragment = (ImageGridFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_grid);
        // When the layout has no grid fragment, the click, focus and paging hooks are skipped, and
        // the update methods leave the grid alone.
        if (mImageGridFragment != null) {
           initProductGrid(mImageGridFragment);
        }

        initHeaderBar();
    }


    public void initProductGrid(ImageGridFragment imageGridFragment) {
        imageGridFragment.setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Uses the fragment's own selected position and passes the whole mProducts list,
                // the total from getCount, the current path and page index, so the details screen
                // can keep paging.
                int position = mImageGridFragment.getPosition();

                LeanbackDetailsActivity.start(mImageGridFragment, position, mProducts,
                        getCount(), getCategories(), mImageGridFragment.mLoadNextGridListener.mPageIndex, mCompanyId);
            }
        });

        imageGridFragment.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
            @Override
            public View onFocusSearch(View focused, int direction) {
                // An upward search from anywhere but the sub-category row lands on that row. Down
                // and forward also land there, where forward is right in LTR and left in RTL. For
                // example, FOCUS_RIGHT in LTR returns mHgvSubCategory, while FOCUS_LEFT returns
                // null and leaves the default search.
                if (focused != mHgvSubCategory && direction == View.FOCUS_UP) {
                    return mHgvSubCategory;
                }
                boolean isRtl = ViewCompat.getLayoutDirection(focused) == View.LAYOUT_DIRECTION_RTL;
                int forward = isRtl ? View.FOCUS_LEFT : View.FOCUS_RIGHT;
                if (direction != View.FOCUS_DOWN && direction != forward) {
                    return null;
                }
                return mHgvSubCategory;
            }

        });

        imageGridFragment.setLoadNextPageListener(new LoadNextPageListener() {

            @Override
            public void onPageNext(int nextPage) {
                Logs.logd("onPageNext: ", "" + nextPage);
                // The path is rebuilt from the current tags for each page, so later pages use the
                // same names as page 1 unless the selection changed. The sub name is added only
                // when one is selected.
                ArrayList<String> categories = new ArrayList<>();
                categories.add(mCurrentTag.getName());
                if (mCurrentSubTag != null) {
                    categories.add(mCurrentSubTag.getName());
                }
                listProducts(categories, mCompanyId, nextPage);
            }
        });
    }

    private boolean isFocused(View view) {
        // Header buttons may not exist, so a null view counts as unfocused.
        if (view != null) {
            return view.isFocused();
        }
        return false;
    }

    /**
     * Called on each category selection, so the header buttons can take focus again.
     */
    private void addButtonsFocusable() {
        if (mTvFav != null) {
            mTvFav.setFocusable(true);
        }

        if (mTvFilter != null) {
            mTvFilter.setFocusable(true);
        }

        if (mBtGrade != null) {
            mBtGrade.setFocusable(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key so the default focus search does not move focus a second
        // time; any other case falls through to super.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // 子分类获取焦点时，按上键，分类获取焦点
            if (mHgvSubCategory != null && mHgvSubCategory.hasFocus()) {
                mHgvCategory.requestFocus();
                return true;
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // 顶部按钮获取焦点时，按下键，分类获取焦点

            if (isFocused(mTvFav) || isFocused(mTvFilter) || isFocused(mBtGrade)) {
                // Down from any header button jumps straight to the category row.
                mHgvCategory.requestFocus();
                return true;
            }

            // 分类获取焦点时，按下键，子分类获取焦点(显示时)
            if (mHgvCategory.hasFocus() && mHgvSubCategory != null
                    && mHgvSubCategory.isShown()) {
                // Down from the categories enters the sub-category row only while it is shown;
                // otherwise the key falls through to super.
                mHgvSubCategory.requestFocus();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed() {
        // Back order: hide the grade row and restore the remembered focus; else step focus from
        // sub-categories to categories; else from the grid to sub-categories; else run the default
        // back handling.
        if (mHgvGrade != null && mHgvGrade.isShown()) {
            mHgvGrade.setVisibility(View.GONE);
            mHgvGrade.clearFocus();
            if (mRecordFocusGrade != null) {
                mRecordFocusGrade.requestFocus();
            }
            return;
        }

        // 焦点逐级上移：子分类 -> 分类，网格 -> 子分类
        if (upFocus(mHgvSubCategory, mHgvCategory)) {
            return;
        } else {
            // Checked only after the sub-category step did not apply.
            if (mImageGridFragment != null && upFocus(mImageGridFragment.getView(), mHgvSubCategory)) {
                return;
            }
        }

        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Returns true only when child or one of its descendants holds focus and focusView accepts
     * focus. A refused request returns false, so onBackPressed moves on to its next step.
     */
    public boolean upFocus(View child, View focusView) {
        if (child != null && child.hasFocus() && focusView != null) {
            return focusView.requestFocus();
        }
        return false;
    }

    /**
     * Swaps tab backgrounds on sub-category selection: the previously selected view goes back to
     * bg_tab_button and the new one gets bg_tab_button_checked. The anonymous subclass in
     * initSubCategory calls this through super.
     */
    class SubCategorySelectListener extends CheckableViewHolderSelectedListener {

        public View mItemView;

        public SubCategorySelectListener() {
        }

        @Override
        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder viewHolder,
                                              int position, int subposition) {
            super.onChildViewHolderSelected(parent, viewHolder, position, subposition);

            // The old view is reset before the new one is recorded. With a null holder the old
            // view is reset and stays recorded.
            if (this.mItemView != null) {
                this.mItemView.setBackgroundResource(R.drawable.bg_tab_button);
            }

            if (viewHolder != null) {
                this.mItemView = viewHolder.itemView;
                this.mItemView.setBackgroundResource(R.drawable.bg_tab_button_checked);
            }
        }
    }

    /**
     * Overridable factories for the item layouts of the two rows.
     */
    public View generateCategoryItemView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_title, parent, false);
    }

    public View generateSubCategoryItemView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tab_button, parent, false);
    }

    public void initCategory(BaseGridView baseGridView) {
        mCategoriesAdapter = new ArrayObjectAdapter(new Presenter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
                View view = generateCategoryItemView(viewGroup);

                // Clicking any category item goes to the grade click listener, not to a selection
                // change.
                view.setOnClickListener(mGradeClickListener);

                return new Presenter.ViewHolder(view);
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, Object o) {
                // Binds only the name; a null item leaves the view's previous text.
                if (o != null) {
                    Tag t = (Tag) o;
                    ((TextView) viewHolder.view).setText(t.getName());
                }
            }

            @Override
            public void onUnbindViewHolder(ViewHolder viewHolder) {

            }
        });

        ItemBridgeAdapter itemBridgeAdapter = new ItemBridgeAdapter(
                mCategoriesAdapter, null);
        // focusScaleCategory returns true here, so both rows get the header focus zoom unless a
        // subclass overrides it.
        if (focusScaleCategory()) {
            FocusHighlightHelper
                    .setupHeaderItemFocusHighlight(itemBridgeAdapter, true);
        }
        // Converts 25dp to pixels for the screen density. At density 2.0 this gives 50.0, cast to
        // 50px.
        baseGridView.setHorizontalSpacing((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()));
        baseGridView.setAdapter(itemBridgeAdapter);

        baseGridView
                .setOnChildViewHolderSelectedListener(new CheckableViewHolderSelectedListener() {
                    public View mItemView;

                    @Override
                    public Checkable getCheckableView(RecyclerView.ViewHolder viewHolder) {
                        if (viewHolder != null && viewHolder.itemView instanceof Checkable) {
                            return (Checkable) viewHolder.itemView;
                        }
                        return null;
                    }

                    @Override
                    public void onChildViewHolderSelected(RecyclerView parent,
                                                          RecyclerView.ViewHolder viewHolder, int position,
                                                          int subposition) {
                        // Header buttons are made focusable again before the checked state moves
                        // to the new item.
                        addButtonsFocusable();
                        super.onChildViewHolderSelected(parent, viewHolder,
                                position, subposition);

                        // A subclass returns two drawable ids: index 0 for unselected, index 1 for
                        // selected. The null default here skips the swap.
                        int[] drawables = getCategoryItemBackground();

                        if (this.mItemView != null && drawables != null) {
                            this.mItemView.setBackgroundResource(drawables[0]);
                        }

                        if (viewHolder != null && viewHolder.itemView != null) {
                            // The Tag comes from the ItemBridgeAdapter holder. Each selection
                            // change sets mCurrentTag, asks for its sub-categories and logs event
                            // type 101.
                            Tag t = (Tag) ((ItemBridgeAdapter.ViewHolder) parent
                                    .getChildViewHolder(viewHolder.itemView))
                                    .getItem(); // t为选中的分类

                            mCurrentTag = t;
                            listSubCategory(mCompanyId, t);
                            LevelProductActivity.this.track(t, 101);

                            this.mItemView = viewHolder.itemView;

                            if (drawables != null) {
                                this.mItemView
                                        .setBackgroundResource(drawables[1]);
                            }
                        }
                    }
                });
    }

    /**
     * Sends an event map with the user's company id, the click type (101 category, 102
     * sub-category), the tag id and the current time formatted to the minute.
     */
    private void track(Tag tag, int clickType) {
        Map<String, Object> data = new HashMap<>();
        data.put("cid", YmtApplication.sSelf.user().getCompanyId()); // 商户号、企业id
        data.put("t", clickType); // 101大分类选中,102小分类选中
        data.put("eid", tag.getId()); // 扩展id
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        calendar.setTimeInMillis(System.currentTimeMillis());
        Date date = calendar.getTime();
        data.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE).format(date));
        DataTrack.track(data);
    }

    /**
     * Subclass hooks. They return two background drawable ids, or null to keep the layout's own
     * backgrounds.
     */
    public int[] getCategoryItemBackground() {
        return null;
    }

    public int[] getSubCategoryItemBackground() {
        return null;

    }

    /**
     * Subclass hook that turns the focus zoom on the two rows on or off.
     */
    public boolean focusScaleCategory() {
        return true;
    }

    /**
     * Runs on each sub-category selection. It stores the sub tag, resets paging, rebuilds
     * mCategories, asks for page 1 and logs event type 102.
     */
    public void onCategoryChange(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        Tag t = (Tag) ((ItemBridgeAdapter.ViewHolder) recyclerView
                .getChildViewHolder(viewHolder.itemView)).getItem();

        mCurrentSubTag = t;
        Tag tagMain = (Tag) mCategoriesAdapter.get(mHgvCategory
                .getSelectedPosition());

        if (mImageGridFragment != null) {
            // Restarts page counting at 1 for the new path, so the next scroll request asks for
            // page 2.
            mImageGridFragment.resetPageIndex();
        }

        // The path list is replaced, not cleared.
        mCategories = new ArrayList<>();
        mCategories.add(mCurrentTag.getName());
        if (mCurrentSubTag != null) {
            mCategories.add(mCurrentSubTag.getName());
        }
        listProducts(mCategories, mCompanyId, 1);
        track(t, 102);
    }

    public void initSubCategory(BaseGridView baseGridView) {
        // With no row view, mSubCategoriesAdapter stays null, and updateSubCategories then returns
        // early.
        if (baseGridView == null) {
            return;
        }
        mSubCategoriesAdapter = new ArrayObjectAdapter(new Presenter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
                View view = generateSubCategoryItemView(viewGroup);

                view.setOnClickListener(mGradeClickListener);

                return new Presenter.ViewHolder(view);
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, Object o) {
                if (o != null) {
                    Tag t = (Tag) o;
                    ((TextView) viewHolder.view).setText(t.getName());
                }
            }

            @Override
            public void onUnbindViewHolder(ViewHolder viewHolder) {

            }
        });
        ItemBridgeAdapter itemBridgeAdapter = new ItemBridgeAdapter(
                mSubCategoriesAdapter, null);
        if (focusScaleCategory()) {
            FocusHighlightHelper
                    .setupHeaderItemFocusHighlight(itemBridgeAdapter, true);
        }
        baseGridView.setAdapter(itemBridgeAdapter);
        // The sub-category row is spaced 20dp apart, against 25dp for categories.
        baseGridView.setHorizontalSpacing((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        baseGridView
                .setOnChildViewHolderSelectedListener(new SubCategorySelectListener() {
                    public View mItemView;

                    @Override
                    public Checkable getCheckableView(RecyclerView.ViewHolder viewHolder) {
                        if (viewHolder != null && viewHolder.itemView instanceof Checkable) {
                            return (Checkable) viewHolder.itemView;
                        }
                        return null;
                    }

                    @Override
                    public void onChildViewHolderSelected(RecyclerView parent,
                                                          RecyclerView.ViewHolder viewHolder, int position,
                                                          int subposition) {
                        super.onChildViewHolderSelected(parent, viewHolder, position, subposition);

                        // Same two-drawable contract as the category row, through
                        // getSubCategoryItemBackground.
                        int[] drawables = getSubCategoryItemBackground();

                        if (this.mItemView != null && drawables != null) {
                            this.mItemView.setBackgroundResource(drawables[0]);
                        }

                        // Leanback hands a null holder when the row empties.
                        if (viewHolder == null) {
                            return;
                        }
                        // Every sub-category selection reloads products from page 1.
                        onCategoryChange(parent, viewHolder);

                        this.mItemView = viewHolder.itemView;

                        if (drawables != null) {
                            this.mItemView.setBackgroundResource(drawables[1]);
                        }
                    }
                });
    }


    @Override
    public void execTask() {
        // Starts the chain: categories, then sub-categories on selection, then products.
        listCategory(mCompanyId);
    }

    @Override
    public void updateCategories(List<Tag> tags) {
        if (mCategoriesAdapter == null) {
            return;
        }

        // The adapter is cleared before the empty check, so an empty or null result empties the
        // row instead of keeping old categories.
        mCategoriesAdapter.clear();

        if (tags == null || tags.isEmpty()) {
            Logs.logd("updateCategories: ", "没有数据");
            return;
        }

        Logs.logd("updateCategories: ", tags.toString());
        // Into the cleared adapter, adding at index 0 keeps the server order.
        mCategoriesAdapter.addAll(0, tags);
    }

    @Override
    public void updateSubCategories(List<Tag> tags) {
        Logs.logd("updateSubCategories: ", tags.toString());
        if (mSubCategoriesAdapter == null) {
            return;
        }

        // An empty list also clears the grid, because with no sub-category left to select,
        // onCategoryChange cannot reload it.
        mSubCategoriesAdapter.clear();

        if (tags.isEmpty()) {
            if (mImageGridFragment != null) {
                mImageGridFragment.clear();
            }
            return;
        }
        mSubCategoriesAdapter.addAll(0, tags);
    }

    @Override
    public void updateProducts(List<Product> products, boolean isFirstPage) {
        // A null list is ignored, leaving mProducts and the grid unchanged.
        if (mImageGridFragment == null || products == null) {
            return;
        }

        if (mProducts == null) {
            mProducts = new ArrayList<>();
        }

        // A first page replaces the list and resets the fragment's paging; later pages append. For
        // example, page 1 with 40 items and then page 2 with 40 gives 80, with page 2 at positions
        // 40–79.
        if (isFirstPage) {
            mProducts.clear();
            mImageGridFragment.resetPageIndex();
        }
        // mProducts and the grid get the same items in the same order, keeping grid positions
        // valid indexes into the list.
        mProducts.addAll(products);
        mImageGridFragment.updateImages(products, isFirstPage);
    }
}
