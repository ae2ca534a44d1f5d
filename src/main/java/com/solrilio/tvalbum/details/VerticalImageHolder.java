/*
 * View holder for one product page: a vertical ViewPager2 of the product's images, with a front
 * SimpleDraweeView shown only while the first image is selected. Inside a HorizontalGridView the
 * page is sized to the whole display, and elsewhere it fills its parent. bind gives the pager a
 * new ImageRecyclerAdapter for the product and loads the large main picture into the front view.
 * next and previous step the pager one image, and clicks from images are forwarded to the listener
 * stored in mOnClickListener.
 */
package com.solrilio.tvalbum.details;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.viewpager2.widget.ViewPager2;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.data.model.Product;
import com.solrilio.tvalbum.details.v2.ImageRecyclerAdapter;
import com.solrilio.tvalbum.utils.Logs;
import com.facebook.drawee.view.SimpleDraweeView;

public class VerticalImageHolder extends Presenter.ViewHolder implements View.OnClickListener {

    public Drawable mPreload;
    public final Product mPreloadProduct;
    public final ViewPager2 mViewPager2;
    public View.OnClickListener mOnClickListener;
    public ImageRecyclerAdapter mAdapter;
    public SimpleDraweeView mSimpleDraweeView;

    public VerticalImageHolder(ViewGroup parent, Drawable preload, Product preloadProduct) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.vertical_image_page, parent, false));
        mPreload = preload;
        mPreloadProduct = preloadProduct;
        Logs.logd("VerticalImageHolder#构造", toString());
        View itemView = this.view;
        mViewPager2 = itemView.findViewById(R.id.view_pager);
        mSimpleDraweeView = itemView.findViewById(R.id.sdv_front);
        // In the horizontal grid the page takes the display's exact pixel width and height, so
        // each grid item covers one full screen.
        if (parent instanceof HorizontalGridView) {
            DisplayMetrics displayMetrics = itemView.getResources().getDisplayMetrics();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    displayMetrics.widthPixels, displayMetrics.heightPixels);
            itemView.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            itemView.setLayoutParams(layoutParams);
        }
        mViewPager2.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        // Keeps up to three images on each side of the current one laid out, so vertical steps
        // show them without a fresh load.
        mViewPager2.setOffscreenPageLimit(3);

        // The front image is only shown on the first page
        mViewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    mSimpleDraweeView.setVisibility(View.VISIBLE);
                } else {
                    mSimpleDraweeView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * The listener goes on this holder's root view, so the cast requires the inflated page root to
     * be a VerticalGridView.
     */
    public void setOnChildSelectedListener(OnChildViewHolderSelectedListener onChildSelectedListener) {
        ((VerticalGridView) (this.view)).addOnChildViewHolderSelectedListener(onChildSelectedListener);
    }

    public void registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback onPageChangeCallback) {
        mViewPager2.registerOnPageChangeCallback(onPageChangeCallback);
    }

    public void bind(Product product) {
        // Every bind creates a new image adapter, replacing the previous product's adapter on this
        // holder.
        mAdapter = new ImageRecyclerAdapter(product.getMainPictureBig(), product.getMainPicture(), product.getId());
        mAdapter.setProductId(product.getId());
        // The wrapper reads mOnClickListener when a click happens, so a listener set after bind
        // still receives image clicks.
        mAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(view);
                }
            }
        });
        mViewPager2.setAdapter(mAdapter);

        // The front overlay shows the same large main picture that the image adapter receives
        // first.
        YmtApplication.sSelf.imageX().display(mSimpleDraweeView, product.getMainPictureBig(), null, true);
    }

    @Override
    public void onClick(View view) {
        if (mOnClickListener != null) {
            mOnClickListener.onClick(view);
        }
    }

    public void next() {
        // ViewPager2 does not allow changing the current item during a fake drag, so a step
        // requested then is dropped.
        if (mViewPager2.isFakeDragging()) {
            return;
        }
        int currentItem = mViewPager2.getCurrentItem();
        // ViewPager2 clamps the target to the last item, so on the last of four images (index 3)
        // asking for 4 stays on 3.
        mViewPager2.setCurrentItem(currentItem + 1);
    }

    public void previous() {
        if (mViewPager2.isFakeDragging()) {
            return;
        }
        int current = mViewPager2.getCurrentItem();
        // This is clamped at 0 in the same way, so stepping back from the first image keeps it
        // selected.
        mViewPager2.setCurrentItem(current - 1);
    }
}
