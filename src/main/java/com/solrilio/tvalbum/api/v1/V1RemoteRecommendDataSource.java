package com.solrilio.tvalbum.api.v1;

import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.BaseRepository;
import com.solrilio.tvalbum.data.RemoteDataSource;
import com.solrilio.tvalbum.data.model.JsonToken;
import com.solrilio.tvalbum.data.model.Product;
import com.solrilio.tvalbum.data.model.Products;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * One page of the company's other products for the recommend screen, turned into Products that
 * carry the total count.
 */
public class V1RemoteRecommendDataSource extends RemoteDataSource<PagingResponseWrap<ArrayList<Product>>>
        implements V1RecommendProductsDataSource, BaseRepository.Perform<Products> {
    public final V1ApiService mApiService;
    public final int mCompanyId;
    public final int mPage;
    public EndCallback<Products> mEndCallback;

    public V1RemoteRecommendDataSource(int companyId, int page) {
        mApiService = V1ApiCenter.create();
        mCompanyId = companyId;
        mPage = page;
    }

    @Override
    public void listProducts(int companyID, int page, final EndCallback<Products> callback) {
        Call<PagingResponseWrap<ArrayList<Product>>> call = mApiService.recommendProducts(companyID, page);
        // Data becomes the list and count the total; a null response is passed on as null.
        setEndCallback(new EndCallback<PagingResponseWrap<ArrayList<Product>>>() {
            @Override
            public void onEnd(PagingResponseWrap<ArrayList<Product>> response) {
                if (response != null) {
                    Products products = new Products();
                    products.setProducts(response.getData());
                    products.setTotal(response.getCount());
                    callback.onEnd(products);
                } else {
                    callback.onEnd(null);
                }
            }
        });
        addCall(call);
        call.enqueue(this);
    }

    @Override
    public void perform(EndCallback<Products> endCallback) {
        mEndCallback = endCallback;
        listProducts(mCompanyId, mPage, endCallback);
    }

    /**
     * Called after an expired token (status 120) was renewed; repeats the request with the stored
     * callback.
     */
    @Override
    public void rePerform(JsonToken jsonToken) {
        if (mEndCallback != null) {
            perform(mEndCallback);
        }
    }
}
