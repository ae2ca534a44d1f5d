package com.solrilio.tvalbum.loopplay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.app.BaseActivity;
import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.data.model.Product;

import java.util.ArrayList;

/**
 * 轮播：从给定位置起逐张全屏展示商品大图，每张停留给定的毫秒数，最后一张之后从头再来。
 * Near the end, when loading is enabled and fewer images than the count are held, subclasses are
 * asked for the next page through loadNextPage and hand its products back through addImages.
 */
public class PlayProductActivity extends BaseActivity {

    public static final String KEY_IMAGE_LIST = "KEY_IMAGE_LIST";
    public static final String KEY_POSITION = "KEY_POSITION";
    public static final String KEY_DURATION = "PlayDetailActivity";
    /**
     * How many images before the end the next page is asked for.
     */
    public static final int PRELOAD_DISTANCE = 2;

    public ArrayList<Product> mImages = new ArrayList<>();
    public int mPosition;
    public long mDuration;
    public int mCount;
    public boolean mEnableLoadNext;
    public boolean mLoadingNext;
    public SimpleDraweeView mImageView;
    public Handler mHandler = new Handler();

    public Runnable mNextTask = new Runnable() {
        @Override
        public void run() {
            showNext();
        }
    };

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        ArrayList<Product> images = intent.getParcelableArrayListExtra(KEY_IMAGE_LIST);
        if (images != null) {
            mImages.addAll(images);
        }
        mPosition = intent.getIntExtra(KEY_POSITION, 0);
        mDuration = intent.getLongExtra(KEY_DURATION, 3000);
    }

    @Override
    public void initView() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mImageView = new SimpleDraweeView(this);
        mImageView.getHierarchy().setPlaceholderImage(R.drawable.ic_image_default);
        root.addView(mImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        super.initView();
    }

    @Override
    public void execTask() {
        super.execTask();
        if (mPosition < 0 || mPosition >= mImages.size()) {
            mPosition = 0;
        }
        show();
    }

    public void setCount(int count) {
        mCount = count;
    }

    public void setEnableLoadNext(boolean enableLoadNext) {
        mEnableLoadNext = enableLoadNext;
    }

    /**
     * Subclasses load the page after the images held and give it to addImages.
     */
    public void loadNextPage(int current, int total) {
        mLoadingNext = true;
    }

    /**
     * @param append true adds the products after those held, false replaces them
     */
    public void addImages(ArrayList<Product> images, boolean append) {
        mLoadingNext = false;
        if (!append) {
            mImages.clear();
            mPosition = 0;
        }
        if (images != null) {
            mImages.addAll(images);
        }
    }

    private void show() {
        mHandler.removeCallbacks(mNextTask);
        if (mImages.isEmpty()) {
            return;
        }
        YmtApplication.sSelf.imageX().display(mImageView, mImages.get(mPosition).getImageUrl(), null, false);
        if (mEnableLoadNext && !mLoadingNext && mImages.size() < mCount
                && mPosition >= mImages.size() - PRELOAD_DISTANCE) {
            loadNextPage(mPosition, mImages.size());
        }
        mHandler.postDelayed(mNextTask, mDuration);
    }

    private void showNext() {
        mPosition++;
        if (mPosition >= mImages.size()) {
            mPosition = 0;
            // A page that failed to load never came back; the next round may ask for it again.
            mLoadingNext = false;
        }
        show();
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mNextTask);
        super.onDestroy();
    }
}
