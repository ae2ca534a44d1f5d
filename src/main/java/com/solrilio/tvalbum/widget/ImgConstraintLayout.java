package com.solrilio.tvalbum.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.solrilio.tvalbum.R;

/**
 * A grid card. Its own first child is a frame shown while the card has focus, so the picture the
 * presenters add is child 1. The frame keeps the whole card and the other children are inset by
 * the frame's width, so the frame shows around the picture.
 */
public class ImgConstraintLayout extends FrameLayout {

    public View mFrame;
    public int mFrameWidth;

    public ImgConstraintLayout(Context context) {
        super(context);
        mFrameWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        setPadding(mFrameWidth, mFrameWidth, mFrameWidth, mFrameWidth);
        mFrame = new View(context);
        mFrame.setBackgroundResource(R.drawable.bg_item_select);
        mFrame.setVisibility(INVISIBLE);
        addView(mFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mFrame.layout(0, 0, right - left, bottom - top);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        mFrame.setVisibility(gainFocus ? VISIBLE : INVISIBLE);
    }
}
