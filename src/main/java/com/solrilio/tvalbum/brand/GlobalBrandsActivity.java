/*
 * Android TV screen that lists brand categories down one side and a paged grid of their products
 * beside it, built on LevelProductActivity's hooks. listCategory fetches tags through
 * TagsRepository and passes plain id-and-name copies to updateCategories. Picking a category runs
 * listSubCategory, which starts page 1 of listProducts. Every product query adds PAGE_TAG_NAME to
 * its tag list, and the total count is set only from page 1. Back presses first try to move focus
 * from the product grid up to the category list.
 */
package com.solrilio.tvalbum.brand;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseGridView;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.api.v1.BrandsProductRepository;
import com.solrilio.tvalbum.api.v1.TagsRemoteDataSource;
import com.solrilio.tvalbum.api.v1.TagsRepository;
import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.model.Products;
import com.solrilio.tvalbum.data.model.Tag;
import com.solrilio.tvalbum.level.ImageGridFragment;
import com.solrilio.tvalbum.level.LevelProductActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 全球品牌
 */
public class GlobalBrandsActivity extends LevelProductActivity {

    /**
     * Level key sent to TagsRemoteDataSource together with companyId and PAGE_TAG_NAME when the
     * category tags are loaded.
     */
    public String TAG_LEVEL = "leveltags";

    /**
     * Sent as the page tag when loading categories, and appended to every product query's tag list
     * in listProducts.
     */
    public String PAGE_TAG_NAME = "入驻高端卖场";

    /**
     * Launch helper: puts the company id and name into the intent under the parent's keys.
     */
    public static void start(Context context, int companyId, String companyName) {
        Intent intent = new Intent(context, GlobalBrandsActivity.class);
        intent.putExtra(KEY_COMPANY_ID, companyId);
        intent.putExtra(KEY_COMPANY_NAME, companyName);
        context.startActivity(intent);
    }

    @Override
    public View generateCategoryItemView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.navigation_item, parent, false);
    }

    @Override
    public int[] getCategoryItemBackground() {
        return new int[]{R.drawable.bg_brand_navigation_item, R.drawable.bg_brand_navigation_item_checked};
    }

    /**
     * Ignores the layoutResID it is given and always inflates activity_global_brands, whatever id
     * the parent passes.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_global_brands);
    }

    @Override
    public boolean focusScaleCategory() {
        return false;
    }

    @Override
    public void initCategory(BaseGridView categoryView) {
        super.initCategory(categoryView);
        // Converts 15dp to pixels and truncates to int; at density 2.0 this gives 30px between
        // category rows.
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        categoryView.setVerticalSpacing(space);
    }

    @Override
    public void initProductGrid(ImageGridFragment imageGridFragment) {
        // Grid options are set before super.initProductGrid runs, so they are already in place
        // during the parent's setup.
        imageGridFragment.setConnectNext(false);
        // A 5dp corner radius kept as a float, e.g. 10.0px at density 2.0.
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        imageGridFragment.setImageCornersRadius(radius);
        super.initProductGrid(imageGridFragment);
    }

    @Override
    public void listCategory(int companyId) {
        TagsRemoteDataSource tagsRemoteDataSource = new TagsRemoteDataSource(companyId, TAG_LEVEL, PAGE_TAG_NAME);
        TagsRepository tagsRepository = new TagsRepository(tagsRemoteDataSource);
        tagsRepository.request(new EndCallback<List<Tag>>() {
            @Override
            public void onEnd(List<Tag> tags) {
                // A null result leaves the current categories untouched and calls nothing.
                if (tags == null) {
                    return;
                }
                // Builds new Tag objects that carry only the id and name, so no other fields of
                // the fetched tags reach the category list.
                List<Tag> categories = new ArrayList<>();
                for (Tag curt : tags) {
                    Tag tag = new Tag();
                    tag.setId(curt.getId());
                    tag.setName(curt.getName());
                    categories.add(tag);
                }
                updateCategories(categories);
            }
        });
    }

    @Override
    public void listProducts(ArrayList<String> tagNames, int companyId, final int pageIndex) {
        // Later pages come from LevelProductActivity.onPageNext with the category alone.
        tagNames.add(PAGE_TAG_NAME);
        // Note that tagNames is changed in place, so the list the caller passed in now also holds
        // PAGE_TAG_NAME.
        BrandsProductRepository brandsProductRepository = new BrandsProductRepository(companyId, tagNames, pageIndex);
        brandsProductRepository.request(new EndCallback<Products>() {
            @Override
            public void onEnd(Products products) {
                if (products == null || products.getProducts() == null) {
                    return;
                }
                // The total is taken only from the first page, so paging further does not reset
                // the count.
                if (pageIndex == 1) {
                    setCount(products.getTotal());
                }
                // The flag is true for page 1 (or lower) and false for pages 2 and up.
                updateProducts(products.getProducts(), pageIndex <= 1);
            }
        });
    }

    @Override
    public void listSubCategory(int companyId, Tag tag) {
        // A fresh single-entry list holding the chosen tag's name, which listProducts then extends
        // with PAGE_TAG_NAME.
        ArrayList<String> tags = new ArrayList<>();
        tags.add(tag.getName());
        setCategories(tags);
        listProducts(tags, companyId, 1);
    }

    @Override
    public void onBackPressed() {
        if (mImageGridFragment != null) {
            // When upFocus reports true, the back press is used up and the activity stays open;
            // otherwise normal back handling runs.
            if (upFocus(mImageGridFragment.getView(), mHgvCategory)) {
                return;
            }
        }
        super.onBackPressed();
    }
}
