/*
 * Shows each UrlThumb as a focusable frame holding one SimpleDraweeView, sized so the given number
 * of cards fit across the parent grid at a 16:9 ratio. onCreateViewHolder builds and sizes the
 * card, and onBindViewHolder finds the drawee child and passes the thumbnail URL to the
 * application's image loader. The column count and corner radius are read only when holders are
 * created.
 */
package com.solrilio.tvalbum.level;

import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.app.image.UrlThumb;
import com.solrilio.tvalbum.widget.ImgConstraintLayout;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;

public class GridImagePresenter extends Presenter {
    public int mNumberOfColumns = 1;
    public float mImageCornersRadius; // 图片圆角值

    public GridImagePresenter(int numberOfColumns) {
        mNumberOfColumns = numberOfColumns;
        mImageCornersRadius = 0;
    }

    public GridImagePresenter(int columns, float cornersRadius) {
        mNumberOfColumns = columns;
        mImageCornersRadius = cornersRadius;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object o) {
        final UrlThumb urlThumb = (UrlThumb)o;
        ViewGroup vg = (ViewGroup)viewHolder.view;
        // The image is loaded only when the frame has more than one child. The drawee is looked
        // for at index 1 first, then at index 0.
        if (vg.getChildCount() > 1) {
            View view = vg.getChildAt(1);
            if( ! (view instanceof SimpleDraweeView))
                view = vg.getChildAt(0);

            // This cast throws ClassCastException if neither child checked is a SimpleDraweeView.
            SimpleDraweeView sdv = (SimpleDraweeView)view;
            YmtApplication.sSelf.imageX().display(sdv, urlThumb.getThumbUrl(), null, true);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        ViewGroup vg = new ImgConstraintLayout(viewGroup.getContext());
        DraweeView<GenericDraweeHierarchy> imageCardView = new SimpleDraweeView(viewGroup.getContext());

        vg.setFocusable(true);
        vg.setFocusableInTouchMode(true);

        imageCardView.getHierarchy().setPlaceholderImage(R.drawable.ic_image_default);
        // Rounding is set only for a positive radius. Because the radius is read here, changing it
        // later affects only holders created afterwards.
        if (mImageCornersRadius > 0) // 设置图片圆角值
            imageCardView.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(mImageCornersRadius));

        /* 计算控件的大小，修改LayoutParams的宽高。 */
        int visibleGrids = mNumberOfColumns;
        int horizontalSpacing = 0;
        if (viewGroup instanceof VerticalGridView) {
            horizontalSpacing = ((VerticalGridView)viewGroup).getHorizontalSpacing();
        }
        // The width comes from the parent as it stands at creation time, so it depends on the
        // parent having been laid out.
        int width = viewGroup.getWidth() - viewGroup.getPaddingLeft() - viewGroup.getPaddingRight();
        // Spacing is subtracted once per column, and the division is integer. For example, a 1920
        // px parent with 60 px padding on each side gives 1800 px; with 30 px spacing and 4
        // columns the card is (1800 - 120) / 4 = 420 px wide and 236 px high. A column count of
        // zero throws ArithmeticException.
        int cardWidth = (width - horizontalSpacing * visibleGrids) / visibleGrids;
        int cardHeight = (int)(cardWidth / (16.0f/9.0f));

        vg.setLayoutParams(new ViewGroup.LayoutParams(cardWidth, cardHeight));
        vg.addView(imageCardView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return new ViewHolder(vg);
    }

    /**
     * Nothing is released here, so the drawee keeps its last image until it is bound again.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

}
