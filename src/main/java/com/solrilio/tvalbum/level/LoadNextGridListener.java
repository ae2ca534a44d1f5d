package com.solrilio.tvalbum.level;

import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridView;

/**
 * Requests the next page when the grid selection comes within mLoadNextPosition items of the end.
 * For example, with 40 items and a value of 5, selecting index 35 or later triggers a request.
 */
public class LoadNextGridListener implements OnItemViewSelectedListener {


    public final VerticalGridView mVerticalGridView;
    public final int mLoadNextPosition; // 提前加载更多的位置

    /**
     * Starts at 1, meaning page 1 counts as already loaded.
     */
    public int mPageIndex;

    public void resetPageIndex() {
        mPageIndex = 1;
    }

    public LoadNextGridListener(VerticalGridView verticalGridView, int loadMorePosition) {
        mVerticalGridView = verticalGridView;
        mLoadNextPosition = loadMorePosition;

        mPageIndex = 1;
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                               RowPresenter.ViewHolder rowViewHolder, Row row) {

        int selPos = mVerticalGridView.getSelectedPosition();

        if (mVerticalGridView.getAdapter() != null &&
                selPos >= mVerticalGridView.getAdapter().getItemCount() - mLoadNextPosition) {
            // Every selection at or past the threshold increments the page again. Moving from
            // index 35 to 36 asks for pages 2 and then 3.
            mPageIndex++;
            onPageNext(mPageIndex);
        }
    }

    /**
     * A hook that does nothing by default. It receives the new page index.
     */
    public void onPageNext(int nextPage) {
    }
}
