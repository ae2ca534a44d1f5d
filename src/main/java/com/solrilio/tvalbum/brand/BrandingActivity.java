/*
 * Builds a two-tab brand screen: a horizontal row of tab labels drives a ViewPager2, because
 * selecting a tab sets the pager to the same index. Page 0 is BrandFragment and page 1 is a
 * four-column product grid of 15 items sharing one picture URL. The grid's focus-search listener
 * sends up, down and forward moves back to the tab row. After the adapter is set, clipping is
 * switched off on the pager's first child so content can draw beyond its bounds.
 */
package com.solrilio.tvalbum.brand;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.app.BaseActivity;
import com.solrilio.tvalbum.data.model.Product;
import com.solrilio.tvalbum.home.Column4GridFragment;
import com.solrilio.tvalbum.level.ImageGridFragment;
import com.solrilio.tvalbum.utils.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌展示
 **/
public class BrandingActivity extends BaseActivity {
    /**
     * Assigned below the tab listener that reads it; the listener reads the field when a selection
     * fires, not when it is registered.
     */
    public ViewPager2 mPager2;
    public static void start(Context context) {
        context.startActivity(new Intent(context, BrandingActivity.class));
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_branding);

        //导航
        HorizontalGridView hgvTab = findViewById(R.id.hgv_tab);

        ArrayObjectAdapter tabAdapter = new ArrayObjectAdapter(new Presenter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(R.layout.navigation_item, parent, false);
                ((TextView) view).setTextSize(15);
                // The 10dp side padding is converted to pixels for setPadding; vertical padding is
                // set to zero.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                view.setPadding(padding, 0, padding, 0);
                ((TextView)view).setTextColor(getResources().getColorStateList(R.color.text_white_black));
                return new ViewHolder(view);
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, Object item) {
                TextView tv = ((TextView) viewHolder.view);
                tv.setText(item.toString());
            }

            @Override
            public void onUnbindViewHolder(ViewHolder viewHolder) {
            }
        });

        hgvTab.setItemSpacing((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()));
        tabAdapter.add("品牌介绍");
        tabAdapter.add("产品列表");

        ItemBridgeAdapter tabBridgeAdapter = new ItemBridgeAdapter(tabAdapter, null);
        // Scales a tab up while it has focus.
        FocusHighlightHelper.setupHeaderItemFocusHighlight(tabBridgeAdapter, true);
        hgvTab.setAdapter(tabBridgeAdapter);
        hgvTab.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                // Tab index and page index match one to one: tab 0 shows BrandFragment and tab 1
                // the product grid.
                mPager2.setCurrentItem(position);
            }
        });

        //ViewPager2
        mPager2 = findViewById(R.id.vp2);
        mPager2.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // ViewPager2 calls this for each page as needed; getItemCount limits positions to
                // 0 and 1, so the final return is not reached.
                switch (position) {
                    case 0: {
                        return BrandFragment.newInstance();
                    }
                    case 1: {
                        List<Product> products = new ArrayList<>();
                        // Fifteen products, each given the same main picture URL.
                        for (int i = 0; i < 15; i++) {
                            Product product = new Product();
                            product.setMainPicture("https://shop.example/uploads/product/main_picture/8168671/tv_thumb_1.jpg");
                            products.add(product);
                        }
                        ImageGridFragment fragment = Column4GridFragment.newInstance(products);
                        fragment.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
                            @Override
                            public View onFocusSearch(View focused, int direction) {
                                // A non-null return becomes the next focus; null leaves the move
                                // to the default search. Up from anywhere but the tab row goes to
                                // the tab row.
                                if (focused != hgvTab && direction == View.FOCUS_UP) {
                                    return hgvTab;
                                }
                                // forward direction depends on the layout direction
                                boolean right2left = ViewCompat.getLayoutDirection(focused) == View.LAYOUT_DIRECTION_RTL;
                                int forward = right2left ? View.FOCUS_LEFT : View.FOCUS_RIGHT;
                                // Down and forward also return the tab row. In a left-to-right
                                // layout forward is FOCUS_RIGHT, so left, and up from the tab row
                                // itself, fall through to null.
                                if (direction == View.FOCUS_DOWN || direction == forward) {
                                    return hgvTab;
                                }
                                return null;
                            }
                        });
                        // Runs each time the pager creates this page's fragment, moving focus back
                        // to the tab row.
                        hgvTab.requestFocus();
                        return fragment;
                    }
                }
                return null;
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });

        // ViewPager2's first child is the RecyclerView holding the pages; turning off child and
        // padding clipping lets views draw outside a page's bounds.
        ViewGroup childAt = (ViewGroup) mPager2.getChildAt(0);
        childAt.setClipChildren(false);
        childAt.setClipToPadding(false);
        Logs.logd("initView: ", childAt.getChildCount() + "");
    }

}
