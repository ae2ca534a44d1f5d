/*
 * Shows a full-screen browser of products on a TV. Products move left and right in a horizontal
 * ViewPager2, and each page holds a vertical pager of that product's images. initData reads the
 * starting list, position, paging and filter extras from the intent, and initView builds the pager
 * over them. Each selection flows from the page callback into onPageChange. onPageChange binds or
 * requests the product's details, preloads the next picture, and may ask for the next page. A new
 * page comes back through addProducts into the shared adapter. A timer started by autoPlay
 * advances the selection. The cover screen, the play settings panel and the video view layer over
 * the pager and decide what the back and direction keys do.
 */
package com.solrilio.tvalbum.details;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.api.ApiCenter;
import com.solrilio.tvalbum.api.ApiService;
import com.solrilio.tvalbum.api.product.details.ProductRepository;
import com.solrilio.tvalbum.api.track.DataTrack;
import com.solrilio.tvalbum.api.v1.TagProductsRepository;
import com.solrilio.tvalbum.api.v1.V1ProductsRepository;
import com.solrilio.tvalbum.api.v1.V1RemoteProductDataSource;
import com.solrilio.tvalbum.app.BaseActivity;
import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.app.image.engine.ImageEngine;
import com.solrilio.tvalbum.data.BaseRepository;
import com.solrilio.tvalbum.data.model.Product;
import com.solrilio.tvalbum.data.model.ProductDetails;
import com.solrilio.tvalbum.data.model.Products;
import com.solrilio.tvalbum.details.screen.CoverScreenFragment;
import com.solrilio.tvalbum.details.v2.ImageRecyclerAdapter;
import com.solrilio.tvalbum.utils.Logs;
import com.solrilio.tvalbum.utils.MemoryUtil;
import com.solrilio.tvalbum.utils.Toasts;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Opened for a result through start(). On leaving, the caller gets the products loaded here, but
 * only when at least one further page arrived.
 */
public class DetailsActivity extends BaseActivity {

    /**
     * Keys for the intent extras read in initData. KEY_PRODUCTS and KEY_PAGE also name the extras
     * of the result. start() never sets KEY_CATEGORY_ID, so only a caller that adds it switches
     * requests from tags to the category source.
     */
    public static final String KEY_ITEMS    = "KEY_ITEMS";
    public static final String KEY_PAGE     = "KEY_PAGE";
    public static final String KEY_TAGS     = "KEY_TAGS";
    public static final String KEY_CATEGORY_ID = "KEY_CATEGORY_ID";
    public static final String KEY_COUNT    = "KEY_COUNT";
    public static final String KEY_POSITION = "KEY_POSITION";
    public static final String KEY_PRODUCTS = "KEY_PRODUCTS";

    /**
     * REQUEST_CODE goes with the launch in start(). RESULT_CODE is set in onBackPressed, and only
     * when extra pages were loaded.
     */
    public static final int REQUEST_CODE = 1641;
    public static final int RESULT_CODE = 1639;

    /**
     * Packs everything initData reads back. The company id travels under a literal key rather than
     * a constant, and initData reads it with the same literal.
     */
    public static void start(Fragment fragment, int position, ArrayList<Product> items, int count,
                             ArrayList<String> tags, int page, int companyId) {
        Intent intent = new Intent(fragment.getContext(), DetailsActivity.class);
        intent.putExtra(KEY_POSITION, position);
        intent.putExtra(KEY_COUNT, count);
        intent.putParcelableArrayListExtra(KEY_ITEMS, items);
        intent.putStringArrayListExtra(KEY_TAGS, tags);
        intent.putExtra(KEY_PAGE, page);
        intent.putExtra("KEY_COMPANY_ID", companyId);

        // The result goes to this fragment's onActivityResult rather than to its host activity.
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    public static final int  PAGE_THRESHOLD   = 4;

    public ApiService               mApiService;
    /**
     * Request for the selected product's details. startProductRequest closes and replaces it on
     * every new request, and onDestroy closes it.
     */
    public ProductRepository        mProductRepository;
    /**
     * Request for the latest product page. onPageNext closes it before starting the next one, and
     * onDestroy closes it.
     */
    public BaseRepository           mProductsRepository;
    /**
     * Backs the horizontal pager. It starts with the intent's products and gets each later page
     * appended, and mLoadedProductCount follows its size after each append.
     */
    public ArrayObjectAdapter       mArrayObjectAdapter;
    /**
     * 本地缓存分页条目
     */
    public ArrayList<Product> mProducts;

    /**
     * Stays null until the first non-empty page arrives. It then holds only the appended pages,
     * which is what the result carries back.
     */
    public ArrayList<Product> mMoreProducts;
    /**
     * 记录从服务端读取回来的商品条目，也就是当前需要展示的条目数目 = 服务端返回条目数目 + 本地缓存条目数目
     */
    public int              mLoadedProductCount;
    /**
     * 记录从服务端读取的总条目数。
     */
    public int              mTotalProductCount;
    /**
     * Number of the last page asked for. onPageChange raises it before each request and decrease()
     * lowers it when the request yields nothing. A negative value turns paging off.
     */
    public int              mPage;
    /**
     * Set from a page request until its answer, so that one page is asked for at a time; an empty
     * page leaves it set, as the list has ended.
     */
    public boolean          mRequestingPage;

    /**
     * 当前图像条目静止位置，用于展示条目位置指示器
     */
    public int mHorizontalPosition; //当前商品的水平坐标
    /**
     * Index of the image shown in the current product's vertical pager. Both vertical pager
     * callbacks set it.
     */
    public int mVerticalPosition;

    /**
     * Returns the stored position, not the pager's item. autoPlay sets the field first and only
     * then moves the pager, so the two can differ for a moment.
     */
    public int getHorizontalPosition() {
        return mHorizontalPosition;
    }

    /**
     * Tag 信息，用于选择性拉取图像
     */
    public ArrayList<String> mTags;
    /**
     * -1 selects tag mode. The value decides both which page request onPageNext makes and the flag
     * given to the details source.
     */
    public int               mCurrentCategoryId = -1;
    public int               mCompanyId;

    /**
     * Its first child is ViewPager2's inner RecyclerView, which registerOnPageChangeCallback reads
     * to find the selected page's view.
     */
    public ViewPager2     mHorizontalGridView;
    /**
     * Null until the first product is selected, so up and down do nothing before that.
     */
    public  ViewPager2      mCurrentVerticalPager;
    /**
     * Image count of the current product, used as the denominator of the image indicator.
     */
    public  int               mCurrentVerticalCount;
    public TextView          mTvProductPosition;
    public TextView          mTvImagePosition;
    /**
     * Subscription of the auto-play timer. stopPlay disposes it.
     */
    public Disposable mDisposable;
    public VideoView         mVideoView;
    public YmtApplication   mApplication;
    public VerticalPresenter mVerticalPresenter;
    public TextView                     mTvMemory;

    public TextView mTvRequestInfo;
    /**
     * Cleared when the cover screen opens. It is set again only after a play period is chosen in
     * the settings panel.
     */
    public boolean  mEnableAutoPlay;
    public PlaySettingFragment mPlaySettingFragment;
    public CoverScreenFragment mScreenFragment;

    /**
     * Must run before any findViewById call in initView, because it inflates the views they look
     * up.
     */
    public void attachContentView() {
        setContentView(R.layout.activity_details);
    }

    /**
     * Fills the fields that initView depends on, so it has to run first. The KEY_ITEMS extra must
     * be present, because its size is read straight away.
     */
    @Override
    public void initData() {
        mVerticalPosition = 0;

        mApiService = ApiCenter.create();

        mApplication = (YmtApplication) getApplicationContext();

        mEnableAutoPlay = true;

        Intent intent = getIntent();
        mProducts = intent.getParcelableArrayListExtra(KEY_ITEMS);
        // The adapter starts with exactly these items, so the loaded count starts equal to its
        // size.
        mLoadedProductCount = mProducts.size();
        // The total count has a default of 1 and is only used as the denominator of the position
        // text.
        mTotalProductCount = intent.getIntExtra(KEY_COUNT, 1);
        mPage = intent.getIntExtra(KEY_PAGE, 1);

        mCompanyId = intent.getIntExtra("KEY_COMPANY_ID", -1);

        if (intent.hasExtra(KEY_TAGS)) {
            mTags = intent.getStringArrayListExtra(KEY_TAGS);
        }

        if (intent.hasExtra(KEY_CATEGORY_ID)) {
            mCurrentCategoryId = intent.getIntExtra(KEY_CATEGORY_ID, -1);
        }
        /*
         * 获取初始商品相对位置
         */
        mHorizontalPosition = intent.getIntExtra(KEY_POSITION, 1);
    }

    /**
     * Returns the pager's current item, which the vertical callback uses to find the product being
     * shown.
     */
    public int getHorizontalViewPosition() {
        return mHorizontalGridView.getCurrentItem();
    }

    /**
     * The content view is set first, then the text views, indicators and pager. Both fragments
     * come from the layout and are hidden at the end, so the pager is what shows first.
     */
    @Override
    public void initView() {
        attachContentView();
        super.initView();

        mTvProductPosition = findViewById(R.id.tv_product_position);
        mTvImagePosition = findViewById(R.id.tv_image_position);
        mTvRequestInfo = findViewById(R.id.tv_request_info);

        // Writes into mTvProductPosition, so it has to come after that view is looked up.
        setIndicators();
        initPageView();

        mScreenFragment = (CoverScreenFragment) getSupportFragmentManager().findFragmentById(
                R.id.fragment_cover);
        // The auto-play button clears focus and shows the settings panel on the back stack, so
        // that back hides the panel again. It then closes the cover.
        mScreenFragment.setOnAutoPlayListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    currentFocus.clearFocus();
                }
                getSupportFragmentManager().beginTransaction()
                                           .show(mPlaySettingFragment)
                                           .addToBackStack(null)
                                           .commit();

                dismissCoverScreen();
                // A fragment transaction commits asynchronously. Posting the focus request runs it
                // after the panel is actually shown.
                new Handler().post(
                        new Runnable() {
                            @Override
                            public void run() {
                                mPlaySettingFragment.getView().requestFocus();
                            }
                        });
            }
        });
        // When offline the cover stays open with a notice. Otherwise the cover closes and the
        // video plays from the view's tag, or from the default path set below when there is no
        // tag.
        mScreenFragment.setOnVideoPlayListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((YmtApplication) getApplication()).isOffline()) {
                    Toasts.show(v.getContext(), "视频还未缓存，需要在线浏览", Toast.LENGTH_SHORT);
                    return;
                }
                dismissCoverScreen();
                if (v.getTag() != null) {
                    mVideoView.setVideoPath((String) v.getTag());
                }
                mVideoView.setVisibility(View.VISIBLE);
                mVideoView.start();
            }
        });
        getSupportFragmentManager().beginTransaction().hide(mScreenFragment).commit();

        mVideoView = findViewById(R.id.video_view);
        MediaController controller = new MediaController(this);
        mVideoView.setMediaController(controller);
        // The path played when the clicked view carries no tag.
        mVideoView.setVideoPath("http://media.example/public-retailer-default.mp4");

        mTvMemory = findViewById(R.id.tv_memory);

        mPlaySettingFragment =
                (PlaySettingFragment) getSupportFragmentManager().findFragmentById(
                        R.id.fragment_play_setting);
        // Each option view's tag must be an Integer number of seconds. The panel hides and
        // PlayDetailActivity starts from the current position with the same paging state.
        mPlaySettingFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer tag = (Integer) v.getTag();
                // The tag is in seconds and period is in milliseconds, so a tag of 5 gives 5000.
                period = tag.intValue() * 1000;
                mEnableAutoPlay = true;

                getSupportFragmentManager().beginTransaction()
                                           .hide(mPlaySettingFragment)
                                           .commit();

                // Every product the screen holds, with the pages appended here, so that the
                // position and the latest page match the list.
                ArrayList<Product> products = new ArrayList<>(mArrayObjectAdapter.<Product>unmodifiableList());
                // The category source is chosen when a category id came with the intent; otherwise
                // tags and company id are passed.
                if (mCurrentCategoryId != -1) {
                    PlayDetailActivity.start(v.getContext(), products, mHorizontalPosition,
                                             mCurrentCategoryId, mPage, mTotalProductCount,
                                             period, mCompanyId);
                }else {
                    PlayDetailActivity.start(v.getContext(), products, mHorizontalPosition,
                                             mTags, mPage, mTotalProductCount,
                                             period, mCompanyId);
                }
            }
        });
        getSupportFragmentManager().beginTransaction().hide(mPlaySettingFragment).commit();
    }

    /**
     * Does nothing when the cover fragment is missing. The debug request line that showCoverScreen
     * hid becomes visible again.
     */
    private void dismissCoverScreen() {
        if (mScreenFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(mScreenFragment).commit();

            if (mApplication.isDebug()) {
                mTvRequestInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends one tracking event with the company, event type, product id and the current time to
     * the minute. Type 201 is sent on entry from execTask and 202 when the cover opens.
     */
    private void track(int productId, int type) {
        Map<String, Object> rs = new HashMap<>();
        rs.put("cid", YmtApplication.sSelf.user().getCompanyId());
        rs.put("t", type);
        rs.put("eid", productId);
        Calendar instance = Calendar.getInstance(Locale.CHINESE);
        instance.setTimeInMillis(System.currentTimeMillis());
        Date time = instance.getTime();
        String format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE).format(time);
        rs.put("time", format);
        DataTrack.track(rs);
    }

    /**
     * Back closes one layer at a time: the cover first, then a playing video, then the settings
     * panel. Only when none of them is showing does it finish the screen.
     */
    @Override
    public void onBackPressed() {
        if (mScreenFragment != null && mScreenFragment.isVisible()) {
            dismissCoverScreen();
        }else if (mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
            mVideoView.setVisibility(View.GONE);
        }else {
            Logs.logd("onBackPressed: ", mScreenFragment.isVisible()+"/"+mPlaySettingFragment.isVisible());
            if (mScreenFragment.isVisible() || mPlaySettingFragment.isVisible()) {
                // Hands back to the dispatcher, which pops the back-stack entry added when the
                // settings panel was shown.
                getOnBackPressedDispatcher().onBackPressed();
            }else {
                // The grid that opened this screen appends the pages loaded here.
                if (mMoreProducts != null) {
                    // No result is set when no extra page was loaded, so the caller then receives
                    // the default result.
                    Intent data = new Intent().putParcelableArrayListExtra(KEY_PRODUCTS, mMoreProducts);
                    setResult(RESULT_CODE, data.putExtra(KEY_PAGE, mPage));
                }
                finish();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stops the auto-play timer and closes both open requests, so their callbacks have nothing
     * left to update.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mVideoView != null) {
            mVideoView = null;
        }
        stopPlay();

        if (mProductRepository != null) {
            mProductRepository.close();
            mProductRepository = null;
        }
        if (mProductsRepository != null) {
            mProductsRepository.close();
            mProductsRepository = null;
        }
    }

    public void findGridView() {
        mHorizontalGridView = findViewById(R.id.hgv);

        mHorizontalGridView.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // Keeps three pages on each side built, so the neighbours' image pagers already exist when
        // the selection moves.
        mHorizontalGridView.setOffscreenPageLimit(3);//预加载
    }

    /**
     * Does nothing when no timer is running, so it can be called before every restart.
     */
    private void stopPlay() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    /**
     * While the settings panel shows, keys other than back go straight to the framework, and
     * auto-play keeps running. Any other key stops the timer, which is not restarted here. The
     * timer is restarted only by autoPlay.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!mPlaySettingFragment.isHidden()) {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                boolean b = super.onKeyDown(keyCode, event);
                Logs.logd("onKeyDown: ", b+"");
                return b;
            }
        }
        // Cancels auto-play before a direction key or the centre key acts.
        stopPlay();
        if (isDirectionKeyEvent(keyCode)) {
            onDirectionKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER) {

            showCoverScreen();
        }

        // Every key that reaches this point still goes on to the framework after being handled
        // here.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Milliseconds between auto-play moves. The default is 3500, and it is replaced by the period
     * chosen in the settings panel.
     */
    public long period = 3500;

    /**
     * Up and down change the image within the current product, and left and right change the
     * product. None of them act while the cover shows.
     */
    public void onDirectionKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {//上
            if (mCurrentVerticalPager != null && isScreenFragmentHidden()) {
                Logs.logd("onKeyDown: ", "往上");
                int currentItem = mCurrentVerticalPager.getCurrentItem();
                // ViewPager2 clamps the requested item to its range, so up on the first image
                // stays on it.
                mCurrentVerticalPager.setCurrentItem(currentItem - 1);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {//下
            if (mCurrentVerticalPager != null && isScreenFragmentHidden()) {
                Logs.logd("onKeyDown: ", "往下");
                int currentItem = mCurrentVerticalPager.getCurrentItem();
                mCurrentVerticalPager.setCurrentItem(currentItem + 1);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {//左
            if (isScreenFragmentHidden()) {
                onPageLeft();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {//右
            if (isScreenFragmentHidden()) {
                onPageRight();
            }
        }
    }

    /**
     * Returns false when there is no cover fragment, which blocks every direction move.
     */
    private boolean isScreenFragmentHidden() {
        if (mScreenFragment != null) {
            return mScreenFragment.isHidden();
        }
        return false;
    }

    /**
     * Starts auto-play after ENTER_LOOP_DURATION and records an entry event for the starting
     * product. The product is taken from the intent list.
     */
    @Override
    public void execTask() {
        autoPlay(ENTER_LOOP_DURATION);

        if (mProducts != null) {
            Product product = mProducts.get(mHorizontalPosition);
            if (product != null) {
                track(product.getId(), 201);
            }
        }
    }

    /**
     * Only acts while the cover is hidden. It moves focus to the cover, stops auto-play and keeps
     * it off until a period is chosen, then records the view event.
     */
    private void showCoverScreen() {
        if (mScreenFragment != null && mScreenFragment.isHidden()) {
            getSupportFragmentManager().beginTransaction().show(mScreenFragment).commit();
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                currentFocus.clearFocus();
            }
            mScreenFragment.requestFocus();
            mTvRequestInfo.setVisibility(View.GONE);

            stopPlay();
            mEnableAutoPlay = false;

            if (mProducts != null) {
                try {
                    // Reads from the adapter rather than mProducts, so products from appended
                    // pages are tracked too. An index out of range is caught and only printed.
                    Product product = (Product) mArrayObjectAdapter.get(mHorizontalPosition);
                    if (product != null) {
                        track(product.getId(), 202);
                    }
                }catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @param delay 延迟多少毫秒后启动自动播放
     */
    public void autoPlay(long delay) {
        // Auto-play is skipped when the cover has turned it off or when no product is loaded.
        if (!mEnableAutoPlay) {
            return;
        }
        if (mLoadedProductCount < 1) {
            return;
        }
        stopPlay();
        // Replaces any running timer. The first tick comes after delay milliseconds and each later
        // one after period milliseconds. For example, execTask's call waits ten minutes and then
        // moves every 3.5 seconds by default.
        mDisposable = Observable.interval(delay, period, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        // LeanbackDetailsActivity's own grid hides
                                        // mHorizontalGridView, so the move goes through
                                        // setHorizontalPosition(), which each screen overrides.
                                        if (mArrayObjectAdapter != null) {
                                            // With 20 products loaded, a tick at position 19 wraps
                                            // to 0 and a tick at position 7 moves to 8.
                                            boolean last = mHorizontalPosition == mLoadedProductCount - 1;

                                            int next = last ? 0 : mHorizontalPosition + 1;
                                            setHorizontalPosition(next);
                                            setHorizontalPosition();
                                        }
                                    }
                                });
    }

    /**
     * Stops at the first product rather than wrapping.
     */
    public void onPageLeft() {
        int position =
                mHorizontalGridView.getCurrentItem() == 0 ? 0 : mHorizontalGridView.getCurrentItem() - 1;
        mHorizontalGridView.setCurrentItem(position, true);
    }

    /**
     * Wraps from the last product to the first. With 20 items in the adapter, item 19 goes to 0.
     */
    public void onPageRight() {
        boolean last = mHorizontalGridView.getCurrentItem() == mArrayObjectAdapter.size() - 1;
        int position = last ? 0 : mHorizontalGridView.getCurrentItem() + 1;
        mHorizontalGridView.setCurrentItem(position, true);
    }

    /**
     * Called once per product selection with the product's own vertical pager. It binds the
     * details or requests them, preloads the next product's picture, and applies the paging rule.
     */
    public void onPageChange(int position, Product item, ViewPager2 vPager) {
        if (mScreenFragment != null) {
            mScreenFragment.clearData();
        }
        if (mApplication.isDebug()) {
            updateMemoryText();
        }

        // Up and down act on this pager from now on.
        mCurrentVerticalPager = vPager;
        ImageRecyclerAdapter currentChildAdapter = (ImageRecyclerAdapter) mCurrentVerticalPager.getAdapter();
        mVerticalPresenter.setCurrentProduct(item, position);
        Logs.logd("today"+item.getId(), "hori: " + item.getVerticalPosition());
        // Reopens the product on the image index stored by the vertical page callback.
        mCurrentVerticalPager.setCurrentItem(item.getVerticalPosition());

        // Details that came through a parcel (products handed back to the grid, then opened
        // again) keep no name, places, main picture or SKUs, so they are asked again.
        if (item.getProductDetails() != null && item.getProductDetails().getName() != null) {
            if (currentChildAdapter != null) {
                // Images are added only while the child adapter holds at most one item, so
                // returning to a product does not add its images twice.
                if (currentChildAdapter.getItemCount() <= 1) {
                    currentChildAdapter.addMore(item.getProductDetails().getImages());
                }
            }
            if (mScreenFragment != null) {
                mScreenFragment.bindSkuList(item.getProductDetails().getSkuList());
                mScreenFragment.bind(item);
            }

            if (item.getProductDetails().getPlace() != null) {
                // For position 2 of 120, this gives "<place> (3/120)".
                String positionText =
                        item.getProductDetails().getPlace() + " (" + (mHorizontalPosition + 1)
                                + "/" + mTotalProductCount + ")";
                mTvProductPosition.setText(positionText);
            }

            mCurrentVerticalCount = currentChildAdapter.getItemCount();
            if (mTvImagePosition != null) {
                mTvImagePosition.setText(mCurrentVerticalPager.getCurrentItem() + 1 + "/" + mCurrentVerticalCount);
            }
        } else {
            // The details are fetched from the network. The callback below runs when the
            // repository ends, possibly after the selection has moved on.
            startProductRequest(item, new EndCallback<ProductDetails>() {
                @Override
                public void onEnd(ProductDetails productDetails) {
                    if (productDetails != null) {
                        // Details fetched for a screen opened with a category id are marked with
                        // setSelf(true).
                        if (getIntent().hasExtra(KEY_CATEGORY_ID)) {
                            productDetails.setSelf(true);
                        }
                        //只针对当前 item 设置，不要在这里操作其他 item 对象以及条目。
                        int productId = productDetails.getId();
                        // The request can finish after the user has moved to another product.
                        // Details are attached to the captured item only when the ids match, and
                        // the screen is bound only while that item is still the one shown.
                        if (productId == item.getId()) {
                            item.setProductDetails(productDetails);
                            // Compared by reference with the product the presenter last received
                            // in onPageChange.
                            if (item != mVerticalPresenter.mCurrentProduct) {
                                return;
                            }

                            if (productDetails.getPlace() != null) {
                                String positionText =
                                        (mHorizontalPosition + 1) + "/" + mTotalProductCount;
                                positionText = productDetails.getPlace() + " (" + positionText + ")";
                                mTvProductPosition.setText(positionText);
                            }
                        }
                        if (mScreenFragment != null) {
                            mScreenFragment.bindSkuList(productDetails.getSkuList());
                            mScreenFragment.bind(item);
                        }
                        if (currentChildAdapter != null && productDetails.getImages() != null) {
                            currentChildAdapter.addMore(productDetails.getImages());
                            mCurrentVerticalCount = currentChildAdapter.getItemCount();
                        }
                        if (mTvImagePosition != null) {
                            // The indicator restarts at the first image. With 6 images it reads
                            // "1/6".
                            mTvImagePosition.setText("1" + "/" + mCurrentVerticalCount);
                        }
                    }
                }
            });
        }
        // Warms the image cache with the next product's main picture before the user reaches it.
        preload(position + 1);
        // A negative mPage skips only the paging below; details and preloading have already run.
        if (mPage < 0) {
            return;
        }
        // Paging rule: the next page is requested once the selected position is within
        // PAGE_THRESHOLD + 1 of the last loaded item and no page is on its way. With 20 items
        // loaded, positions 15 to 19 trigger it. mPage is raised before the request, and
        // decrease() lowers it again when the result is null or empty.
        if (!mRequestingPage && position >= mLoadedProductCount - 1 - PAGE_THRESHOLD) {
            // Set before the request, so the later selections of the same run do not ask again
            // while this request is pending.
            mRequestingPage = true;
            mPage += 1;
            onPageNext(mPage);
        }
    }

    /**
     * 10 × 60 × 1000 = 600000 ms, which is the ten-minute wait before execTask's auto-play begins.
     */
    public static final long ENTER_LOOP_DURATION = 10 * 60 * 1000;

    /**
     * Writes only the product indicator as position + 1 over the total. Position 1 with a total of
     * 50 reads "2/50".
     */
    public void setIndicators() {
        setPositionText(mHorizontalPosition, mVerticalPosition, mTotalProductCount);
    }

    private void setPositionText(int position, int vposition, int totalProductCount) {
        String s = (position + 1) + "/" + totalProductCount;
        mTvProductPosition.setText(s);
    }

    /**
     * ItemBridgeAdapter lets VerticalPresenter build each product page from the adapter's items.
     */
    public void setAdapter(ArrayObjectAdapter mObjectAdapter) {
        mHorizontalGridView.setAdapter(new ItemBridgeAdapter(mObjectAdapter, null));
    }

    public void initPageView() {
        setupGridView();
    }

    /**
     * Listeners are attached to the presenter before the adapter is created and attached. The
     * starting position is applied last, after the page callback is registered, so that position
     * is handled by onPageSelected like any other.
     */
    public void setupGridView() {
        findGridView();

        mVerticalPresenter = new VerticalPresenter();
        mVerticalPresenter.setOnChildViewHolderSelectedListener(
                new OnChildViewHolderSelectedListener() {
                    @Override
                    public void onChildViewHolderSelected(RecyclerView parent,
                                                          RecyclerView.ViewHolder child,
                                                          int position, int subposition) {

                        // The child is null when the selection is cleared, and there is nothing to
                        // update then.
                        if (child == null) return;

                        ItemBridgeAdapter.ViewHolder holder =
                                (ItemBridgeAdapter.ViewHolder) parent.getChildViewHolder(child.itemView);
                        // Debug builds show whether the selected image is already cached, along
                        // with memory use.
                        if (mApplication.isDebug()) {

                            if (holder.getItem() instanceof Product) {
                                YmtApplication.sSelf.imageX().isCached(((Product) holder.getItem()).getMainPictureBig(), new EndCallback<Boolean>() {
                                    @Override
                                    public void onEnd(Boolean aBoolean) {
                                        mTvRequestInfo.setText((aBoolean ? "已缓存" : "未缓存") + "》" + ((Product) holder.getItem()).getMainPictureBig());
                                    }
                                });
                            }else {
                                YmtApplication.sSelf.imageX().isCached(holder.getItem().toString(), new EndCallback<Boolean>() {
                                    @Override
                                    public void onEnd(Boolean aBoolean) {
                                        mTvRequestInfo.setText((aBoolean ? "已缓存" : "未缓存") + "》" + holder.getItem().toString());
                                    }
                                });
                            }

                            updateMemoryText();
                        }

                        Logs.logd("VerticalChange: ",
                                "vposition " + position + " subposition " + subposition + ";");

                        // The parent's adapter wraps the list of image addresses for this product.
                        // The next address in that list is preloaded when it is not cached yet.
                        BridgeAdapter adapter = (BridgeAdapter) parent.getAdapter();

                        if (adapter != null) {
                            VerticalImageAdapter imageAdapter =
                                    (VerticalImageAdapter) adapter.getAdapter();

                            // The last image has no successor, so with 5 images only positions 0
                            // to 3 preload one.
                            if (position < imageAdapter.size() - 1) {
                                String more = (String) imageAdapter.get(position + 1);
                                ImageEngine imageEngine =
                                        YmtApplication.sSelf.imageX();
                                // Preload the next image only if it is not cached yet
                                imageEngine.isCached(more, new EndCallback<Boolean>() {
                                    @Override
                                    public void onEnd(Boolean aBoolean) {
                                        if (aBoolean) {

                                            Logs.logd("该图片" + (aBoolean ? "已" : "未") + "缓存"
                                                    , more);
                                        }else {
                                            imageEngine.preload(more, true, true, new EndCallback<Boolean>() {
                                                @Override
                                                public void onEnd(Boolean aBoolean) {
                                                    Logs.logd("加载下一页" + (aBoolean ? "成功" : "失败")
                                                            , more);
                                                }
                                            });
                                        }
                                    }
                                });
                            }

                            // The count is refreshed from the adapter in use, so the indicator
                            // follows images added later.
                            mCurrentVerticalCount = adapter.getItemCount();
                        }

                        mTvImagePosition.setText(
                                (position + 1) + "/" + mCurrentVerticalCount);
                    }

                    @Override
                    public void onChildViewHolderSelectedAndPositioned(RecyclerView parent,
                                                                       RecyclerView.ViewHolder child,
                                                                       int position,
                                                                       int subposition) {
                        // Records the index once the selection has settled in the vertical list.
                        mVerticalPosition = position;
                    }
                });
        // Records the image index and stores it on the product, which onPageChange reads to reopen
        // the product on the same image.
        mVerticalPresenter.setOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
             @Override
             public void onPageSelected(int position) {
                 mVerticalPosition = position;

                 mTvImagePosition.setText((position + 1) + "/" + mCurrentVerticalCount);
                 // The product is looked up by the pager's current item, not by
                 // mHorizontalPosition.
                 Product product = (Product) mArrayObjectAdapter.get(getHorizontalViewPosition());
                 Logs.logd("today"+product.getId(), "vertonPageSelected: " + position);
                 if (position > 0) {
                     product.setVerticalPosition(position);
                 }
             }
         });

        mVerticalPresenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mScreenFragment != null) {
                    if (mScreenFragment.isHidden()) {
                        showCoverScreen();
                    } else {
                        dismissCoverScreen();
                    }
                }
            }
        });

        // The adapter starts with the intent's products. Later pages are appended after them by
        // safeAddToAdapter.
        mArrayObjectAdapter = new ArrayObjectAdapter(mVerticalPresenter);
        mArrayObjectAdapter.addAll(0, mProducts);

        setAdapter(mArrayObjectAdapter);
        registerOnPageChangeCallback();

        // Moves the pager to the starting product without animation, which triggers the first page
        // selection.
        setHorizontalPosition();
    }

    /**
     * Sets only the field. The no-argument overload then moves the pager to it, and autoPlay calls
     * them in that order.
     */
    public void setHorizontalPosition(int position) {
        mHorizontalPosition = position;
    }

    public void setHorizontalPosition() {
        mHorizontalGridView.setCurrentItem(mHorizontalPosition, false);
    }

    /**
     * Turns each horizontal page selection into a call to onPageChange with that page's vertical
     * pager.
     */
    public void registerOnPageChangeCallback() {
        mHorizontalGridView.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            private int mPreviousPosition;

            @Override
            public void onPageSelected(int position) {
                // mPreviousPosition starts at 0, and the repeat check only applies above 0.
                // Position 0 is therefore handled every time it is selected, while any other
                // position is skipped when handled twice in a row.
                if (mPreviousPosition > 0 && position == mPreviousPosition) {
                    return;
                }

                Product product = (Product) mArrayObjectAdapter.get(position);
                // ViewPager2's only child is its inner RecyclerView, which holds the page views.
                RecyclerView view = (RecyclerView) mHorizontalGridView.getChildAt(0);
                RecyclerView.ViewHolder holder =
                        view.findViewHolderForAdapterPosition(mHorizontalGridView.getCurrentItem());

                // The holder is null while the selected page is not laid out yet, as for the
                // starting product. The selection is then handled once the pager has laid it out.
                if (holder == null) {
                    view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // Removed first so that the retry runs once. It then re-enters
                            // onPageSelected for the same position, now with a holder.
                            v.removeOnLayoutChangeListener(this);
                            onPageSelected(position);
                        }
                    });
                    return;
                }
                // Recorded only after a holder was found, so a deferred selection is not skipped
                // as a repeat.
                mPreviousPosition = position;
                setHorizontalPosition(position);
                ViewGroup itemView = (ViewGroup) holder.itemView;
                // The page's first child is the product's vertical image pager.
                ViewPager2 vPager = (ViewPager2) itemView.getChildAt(0);

                onPageChange(position, product, vPager);
            }
        });
    }

    /**
     * Only debug builds call this method.
     */
    private void updateMemoryText() {
        mTvMemory.setText(MemoryUtil.getUsedPercentValue());
    }

    /**
     * The add runs on the main thread. The count is updated inside the same runnable, so until
     * that runnable runs, a check still sees the old count.
     */
    private void safeAddToAdapter(int index, Collection<Product> items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mArrayObjectAdapter.addAll(index, items);
                mLoadedProductCount = mArrayObjectAdapter.size();
            }
        });
    }

    /**
     * A null or empty page rolls back mPage. After a null one the same page number is requested
     * again on a later qualifying page change; after an empty one, the list's end, none is. New
     * items go to the adapter and to mMoreProducts; mProducts keeps only the items received in the
     * intent.
     */
    public void addProducts(List<Product> products) {
        if (products == null || products.isEmpty()) {
            decrease();
            // An empty page is the list's end: no further page is asked for.
            mRequestingPage = products != null;
        } else {
            mRequestingPage = false;
            // Using the current size as the index appends the page after every loaded item.
            int size = mArrayObjectAdapter != null ? mArrayObjectAdapter.size() : 0;
            safeAddToAdapter(size, products);
            if (mMoreProducts == null) {
                mMoreProducts = new ArrayList<>();
            }
            mMoreProducts.addAll(products);
        }
    }

    /**
     * Opens a new repository for each category page. A null result counts as a failed page and
     * rolls back mPage through decrease().
     */
    private void requestProducts(int categoryId, int page) {
        mProductsRepository = new V1ProductsRepository(categoryId, page);
        mProductsRepository.setPerformStateCallback(this);
        mProductsRepository.request(new EndCallback<Products>() {
            @Override
            public void onEnd(Products result) {
                // A result whose product list is null reaches addProducts as null, which rolls
                // back the same way as a null result.
                if (result != null) {
                    ArrayList<Product> productList =
                            result.getProducts();
                    addProducts(productList);
                } else {
                    decrease();
                }
            }
        });
    }

    /**
     * Same flow as the category request, but the page is filtered by company and tags.
     */
    private void requestProducts(int companyId, ArrayList<String> tagList, int page) {
        mProductsRepository = new TagProductsRepository(companyId, tagList, page);
        mProductsRepository.setPerformStateCallback(this);
        mProductsRepository.request(
                new EndCallback<Products>() {
                    @Override
                    public void onEnd(Products result) {
                        if (result != null) {
                            ArrayList<Product> productList = result.getProducts();
                            addProducts(productList);
                        } else {
                            decrease();
                        }
                    }
                });
    }

    private void startProductRequest(Product product, EndCallback<ProductDetails> observer) {
        // The second argument is true in category mode and false in tag mode.
        V1RemoteProductDataSource dataSource = mCurrentCategoryId != -1 ? new V1RemoteProductDataSource(product, true)
                : new V1RemoteProductDataSource(product, false);
        // The request for a product left before its answer came is closed with its repository.
        if (mProductRepository != null) {
            mProductRepository.close();
        }
        mProductRepository = new ProductRepository(dataSource);
        mProductRepository.setPerformStateCallback(this);
        mProductRepository.request(observer);
    }

    /**
     * The argument is the page number already raised in onPageChange.
     */
    public void onPageNext(int position) { //向远端拉取下一页的产品列表。
        // The previous page has answered, so its repository is closed before the next one.
        if (mProductsRepository != null) {
            mProductsRepository.close();
        }
        // Pages come from the category when a category id was given; otherwise they come by tags
        // and company id.
        if (mCurrentCategoryId != -1) {
            requestProducts(mCurrentCategoryId, position);
        } else {
            requestProducts(mCompanyId, mTags, position);
        }
    }

    /**
     * Undoes the increment made before a request and allows a new one. If page 3 fails, mPage goes
     * back to 2, and the next qualifying selection asks for page 3 again.
     */
    public void decrease() {
        mPage--;
        mRequestingPage = false;
    }

    /**
     * Only the four D-pad arrows count as direction keys; centre and enter are handled separately.
     */
    private boolean isDirectionKeyEvent(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
                return true;
            default:
                return false;
        }
    }

    private void preload(int position) {
        // Returns early at or past the last index. With 20 items in the adapter, positions 19 and
        // above are not preloaded.
        if (position >= mArrayObjectAdapter.size() - 1) {
            return;
        }

        final Product product = (Product) mArrayObjectAdapter.get(position);
        WeakReference<Product> ref = new WeakReference<>(product);
        // Loads the product's big main picture into the image cache ahead of time. The callback
        // only logs the outcome.
        YmtApplication.sSelf.imageX().preload(product.getMainPictureBig(), true, true, new EndCallback<Boolean>() {
            @Override
            public void onEnd(Boolean data) {
                Product p = ref.get();
                if (p != null && ref.get() != null) {
                    if (data) {
                        Logs.logd("Product#Preload#onResourceReady: "
                                , product.getMainPictureBig());
                    } else {
                        Logs.logd("onLoadFailed: ", product.getMainPictureBig());
                    }
                }
            }
        });
    }
}
