/*
 * Variant of the product page source that targets the series endpoint; the series id is carried in
 * the inherited brand id slot.
 */
package com.solrilio.tvalbum.api.v1;

import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.model.Products;

import java.util.ArrayList;

public class SerialProductsDataSource extends GenerRemoteProductDataSource {

    public SerialProductsDataSource(int series, ArrayList<String> tags, int page) {
        super(series, tags, page);
    }

    @Override
    public void listProducts(String tabName, int brandId, String tags, int page, EndCallback<Products> endCallback) {
        // It reuses call(), so the reply is still converted into Products with its count as the
        // total.
        call(mApiService.listProductsOfSerial(tags, brandId, page), endCallback);
    }
}
