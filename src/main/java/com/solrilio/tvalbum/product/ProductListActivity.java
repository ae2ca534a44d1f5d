/*
 * Base screen that loads a company's categories, subcategories and pages of products through
 * repositories and hands each result to hook methods that do nothing here. An optional tag level
 * read from the launching intent scopes the category requests, and mCount keeps the total from the
 * last product page that arrived.
 */
package com.solrilio.tvalbum.product;

import android.content.Intent;
import android.os.Bundle;

import com.solrilio.tvalbum.api.v1.TagProductsRepository;
import com.solrilio.tvalbum.api.v1.TagsRemoteDataSource;
import com.solrilio.tvalbum.api.v1.TagsRepository;
import com.solrilio.tvalbum.app.BaseActivity;
import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.model.Product;
import com.solrilio.tvalbum.data.model.Products;
import com.solrilio.tvalbum.data.model.Tag;

import java.util.ArrayList;
import java.util.List;

public class ProductListActivity extends BaseActivity {
    public static final String KEY_TAG_LEVEL = "KEY_TAG_LEVEL";

    public String mTagLevel;
    public int mCount;

    public int getCount() {
        return mCount;
    }

    @Override
    public void initData() {
        super.initData();

        Intent intent = getIntent();
        // Without the extra, mTagLevel stays null and is passed as null to the category data
        // sources.
        if(intent.hasExtra(KEY_TAG_LEVEL)){
            mTagLevel = intent.getStringExtra(KEY_TAG_LEVEL);
        }
    }

    @Override
    public void initView() {
        super.initView();
    }

    public void listCategory(int companyId) {
        TagsRepository tagsRepository = new TagsRepository(new TagsRemoteDataSource(companyId, mTagLevel));
        tagsRepository.request(new EndCallback<List<Tag>>() {
            @Override
            public void onEnd(List<Tag> tags) {
                updateCategories(tags);
            }
        });
    }

    public void listSubCategory(int companyId, Tag parent) {
        // Subcategories are requested by the parent tag's name, at the same tag level.
        TagsRepository tagsRepository = new TagsRepository(new TagsRemoteDataSource(companyId, mTagLevel, parent.getName()));
        tagsRepository.request(new EndCallback<List<Tag>>() {
            @Override
            public void onEnd(List<Tag> tags) {
                updateSubCategories(tags);
            }
        });
    }

    public void listProducts(ArrayList<String> tags, int companyId, int page) {
        // A null or empty tag list sends no request and leaves mCount and the shown products
        // unchanged.
        if (tags == null || tags.isEmpty()) {
            return;
        }
        TagProductsRepository repository = new TagProductsRepository(companyId, tags, page);
        repository.request(new EndCallback<Products>() {
            @Override
            public void onEnd(Products products) {
                // A null answer is dropped without touching mCount.
                if(products != null) {
                    mCount = products.getTotal();
                    // Page 0 or 1 counts as the first page, so page 1 passes true and page 2
                    // passes false.
                    updateProducts(products.getProducts(), page <= 1);
                }
            }
        });
    }

    public void setCount(int count){
        this.mCount = count;
    }

    public void updateCategories(List<Tag> tags) {
    }

    public void updateSubCategories(List<Tag> tags) {
    }

    public void updateProducts(List<Product> products, boolean isFirstPage){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
