/*
 * Sets up a three-column product grid on ImageGridFragment, converting dp values to pixels for its
 * padding and item spacing.
 */
package com.solrilio.tvalbum.home;

import android.util.TypedValue;

import androidx.leanback.widget.VerticalGridView;

import com.solrilio.tvalbum.level.ImageGridFragment;

/**
 * 三列商品网格
 */

public class ProductGridFragment extends ImageGridFragment {

    @Override
    public void initGrid(VerticalGridView vgv) {
        // At density 2 this gives a 40 px left and 30 px top padding, and none on the right or
        // bottom.
        vgv.setPadding(
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()),
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()),
                0,
                0
        );

        // The same 15 dp gap is used between rows and between columns.
        vgv.setItemSpacing(
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics())
        );
    }

    @Override
    public int numberOfColumns() {
        return 3;
    }
}
