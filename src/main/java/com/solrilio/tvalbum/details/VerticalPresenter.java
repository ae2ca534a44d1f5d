/*
 * Presenter that creates a VerticalImageHolder for each product page and binds products to it.
 * Page-change and click events from every holder go through this presenter's own wrappers to the
 * callbacks set on it. Only the most recently created holder is kept, so next and previous move
 * that holder's images, which is not necessarily the page on screen. Preload values set through
 * setPreload reach only holders created afterwards.
 */
package com.solrilio.tvalbum.details;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.viewpager2.widget.ViewPager2;

import com.solrilio.tvalbum.data.model.Product;
import com.solrilio.tvalbum.utils.Logs;

public class VerticalPresenter extends Presenter {

    public View.OnClickListener mOnClickListener;
    public ViewPager2.OnPageChangeCallback mOnPageChangeCallback;
    public OnChildViewHolderSelectedListener mOnChildViewHolderSelectedListener;
    public VerticalImageHolder mVerticalImageHolder;
    public Drawable mPreload;
    public Product mPreloadProduct;
    public int mPreloadPosition;
    public Product mCurrentProduct;
    public int mCurrentPosition;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Logs.logd("VerticalPresenter#onCreateViewHolder: ", parent.toString());
        // Each new holder replaces the stored one, so the field always refers to the last holder
        // created.
        this.mVerticalImageHolder = new VerticalImageHolder(parent, mPreload, mPreloadProduct);
        mVerticalImageHolder.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The callback is looked up per event, and events are dropped while it is null.
                if (mOnPageChangeCallback != null) {
                    mOnPageChangeCallback.onPageSelected(position);
                }
            }
        });
        mVerticalImageHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This forwards without a null check, so setOnClickListener must be called before
                // any image can be clicked.
                mOnClickListener.onClick(view);
            }
        });
        return mVerticalImageHolder;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setOnPageChangeCallback(ViewPager2.OnPageChangeCallback onPageChangeCallback) {
        mOnPageChangeCallback = onPageChangeCallback;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Items in the bound adapter must be Product instances, or the cast throws.
        Product product = (Product) item;
        Logs.logd("VerticalPresenter#onBindViewHolder: ", "" + product.getId());
        VerticalImageHolder verticalImageHolder = (VerticalImageHolder) viewHolder;
        verticalImageHolder.bind(product);


    }

    public void setOnChildViewHolderSelectedListener(OnChildViewHolderSelectedListener onChildViewHolderSelectedListener) {
        mOnChildViewHolderSelectedListener = onChildViewHolderSelectedListener;
    }

    @Override
    public void onUnbindViewHolder(ViewHolder holder) {
        Logs.logd("VerticalPresenter#onUnbindViewHolder: ", holder.toString());
    }

    /**
     * Does nothing until a holder has been created, and otherwise acts on the last one created.
     */
    public void previous() {
        if (mVerticalImageHolder != null) {
            mVerticalImageHolder.previous();
        }
    }

    public void next() {
        if (mVerticalImageHolder != null) {
            mVerticalImageHolder.next();
        }
    }

    /**
     * These values are only passed to holders created after this call; existing holders keep what
     * they got.
     */
    public void setPreload(Drawable result, Product preloadProduct, int preloadPosition) {
        mPreload = result;
        mPreloadProduct = preloadProduct;
        mPreloadPosition = preloadPosition;
    }

    public void setCurrentProduct(Product currentProduct, int currentPosition) {
        mCurrentProduct = currentProduct;
        mCurrentPosition = currentPosition;
    }
}
