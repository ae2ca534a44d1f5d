package com.solrilio.tvalbum.details;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;

import com.solrilio.tvalbum.data.model.Product;

import java.util.List;

public class VerticalImageAdapter extends ArrayObjectAdapter {
    /**
     * Constructs the adapter with the given presenter.
     *
     * @param rowPresenter The presenter for the items.
     */
    public VerticalImageAdapter(Presenter rowPresenter) {
        super(rowPresenter);
    }

    public void addMoreImages(List<String> items) {
        // Inserts right after the first item, which addProduct places at index 0.
        addAll(1, items);
    }

    public void addProduct(Product product) {
        add(0, product);
    }

}
