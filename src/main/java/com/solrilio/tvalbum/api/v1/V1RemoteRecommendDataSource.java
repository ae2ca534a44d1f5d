package com.solrilio.tvalbum.api.v1;

import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.model.Products;

/**
 * One page of the company's products (mapp/products4factory) for the recommend screen. The paging,
 * the conversion into Products with the total count and the repeat after an expired token are
 * GenerRemoteProductDataSource's.
 */
public class V1RemoteRecommendDataSource extends GenerRemoteProductDataSource
        implements V1RecommendProductsDataSource {

    public V1RemoteRecommendDataSource(int companyId, int page) {
        super(companyId, null, page);
    }

    @Override
    public void listProducts(int companyID, int page, EndCallback<Products> callback) {
        call(mApiService.recommendProducts(companyID, page), callback);
    }

    @Override
    public void perform(EndCallback<Products> endCallback) {
        mEndCallback = endCallback;
        listProducts(mCompanyId, mPage, endCallback);
    }
}
