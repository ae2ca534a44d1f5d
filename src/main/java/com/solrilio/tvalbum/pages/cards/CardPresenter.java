/*
 * Builds each card view in code: a focusable vertical LinearLayout holding a SimpleDraweeView
 * image above a one-line white title, both as wide as this presenter's image width. Binding casts
 * the item to Card and the holder to CardViewHolder, hands the image URL to the application's
 * imageX loader and sets the title text.
 */
package com.solrilio.tvalbum.pages.cards;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.app.YmtApplication;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 卡片：图片在上，标题在下。The image size is fixed per presenter, so each Card.Type gets its
 * own instance from {@link CardPresenterSelector}.
 */
public class CardPresenter extends Presenter {
    /**
     * Sizes in pixels: CardPresenterSelector multiplies its dp values by the screen density before
     * passing them here.
     */
    public int mImageWidth;
    public int mImageHeight;

    public CardPresenter(int imageWidth, int imageHeight) {
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LinearLayout cardView = new LinearLayout(context);
        cardView.setOrientation(LinearLayout.VERTICAL);
        // The row only moves focus to focusable children.
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        SimpleDraweeView imageView = new SimpleDraweeView(context);
        // The placeholder is shown until the image loads.
        imageView.getHierarchy().setPlaceholderImage(R.drawable.ic_image_default);
        cardView.addView(imageView, new LinearLayout.LayoutParams(mImageWidth, mImageHeight));

        TextView titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setTextColor(Color.WHITE);
        // The title shares the image's width, so a long title stays on one line within the
        // picture's width instead of widening the card.
        cardView.addView(titleView, new LinearLayout.LayoutParams(mImageWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new CardViewHolder(cardView, imageView, titleView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Items must be Card, or the cast throws; the holder cast holds because onCreateViewHolder
        // only returns CardViewHolder.
        Card card = (Card) item;
        CardViewHolder holder = (CardViewHolder) viewHolder;
        YmtApplication.sSelf.imageX().display(holder.mImageView, card.getImageUrl(), null, true);
        // Cards without a title leave the line empty.
        holder.mTitleView.setText(card.getTitle());
    }

    /**
     * Nothing is cleared here, so the old image and title stay on a recycled view until the next
     * bind overwrites them.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    /**
     * Keeps the image and title views so each bind reaches them without searching the view tree.
     */
    public static class CardViewHolder extends ViewHolder {
        public SimpleDraweeView mImageView;
        public TextView mTitleView;

        public CardViewHolder(LinearLayout view, SimpleDraweeView imageView, TextView titleView) {
            super(view);
            mImageView = imageView;
            mTitleView = titleView;
        }
    }
}
