/*
 * Shows UrlThumb images in a four-column leanback vertical grid, with paging and horizontal focus
 * that runs on from row to row. onCreate calls initView, which builds a VerticalGridPresenter.
 * When that presenter sets up its grid holder, it captures the grid view, widens it and installs a
 * LoadNextGridListener that forwards page requests to mLoadNextPageListener. Images given before
 * the adapter exists are held in mDataSource and added by initView. onStart installs a
 * focus-search hook on the grid frame, which moves the selection itself or hands the search to an
 * outside listener.
 */
package com.solrilio.tvalbum.level;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.VerticalGridView;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.app.image.UrlThumb;

import java.util.List;

public class ImageGridFragment extends VerticalGridSupportFragment {
    public float mImageCornersRadius; // 图片圆角值
    public ArrayObjectAdapter mAdapter;
    public BrowseFrameLayout.OnFocusSearchListener mOnFocusSearchListener;
    public VerticalGridView mVerticalGridView;
    public LoadNextPageListener mLoadNextPageListener;
    public LoadNextGridListener mLoadNextGridListener; // 分页监听，记录已加载到的页码
    public List<? extends UrlThumb> mDataSource;
    public boolean mConnectNext = true; // 是否进行自动衔接处理

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    // 图片圆角值，大于0时对图片做圆角处理
    public float cornerRadiusOfImage() {
        return mImageCornersRadius;
    }

    public int numberOfColumns() {
        // Fixed at 4 unless a subclass overrides it. The value is passed to both the grid
        // presenter and the card presenter.
        return 4;
    }

    public void initView() {
        // Large focus zoom with no focus dimmer. The column count is set below.
        final VerticalGridPresenter gridPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_LARGE, false) {

            @Override
            public void initializeGridViewHolder(VerticalGridPresenter.ViewHolder vh) {
                super.initializeGridViewHolder(vh);

                VerticalGridView vgv = vh.getGridView();
                mVerticalGridView = vgv;
                ViewGroup.LayoutParams llp = vgv.getLayoutParams();
                llp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                vgv.setLayoutParams(llp);
                // initGrid works on mVerticalGridView rather than its argument, so the field must
                // be assigned before this call.
                initGrid(vgv);
                vgv.setNextFocusUpId(R.id.hgv_sub_category);

                // The listener is kept in mLoadNextGridListener so that resetPageIndex can reach
                // it later. Page requests are dropped while no page listener is set.
                setOnItemViewSelectedListener(mLoadNextGridListener = new LoadNextGridListener(mVerticalGridView, getNumberOfColumns()) {
                    @Override
                    public void onPageNext(int page) {
                        if (mLoadNextPageListener != null) {
                            mLoadNextPageListener.onPageNext(page);
                        }
                    }
                });
            }

        };
        gridPresenter.setNumberOfColumns(numberOfColumns());
        setGridPresenter(gridPresenter);

        // The card presenter gets the same column count as the grid, so card widths match the
        // grid's columns. The corner radius is read here, so setImageCornersRadius only has effect
        // if it is called before onCreate.
        mAdapter = new ArrayObjectAdapter(new GridImagePresenter(gridPresenter.getNumberOfColumns(), cornerRadiusOfImage()));
        setAdapter(mAdapter);
        if (mDataSource != null) {
            // Pending images are appended without clearing.
            updateImages(mDataSource, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        View vg = getView();
        BrowseFrameLayout bvf = vg.findViewById(R.id.grid_frame);

        bvf.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
            @Override
            public View onFocusSearch(View focused, int direction) {
                // RIGHT selects the next position with no upper-bound check and keeps focus in the
                // grid. For example, in 4 columns, position 3 at the end of a row moves to 4, the
                // first item of the next row. LEFT at position 0 falls through to the outside
                // listener.
                if (mConnectNext) {
                    if (direction == View.FOCUS_RIGHT) {
                        int position = mVerticalGridView.getSelectedPosition();
                        setSelectedPosition(position + 1);
                        return mVerticalGridView;
                    } else if (direction == View.FOCUS_LEFT) {
                        int position = mVerticalGridView.getSelectedPosition();
                        if (position > 0) {
                            setSelectedPosition(position - 1);
                            return mVerticalGridView;
                        }
                    }
                }
                if (mOnFocusSearchListener != null) {
                    return mOnFocusSearchListener.onFocusSearch(focused, direction);
                }
                // Returning null leaves the search to the frame's default handling.
                return null;
            }
        });
    }

    public void updateImages(List<? extends UrlThumb> images, boolean clearPre) {
        if (mAdapter != null) {
            if (clearPre) {
                mAdapter.clear();
            }
            // New images are always appended after any existing items.
            mAdapter.addAll(mAdapter.size(), images);
        } else {
            // Before the adapter exists, clearPre is ignored and the list replaces any earlier
            // pending one.
            mDataSource = images;
        }
    }

    public void clear() {
        if (mAdapter != null) {
            mAdapter.clear();
        }
    }

    public void setImageCornersRadius(float radius) {
        mImageCornersRadius = radius;
    }

    public void setOnFocusSearchListener(BrowseFrameLayout.OnFocusSearchListener listener) {
        mOnFocusSearchListener = listener;
    }

    public void setLoadNextPageListener(LoadNextPageListener listener) {
        mLoadNextPageListener = listener;
    }

    public void setDataSource(List<? extends UrlThumb> images) {
        mDataSource = images;
    }

    public int getPosition() {
        // Returns -1 until the presenter has created the grid holder.
        return (mVerticalGridView != null) ? mVerticalGridView.getSelectedPosition() : -1;
    }

    // 是否进行自动衔接
    public void setConnectNext(boolean flag) {
        mConnectNext = flag;
    }

    public void initGrid(VerticalGridView grid) {
        // Each call halves the left padding again and applies it to the left, top and right. For
        // example, a left padding of 60 becomes 30 on those three sides, while the bottom padding
        // is kept.
        mVerticalGridView.setItemSpacing(30);
        int paddingX = grid.getPaddingLeft() / 2;
        grid.setPadding(paddingX, paddingX, paddingX, grid.getPaddingBottom());
    }

    public void resetPageIndex() {
        VerticalGridPresenter vPresenter = getGridPresenter();
        if (vPresenter != null) {
            // The presenter holds the fragment's own wrapper, not the listener given to
            // setOnItemViewSelectedListener, so the kept one is reset.
            if (mLoadNextGridListener != null) {
                mLoadNextGridListener.resetPageIndex();
            }
        }
    }
}
