/*
 * Product slideshow on top of PlayProductActivity that also pages through further results.
 * initData reads the page, count, company id and either tags or a category id from the intent,
 * then turns on next-page loading. Each loadNextPage call moves mPage forward and fetches that
 * page, by category when a category id was given and otherwise by company tags. A result is
 * appended to the images. A null result moves mPage back, so the next call asks for the same page
 * again.
 */
package com.solrilio.tvalbum.details;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.solrilio.tvalbum.api.v1.TagProductsRepository;
import com.solrilio.tvalbum.api.v1.V1ProductsRepository;
import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.BaseRepository;
import com.solrilio.tvalbum.data.model.Products;
import com.solrilio.tvalbum.loopplay.PlayProductActivity;
import com.solrilio.tvalbum.utils.Logs;

import java.util.ArrayList;

public class PlayDetailActivity extends PlayProductActivity {

    public int mPage;
    public int mCompanyId;
    public ArrayList<String> mTags;
    /**
     * -1 means no category was given, which makes loadNextPage use the tag-based request.
     */
    public int mCurrentCategoryId = -1;
    public BaseRepository mProductsRepository;

    private void decreasePageIndex() {
        mPage--;
    }

    private void increasePageIndex() {
        mPage++;
    }

    /**
     * Tag-based launch. Keys are literal strings that initData reads back with the same literals;
     * the list must hold parcelable items.
     */
    public static void start(Context context,
                             @NonNull ArrayList list,
                             int position,
                             ArrayList<String> tags,
                             int page,
                             int count,
                             long duration,
                             int companyId) {
        Intent intent = new Intent(context, PlayDetailActivity.class);
        intent.putParcelableArrayListExtra(KEY_IMAGE_LIST, list);
        intent.putExtra(KEY_POSITION, position);
        intent.putStringArrayListExtra("KEY_TAGS", tags);
        intent.putExtra("KEY_COUNT", count);
        intent.putExtra("KEY_PAGE", page);
        intent.putExtra(KEY_DURATION, duration);
        intent.putExtra("KEY_COMPANY_ID", companyId);
        context.startActivity(intent);
    }

    /**
     * Category-based launch. It differs from the tag variant only in storing "KEY_CATEGORY_ID"
     * instead of "KEY_TAGS".
     */
    public static void start(Context context,
                             @NonNull ArrayList list,
                             int position,
                             int categoryId,
                             int page,
                             int count,
                             long duration,
                             int companyId) {
        Intent intent = new Intent(context, PlayDetailActivity.class);
        intent.putParcelableArrayListExtra(KEY_IMAGE_LIST, list);
        intent.putExtra(KEY_POSITION, position);
        intent.putExtra("KEY_CATEGORY_ID", categoryId);
        intent.putExtra("KEY_COUNT", count);
        intent.putExtra("KEY_PAGE", page);
        intent.putExtra(KEY_DURATION, duration);
        intent.putExtra("KEY_COMPANY_ID", companyId);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        // When extras are missing, the page defaults to 1, the count to 1 and the company id to
        // -1.
        mPage = intent.getIntExtra("KEY_PAGE", 1);

        if (intent.hasExtra("KEY_TAGS")) {
            mTags = intent.getStringArrayListExtra("KEY_TAGS");
        }
        // When this extra is absent, the category id stays -1 and paging falls back to tags, which
        // are null if "KEY_TAGS" was also absent.
        if (intent.hasExtra("KEY_CATEGORY_ID")) {
            mCurrentCategoryId = intent.getIntExtra("KEY_CATEGORY_ID", -1);
        }
        int count = intent.getIntExtra("KEY_COUNT", 1);
        mCompanyId = intent.getIntExtra("KEY_COMPANY_ID", -1);
        setCount(count);
        setEnableLoadNext(true);
    }

    @Override
    public void loadNextPage(int current, int total) {
        super.loadNextPage(current, total);
        Logs.logd("分页 ", current + "/" + total);
        // The page is advanced before the request. From page 1 this asks for page 2, and a null
        // response returns mPage to 1 so the next call retries page 2.
        increasePageIndex();
        // Load by category when one was given, otherwise by company tags
        if (mCurrentCategoryId != -1) {
            requestProducts(mCurrentCategoryId, mPage);
        } else {
            requestProducts(mCompanyId, mTags, mPage);
        }
    }

    private void setPage(int page) {
        mPage = page;
    }

    private void requestProducts(int categoryId, int page) {
        // A new repository is built for every request, and the field always holds the latest one.
        mProductsRepository = new V1ProductsRepository(categoryId, page);
        mProductsRepository.request(new EndCallback<Products>() {
            @Override
            public void onEnd(Products products) {
                if (products != null) {
                    addImages(products.getProducts(), true);
                } else {
                    decreasePageIndex();
                }
            }
        });
    }

    private void requestProducts(int companyId, ArrayList<String> tags, int page) {
        mProductsRepository = new TagProductsRepository(companyId, tags, page);
        mProductsRepository.request(new EndCallback<Products>() {
            @Override
            public void onEnd(Products products) {
                if (products != null) {
                    // This appends results the same way as the category request; only the
                    // repository differs.
                    addImages(products.getProducts(), true);
                } else {
                    decreasePageIndex();
                }
            }
        });
    }

}
