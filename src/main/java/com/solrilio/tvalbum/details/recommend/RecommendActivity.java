/*
 * Shows a grid of products from the same company as the product being viewed, loaded page by page
 * from the recommend repository. initData reads the product and company ids from the launch
 * intent, and initView builds a one-tab header row and wires the RecommendFragment's paging and
 * click listeners. execTask requests page 1, and the fragment asks for later pages. Each page is
 * appended to mProducts and sets mCount from its total. A click passes those shared fields to
 * LeanbackDetailsActivity, together with the fragment's current position.
 */
package com.solrilio.tvalbum.details.recommend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.api.ApiCenter;
import com.solrilio.tvalbum.api.ApiService;
import com.solrilio.tvalbum.api.v1.V1RecommendProductRepository;
import com.solrilio.tvalbum.api.v1.V1RemoteRecommendDataSource;
import com.solrilio.tvalbum.app.BaseActivity;
import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.model.Product;
import com.solrilio.tvalbum.data.model.Products;
import com.solrilio.tvalbum.details.LeanbackDetailsActivity;
import com.solrilio.tvalbum.level.LoadNextPageListener;

import java.util.ArrayList;

public class RecommendActivity extends BaseActivity {

    public RecommendFragment mRecommendFragment;
    public ApiService mApiProvider;
    /**
     * Holds every product received so far, in arrival order. It stays null until the first result
     * that has a product list.
     */
    public ArrayList<Product> mProducts;
    /**
     * Total reported by the latest page rather than the size of mProducts; each response
     * overwrites it.
     */
    public int mCount;

    /**
     * Each page request replaces this with a fresh repository, so only the latest one is kept.
     */
    public V1RecommendProductRepository mRepository;

    public static final String KEY_PRODUCT_ID = "KEY_PRODUCT_ID";
    public int mProductId;
    public int mCompanyId;

    /**
     * The company id travels under a literal key string, and initData must read it with the same
     * string.
     */
    public static void start(Context context, int productId, int companyId) {
        Intent intent = new Intent(context, RecommendActivity.class);
        intent.putExtra(KEY_PRODUCT_ID, productId);
        intent.putExtra("KEY_COMPANY_ID", companyId);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        // Both ids default to -1 when the extra is absent. Requests below are built from the
        // company id only.
        mProductId = intent.getIntExtra(KEY_PRODUCT_ID, -1);
        mCompanyId = intent.getIntExtra("KEY_COMPANY_ID", -1);

        mApiProvider = ApiCenter.create();
    }

    @Override
    public void initView() {
        // The layout is set first so that the findViewById calls below can find hgv and
        // grid_fragment.
        setContentView(R.layout.activity_recommend);
        super.initView();

        HorizontalGridView horizontalGridView = findViewById(R.id.hgv);
        // Converts 15dp to pixels for the current display density, e.g. 30px at density 2.0.
        horizontalGridView.setHorizontalSpacing((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()));

        // This inline presenter renders each header item as an inflated tab_button TextView that
        // shows the item's toString(); a null item leaves the text as inflated.
        ArrayObjectAdapter arrayObjectAdapter = new ArrayObjectAdapter(new Presenter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent) {
                View view = getLayoutInflater().inflate(R.layout.tab_button, parent, false);
                return new ViewHolder(view);
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, Object item) {
                if (item != null)
                    ((TextView)viewHolder.view).setText(item.toString());
            }

            @Override
            public void onUnbindViewHolder(ViewHolder viewHolder) {

            }
        });

        horizontalGridView.setAdapter(new ItemBridgeAdapter(arrayObjectAdapter));
        // The header holds a single fixed label, and no selection of it is handled here.
        arrayObjectAdapter.add("同品牌产品");

        // The fragment is declared in the layout, so it is looked up by id rather than added. If
        // it is absent, no paging or click handling is wired.
        mRecommendFragment = (RecommendFragment)getSupportFragmentManager().findFragmentById(R.id.grid_fragment);

        if (mRecommendFragment != null) {
            mRecommendFragment.setLoadNextPageListener(new LoadNextPageListener() {
                @Override
                public void onPageNext(int pageNum) {
                    // The fragment decides when another page is needed and supplies its number.
                    requestProducts(pageNum);
                }
            });

            mRecommendFragment.setOnItemViewClickedListener(new OnItemViewClickedListener() {
                @Override
                public void onItemClicked(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder viewHolder1, Row row) {
                    // The clicked item argument is ignored; the fragment's position is passed
                    // along with the accumulated list and total.
                    int position = mRecommendFragment.getPosition();
                    LeanbackDetailsActivity.start(mRecommendFragment, position, mProducts, mCount, null, 1, mCompanyId);
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Builds a new data source and repository for every call, keyed by company id and page number.
     * On success it appends the page to the shared list and forwards it to the grid.
     */
    private void requestProducts(int page) {
        V1RemoteRecommendDataSource dataSource = new V1RemoteRecommendDataSource(mCompanyId, page);
        mRepository = new V1RecommendProductRepository(dataSource);
        mRepository.request(new EndCallback<Products>() {
            @Override
            public void onEnd(Products result) {
                // A null result or null product list leaves mCount, mProducts and the grid
                // unchanged.
                if (result != null && result.getProducts() != null) {
                    mCount = result.getTotal();
                    if (mProducts == null) {
                        mProducts = new ArrayList<Product>();
                    }

                    mProducts.addAll(result.getProducts());

                    if (mRecommendFragment != null) {
                        // The flag is true only for page 1 or lower, e.g. page 1 passes true and
                        // page 2 passes false.
                        mRecommendFragment.updateImages(result.getProducts(), page <= 1);
                    }
                }
            }
        });
    }

    @Override
    public void execTask() {
        // Only the first page is requested here; further pages arrive through the fragment's
        // load-next listener.
        requestProducts(1);
    }
}
