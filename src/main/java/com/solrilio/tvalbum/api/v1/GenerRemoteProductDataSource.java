/*
 * Loads one page of products for a brand and a tag list, and turns the paged API reply into a
 * Products object holding the items and the total count. perform joins the tags with commas and
 * calls listProducts, which picks the endpoint. call then installs an adapting end callback,
 * registers the call and enqueues it with this object as the Retrofit callback. Subclasses
 * override only listProducts to target another endpoint.
 */
package com.solrilio.tvalbum.api.v1;

import android.text.TextUtils;

import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.BaseRepository;
import com.solrilio.tvalbum.data.RemoteDataSource;
import com.solrilio.tvalbum.data.model.JsonToken;
import com.solrilio.tvalbum.data.model.Product;
import com.solrilio.tvalbum.data.model.Products;

import java.util.ArrayList;

import retrofit2.Call;

public class GenerRemoteProductDataSource extends RemoteDataSource<PagingResponseWrap<ArrayList<Product>>> implements V1TagProductsDataSource, BaseRepository.Perform<Products> {
    public final V1ApiService mApiService;
    public final int mPage;
    public int mCompanyId;
    public ArrayList<String> mTags;
    public EndCallback<Products> mEndCallback;

    public GenerRemoteProductDataSource(int brandId, ArrayList<String> tags, int page) {
        mApiService = V1ApiCenter.SingletonHolder.instance;
        // The brand id is kept in mCompanyId and later passed as the brandId argument.
        mCompanyId = brandId;
        mTags = tags;
        mPage = page;
    }

    public void call(Call<PagingResponseWrap<ArrayList<Product>>> call, EndCallback<Products> endCallback) {
        setEndCallback(new EndCallback<PagingResponseWrap<ArrayList<Product>>>() {
            @Override
            public void onEnd(PagingResponseWrap<ArrayList<Product>> data) {
                // A null delivered by the base class reaches the caller as null, not as an empty
                // Products.
                if (data != null) {
                    Products products = new Products();
                    products.setProducts(data.getData());
                    // The total comes from the reply's count field, independent of how many items
                    // the data list holds.
                    products.setTotal(data.getCount());
                    endCallback.onEnd(products);
                } else {
                    endCallback.onEnd(null);
                }
            }
        });
        addCall(call);
        call.enqueue(this);
    }

    @Override
    public void listProducts(String tabName, int brandId, String tags, int page, EndCallback<Products> endCallback) {
        // tabName is not used; tags arrive as a single comma-joined string.
        call(mApiService.listProductsOfBrands(tags, brandId, page), endCallback);
    }

    @Override
    public void perform(EndCallback<Products> endCallback) {
        mEndCallback = endCallback;
        // For example, tags [red, big] become "red,big".
        String join = TextUtils.join(",", mTags);
        listProducts(null, mCompanyId, join, mPage, endCallback);
    }

    @Override
    public void rePerform(JsonToken jsonToken) {
        if (mEndCallback != null) {
            perform(mEndCallback);
        }
    }
}
