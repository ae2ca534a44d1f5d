/*
 * Fetches one page of products by category id or by a list of tag names, and converts each paged
 * answer into a Products object carrying the list and the total count. The category constructor
 * leaves mTags null and the tag constructor leaves mCategoryId at -1, which is how perform chooses
 * the request. perform keeps its callback so rePerform can run the same request again.
 */
package com.solrilio.tvalbum.api.v1;

import android.text.TextUtils;

import com.solrilio.tvalbum.api.product.list.ProductsDataSource;
import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.BaseRepository;
import com.solrilio.tvalbum.data.RemoteDataSource;
import com.solrilio.tvalbum.data.model.JsonToken;
import com.solrilio.tvalbum.data.model.Product;
import com.solrilio.tvalbum.data.model.Products;
import com.solrilio.tvalbum.utils.Logs;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * 产品列表远端数据源
 *
 */
public class V1RemoteProductsDataSource
        extends RemoteDataSource<PagingResponseWrap<ArrayList<Product>>>
        implements ProductsDataSource, V1TagProductsDataSource, BaseRepository.Perform<Products> {
    public final V1ApiService mApiService;
    public final int mPage;
    public EndCallback<Products> mEndCallback;
    /**
     * -1 means no category; the tag constructor keeps this value, so perform falls through to the
     * tag branch.
     */
    public int mCategoryId = -1;
    public int mCompanyId;
    public ArrayList<String> mTags;

    /**
     * 获取产品列表
     * @param page          页索引
     */
    public V1RemoteProductsDataSource(int categoryId, int page) {
        mApiService = V1ApiCenter.create();
        mCategoryId = categoryId;
        mPage = page;
    }

    public V1RemoteProductsDataSource(int companyId, ArrayList<String> tags, int page) {
        mApiService = V1ApiCenter.create();
        mCompanyId = companyId;
        mTags = tags;

        mPage = page;
    }

    private void call(Call<PagingResponseWrap<ArrayList<Product>>> call,
                      final EndCallback<Products> callback) {
        // Adapter from the raw paged answer to Products: getData becomes the product list and
        // getCount the total; a null answer ends the caller's callback with null.
        setEndCallback(new EndCallback<PagingResponseWrap<ArrayList<Product>>>() {
            @Override
            public void onEnd(PagingResponseWrap<ArrayList<Product>> response) {
                if (response != null) {
                    final Products products = new Products();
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

    /**
     * categoryId is sent as category_id; perform passes mCategoryId here.
     */
    @Override
    public void listProducts(int categoryId, int page, EndCallback<Products> callback) {
        Call<PagingResponseWrap<ArrayList<Product>>> call =
                mApiService.listSelfProducts(categoryId, page);
        call(call, callback);
    }

    @Override
    public void perform(EndCallback<Products> endCallback) {
        mEndCallback = endCallback;
        // With tags [A, B] and mCategoryId -1, tagNames is A,B and firstTag is A; if neither
        // branch applies, only a debug line is logged and endCallback is never called.
        if (mCategoryId != -1) {
            listProducts(mCategoryId, mPage, endCallback);
        } else if(mTags != null && !mTags.isEmpty()){
            String firstTag = mTags.get(0);
            String tagNames = TextUtils.join(",", mTags);
            listProducts(firstTag, mCompanyId, tagNames, mPage, endCallback);
        } else {
            Logs.logd("perform: ", "请求产品无参数");
        }
    }

    @Override
    public void rePerform(JsonToken token) {
        if (mEndCallback != null) {
            perform(mEndCallback);
        }
    }

    @Override
    public void listProducts(String tag, int companyID, String tags, int page,
                             EndCallback<Products> callback) {
        // Only tags, companyID and page go into the request; the tag argument is not sent.
        Call<PagingResponseWrap<ArrayList<Product>>> call =
                mApiService.filterProducts(tags, companyID, page);
        call(call, callback);
    }
}
