/*
 * Shows one company's own products: SelfCategoryRepository lists its categories, and picking one
 * loads that category's products page by page into the inherited image grid. start passes the
 * company id and name as extras, the header shows the name, and the sub-category row is hidden, so
 * a category leads straight to its products. listProducts serves both the first page and later
 * pages asked for by the grid's LoadNextPageListener, replacing the grid only for page one or
 * below. The grid's click handler opens details with the current list and page, and its focus
 * handler sends focus out of the grid to the category row.
 */
package com.solrilio.tvalbum.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.api.v1.SelfCategoryRepository;
import com.solrilio.tvalbum.api.v1.V1ProductsRepository;
import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.model.Products;
import com.solrilio.tvalbum.data.model.Tag;
import com.solrilio.tvalbum.details.LeanbackDetailsActivity;
import com.solrilio.tvalbum.level.ImageGridFragment;
import com.solrilio.tvalbum.level.LevelProductActivity;
import com.solrilio.tvalbum.level.LoadNextPageListener;
import com.solrilio.tvalbum.utils.Logs;

import java.util.ArrayList;
import java.util.List;

public class SelfProductActivity extends LevelProductActivity {

    /**
     * The name is read back by initHeaderBar, and the id by the inherited getCompanyId.
     */
    public static void start(Context context, int companyId, String companyName){
        Intent intent = new Intent(context, SelfProductActivity.class);
        intent.putExtra(KEY_COMPANY_ID, companyId);
        intent.putExtra(KEY_COMPANY_NAME, companyName);
        context.startActivity(intent);
    }

    @Override
    public void initHeaderBar() {
        super.initHeaderBar();

        // Layouts without this view keep the inherited header text.
        TextView tvCompanyName = findViewById(R.id.tv_home);
        if (tvCompanyName == null) {
            return;
        }
        tvCompanyName.setText(getIntent().getStringExtra(KEY_COMPANY_NAME));
    }

    @Override
    public void listCategory(int companyId) {
        // Copies only the id and name into new Tag objects; a null list gives an empty category
        // list.
        new SelfCategoryRepository(companyId).request(new EndCallback<List<Tag>>(){

            @Override
            public void onEnd(List<Tag> tags) {
                List<Tag> intentTags = new ArrayList<>();
                if (tags != null) {
                    for (Tag tag : tags) {
                        Tag newTag = new Tag();
                        newTag.setId(tag.getId());
                        newTag.setName(tag.getName());
                        intentTags.add(newTag);
                    }
                }

                updateCategories(intentTags);
            }
        });
    }

    @Override
    public void listSubCategory(int companyId, Tag tag) {
        // With no sub-category level, picking a category loads its first page directly, using the
        // tag id as the category id.
        listProducts(companyId, tag.getId(), 1);
    }

    public void listProducts(int companyId, int categoryId, int pageIndex) {
        // pageIndex 1 or below replaces the grid and higher pages append; a null result changes
        // nothing.
        new V1ProductsRepository(categoryId, pageIndex).request(new EndCallback<Products>(){

            @Override
            public void onEnd(Products result) {
                if (result != null && result.getProducts() != null) {
                    setCount(result.getTotal());
                    updateProducts(result.getProducts(), pageIndex <= 1);
                }
            }
        });
    }

    @Override
    public void initSubCategory(final BaseGridView hgvCategory) {
        // Hidden, so the grid's focus goes to mHgvCategory instead.
        hgvCategory.setVisibility(View.GONE);
    }

    @Override
    public void initProductGrid(ImageGridFragment gridFragment) {
        gridFragment.setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {

                // The grid fragment's own position, which indexes mProducts when opening details.
                int position = mImageGridFragment.getPosition();

                // The page the grid has reached, so the details screen goes on after it.
                LeanbackDetailsActivity.start(mImageGridFragment, position,
                        mProducts, getCount(), getCurrentCategory().getId(), mImageGridFragment.mLoadNextGridListener.mPageIndex,
                        getCompanyId());
            }
        });

        gridFragment.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
            @Override
            public View onFocusSearch(View focused, int direction) {
                // Up from anywhere but the category row moves to it; up from the row itself falls
                // through.
                if (focused != mHgvCategory && direction == View.FOCUS_UP){
                    return mHgvCategory;
                }

                // Forward is left in right-to-left layouts and right otherwise.
                boolean isRtl = ViewCompat.getLayoutDirection(focused)
                        == ViewCompat.LAYOUT_DIRECTION_RTL;
                int focusDirection = isRtl ? View.FOCUS_LEFT : View.FOCUS_RIGHT;

                // Down or forward also go to the category row; any other direction returns null
                // for the default search.
                if (direction == View.FOCUS_DOWN || direction == focusDirection) {
                    return mHgvCategory;
                }

                return null;
            }
        });

        gridFragment.setLoadNextPageListener(new LoadNextPageListener() {

            @Override
            public void onPageNext(int page) {
                Logs.logd("onPageNext: ", ""+page);

                // Each page is asked for the category current at that moment, with the page number
                // the grid supplies.
                listProducts(getCompanyId(), getCurrentCategory().getId(), page);
            }
        });
    }

}
