package com.solrilio.tvalbum.search;

import android.text.TextUtils;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.solrilio.tvalbum.api.ApiCenter;
import com.solrilio.tvalbum.api.v1.TagProductsRepository;
import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.model.Product;
import com.solrilio.tvalbum.data.model.Products;
import com.solrilio.tvalbum.details.LeanbackDetailsActivity;
import com.solrilio.tvalbum.filter.FilterDetailsActivity;
import com.solrilio.tvalbum.home.MainGridFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductGridFragment extends MainGridFragment {
    public TagProductsRepository mTagProductsRepository;
    public ArrayList<String> mTags;
    public int mPage;
    public int mCompanyId;
    public String mName;
    public String mFilter;

    /**
     * One page of the search that Search3Activity set in mName and mFilter. The bare answer holds
     * no count, so the grid keeps asking for the next page until one comes back empty.
     */
    @Override
    public void requestProducts(final int companyId, ArrayList<String> tags, int page) {
        final String name = mName;
        ApiCenter.create().searchByTags(name, companyId, mFilter, page).enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                // An answer for a keyword typed over since then is dropped.
                if (isSameText(name, mName)) {
                    setTotal(updateProducts(response.body()) ? Integer.MAX_VALUE : mList.size());
                }
            }

            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {
                decrease();
            }
        });
    }

    private String nullToEmpty(String text) {
        // Null and the literal text "null" both become "".
        return text == null ? "" : text.equals("null") ? "" : text;
    }

    private boolean isSameText(String text, String other) {
        return TextUtils.equals(text, other);
    }

    /**
     * Skips the request when tags (compared by content), company id and page all match the last
     * call. While mTags is null, nothing ever counts as the same.
     */
    public void listProducts(int companyId, ArrayList<String> tags, int page,EndCallback<Boolean> endCallback){
        boolean isSameTags = mTags != null
                && mTags.equals(tags);
        boolean isSameCompanyId = mCompanyId == companyId;
        boolean isSamePage = mPage == page;
        if (isSameTags && isSameCompanyId && isSamePage) {
            return;
        }
        // State is recorded before the request, so an identical call made while the request is
        // pending is also skipped.
        mTags = tags;
        mCompanyId = companyId;
        mPage = page;
        // Page 1 resets paging before fetching.
        if(page == 1) {
            resetPage();
        }
        mTagProductsRepository = new TagProductsRepository(companyId, tags, page);
        mTagProductsRepository.request(new EndCallback<Products>(){

            @Override
            public void onEnd(Products results) {
                if(results != null && results.getProducts() != null) {
                    setTotal(results.getTotal());
                    // endCallback fires only when updateProducts returns true. It may be null, as
                    // it is from onPageNext.
                    if(updateProducts(results.getProducts()) && endCallback != null){
                        endCallback.onEnd(true);
                    }
                } else {
                    // On a null result the grid is cleared only on the first page, and decrease()
                    // runs in every case. The failed page is no longer recorded, so asking it
                    // again is not skipped; onPageNext asks by the grid's own page, not this one.
                    if (getPage() == 1) {
                        clear();
                    }
                    decrease();
                    mPage = 0;
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageNext(int page) {
        // Keeps the last search, or the last tags and company id; only the page changes.
        if (!TextUtils.isEmpty(mName)) {
            requestProducts(mCompanyId, mTags, page);
            return;
        }
        listProducts(mCompanyId, mTags, page, null);
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        int idx = mVerticalGridView.getSelectedPosition();
        // Hands the selected index, the whole current list with its size, and the paging state to
        // the details screen, which pages on by the search or by the tags.
        if (!TextUtils.isEmpty(mName)) {
            FilterDetailsActivity.start(this, idx, mList, mList.size(), getPage(), mName, mCompanyId, mFilter);
            return;
        }
        LeanbackDetailsActivity.start(ProductGridFragment.this, idx, mList, mList.size(), mTags, getPage(), mCompanyId);
    }
}
