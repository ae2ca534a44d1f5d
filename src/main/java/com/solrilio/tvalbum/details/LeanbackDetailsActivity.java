/*
 * Leanback product details screen that shows products as full-screen pages in a horizontal grid,
 * where each page's first child is a vertical ViewPager2. The two start overloads pack the same
 * extras and differ only in passing tags or a category id, then start the activity for a result
 * with REQUEST_CODE. findGridView must run before setAdapter, registerOnPageChangeCallback or
 * setHorizontalPosition, because they all use the grid it looks up. Grid selection changes are
 * relayed to onPageChange with the selected product and its vertical pager. Left and right keys
 * reach the page hooks, which do nothing here.
 */
package com.solrilio.tvalbum.details;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.data.model.Product;

import java.util.ArrayList;

public class LeanbackDetailsActivity extends DetailsActivity {

    public HorizontalGridView mHorizontalGridView;


    /**
     * Tag-based launch. The company id goes under the literal key "KEY_COMPANY_ID" rather than a
     * shared constant, so whatever reads it must use the same literal.
     */
    public static void start(Fragment fragment,
                             int position,
                             ArrayList<Product> list,
                             int count,
                             ArrayList<String> tags,
                             int page,
                             int companyId) {
        Intent intent = new Intent(fragment.getContext(), LeanbackDetailsActivity.class);
        intent.putExtra(KEY_POSITION, position);
        intent.putExtra(KEY_COUNT, count);
        intent.putParcelableArrayListExtra(KEY_ITEMS, list);
        intent.putStringArrayListExtra(KEY_TAGS, tags);
        intent.putExtra(KEY_PAGE, page);
        intent.putExtra("KEY_COMPANY_ID", companyId);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Category-based launch, identical to the tag variant except that it stores KEY_CATEGORY_ID
     * instead of KEY_TAGS.
     */
    public static void start(Fragment fragment,
                             int position,
                             ArrayList<Product> list,
                             int count,
                             int categoryId,
                             int page,
                             int companyId) {
        Intent intent = new Intent(fragment.getContext(), LeanbackDetailsActivity.class);
        intent.putExtra(KEY_POSITION, position);
        intent.putExtra(KEY_COUNT, count);
        intent.putParcelableArrayListExtra(KEY_ITEMS, list);
        intent.putExtra(KEY_CATEGORY_ID, categoryId);
        intent.putExtra(KEY_PAGE, page);
        intent.putExtra("KEY_COMPANY_ID", companyId);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void attachContentView() {
        setContentView(R.layout.actiivty_product_details_leanback);
    }

    @Override
    public void autoPlay(long delayMillis) {
        super.autoPlay(delayMillis);
    }

    @Override
    public void findGridView() {
        mHorizontalGridView = findViewById(R.id.hgv);
        // Prefetching and caching three pages keeps neighbouring pages bound, so stepping one page
        // left or right can reuse a ready view.
        mHorizontalGridView.setInitialPrefetchItemCount(3);
        mHorizontalGridView.setItemViewCacheSize(3);
        mHorizontalGridView.getLayoutManager().setItemPrefetchEnabled(true);
        // Fixed size tells the grid that changes to its items do not change its own size, so it
        // skips re-measuring itself.
        mHorizontalGridView.setHasFixedSize(true);
    }

    @Override
    public int getHorizontalViewPosition() {
        return mHorizontalGridView.getSelectedPosition();
    }

    @Override
    public void onDirectionKeyDown(int keyCode, KeyEvent event) {
        // The base handling runs first; only left and right then also call the page hooks, and
        // other direction keys go to the base class alone.
        super.onDirectionKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            onPageLeft();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            onPageRight();
        }
    }

    @Override
    public void onPageLeft() {
    }

    @Override
    public void onPageRight() {
    }

    @Override
    public void registerOnPageChangeCallback() {
        mHorizontalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {

            // Starts at 0, so the repeat check below never filters position 0. Selecting 2 and
            // then 2 again ignores the second call, but selecting 0 twice passes both times.
            public int mPreviousPosition;

            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child,
                                                  int position, int subposition) {
                // With no items, or a lost selection, the grid reports no child: nothing is shown.
                if (child == null) {
                    return;
                }
                // Ignore repeated selection of the same page
                if (mPreviousPosition > 0 && position == mPreviousPosition) {
                    return;
                }
                // The position is stored before onPageChange runs, so code in onPageChange sees
                // the new horizontal position.
                setHorizontalPosition(position);
                mPreviousPosition = position;
                // The cast holds because setAdapter always wraps the items in an
                // ItemBridgeAdapter; getItem returns the Product bound to this page.
                ItemBridgeAdapter.ViewHolder bridgeViewHolder = (ItemBridgeAdapter.ViewHolder) parent.getChildViewHolder(child.itemView);
                Product product = (Product) bridgeViewHolder.getItem();

                ViewGroup itemView = (ViewGroup) child.itemView;
                // This relies on the page layout's root being a ViewGroup whose first child is the
                // ViewPager2.
                ViewPager2 viewPager2 = (ViewPager2) itemView.getChildAt(0);
                LeanbackDetailsActivity.this.onPageChange(position, product, viewPager2);
            }

            @Override
            public void onChildViewHolderSelectedAndPositioned(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int position, int subposition) {

            }
        });

    }

    @Override
    public void setAdapter(ArrayObjectAdapter adapter) {
        // A new bridge with a null presenter selector lets the ArrayObjectAdapter's own presenter
        // create and bind the pages.
        ItemBridgeAdapter bridgeAdapter = new ItemBridgeAdapter(adapter, null);
        mHorizontalGridView.setAdapter(bridgeAdapter);
    }

    @Override
    public void setHorizontalPosition() {
        // Moving the selection to the stored position triggers the selection listener again, which
        // reports the page unless it repeats the previous non-zero position.
        mHorizontalGridView.setSelectedPosition(getHorizontalPosition());
    }
}
