/*
 * Shows a TV browse screen for one company's products: up to three rows of tag filters
 * (categories, sub-categories, third-level tags) sit above a product grid fragment. Loading starts
 * in execTask through startRequest, whose callback fills the top row. Selecting a category fetches
 * its sub-categories, selecting a sub-category fetches third-level tags, and each selection pushes
 * tag names or a category id to the grid fragment. The shared fields mTagBy and mTagLevel choose
 * which remote tag set is queried; when mTagLevel is "爆品" the "leveltags" source is used, the
 * sub-category row is skipped in focus moves, and the tag-by picker stays closed. A hidden picker
 * row switches mTagBy and refetches, and D-pad up on the header buttons shows a settings fragment
 * whose dismissal can refetch after an offline-state change.
 */
package com.solrilio.tvalbum.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildLaidOutListener;
import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.api.v1.ResponseWrap;
import com.solrilio.tvalbum.api.v1.SelfCategoryRepository;
import com.solrilio.tvalbum.api.v1.TagsRemoteDataSource;
import com.solrilio.tvalbum.api.v1.TagsRepository;
import com.solrilio.tvalbum.api.v1.V1ApiCenter;
import com.solrilio.tvalbum.app.BaseActivity;
import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.BaseRepository;
import com.solrilio.tvalbum.data.model.Company;
import com.solrilio.tvalbum.data.model.JsonToken;
import com.solrilio.tvalbum.data.model.Tag;
import com.solrilio.tvalbum.diagnosis.LogSystem;
import com.solrilio.tvalbum.filter.FilterActivity;
import com.solrilio.tvalbum.mine.FavoriteActivity;
import com.solrilio.tvalbum.setting.OnLogoutListener;
import com.solrilio.tvalbum.setting.SettingFragment;
import com.solrilio.tvalbum.utils.Logs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements LoginStateChangeListener so the category repository, which registers this activity in
 * startRequest, can ask for the login page through didLaunchLoginPage.
 */
public class TagProductsActivity extends BaseActivity implements BaseRepository.LoginStateChangeListener {
    /**
     * KEY_CHAR, KEY_ICON and KEY_VALUE are map keys for the tag-by picker entries built in
     * initTagsBy; KEY_OBJECT and KEY_TAG_LEVEL are the intent extras written by start.
     */
    public static final String KEY_CHAR = "KEY_CHAR";
    public static final String KEY_ICON = "KEY_ICON";
    public static final String KEY_VALUE = "KEY_VALUE";
    public static final String KEY_OBJECT = "KEY_OBJECT";
    public static final String KEY_TAG_LEVEL = "KEY_TAG_LEVEL";
    /**
     * The category and third-level repositories are closed before being replaced, and all three
     * are closed and nulled in onDestroy.
     */
    public TagsRepository mCategoriesRepository;
    public TagsRepository mSubcategoriesRepository;
    public TagsRepository mL3TagsRepository;
    public MainGridFragment mMainGridFragment;
    public HorizontalGridView mHgvCategories, mHgvSubCategories, mHgvTagsBy, mHgvThirdCategory;
    /**
     * The view whose click opened the tag-by picker; focus goes back to it when the picker is
     * closed by a choice or by Back.
     */
    public View mRecordFocusGrade;
    public ArrayObjectAdapter mCategoriesAdapter;
    public ArrayObjectAdapter mSubCategoriesAdapter;
    public ArrayObjectAdapter mThirdCategoriesAdapter;
    public int mCurrentLevel;
    public int mL2TagPosition = -1;
    public LogSystem mLogSystem;
    public YmtApplication mApplication;
    /**
     * Last offline state seen by this screen, starting false; it is compared with the
     * application's flag when the settings panel is dismissed.
     */
    public boolean mCurrentOffline;
    public SettingFragment mSettingFragment;
    public TextView mTvFav, mTvSearch, mTvFilter;
    /**
     * Synthetic "全部" tag with id -1 that always sits at index 0 of the third-level row; selecting
     * it lists products for the sub-category alone.
     */
    public Tag mLeading;
    public String mTagLevel;
    /**
     * Third-level tags cached when the first sub-category is selected without a manual move; they
     * are shown only once that first child gains focus.
     */
    public List<Tag> mL3Tags;
    /**
     * Tag set name passed to TagsRemoteDataSource; it starts as "spacetags" and is changed only
     * through changeTagBy.
     */
    public String mTagBy = "spacetags";
    public Company mCompany;
    public View.OnClickListener mTagsByClickListener;

    /**
     * 启动方法
     */
    public static void start(Context context, Company company, String tagLevel) {
        // The company travels as a Parcelable extra; a null tagLevel leaves mTagLevel null, which
        // every "爆品" check treats as an ordinary level.
        final Intent intent = new Intent(context, TagProductsActivity.class);
        intent.putExtra(KEY_OBJECT, company);
        intent.putExtra(KEY_TAG_LEVEL, tagLevel);
        context.startActivity(intent);
    }

    /**
     * Fetches the top-level categories: "爆品" queries the "leveltags" set filtered by the level,
     * any other level queries the current mTagBy set.
     */
    private void startRequest() {
        TagsRemoteDataSource dataSource = "爆品".equals(mTagLevel) ? new TagsRemoteDataSource(mCompany.getCompanyId(), "leveltags", mTagLevel) : new TagsRemoteDataSource(mCompany.getCompanyId(), mTagBy);
        // Closes the previous category repository so only the newest request stays open, for
        // example after changeTagBy or an offline change.
        if (mCategoriesRepository != null) {
            mCategoriesRepository.close();
        }
        mCategoriesRepository = new TagsRepository(dataSource);
        mCategoriesRepository.request(new EndCallback<List<Tag>>() {
            @Override
            public void onEnd(List<Tag> tags) {
                recordLog("请求分类数据 >. " + tags);
                // A null or empty result leaves the row's current categories in place.
                if (tags != null && !tags.isEmpty()) {
                    if (mCategoriesAdapter != null) {
                        mCategoriesAdapter.clear();
                        mCategoriesAdapter.addAll(0, tags);
                        // The custom "卖场" tag is appended after the fetched tags only for
                        // "spacetags" outside "爆品"; its custom flag later routes sub-category
                        // loading to SelfCategoryRepository and product listing to changeCategory.
                        if (mTagBy.equals("spacetags")) {
                            if (!"爆品".equals(mTagLevel)) {
                                //添加卖场 到 分类
                                Tag tag = new Tag("卖场", mCompany.getCompanyId());
                                tag.setCustom(true);
                                mCategoriesAdapter.add(tag);
                            }
                        }
                    }
                }
            }
        });
        mCategoriesRepository.setPerformStateCallback(this);
        mCategoriesRepository.setLoginStateChange(this);
    }

    @Override
    public void execTask() {
        recordLog("进入首页 >> 请求分类数据");
        startRequest();
    }

    @Override
    public void didLaunchLoginPage() {
        jumpToLoginPage();
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra(KEY_TAG_LEVEL)) {
            mTagLevel = intent.getStringExtra(KEY_TAG_LEVEL);
        }

        // mCompany supplies the company id for every tag and product request below.
        mCompany = intent.getParcelableExtra(KEY_OBJECT);
        mApplication = (YmtApplication) getApplicationContext();
        mLeading = new Tag("全部", -1);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_tag_products);
        super.initView();
        //noinspection ConstantConditions
        mSettingFragment = (SettingFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_setting);
        if (mSettingFragment != null) {
            mSettingFragment.setDismissCaller(new SettingFragment.DismissCaller() {
                @Override
                public void onDismissRequested() {
                    getSupportFragmentManager().beginTransaction().hide(mSettingFragment).commit();
                    // A dismissed settings panel refetches categories only when the application's
                    // offline flag differs from mCurrentOffline, which then records it.
                    if (mCurrentOffline != (((YmtApplication) getApplication()).isOffline())) {
                        mCurrentOffline = ((YmtApplication) getApplication()).isOffline();
                        startRequest();
                    }
                }
            });
            mSettingFragment.setOnLogoutListener(new OnLogoutListener() {
                @Override
                public void onLogout() {
                    //用户 登出
                    appLogout();
                }
            });
        }
        // Hides the settings panel at start, so it appears only when onKeyDown shows it from a
        // header button.
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.hide(mSettingFragment);
        beginTransaction.commit();

        TextView tvHome = findViewById(R.id.tv_home);
        if (mCompany != null) {
            tvHome.setText(mCompany.getName());
        }

        mTvFav = findViewById(R.id.tv_fav);
        mTvFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteActivity.start(v.getContext());
            }
        });

        //SPACETAGS, //场景标签 STYLETAGS //风格标签
        mTvSearch = findViewById(R.id.tv_search);
        // The search button is relabelled "切换" and acts as the tag-set switch rather than a search
        // entry.
        mTvSearch.setText("切换");
        mTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the two sets: "spacetags" becomes "styletags", and any other
                // value becomes "spacetags".
                String change = mTagBy.equals("spacetags") ? "styletags" : "spacetags";

                changeTagBy(change);
            }
        });
        // Hidden for "爆品", whose categories come from "leveltags" and do not depend on mTagBy.
        if ("爆品".equals(mTagLevel)) {
            mTvSearch.setVisibility(View.GONE);
        }

        mTvFilter = findViewById(R.id.tv_filter);
        mTvFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterActivity.start(v.getContext());
            }
        });

        // initTagsBy needs mTvSearch, assigned above; the three row initialisers attach
        // mTagsByClickListener to their children when those children are laid out.
        initTagsBy();
        initCategory();
        initSubCategory();
        initThirdCategory();

        mMainGridFragment = (MainGridFragment) getSupportFragmentManager().findFragmentById(R.id.grid_fragment);
        if (mMainGridFragment != null) {
            // Routes focus leaving the product grid: up goes to the third-level row when it is
            // visible, otherwise to the sub-category row unless the level is "爆品"; down or the
            // forward direction also goes to sub-categories. Returning null lets the default focus
            // search run.
            mMainGridFragment.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
                @Override
                public View onFocusSearch(View focused, int direction) {
                    if ((focused != mHgvThirdCategory) && (mHgvThirdCategory.getVisibility() == View.VISIBLE) && direction == View.FOCUS_UP) {
                        return mHgvThirdCategory;
                    }

                    if ((focused != mHgvSubCategories) && (direction == View.FOCUS_UP) && !"爆品".equals(mTagLevel)) {
                        return mHgvSubCategories;
                    }

                    final boolean rtl =
                            ViewCompat.getLayoutDirection(focused) == ViewCompat.LAYOUT_DIRECTION_RTL;
                    // Forward depends on layout direction: FOCUS_RIGHT for left-to-right,
                    // FOCUS_LEFT for right-to-left.
                    int forward = rtl ? View.FOCUS_LEFT : View.FOCUS_RIGHT;
                    if ((direction == View.FOCUS_DOWN || direction == forward) && !"爆品".equals(mTagLevel)) {
                        return mHgvSubCategories;
                    }

                    return null;
                }
            });
        }
    }

    private void listL3Tags() {
        listL3Tags(null);
    }

    /**
     * Reads the selected category and sub-category tags from their rows, so both rows must have a
     * selection within their adapters before this runs.
     */
    private void listL3Tags(EndCallback<List<Tag>> callback) {
        Tag t1 = (Tag) mCategoriesAdapter.get(mHgvCategories.getSelectedPosition());
        Tag t2 = (Tag) mSubCategoriesAdapter.get(mHgvSubCategories.getSelectedPosition());
        getL3Tags(t1.getName(), t2.getName(), callback);
    }

    private void getL3Tags(String tl1, String tl2, EndCallback<List<Tag>> endCallback) {
        // Third-level tags are queried by the current tag set plus both parent tag names.
        TagsRemoteDataSource dataSource = new TagsRemoteDataSource(mCompany.getCompanyId(), mTagBy, tl1, tl2);
        if (mL3TagsRepository != null) {
            mL3TagsRepository.close();
        }
        mL3TagsRepository = new TagsRepository(dataSource);
        mL3TagsRepository.request(endCallback);
    }

    /**
     * Custom tags load sub-categories from SelfCategoryRepository, which is not kept in a field.
     * "爆品" queries "leveltags" with the level and the category name, and every other level queries
     * mTagBy with the category name.
     */
    private void getSubCategories(Tag tag, EndCallback<List<Tag>> endCallback) {
        if (tag.isCustom()) {
            new SelfCategoryRepository(mCompany.getCompanyId()).request(endCallback);

        } else {
            if ("爆品".equals(mTagLevel)) {
                TagsRemoteDataSource dataSource = new TagsRemoteDataSource(mCompany.getCompanyId(), "leveltags", mTagLevel, tag.getName());
                mSubcategoriesRepository = new TagsRepository(dataSource);
                mSubcategoriesRepository.request(endCallback);
            } else {
                TagsRemoteDataSource dataSource = new TagsRemoteDataSource(mCompany.getCompanyId(), mTagBy, tag.getName());
                mSubcategoriesRepository = new TagsRepository(dataSource);
                mSubcategoriesRepository.request(endCallback);
            }
        }
    }

    private void initCategory() {
        mHgvCategories = findViewById(R.id.hgv_title);
        // Item spacing and the medium zoom highlight apply only to the top category row.
        mHgvCategories.setItemSpacing(50);

        mCategoriesAdapter = new ArrayObjectAdapter(new TitlePresenter());
        ItemBridgeAdapter adapter = new ItemBridgeAdapter(mCategoriesAdapter, null);
        mHgvCategories.setAdapter(adapter);
        FocusHighlightHelper.setupBrowseItemFocusHighlight(adapter, FocusHighlight.ZOOM_FACTOR_MEDIUM, false);
        // Each category selection clears the third-level row and the grid before fetching the new
        // category's sub-categories, so stale results are not shown in the meantime.
        mHgvCategories.setOnChildViewHolderSelectedListener(new CheckableViewHolderSelectedListener() {
            boolean enterApp = true;

            @Override
            public Checkable getCheckableView(RecyclerView.ViewHolder newSelected) {
                return (newSelected != null && newSelected.itemView instanceof Checkable) ? (Checkable) newSelected.itemView : null;
            }

            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                // The header buttons become focusable once a category has been selected.
                addButtonsFocusable();
                super.onChildViewHolderSelected(parent, child, position, subposition);
                // Drops any recorded sub-category position, because the sub-category list is about
                // to be replaced.
                mL2TagPosition = -1;
                clearL3Tags();
                if (mMainGridFragment != null) {
                    mMainGridFragment.clear();
                }
                if (child != null) {
                    ItemBridgeAdapter.ViewHolder vh = (ItemBridgeAdapter.ViewHolder) parent.getChildViewHolder(child.itemView);
                    final Tag tag = (Tag) vh.getItem();
                    recordLog("切换分类 >. " + tag);
                    if (mCompany != null) {
                        getSubCategories(tag, new EndCallback<List<Tag>>() {
                            @Override
                            public void onEnd(List<Tag> tags) {
                                recordLog("请求子分类 >. " + tags);
                                // The third-level row is hidden on every result, since its tags
                                // belonged to the old sub-category list.
                                mHgvThirdCategory.setFocusable(false);
                                mHgvThirdCategory.setVisibility(View.GONE);
                                mSubCategoriesAdapter.clear();
                                // With sub-categories the row is shown and its selection drives
                                // further loading; with none, the grid is filled from the category
                                // alone.
                                if (tags != null && !tags.isEmpty()) {
                                    mSubCategoriesAdapter.addAll(0, tags);
                                    mHgvSubCategories.setVisibility(View.VISIBLE);
                                    Logs.logd("onEnd: ", "" + mHgvSubCategories.getChildAt(0));
                                    if (enterApp) {
                                        enterApp = false;
                                    }
                                } else {
                                    if (mHgvSubCategories != null) {
                                        mHgvSubCategories.setVisibility(View.GONE);
                                    }

                                    if (mMainGridFragment != null) {
                                        // Example: category "A" under "爆品" with no sub-categories
                                        // sends changeTag(companyId, ["A", "爆品"]); under other
                                        // levels only ["A"] is sent.
                                        ArrayList<String> tagGroup = new ArrayList<>();
                                        tagGroup.add(tag.getName());
                                        if ("爆品".equals(mTagLevel)) {
                                            tagGroup.add(mTagLevel);
                                        }
                                        mMainGridFragment.changeTag(mCompany.getCompanyId(), tagGroup);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });

        mHgvCategories.setOnChildLaidOutListener(new OnChildLaidOutListener() {
            @Override
            public void onChildLaidOut(ViewGroup parent, View view, int position, long id) {
                // "爆品" has no sub-category row below, so only other levels link down to it. A
                // click on a category opens the tag-by picker.
                if (view != null) {
                    if (!"爆品".equals(mTagLevel)) {
                        view.setNextFocusDownId(R.id.hgv_sub_category);
                    }

                    view.setOnClickListener(mTagsByClickListener);
                }
            }
        });
    }

    /**
     * Sets up the sub-category row, whose selection loads third-level tags and lists products for
     * the chosen pair of tags.
     */
    private void initSubCategory() {
        mHgvSubCategories = findViewById(R.id.hgv_sub_category);
        mSubCategoriesAdapter = new ArrayObjectAdapter(new SubCategoryPresenter());
        ItemBridgeAdapter adapter = new ItemBridgeAdapter(mSubCategoriesAdapter, null);
        mHgvSubCategories.setAdapter(adapter);
        mHgvSubCategories.setHorizontalSpacing(20);
        mHgvSubCategories.setFadingLeftEdge(true);
        mHgvSubCategories.setFadingRightEdge(true);

        mHgvSubCategories.setOnChildLaidOutListener(new OnChildLaidOutListener() {
            @Override
            public void onChildLaidOut(ViewGroup parent, View view, int position, long id) {
                Logs.logd("onChildLaidOut: ", "" + position);
                // Up returns to the category row, and down goes to the third-level row.
                view.setNextFocusUpId(R.id.hgv_title);
                view.setNextFocusDownId(R.id.hgv_third_category);
                view.setOnClickListener(mTagsByClickListener);
                // Only the first child shows the cached mL3Tags on focus, because selecting
                // position 0 caches the third-level tags instead of displaying them.
                if (position == 0) {
                    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            Logs.logd("onFocusChange: ", "二级分类" + "first-child" + (hasFocus ? "获得焦点" : "失去焦点"));
                            if (hasFocus) {
                                updateThirdCategories(mL3Tags);
                            }
                        }
                    });
                }
            }
        });
        // On each sub-category selection the previous item's background is restored, the new item
        // is marked, and third-level tags are fetched for the new pair.
        mHgvSubCategories.addOnChildViewHolderSelectedListener(new CheckableViewHolderSelectedListener() {
            View mItemView;

            @Override
            public Checkable getCheckableView(@Nullable RecyclerView.ViewHolder newSelected) {
                return (newSelected != null && newSelected.itemView instanceof Checkable) ? (Checkable) newSelected.itemView : null;
            }

            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, final int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                // mItemView holds the last highlighted item so its background can be reset before
                // the new one is marked.
                if (mItemView != null) {
                    mItemView.setBackgroundResource(R.drawable.bg_tab_button);
                }
                // Leanback hands a null holder at position -1 when the row empties, which has no
                // sub-category to list.
                if (child == null) {
                    return;
                }
                listL3Tags(new EndCallback<List<Tag>>() {
                    @Override
                    public void onEnd(List<Tag> tags) {
                        // Keeps only tags with a positive count; for example counts 3, 0 and 5
                        // keep two tags, so the row would read "全部" plus those two.
                        List<Tag> tagsCountGreaterThanZero = new ArrayList<>();
                        if (tags != null && !tags.isEmpty()) {
                            for (Tag t : tags) {
                                if (t.getCount() > 0) {
                                    tagsCountGreaterThanZero.add(t);
                                }
                            }
                        }
                        // A manual move to a later sub-category shows the third-level row at once;
                        // position 0 only caches the list in mL3Tags for the focus listener.
                        if (position > 0) {
                            Logs.logd("onChildViewHolderSelected: ", "手动切换子分类");
                            updateThirdCategories(tagsCountGreaterThanZero);
                        } else {
                            mL3Tags = tagsCountGreaterThanZero;
                            Logs.logd("onChildViewHolderSelected: ", "切换子分类自然落焦");
                        }
                        // Products for the category and sub-category pair are listed whether or
                        // not any third-level tags exist.
                        listL2Products();
                    }
                });
                if (child != null) {
                    mItemView = child.itemView;
                    mItemView.setBackgroundResource(R.drawable.bg_tab_button_checked);
                }

                // The grid fragment lookup here only gates logging of the chosen sub-category.
                MainGridFragment fragment = (MainGridFragment) getSupportFragmentManager().findFragmentById(R.id.grid_fragment);
                if (fragment != null) {
                    if (child != null) {
                        ItemBridgeAdapter.ViewHolder vh = (ItemBridgeAdapter.ViewHolder) parent.getChildViewHolder(child.itemView);
                        Tag tag = (Tag) vh.getItem();
                        recordLog("切换子分类 >. " + tag);
                    }
                }
            }
        });

    }

    private void initTagsBy() {
        // Shared click listener for the header switch button and the items of all three tag rows;
        // it opens the picker and remembers the clicked view.
        mTagsByClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only when hidden, and never for "爆品", whose categories don't
                // depend on mTagBy. The clicked view is kept so focus can return to it when the
                // picker closes.
                if (!mHgvTagsBy.isShown() && !"爆品".equals(mTagLevel)) {
                    mRecordFocusGrade = view;
                    mHgvTagsBy.setVisibility(View.VISIBLE);
                    mHgvTagsBy.requestFocus();
                }
            }
        };
        // Replaces the toggle listener set in initView, so the switch button opens the picker
        // instead.
        mTvSearch.setOnClickListener(mTagsByClickListener);
        //场景分类 初始化
        mHgvTagsBy = findViewById(R.id.hgv_buttons);
        // 40 dp converted to pixels with the current display metrics.
        mHgvTagsBy.setHorizontalSpacing((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));
        mHgvTagsBy.setGravity(Gravity.CENTER);
        ArrayObjectAdapter categoryByAdapter = new ArrayObjectAdapter(new Presenter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent) {
                TextView tv = new TextView(parent.getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setFocusable(true);
                tv.setTextSize(30);
                tv.setTextColor(getResources().getColorStateList(R.color.text_light_grey));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view tag holds the KEY_VALUE string bound in onBindViewHolder; the
                        // picker is closed and focus returned before the tag set changes.
                        String filterValue = (String) v.getTag();

                        mHgvTagsBy.setVisibility(View.GONE);
                        mHgvTagsBy.clearFocus();
                        if (mRecordFocusGrade != null) {
                            mRecordFocusGrade.requestFocus();
                        }
                        changeTagBy(filterValue);
                    }
                });
                return new ViewHolder(tv);
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, Object item) {
                // Each item is a raw map holding the label, value and drawable resource id under
                // the KEY_ constants.
                Map tag = (Map) item;
                viewHolder.view.setTag(tag.get(KEY_VALUE));
                viewHolder.view.setBackground(getResources().getDrawable((int) tag.get(KEY_ICON)));
                ((TextView) viewHolder.view).setText((CharSequence) tag.get(KEY_CHAR));
            }

            @Override
            public void onUnbindViewHolder(ViewHolder viewHolder) {
            }
        });
        // The label and value arrays are read in parallel by index with the three icons, so both
        // arrays need the same length and no more than three entries.
        String[] nodes = getResources().getStringArray(R.array.category_by_entry_simple_string);
        String[] values = getResources().getStringArray(R.array.category_by_entry_value);
        int[] icons = new int[]{R.drawable.bg_circle_white, R.drawable.bg_circle_blue, R.drawable.bg_circle_green};
        for (int i = 0; i < nodes.length; i++) {
            Map wrap = new HashMap();
            wrap.put(KEY_CHAR, nodes[i]);
            wrap.put(KEY_VALUE, values[i]);
            wrap.put(KEY_ICON, icons[i]);

            categoryByAdapter.add(wrap);
        }
        ItemBridgeAdapter bridgeAdapter = new ItemBridgeAdapter(categoryByAdapter, null);
        //给 Item-VIEW 设置 缩放比
        FocusHighlightHelper.setupBrowseItemFocusHighlight(bridgeAdapter, FocusHighlight.ZOOM_FACTOR_LARGE, false);
        mHgvTagsBy.setAdapter(bridgeAdapter);
    }

    /**
     * A null or unchanged value is a no-op, so picking the current set does not refetch; for
     * example, with mTagBy "spacetags", choosing "spacetags" returns at once.
     */
    public void changeTagBy(String tagBy) {
        if (tagBy == null) {
            return;
        }
        if (tagBy.equals(mTagBy)) {
            return;
        }
        mTagBy = tagBy;
        startRequest();
    }

    /**
     * Sets up the third-level row: selecting "全部" lists sub-category products, and any other tag
     * lists products for all three tags.
     */
    private void initThirdCategory() {
        mHgvThirdCategory = findViewById(R.id.hgv_third_category);
        mThirdCategoriesAdapter = new ArrayObjectAdapter(new CategoryPresenter(R.layout.list_item_third_category));
        ItemBridgeAdapter adapter = new ItemBridgeAdapter(mThirdCategoriesAdapter, null);
        mHgvThirdCategory.setAdapter(adapter);
        mHgvThirdCategory.setHorizontalSpacing(20);
        mHgvThirdCategory.setFadingLeftEdge(true);
        mHgvThirdCategory.setFadingRightEdge(true);
        mHgvThirdCategory.setOnChildLaidOutListener(new OnChildLaidOutListener() {
            @Override
            public void onChildLaidOut(ViewGroup parent, final View view, int position, long id) {
                // Up always returns to the sub-category row.
                view.setNextFocusUpId(R.id.hgv_sub_category);
                Logs.logd("3级分类 :" + position, mThirdCategoriesAdapter.size() + "/" + (parent.getChildCount()));
                view.setOnClickListener(mTagsByClickListener);
                // The last third-level item gets a key listener so D-pad right moves on to the
                // next sub-category.
                int indexChild = ((RecyclerView) parent).getChildAdapterPosition(view);
                if (indexChild == mThirdCategoriesAdapter.size() - 1) {
                    //右方向 键盘事件
                    Logs.logd("3级分类最后一个 : ", indexChild + "/" + mThirdCategoriesAdapter.size());
                    view.setOnKeyListener(new View.OnKeyListener() {

                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            Logs.logd("onKey: ", "" + event.getAction());
                            // Rechecks at key time, since a recycled view's adapter position can
                            // differ from the one it had when the listener was attached.
                            int childIndex = mHgvThirdCategory.getChildAdapterPosition(view);
                            if (childIndex != mThirdCategoriesAdapter.size() - 1) {
                                return false;
                            }

                            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                                View selected = mHgvSubCategories.getFocusedChild();
                                int index = mHgvSubCategories.getChildLayoutPosition(selected);
                                Logs.logd("3级分类切换到最后一个", mHgvSubCategories.getSelectedPosition() + "/" + index);
                                // Focuses the sub-category after the selected one; for example,
                                // with sub-category 2 selected the view at position 3 is asked for
                                // focus. If that view is not laid out, nothing moves, but the key
                                // is still consumed.
                                View rightFirst = mHgvSubCategories.getLayoutManager().findViewByPosition(mHgvSubCategories.getSelectedPosition() + 1);
                                if (rightFirst != null) {
                                    rightFirst.requestFocus();
                                }
                                return true;
                            }
                            return false;
                        }
                    });
                }
            }
        });
        mHgvThirdCategory.setOnChildViewHolderSelectedListener(new CheckableViewHolderSelectedListener() {
            View mItemView;

            @Override
            public Checkable getCheckableView(RecyclerView.ViewHolder newSelected) {
                return (newSelected != null && newSelected.itemView instanceof Checkable) ? (Checkable) newSelected.itemView : null;
            }

            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (mItemView != null) {
                    mItemView.setBackgroundResource(R.drawable.bg_third_category_item);
                }
                if (child != null) {
                    mItemView = child.itemView;
                    mItemView.setBackgroundResource(R.drawable.bg_third_tag_item_checked);
                }
                // A null holder or a negative position clears the grid; position 0 is the "全部"
                // entry and lists sub-category products, while later positions list third-level
                // products.
                if (child == null || position < 0) {
                    mMainGridFragment.clear();
                } else {
                    //处理首页相关数据刷新
                    if (position > 0) {
                        listL3Products();
                    } else {
                        listL2Products();
                    }
                }
            }
        });
    }

    /**
     * Emptying the third-level row also makes it unfocusable and gone, so the focus search and
     * Back handling skip it.
     */
    private void clearL3Tags() {
        mThirdCategoriesAdapter.clear();
        mHgvThirdCategory.setFocusable(false);
        mHgvThirdCategory.setVisibility(View.GONE);
    }

    private void resetL2Position() {
        mL2TagPosition = -1;
    }

    /**
     * Builds the row as "全部" followed by the given tags; for example, tags x and y give "全部", x,
     * y. A null or empty list hides the row instead.
     */
    private void updateThirdCategories(List<Tag> tags) {
        if (tags == null || tags.isEmpty()) {
            clearL3Tags();
        } else {
            mHgvThirdCategory.setFocusable(true);
            mHgvThirdCategory.setVisibility(View.VISIBLE);
            mThirdCategoriesAdapter.clear();
            mThirdCategoriesAdapter.add(0, mLeading);
            mThirdCategoriesAdapter.addAll(1, tags);
        }
    }

    /**
     * The header buttons are enabled for focus here, on the first category selection.
     */
    private void addButtonsFocusable() {
        if (mTvFav != null) {
            mTvFav.setFocusable(true);
        }
        if (mTvSearch != null) {
            mTvSearch.setFocusable(true);
        }
        if (mTvFilter != null) {
            mTvFilter.setFocusable(true);
        }
    }

    /**
     * Lists products for the selected category and sub-category; it does nothing unless both rows
     * have items.
     */
    private void listL2Products() {
        if (mCategoriesAdapter.size() > 0) {
            if (mSubCategoriesAdapter.size() > 0) {
                try {
                    Tag t1 = (Tag) mCategoriesAdapter.get(mHgvCategories.getSelectedPosition());
                    Tag t2 = (Tag) mSubCategoriesAdapter.get(mHgvSubCategories.getSelectedPosition());
                    // A custom category's sub-categories come from SelfCategoryRepository, so the
                    // grid is switched by the sub-category id rather than by names.
                    if (t1.isCustom()) {
                        mMainGridFragment.changeCategory(t2.getId());
                    } else {
                        // Example: category "A", sub-category "B" and level "爆品" send ["A", "B",
                        // "爆品"]; a null or empty level sends just ["A", "B"].
                        ArrayList<String> names = new ArrayList<>();
                        names.add(t1.getName());
                        names.add(t2.getName());
                        if (!TextUtils.isEmpty(mTagLevel)) {
                            names.add(mTagLevel);
                        }
                        mMainGridFragment.changeTag(mCompany.getCompanyId(), names);
                    }
                } catch (IndexOutOfBoundsException ibe) {
                    ibe.printStackTrace();
                }
            }
        }
    }

    /**
     * Lists products for all three selected tags, but only when the third-level row exists, is
     * visible and has a selection.
     */
    private void listL3Products() {
        if (mHgvThirdCategory == null) {
            Logs.logd("listL3Products: ", "3级分类控件未找到");
            return;
        }
        if (mHgvThirdCategory.getVisibility() != View.VISIBLE) {
            Logs.logd("listL3Products: ", "3级分类未显示");
            return;
        }
        if (mHgvThirdCategory.getSelectedPosition() < 0) {
            Logs.logd("listL3Products: ", "3级分类没有选中项");
            return;
        }

        int childPosition = mHgvThirdCategory.getSelectedPosition();

        if (mHgvThirdCategory.getChildAt(childPosition) == null) {
            Logs.logd("listL3Products: ", "3级分类选中项不存在");
        }

        try {

            //noinspection ConstantConditions
            Tag t1 = (Tag) mCategoriesAdapter.get(mHgvCategories.getSelectedPosition());
            //noinspection ConstantConditions
            Tag t2 = (Tag) mSubCategoriesAdapter.get(mHgvSubCategories.getSelectedPosition());
            //noinspection ConstantConditions
            Tag t3 = (Tag) mThirdCategoriesAdapter.get(mHgvThirdCategory.getSelectedPosition());
            // Names go in row order, followed by the level when it is not empty.
            ArrayList<String> names = new ArrayList<>();
            names.add(t1.getName());
            names.add(t2.getName());
            names.add(t3.getName());
            if (!TextUtils.isEmpty(mTagLevel)) {
                names.add(mTagLevel);
            }
            mMainGridFragment.changeTag(mCompany.getCompanyId(), names);

        } catch (IndexOutOfBoundsException ibe) {
            ibe.printStackTrace();
        }
    }

    /**
     * Moves focus to target only when currentFocus is focused or holds the focused view; it
     * returns the result of requestFocus, or false otherwise.
     */
    private boolean upFocus(View currentFocus, View target) {
        if (currentFocus != null) {
            if (currentFocus.hasFocus() && target != null) {
                return target.requestFocus();
            }
        }
        return false;
    }

    /**
     * Back first closes an open tag-by picker. Otherwise, with settings hidden, it moves focus one
     * row up (sub-categories to categories, third-level tags to sub-categories, grid to the
     * third-level row when it is shown or else to sub-categories) and falls through to default
     * Back only when no move happened.
     */
    @Override
    public void onBackPressed() {
        if (mHgvTagsBy != null && mHgvTagsBy.isShown()) {
            mHgvTagsBy.setVisibility(View.GONE);
            mHgvTagsBy.clearFocus();
            if (mRecordFocusGrade != null) {
                mRecordFocusGrade.requestFocus();
            }
        } else {
            if (mSettingFragment.isHidden()) {
                //无论哪里 保证 焦点不丢失
                if (upFocus(mHgvSubCategories, mHgvCategories)) {
                    return;
                }

                if (mHgvThirdCategory.getVisibility() == View.VISIBLE && mHgvThirdCategory.getChildCount() > 0) {
                    if (upFocus(mHgvThirdCategory, mHgvSubCategories)) {
                        return;
                    }
                }

                if (mMainGridFragment != null) {
                    // The grid fragment's root view stands for the grid as a whole, so focus
                    // anywhere inside it counts.
                    View currentFocus = mMainGridFragment.getView();
                    if (mHgvThirdCategory.getVisibility() == View.VISIBLE && mHgvThirdCategory.getChildCount() > 0) {
                        if (upFocus(currentFocus, mHgvThirdCategory)) {
                            return;
                        }
                    } else {
                        if (upFocus(currentFocus, mHgvSubCategories)) {
                            return;
                        }
                    }
                }
                getOnBackPressedDispatcher().onBackPressed();
                return;
            }
            // With settings shown, the default Back pops the "setting" back-stack entry added in
            // onKeyDown, which reverses its show.
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    private void onOfflineStateChange() {
        startRequest();
    }

    /**
     * Logout requires a successful wrapped response; only then is the user cleared, this screen
     * finished and the app quit. A failed call or an unsuccessful body changes nothing.
     */
    private void appLogout() {
        V1ApiCenter.SingletonHolder.instance.logout(YmtApplication.sSelf.deviceId()).enqueue(new Callback<ResponseWrap<JsonToken>>() {
            @Override
            public void onResponse(Call<ResponseWrap<JsonToken>> call, Response<ResponseWrap<JsonToken>> response) {
                ResponseWrap<JsonToken> wrap = response.body();
                if (wrap != null && wrap.isSuccessFul()) {
                    mApplication.user().quit();
                    finish();
                    YmtApplication.sSelf.quitApp();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrap<JsonToken>> call, Throwable t) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // D-pad up from any header button shows settings on a back stack entry named "setting" and
        // focuses its view; while the panel is visible, up presses are consumed.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (mTvFav.isFocused() || mTvSearch.isFocused() || mTvFilter.isFocused()) {
                getSupportFragmentManager().beginTransaction().addToBackStack("setting").show(mSettingFragment).commit();
                if (mSettingFragment != null) {
                    View view = mSettingFragment.getView();
                    if (view != null) {
                        view.requestFocus();
                    }
                }
            }
            if (mSettingFragment != null && !mSettingFragment.isHidden()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Closes and nulls each repository kept in a field.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCategoriesRepository != null) {
            mCategoriesRepository.close();
            mCategoriesRepository = null;
        }

        if (mSubcategoriesRepository != null) {
            mSubcategoriesRepository.close();
            mSubcategoriesRepository = null;
        }

        if (mL3TagsRepository != null) {
            mL3TagsRepository.close();
            mL3TagsRepository = null;
        }
    }
}
