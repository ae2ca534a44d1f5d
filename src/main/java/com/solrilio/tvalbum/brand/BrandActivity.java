/*
 * Shows a brand page for TV: a small preview video, a horizontal row of category labels and a
 * four-column grid of product thumbnails, all built in initView. Pressing center or enter on the
 * video hides the play button, enlarges the video through fullscreen and starts playback;
 * onBackPressed shrinks it again, reading the fullscreen state from the video parent's layout
 * width rather than from a field. Selecting a category empties mAdapter and appends a shuffled
 * batch of the same 12 URLs. Selecting one of the last four positions appends another batch, so
 * the grid keeps growing as focus moves down. Clicking a tile opens DetailsActivity with the URL
 * stored in its view tag.
 */
package com.solrilio.tvalbum.brand;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.app.BaseActivity;
import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.utils.Logs;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 品牌展示
 **/
public class BrandActivity extends BaseActivity {
    /**
     * Resized by fullscreen and checked by onBackPressed; its parent's width is the only record of
     * whether the video is fullscreen.
     */
    public VideoView videoView;
    /**
     * Shared with addProducts, which checks it for an ongoing layout pass before changing
     * mAdapter.
     */
    public VerticalGridView vgvProduct;
    /**
     * Holds product URL strings; the tile presenter binds them, and changeCategory and addProducts
     * clear and extend it.
     */
    public ArrayObjectAdapter mAdapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BrandActivity.class));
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
        setContentView(R.layout.activity_brand);
        super.initView();

        //视频
        View ibPlay = findViewById(R.id.ib_video_play);
        videoView = findViewById(R.id.video_view);
        // Returning false lets the key go on to the default handling after playback has been
        // started.
        videoView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    ibPlay.setVisibility(View.GONE);
                    fullscreen(true);
                    videoView.start();
                }
                return false;
            }
        });
        // Only sets the source; nothing plays until the key listener above calls start.
        videoView.setVideoPath("http://media.example/public-retailer-default.mp4");

        //导航
        HorizontalGridView hgvCategory = findViewById(R.id.hgv_category);
        hgvCategory.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // The base call resets outRect to zero on every side, so each item starts with no
                // extra offset before the inset below is applied.
                super.getItemOffsets(outRect, ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition(), parent);
                // Uses the child's adapter position. Only item 0 gets a 24dp left inset on top of
                // the 20dp item spacing.
                int index = parent.getChildAdapterPosition(view);
                if (index == 0) {
                    outRect.left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
                }
            }
        });
        hgvCategory.setItemSpacing((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        // Plain TextViews made focusable so the D-pad can land on each label; binding only sets
        // the text, so unbinding has nothing to release.
        ArrayObjectAdapter categoryAdapter = new ArrayObjectAdapter(new Presenter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent) {
                TextView textView = new TextView(parent.getContext());
                textView.setFocusable(true);
                return new ViewHolder(textView);
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, Object item) {
                TextView textView = (TextView) viewHolder.view;
                textView.setText(item.toString());
            }

            @Override
            public void onUnbindViewHolder(ViewHolder viewHolder) {

            }
        });
        categoryAdapter.add("热门风格");
        categoryAdapter.add("全屋套系");
        categoryAdapter.add("沙发");
        categoryAdapter.add("床");
        categoryAdapter.add("餐厅");
        categoryAdapter.add("客厅");
        categoryAdapter.add("卧室");
        categoryAdapter.add("办公");
        ItemBridgeAdapter categoryBridgeAdapter = new ItemBridgeAdapter(categoryAdapter, null);
        // Scales a label up while it has focus, in the style of Leanback header items.
        FocusHighlightHelper.setupHeaderItemFocusHighlight(categoryBridgeAdapter, true);
        hgvCategory.setAdapter(categoryBridgeAdapter);
        // Every selection change, whichever label it lands on, replaces the product grid through
        // changeCategory.
        hgvCategory.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                changeCategory(position);
            }
        });

        //商品
        vgvProduct = findViewById(R.id.vgv_products);
        vgvProduct.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // As in the category row, the base call zeroes the rect first.
                super.getItemOffsets(outRect, ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition(), parent);
                // Uses the index among the grid's attached child views: children 0, 4, 8 and so on
                // get the 24dp left inset.
                int index = parent.indexOfChild(view);
                if (index % 4 == 0) {
                    outRect.left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
                }
            }
        });
        // The tile width formula, the left-inset modulus and the load-more threshold below all
        // assume four columns, so a change here has to be matched in each.
        vgvProduct.setNumColumns(4);
        vgvProduct.setItemSpacing((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));

        mAdapter = new ArrayObjectAdapter(new Presenter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent) {
                final SimpleDraweeView sdv = new SimpleDraweeView(parent.getContext());
                sdv.getHierarchy().setPlaceholderImage(R.drawable.ic_image_default);
                // Tile width splits the screen width, less twice this 48dp pad and four item
                // spacings, into four. At density 1 on a 1920px wide screen with 20px spacing:
                // (1920 - 96 - 80) / 4 = 436px.
                float pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
                // Read when the holder is created, so it reflects the setItemSpacing call made
                // before the adapter was set.
                int spacing = vgvProduct.getHorizontalSpacing();
                int width = (getResources().getDisplayMetrics().widthPixels - 2 * (int) pad - 4 * spacing) / 4;
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                sdv.setFocusable(true);
                sdv.setFocusableInTouchMode(true);
                sdv.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                // 16:9; with the width fixed and the height WRAP_CONTENT, the view derives its
                // height from this ratio, so a 436px tile is about 245px tall.
                sdv.setAspectRatio(1.7777778f);
                sdv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is the URL set when the tile was bound.
                        DetailsActivity.start(v.getContext(), v.getTag().toString());
                    }
                });
                return new ViewHolder(sdv);
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, Object item) {
                // Stored so the click listener can pass the same URL to DetailsActivity.
                viewHolder.view.setTag(item);
                // The cast holds because every view this presenter creates is a SimpleDraweeView,
                // which extends ImageView.
                YmtApplication.sSelf.imageX().display((ImageView) viewHolder.view, item.toString(), null, true);
            }

            @Override
            public void onUnbindViewHolder(ViewHolder viewHolder) {

            }
        });
        //数据
        String[] imgUrls = new String[]{
                "https://shop.example/uploads/product/main_picture/5375771/tv_thumb_1.jpg",
                "https://shop.example/uploads/product/main_picture/5224304/tv_thumb_1820_-8.jpg",
                "https://shop.example/uploads/product/main_picture/3354543/tv_thumb_1.jpg",
                "https://shop.example/uploads/product/main_picture/6827774/tv_thumb_1.jpg",
                "https://shop.example/uploads/product/main_picture/6687358/tv_thumb_1.jpg",
                "https://shop.example/uploads/product/main_picture/3762599/tv_thumb_1.jpg",
                "https://shop.example/uploads/product/main_picture/11949969/tv_thumb_1.jpg",
                "https://shop.example/uploads/product/main_picture/6333568/tv_thumb_1.jpg",
                "https://shop.example/uploads/product/main_picture/14624964/tv_thumb_01.jpg",
                "https://shop.example/uploads/product/main_picture/9382887/tv_thumb_01___.jpg",
                "https://shop.example/uploads/product/main_picture/9410875/tv_thumb_5..jpg",
                "https://shop.example/uploads/product/main_picture/12561013/tv_thumb______602_01.jpg"
        };
        // The first 12 tiles come in fixed order; later batches from addProducts are shuffled.
        for (String data : imgUrls) mAdapter.add(data);

        ItemBridgeAdapter productBridgeAdapter = new ItemBridgeAdapter(mAdapter, null);
        // Medium zoom on focus, with no dimming of unfocused tiles.
        FocusHighlightHelper.setupBrowseItemFocusHighlight(productBridgeAdapter, FocusHighlight.ZOOM_FACTOR_MEDIUM, false);
        vgvProduct.setAdapter(productBridgeAdapter);

        // Fires on every focus move within the grid.
        vgvProduct.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                //只能保证后续追加，不能实现转翻
                int temp = productBridgeAdapter.getItemCount() - 4;
                // temp is the first position of the last four, which is the last row. With 12
                // items temp is 8, so selecting any of positions 8 to 11 appends 12 more; after
                // that temp is 20 and positions 8 to 19 no longer trigger a load.
                if (position >= temp) {
                    Logs.logd("加载下一页" + position + "," + temp, "onChildViewHolderSelected: ");
                    addProducts();
                }
            }
        });
    }

    /**
     * Empties the grid and refills it with one fresh shuffled batch of 12, so each category shows
     * the same 12 URLs in a new order.
     */
    private void changeCategory(int category) {
        mAdapter.clear();
        addProducts();
    }

    /**
     * Builds a shuffled batch of the same 12 URLs and appends it after the existing items.
     */
    private void addProducts() {
        // A new list on every call, so the shuffle and any posted runnable work on this batch
        // alone.
        List<String> data = new ArrayList<>();
        data.add("https://shop.example/uploads/product/main_picture/5375771/tv_thumb_1.jpg");
        data.add("https://shop.example/uploads/product/main_picture/5224304/tv_thumb_1820_-8.jpg");
        data.add("https://shop.example/uploads/product/main_picture/3354543/tv_thumb_1.jpg");
        data.add("https://shop.example/uploads/product/main_picture/6827774/tv_thumb_1.jpg");
        data.add("https://shop.example/uploads/product/main_picture/6687358/tv_thumb_1.jpg");
        data.add("https://shop.example/uploads/product/main_picture/3762599/tv_thumb_1.jpg");
        data.add("https://shop.example/uploads/product/main_picture/11949969/tv_thumb_1.jpg");
        data.add("https://shop.example/uploads/product/main_picture/6333568/tv_thumb_1.jpg");
        data.add("https://shop.example/uploads/product/main_picture/14624964/tv_thumb_01.jpg");
        data.add("https://shop.example/uploads/product/main_picture/9382887/tv_thumb_01___.jpg");
        data.add("https://shop.example/uploads/product/main_picture/9410875/tv_thumb_5..jpg");
        data.add("https://shop.example/uploads/product/main_picture/12561013/tv_thumb______602_01.jpg");

        //假数据
        Collections.shuffle(data);

        //不允许计算的时候刷新
        if (!vgvProduct.isComputingLayout()) {
            // Inserting at the current size appends; when called from changeCategory, the size is
            // 0 after the clear.
            mAdapter.addAll(mAdapter.size(), data);
        } else {
            // Changing the adapter during a layout pass throws, and a selection made with the
            // keys arrives in one, so the batch is added right after it.
            vgvProduct.post(new Runnable() {
                @Override
                public void run() {
                    // The size is read when the runnable runs, so items added in the meantime stay
                    // ahead of this batch.
                    mAdapter.addAll(mAdapter.size(), data);
                }
            });
        }
    }

    /**
     * True stretches the video's parent to fill its own parent and zeroes the grandparent's left,
     * top and right margins; false restores a 500x300dp parent and 24dp margins. Both branches
     * require the grandparent to use margin layout params for the cast to hold.
     */
    private void fullscreen(boolean fullscreen) {
        if (fullscreen) {

            //父
            ViewParent parentParent = videoView.getParent().getParent();
            View parent = (View) videoView.getParent();
            ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            parent.setLayoutParams(layoutParams);


            View view = (View) parentParent;
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            marginLayoutParams.leftMargin = 0;
            marginLayoutParams.topMargin = 0;
            marginLayoutParams.rightMargin = 0;
            view.setLayoutParams(marginLayoutParams);


        } else {
            //父
            ViewParent parentParent = videoView.getParent().getParent();
            View parent = (View) videoView.getParent();
            ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
            layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 500, getResources().getDisplayMetrics());
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
            parent.setLayoutParams(layoutParams);

            View view = (View) parentParent;
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            marginLayoutParams.leftMargin = marginLayoutParams.topMargin = marginLayoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
            view.setLayoutParams(marginLayoutParams);

        }
    }

    @Override
    public void onBackPressed() {
        // Only fullscreen(true) sets a MATCH_PARENT width, so it marks the fullscreen state; Back
        // then restores the small player instead of leaving the activity.
        if (((View) videoView.getParent()).getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
            fullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

}
