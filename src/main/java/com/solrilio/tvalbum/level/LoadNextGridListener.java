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

    /**
     * The number of items when the last page was asked for; -1 when none was. The next page is
     * asked only once the grid holds another number, so moves before a page arrives ask it once.
     */
    public int mRequestedCount = -1;

    public void resetPageIndex() {
        mPageIndex = 1;
        mRequestedCount = -1;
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
                selPos >= mVerticalGridView.getAdapter().getItemCount() - mLoadNextPosition
                && mVerticalGridView.getAdapter().getItemCount() != mRequestedCount) {
            // A selection at or past the threshold increments the page once for the items the
            // grid holds. Moving from index 35 to 36 asks for page 2 once, and page 3 waits until
            // page 2 has been added.
            mRequestedCount = mVerticalGridView.getAdapter().getItemCount();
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
