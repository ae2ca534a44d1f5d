/*
 * Holds the name and price TextViews of one SKU row inflated from list_item_sku_1. bind fills them
 * with the name and value strings from the cover screen's presenter, showing the value unchanged.
 */
package com.solrilio.tvalbum.details.screen;

import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.solrilio.tvalbum.R;

import java.text.NumberFormat;

public class SkuViewHolder extends Presenter.ViewHolder {
    public TextView mTvProductName;
    public TextView mTvPrice;

    public SkuViewHolder(View view) {
        super(view);

        mTvProductName = view.findViewById(R.id.tv_name);
        mTvPrice = view.findViewById(R.id.tv_price);
    }

    private String addThousand(String price) {
        return NumberFormat.getInstance().format(Long.valueOf(price));
    }

    public void bind(String name, String value) {
        mTvProductName.setText(name);
        mTvPrice.setText(value);
    }
}
