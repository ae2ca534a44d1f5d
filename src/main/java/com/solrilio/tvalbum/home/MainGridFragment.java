/*
 * Shows products in a four-column leanback grid and loads them page by page, either for a category
 * id or for a company id with a tag list. changeCategory and changeTag reset the page and call
 * requestProducts, which swaps in a new repository and starts call(). The result sets mTotal and
 * goes to updateProducts, which clears the grid on page one and appends new items to both the
 * adapter and mList, keeping the two in the same order. onItemSelected asks for the next page when
 * selection nears the end, guarded by mLoading, and decrease steps mPage back when a load brings
 * nothing. The Retrofit callbacks onResponse and onFailure feed the same update and rollback path.
 */
package com.solrilio.tvalbum.home;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.VerticalGridView;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.api.v1.TagProductsRepository;
import com.solrilio.tvalbum.api.v1.V1ProductsRepository;
import com.solrilio.tvalbum.app.BaseActivity;
import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.BaseRepository;
import com.solrilio.tvalbum.data.model.Product;
import com.solrilio.tvalbum.data.model.Products;
import com.solrilio.tvalbum.details.DetailsActivity;
import com.solrilio.tvalbum.details.LeanbackDetailsActivity;
import com.solrilio.tvalbum.diagnosis.LogSystem;
import com.solrilio.tvalbum.utils.Logs;
import com.solrilio.tvalbum.utils.Toasts;
import com.solrilio.tvalbum.widget.ImgConstraintLayout;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 商品网格：按栏目或标签分页加载商品，选中到底部一行时加载下一页。
 */
public class MainGridFragment extends VerticalGridSupportFragment
        implements OnItemViewClickedListener, OnItemViewSelectedListener, Callback<Products> {

    /**
     * 第一页
     */
    public static final int PAGE_FIRST = 1;
    /**
     * 底部的阈值， <br><br>
     * 【规则】Grid 停留在底部一行 时，提前刷新
     */
    public static final int PAGE_THRESHOLD = 1;

    /**
     * Set in initData from the application context, and read by the item presenter for its debug
     * check.
     */
    public YmtApplication mApplication;
    /**
     * Holds the shown products in adapter order, so a grid position indexes it, and it is the list
     * handed to the details screen.
     */
    public ArrayList<Product> mList;
    public LogSystem mLogSystem;
    /**
     * 当前页码
     */
    public int mPage;
    /**
     * 当前栏目
     */
    public int mCurrentCategoryId = -1;
    /**
     * 商品总数量
     */
    public int mTotal;
    /**
     * 当前标签
     */
    public ArrayList<String> mTags;
    /**
     * Used with mTags to build tag requests, and passed to the details screen in both modes.
     */
    public int mCompanyId;
    /**
     * 已发出的请求还未返回，此时不再加载下一页
     */
    public boolean mLoading;

    /**
     * 在 initializeGridViewHolder 中获取
     */
    public VerticalGridView mVerticalGridView;
    /**
     * The repository of the latest request; call() compares its callback's repository against this
     * field to drop stale results.
     */
    public BaseRepository mProductsRepository;

    // 自定义切换控件 行为
    public BrowseFrameLayout.OnFocusSearchListener mOnFocusSearchListener;
    /**
     * Both listeners are only stored here; onStart installs frame handlers that hand focus events
     * on to them.
     */
    public BrowseFrameLayout.OnChildFocusListener mOnChildFocusListener;

    /**
     * 创建新的 Fragment 实例
     * @return MainGridFragment
     */
    public static MainGridFragment newInstance() {
        // No arguments are put in the bundle; all state comes from later calls such as
        // changeCategory or changeTag.
        Bundle args = new Bundle();
        MainGridFragment fragment = new MainGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run before initView, which copies mList into the adapter and whose item presenter reads
     * mApplication.
     */
    private void initData(){
        mPage = PAGE_FIRST;
        mList = new ArrayList<>();
        mApplication = (YmtApplication)getContext().getApplicationContext();
    }

    private void initView() {
        // Cards zoom by the large factor on focus, and the false turns off the focus dimmer for
        // unfocused cards.
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_LARGE, false){
            @Override
            protected void initializeGridViewHolder(VerticalGridPresenter.ViewHolder vh) {
                super.initializeGridViewHolder(vh);
                // Captured here because the item presenter reads its horizontal spacing when
                // sizing cards, and paging and focus code read its selected position.
                mVerticalGridView = vh.getGridView();
                // setItemSpacing sets both horizontal and vertical spacing, so the card width
                // below normally subtracts 30 px per gap.
                mVerticalGridView.setItemSpacing(30);
                // Pressing up from the grid moves focus to the view with id hgv.
                mVerticalGridView.setNextFocusUpId(R.id.hgv);

                ViewGroup.LayoutParams lp = mVerticalGridView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mVerticalGridView.setLayoutParams(lp);

                Logs.logd("initializeGridViewHolder: ",
                        mVerticalGridView.getHorizontalSpacing()+","
                                +mVerticalGridView.getVerticalSpacing());

                // Halves the default side padding and uses a quarter of it on top; a left padding
                // of 100 px gives 50 px sides and 25 px top, with the bottom unchanged.
                int paddingSide = mVerticalGridView.getPaddingLeft()/2;
                int paddingVertical = paddingSide/2;
                mVerticalGridView.setPadding(paddingSide,
                        paddingVertical,
                        paddingSide,
                        mVerticalGridView.getPaddingBottom());
            }
        };
        // Four columns. The item width below divides by 4 too, so both
        // must change together.
        gridPresenter.setNumberOfColumns(4);
        setGridPresenter(gridPresenter);

        ArrayObjectAdapter adapter = new ArrayObjectAdapter(new Presenter() {

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent) {
                ViewGroup parentView = new ImgConstraintLayout( parent.getContext());

                DraweeView<GenericDraweeHierarchy> view = new SimpleDraweeView(parent.getContext());
                // 图片加载时的占位图
                view.getHierarchy().setPlaceholderImage(R.drawable.ic_image_default);

                DisplayMetrics dm = getResources().getDisplayMetrics();

                // dp 转为px
                float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, dm);
                int spacingH = mVerticalGridView.getHorizontalSpacing();
                // (屏幕宽 - 左右padding*2 - 间距*4) / 4列 = 单图宽
                int width_item = (dm.widthPixels - (int) padding * 2 - spacingH * (4 ))/ 4;
                // 16:9
                int height_item = (int) (width_item / 1.7777778f);


                // The card container, not the image, takes D-pad focus, so it is the view that
                // gets the zoom highlight.
                parentView.setFocusable(true);
                parentView.setFocusableInTouchMode(true);
                parentView.setLayoutParams(new ViewGroup.LayoutParams(width_item, height_item));
                parentView.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                // The progress drawable is added only in debug builds.
                if (mApplication.isDebug()) {
                    view.getHierarchy().setProgressBarImage(new ProgressBarDrawable());
                }

                return new ViewHolder(parentView);
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, Object item) {
                Product product = (Product) item;

                ViewGroup parent = (ViewGroup) viewHolder.view;
                // Binds only when the container has more than one child; it takes child 1 if that
                // is a SimpleDraweeView and otherwise casts child 0.
                if (parent.getChildCount() > 1) {
                    View view = parent.getChildAt(1);
                    if (!(view instanceof SimpleDraweeView)) {
                        view = parent.getChildAt(0);
                    }

                    // The image loader from the application draws the product's main picture into
                    // the drawee; the placeholder shows until it arrives.
                    YmtApplication.sSelf.imageX().display((SimpleDraweeView) view, product.getMainPicture(), null, true);
                }
            }

            @Override
            public void onUnbindViewHolder(ViewHolder viewHolder) {
                if (viewHolder.view instanceof ImageCardView) {
                    ImageCardView imageCardView = (ImageCardView) viewHolder.view;
                    imageCardView.setBadgeImage(null);
                    imageCardView.setMainImage(null);
                }
            }
        });

        // mList is still empty right after initData, so the adapter starts empty when called from
        // onCreate.
        adapter.addAll(0, mList);

        setAdapter(adapter);

        // The fragment itself handles clicks and selections: clicks open details, selections drive
        // paging.
        setOnItemViewClickedListener(this);
        setOnItemViewSelectedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes only the last repository; each earlier one was closed when requestProducts
        // replaced it.
        if (mProductsRepository != null) {
            mProductsRepository.close();
            mProductsRepository = null;
        }
    }

    public void resetPage(){
        mPage = PAGE_FIRST;
    }

    public int getPage() {
        return mPage;
    }

    /**
     * Also clears mLoading so paging can retry; mPage never drops below PAGE_FIRST. After a failed
     * page-3 load, mPage goes from 3 back to 2, and the next bottom-row selection asks for 3
     * again.
     */
    public void decrease(){
        mLoading = false;
        if (mPage == PAGE_FIRST) {
            return;
        }

        mPage = mPage - 1;
    }

    /**
     * Returns -1 until the grid view has been created.
     */
    public int getSelectedPosition() {
        if (mVerticalGridView != null) {
            return mVerticalGridView.getSelectedPosition();
        }

        return -1;
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                              RowPresenter.ViewHolder rowViewHolder, Row row) {

        // Uses the grid's selected position, which indexes mList because the adapter and mList are
        // appended together.
        int position = mVerticalGridView.getSelectedPosition();
        // A category id of -1 marks tag mode, which changeTag sets, so the details screen gets the
        // tag list instead.
        if (mCurrentCategoryId != -1){

            LeanbackDetailsActivity.start(this, position,
                    mList, mTotal, mCurrentCategoryId, getPage(), mCompanyId);
        }else {
            LeanbackDetailsActivity.start(this, position,
                    mList, mTotal, mTags, getPage(), mCompanyId);
        }
    }

    /**
     * Returns false with no adapter or a null or empty list, and true otherwise, even when every
     * item was a duplicate.
     */
    public boolean addProducts(List<Product> products){
        ArrayObjectAdapter adapter = (ArrayObjectAdapter) getAdapter();
        if (adapter == null || products == null || products.isEmpty()) {
            return false;
        }

        if (mList != null) {
            // 去掉已存在的重复数据
            Iterator<Product> iterator = products.iterator();
            // Removes duplicates from the caller's list in place, compared with Product.equals;
            // with mList holding A and B, an input of A and C logs A and appends only C at index
            // 2.
            while (iterator.hasNext()) {
                Product product = iterator.next();
                if (mList.contains(product)) {
                    recordLog("有重复数据 >. "+product);

                    iterator.remove();
                }
            }

            // Inserts at mList.size() before mList grows, so new adapter items line up with their
            // mList indexes.
            adapter.addAll(mList.size(), products);

            mList.addAll(products);
        }

        return true;
    }

    /**
     * Clears only when on the first page, so page one replaces the grid while later pages append;
     * a null or empty page rolls mPage back.
     */
    public boolean updateProducts(List<Product> products) {
        mLoading = false;
        innerClear();

        boolean isSuccess = addProducts(products);

        if (!isSuccess) {
            decrease();
        }

        return isSuccess;
    }

    /**
     * Fetches the log system lazily and skips logging while it is still unavailable.
     */
    public void recordLog(String message){
        if (mLogSystem == null){
            mLogSystem = YmtApplication.sSelf.getLogSystem();
        }
        if (mLogSystem != null){
            mLogSystem.record(getClass().getSimpleName(), message);
        }
    }

    /**
     * @return int 选中位置达到这个位置时 加载下一页
     */
    private int getPositionOfNextPage(int listSize, int rowsAhead){
        int position = listSize - 1 ;
        return position - getGridPresenter().getNumberOfColumns() * rowsAhead;
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                               RowPresenter.ViewHolder rowViewHolder, Row row) {
        // A negative page turns paging off.
        if (getPage() < 0) {
            return;
        }

        // Before the grid view exists there is no selection to check.
        if (mVerticalGridView != null) {
            int position = mVerticalGridView.getSelectedPosition();
            if (mList != null
                    && position >= getPositionOfNextPage(mList.size(), PAGE_THRESHOLD)) {
                // Stops once the adapter holds mTotal items. A selection at or past the threshold
                // advances mPage and sends a request only when no request is still unanswered, so
                // moving along the bottom row asks each page once and in order.
                if (getAdapter().size() < mTotal && !mLoading) {
                    mLoading = true;
                    mPage++;
                    recordLog("加载下一页 >. "+mPage);

                    onPageNext(mPage);
                }
            }
        }
    }

    /*============================================逻辑接口============================================*/

    public void onPageNext(int page){
        // The category id picks the mode: set means a category request, -1 means a tag request
        // with the stored company id and tags.
        if (mCurrentCategoryId != -1) {

            requestProducts(mCurrentCategoryId, page);
        } else {
            requestProducts(mCompanyId, mTags, page);

        }
    }

    public void requestProducts(int categoryId, int page) {
        // Replaces the field with a new repository for each request, closing the previous one. The
        // instance held here is the one closed in onDestroy.
        if (mProductsRepository != null) {
            mProductsRepository.close();
        }
        mProductsRepository = new V1ProductsRepository(categoryId, page);
        call();
    }

    public void requestProducts(int companyId, ArrayList<String> tagList, int page) {
        // Same replacement as the category overload, so switching mode also closes the old
        // repository.
        if (mProductsRepository != null) {
            mProductsRepository.close();
        }
        mProductsRepository = new TagProductsRepository(companyId, tagList, page);
        call();
    }

    /**
     * Keeps the old items on screen until the reply, since updateProducts clears page one when it
     * arrives; mCompanyId is left as it was.
     */
    public void changeCategory(int categoryId){
        resetPage();
        mTags = null;
        mCurrentCategoryId = categoryId;

        requestProducts(mCurrentCategoryId, mPage);
    }

    public void changeTag(int companyId, ArrayList<String> tagList){
        resetPage();
        mCompanyId = companyId;
        mTags = tagList;

        mCurrentCategoryId = -1;

        // Clears at once because the page was just reset to the first, unlike changeCategory,
        // which waits for the reply.
        innerClear();

        requestProducts(mCompanyId, mTags, mPage);
    }

    /**
     * Does nothing past the first page, so a failed or appended later page keeps the items already
     * shown.
     */
    private void innerClear(){
        if (getPage() == PAGE_FIRST){
            clear();
        }
    }

    public void clear(){
        // With no adapter it returns before touching mList, so both stay as they were.
        ArrayObjectAdapter adapter = (ArrayObjectAdapter) getAdapter();
        if (adapter == null){
            return;
        }
        adapter.clear();

        if (mList != null) {
            mList.clear();
        }
    }

    private void call() {
        // The host is cast to PerformStateCallback only when it is a BaseActivity; other hosts get
        // no state callback.
        if (getActivity() != null
                && getActivity() instanceof BaseActivity) {
            mProductsRepository.setPerformStateCallback((BaseRepository.PerformStateCallback) getActivity());
        }

        // Set here as well as in onItemSelected, so first-page and category loads also block
        // paging until they answer.
        mLoading = true;
        // Captured so the callback can tell whether a newer request has replaced this repository.
        final BaseRepository repository = mProductsRepository;
        mProductsRepository.request(new EndCallback<Products>() {

            @Override
            public void onEnd(Products result) {
                // A null fragment manager means the fragment is detached, and a newer request
                // means another category, tag or page is asked now, so the result is dropped.
                if (getFragmentManager() == null || repository != mProductsRepository) {
                    return;
                }

                // A null result or product list empties the grid if on page one and rolls the page
                // back.
                if (result != null && result.getProducts() != null) {
                    mTotal = result.getTotal();
                    updateProducts(result.getProducts());
                }else {
                    innerClear();
                    decrease();
                }
            }
        });
    }

    /**
     * Lets the host set the total that caps paging in onItemSelected.
     */
    public void setTotal(int total) {
        this.mTotal = total;
    }

    public void setOnFocusSearchListener(BrowseFrameLayout.OnFocusSearchListener onFocusSearchListener) {
        mOnFocusSearchListener = onFocusSearchListener;
    }

    public void setOnChildFocusListener(BrowseFrameLayout.OnChildFocusListener onChildFocusListener) {
        mOnChildFocusListener = onChildFocusListener;
    }

    /*============================================逻辑接口============================================*/

    private static final int REQUEST_CODE = 1641;

    /**
     * Returns -1 when no grid presenter is set.
     */
    public int getNumberOfColumns() {
        if (getGridPresenter() != null) {
            return getGridPresenter().getNumberOfColumns();
        }

        return -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the details screen returns with its result code, the products it loaded are
        // appended and its page is taken, so paging goes on after them.
        if (requestCode == REQUEST_CODE && resultCode == DetailsActivity.RESULT_CODE) {
            if (data != null) {
                ArrayList<Product> products = data.getParcelableArrayListExtra("KEY_PRODUCTS");
                mPage = data.getIntExtra("KEY_PAGE", mPage);

                ArrayObjectAdapter adapter = (ArrayObjectAdapter) getAdapter();
                if(adapter != null) {
                    mList.addAll(products);

                    adapter.addAll(adapter.size(), products);
                }
            }

        }
    }

    @Override
    public void onResponse(Call<Products> call, Response<Products> response) {
        // A body with products sets mTotal and the grid like call() does; a null body changes
        // nothing.
        Products result = response.body();
        if (result != null && result.getProducts() != null) {
            mTotal = result.getTotal();
            updateProducts(result.getProducts());
        }
    }

    @Override
    public void onFailure(Call<Products> call, Throwable t) {
        // Rolls the page back and clears mLoading; the toast is shown only when the host name
        // can't be resolved.
        decrease();

        if (t instanceof UnknownHostException) {
            Toasts.show(getContext(), "请求失败，网络不通畅", Toast.LENGTH_SHORT);
        }

        if (t != null){
            Logs.logd("onFailure: ", t.getMessage());
        }
    }

    @Override
    public void onStart() {
        // Installs the frame's focus handlers on each start, replacing the previous ones.
        super.onStart();

        //设置 框架控件 各项事件焦点搜索回调
        BrowseFrameLayout frameLayout = getView().findViewById(R.id.grid_frame);

        frameLayout.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
            @Override
            public View onFocusSearch(View focused, int direction) {
                // Right moves selection to the next index, so at a row's end it goes on to the
                // next row's first card; returning the grid keeps focus inside it.
                if (direction == View.FOCUS_RIGHT){
                    int position = mVerticalGridView.getSelectedPosition();
                    setSelectedPosition(position + 1);
                    return mVerticalGridView;
                }
                if (direction == View.FOCUS_LEFT) {
                    int position = mVerticalGridView.getSelectedPosition();
                    // At position 0, left falls through to the host's listener instead of staying
                    // in the grid.
                    if (position > 0){
                        setSelectedPosition(position - 1);
                        return mVerticalGridView;
                    }
                }

                // Up, down and left from the first item go to the host's listener; returning null
                // lets the frame run its default search.
                if (mOnFocusSearchListener != null) {
                    return mOnFocusSearchListener.onFocusSearch(focused, direction);
                }

                return null;
            }
        });

        // Child focus changes are logged and passed to the host's listener when one is set.
        frameLayout.setOnChildFocusListener(new BrowseFrameLayout.OnChildFocusListener() {
            @Override
            public void onRequestChildFocus(View parent, View child) {
                Logs.logd("onRequestChildFocus: ", ""+child);

                if (mOnChildFocusListener != null) {
                    mOnChildFocusListener.onRequestChildFocus(parent, child);
                }
            }

            @Override
            public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
                Logs.logd("onRequestFocusInDescendants: ", ""+direction);

                // Returning false leaves descendant focus to the frame's default handling.
                return false;
            }
        });
    }

    /**
     * A plain holder around a view, with no extra state.
     */
    class LightViewHolder extends Presenter.ViewHolder {
        public LightViewHolder(View view) {
            super(view);
        }
    }
}
