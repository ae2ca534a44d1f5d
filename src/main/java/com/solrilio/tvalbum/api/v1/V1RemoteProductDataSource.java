/*
 * Fetches one product's details for the current user's company, calling selfProduct or getProduct
 * according to the self flag. perform stores its callback so rePerform can repeat the request
 * after V1RemoteDataSource obtains a new token.
 */
package com.solrilio.tvalbum.api.v1;

import com.solrilio.tvalbum.api.product.details.ProductDataSource;
import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.BaseRepository;
import com.solrilio.tvalbum.data.model.JsonToken;
import com.solrilio.tvalbum.data.model.Product;
import com.solrilio.tvalbum.data.model.ProductDetails;
import com.solrilio.tvalbum.preferences.User;

import retrofit2.Call;

/**
 * 产品信息远端数据源
 *
 */
public class V1RemoteProductDataSource
        extends V1RemoteDataSource<ProductDetails>
        implements ProductDataSource, BaseRepository.Perform<ProductDetails> {
    public final V1ApiService mApiService;
    public final Product mProduct;
    /**
     * This field hides the one in V1RemoteDataSource: perform writes here for rePerform, while
     * getProduct's setEndCallback writes the inherited field that delivers results.
     */
    public EndCallback<ProductDetails> mEndCallback;
    public boolean mSelf;

    /**
     * 获取单个产品
     * @param product       产品信息
     * @param self          厂商|零售商
     */
    public V1RemoteProductDataSource(Product product, boolean self) {
        mProduct = product;
        mSelf = self;
        mApiService = V1ApiCenter.create();
    }

    /**
     * Uses the product argument, not mProduct; every call, repeats included, is added to the list
     * that close cancels.
     */
    @Override
    public void getProduct(Product product, EndCallback<ProductDetails> callback) {
        // 获取用户信息
        final User user = YmtApplication.sSelf.user();
        Call<ResponseWrap<ProductDetails>> call;
        if (mSelf) {
            call = mApiService.selfProduct(product.getId(), user.getCompanyId());
        } else {
            call = mApiService.getProduct(product.getId(), user.getCompanyId());
        }
        addCall(call);
        setEndCallback(callback);
        call.enqueue(this);
    }

    @Override
    public void perform(EndCallback<ProductDetails> endCallback) {
        mEndCallback = endCallback;
        getProduct(mProduct, endCallback);
    }

    @Override
    public void rePerform(JsonToken token) {
        if (mEndCallback != null) {
            perform(mEndCallback);
        }
    }
}
