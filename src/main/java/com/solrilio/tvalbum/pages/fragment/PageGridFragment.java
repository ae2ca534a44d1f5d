/*
 * Shows the 11 sample cards in a four-column vertical grid, created by the browse screen's factory
 * as the content of its page row. onCreate sets the grid presenter and an empty adapter, then
 * prepares the entrance transition. One second later a main-thread callback fills the adapter and
 * starts the transition. The MainFragmentAdapter this class hands out is how BrowseSupportFragment
 * hosts it.
 */
package com.solrilio.tvalbum.pages.fragment;

import android.os.Bundle;
import android.os.Handler;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.VerticalGridPresenter;

import com.solrilio.tvalbum.pages.cards.Card;
import com.solrilio.tvalbum.pages.cards.CardPresenterSelector;

public class PageGridFragment extends VerticalGridSupportFragment implements BrowseSupportFragment.MainFragmentAdapterProvider {
    /**
     * With 4 columns, the 11 cards fill rows of 4, 4 and 3.
     */
    public static final int COLUMNS = 4;
    /**
     * This medium zoom is applied to the focused card by the grid presenter.
     */
    public static final int ZOOM_FACTOR = FocusHighlight.ZOOM_FACTOR_MEDIUM;

    public ArrayObjectAdapter mAdapter;
    // BrowseSupportFragment shows a page row's fragment only through its MainFragmentAdapter.
    public final BrowseSupportFragment.MainFragmentAdapter<PageGridFragment> mMainFragmentAdapter =
            new BrowseSupportFragment.MainFragmentAdapter<>(this);

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        // The same adapter instance, created with the fragment, is returned on every call.
        return mMainFragmentAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("产品列表");
        setupRowAdapter();
    }

    // Grid Initial, 注意Row 与CardRow不同的样式控制
    private void setupRowAdapter() {
        // ZOOM_FACTOR is passed as the focus zoom factor. The true argument turns on the focus dimmer.
        VerticalGridPresenter verticalGridPresenter = new VerticalGridPresenter(ZOOM_FACTOR,true);
        // Setting the column count before setGridPresenter keeps the grid at 4 columns from its
        // first layout.
        verticalGridPresenter.setNumberOfColumns(COLUMNS);

        setGridPresenter(verticalGridPresenter);

        CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(getActivity());
        mAdapter = new ArrayObjectAdapter(cardPresenterSelector);
        // 网格布局
        setAdapter(mAdapter);

        // This has to come before startEntranceTransition in the delayed callback below.
        prepareEntranceTransition();

        // Cards are added 1000 ms later on the current thread's looper, which is the main thread
        // in onCreate. The adapter notifies the grid as each card is added.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                createRows();
                startEntranceTransition();
            }
        },1000);
    }

    /**
     * Appends 11 GRID_SQUARE cards to mAdapter, and only the first three have titles. Another call
     * would add a second copy of each card.
     */
    private void createRows() {
        Card card = new Card(Card.Type.GRID_SQUARE);
        card.setTitle("品名");
        card.setImageUrl("https://images.example/uploads/product/main_picture/9382888/tv_thumb_1.jpg");
        mAdapter.add(card);

        Card card1 = new Card(Card.Type.GRID_SQUARE);
        card1.setTitle("产地");
        card1.setImageUrl("https://images.example/uploads/product/main_picture/9382889/tv_thumb_1.jpg");
        mAdapter.add(card1);

        Card card2 = new Card(Card.Type.GRID_SQUARE);
        card2.setTitle("沙发");
        card2.setImageUrl("https://images.example/uploads/product/main_picture/12741584/tv_thumb_1.jpg");
        mAdapter.add(card2);

        Card card3 = new Card(Card.Type.GRID_SQUARE);
        card3.setImageUrl("https://images.example/uploads/product/main_picture/12890416/tv_thumb_1.jpg");
        mAdapter.add(card3);

        Card card4 = new Card(Card.Type.GRID_SQUARE);
        card4.setImageUrl("https://images.example/uploads/product/main_picture/13695255/tv_thumb_1.jpg");
        mAdapter.add(card4);

        Card card5 = new Card(Card.Type.GRID_SQUARE);
        card5.setImageUrl("https://images.example/uploads/product/main_picture/13188081/tv_thumb_1.jpg");
        mAdapter.add(card5);

        Card card6 = new Card(Card.Type.GRID_SQUARE);
        card6.setImageUrl("https://images.example/uploads/product/main_picture/8213084/tv_thumb______20190814103517.jpg");
        mAdapter.add(card6);

        Card card7 = new Card(Card.Type.GRID_SQUARE);
        card7.setImageUrl("https://images.example/uploads/product/main_picture/6333567/tv_thumb_8618_s.jpg");
        mAdapter.add(card7);

        Card card8 = new Card(Card.Type.GRID_SQUARE);
        card8.setImageUrl("https://images.example/uploads/product/main_picture/14134224/tv_thumb_1000.jpg");
        mAdapter.add(card8);

        Card card9 = new Card(Card.Type.GRID_SQUARE);
        card9.setImageUrl("https://images.example/uploads/product/main_picture/12719012/tv_thumb_1.jpg");
        mAdapter.add(card9);

        Card card10 = new Card(Card.Type.GRID_SQUARE);
        card10.setImageUrl("https://images.example/uploads/product/main_picture/12573747/tv_thumb_1.jpg");
        mAdapter.add(card10);

    }
}
