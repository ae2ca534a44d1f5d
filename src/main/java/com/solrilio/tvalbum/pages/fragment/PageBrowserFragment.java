/*
 * Builds a Leanback browse screen with a side header list: a section title, one page row whose
 * content is a grid fragment, and six horizontal card rows. onActivityCreated runs setupUi first,
 * which prepares the entrance transition, and then setupRowAdapter, which sets an empty row
 * adapter. Half a second later a main-thread callback fills the adapter through createRows and
 * starts the transition. createRows turns each CardRow description into a Leanback row through
 * createCardRow, taking its cards from generateCards. The fragment factory that page rows need is
 * registered at the same time the rows are created.
 */
package com.solrilio.tvalbum.pages.fragment;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.DividerRow;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.SectionRow;

import com.solrilio.tvalbum.pages.cards.Card;
import com.solrilio.tvalbum.pages.cards.CardListRow;
import com.solrilio.tvalbum.pages.cards.CardPresenterSelector;
import com.solrilio.tvalbum.pages.cards.CardRow;
import com.solrilio.tvalbum.pages.cards.ShadowRowPresenterSelector;

import java.util.ArrayList;
import java.util.List;

/** 单页多数据类型平铺渲染LeanBack Demo
 * 本示例采用构建多种通用视图外框样式，根据不同类型配置通用样式列表;
 * 实现根据不同的Card类型,选择不同的Framework/LEANKBACK风格接口实现
 * RowPresenter/ListRowPresenter;
 * 然后自定义支持通用的CardRow类型，用以统一树形结构。可以参考{@link com.solrilio.tvalbum.pages.cards.CardRow}
 * 依据不同的通用适配号不同的CardRow，选择对应的不同的Presenter实现。
 */
public class PageBrowserFragment extends BrowseSupportFragment {

    //RowAdapter
    public ArrayObjectAdapter mRowsAdapter;
    //RowAdapter Initial
    private void setupRowAdapter() {
        //1、 创建一个RowPresenter
        mRowsAdapter = new ArrayObjectAdapter(new ShadowRowPresenterSelector());
        //2、自定义Row通用适配器
        //List定义{@link CardListRow #XXXRow} implement Leanback Row({@link Row})
        setAdapter(mRowsAdapter);

        // 延时 创建Rows
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A screen left within the delay has no activity to build the rows for.
                if (!isAdded()) {
                    return;
                }
                // Rows are added before the transition starts so the entrance animates the filled
                // list. The ArrayObjectAdapter notifies the views already attached by setAdapter
                // as each row is added.
                createRows();
                startEntranceTransition();
            }
        },500);
    }

    /**
     * Leanback {@link Row} 适配器，可以配置三级树
     * ArrayObjectAdapter- CardListRow - ArrayObjectAdapter -CardPresenterSelector
     */
    private void createRows() {
        // 1、注册定义Fragment支持类型
        getMainFragmentRegistry().registerFragment(PageRow.class, new BrowseSupportFragment.FragmentFactory() {
            // Every PageRow gets a new PageGridFragment, and rowObj is ignored, so all page rows
            // show the same grid. The factory is registered before the PageRow is added, so it is
            // in place when that header is selected.
            @Override
            public Fragment createFragment(Object rowObj) {
                return new PageGridFragment();
            }
        });

        //2、标题
        CardRow cardRowTitle = new CardRow();
        // With type 1, createCardRow returns a SectionRow, which is a header-only label, so no
        // cards are set on this row.
        cardRowTitle.setType(1);
        cardRowTitle.setTitle("标题");
        mRowsAdapter.add(createCardRow(cardRowTitle));

        //3、全部（网格）
        //3.1、获取Row
        HeaderItem item = new HeaderItem(1, "全部");
        // A PageRow carries no items. Its content comes from the factory registered above, so a
        // header id and a label are all it needs.
        Row pageRow = new PageRow(item);
        mRowsAdapter.add(pageRow);

        //4、网格布局定义
        //4.1、对应不同视觉的列表
        CardRow cardRowChuang = new CardRow();
        // The CardRows below never call setType, so the branch createCardRow takes for them
        // depends on CardRow's default type. They differ only in the Card.Type handed to
        // generateCards and in their titles.
        cardRowChuang.setCards(generateCards(Card.Type.DEFAULT));
        cardRowChuang.setTitle("床");
        mRowsAdapter.add(createCardRow(cardRowChuang));

        //4.1、对应不同视觉的列表
        CardRow cardRowRishi = new CardRow();
        cardRowRishi.setCards(generateCards(Card.Type.GRID_SQUARE));
        cardRowRishi.setTitle("日式");
        mRowsAdapter.add(createCardRow(cardRowRishi));

        //4.1、对应不同视觉的列表
        CardRow cardRowShafa = new CardRow();
        cardRowShafa.setCards(generateCards(Card.Type.MOVIE_BASE));
        cardRowShafa.setTitle("沙发");
        mRowsAdapter.add(createCardRow(cardRowShafa));

        generateCards(Card.Type.MOVIE_COMPLETE);

        //4.1、对应不同视觉的列表
        CardRow cardRowOushi = new CardRow();
        cardRowOushi.setCards(generateCards(Card.Type.SQUARE_BIG));
        cardRowOushi.setTitle("欧式");
        mRowsAdapter.add(createCardRow(cardRowOushi));

        //4.1、对应不同视觉的列表
        CardRow cardRowHanshi = new CardRow();
        cardRowHanshi.setCards(generateCards(Card.Type.GAME));
        cardRowHanshi.setTitle("韩式");
        mRowsAdapter.add(createCardRow(cardRowHanshi));

        //4.1、对应不同视觉的列表
        CardRow cardRowOther = new CardRow();
        // This is the eighth and last adapter entry: one section row, one page row and six card
        // rows, in the order the headers are listed.
        cardRowOther.setCards(generateCards(Card.Type.ICON));
        cardRowOther.setTitle("其他");
        mRowsAdapter.add(createCardRow(cardRowOther));

    }

    //自定义通用适配的Row
    private Row createCardRow(CardRow cardRow) {
        // Types 1 and 2 return rows with no item adapter, and any other value falls through to
        // build a CardListRow.
        int type = cardRow.getType();
        // 1: 分组标题行, 2: 分隔线, 其他: 卡片列表
        switch (type){
            case 1:
                // Every header built in this method gets id -1, unlike the page row's id 1.
                return new SectionRow(new HeaderItem(-1,cardRow.getTitle()));
            case 2:
                return new DividerRow();
        }

        //通过CardPresenterSelector实现Card样式渲染
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(new CardPresenterSelector(getActivity()));
        List<Card> entries = cardRow.getCards();
        // An empty card list yields a row with a header and no cards. A null list from getCards()
        // would throw in this loop.
        for (Card card : entries) {
            adapter.add(card);
        }
        // The source CardRow is passed along with the header and the filled adapter.
        return new CardListRow(new HeaderItem(-1, cardRow.getTitle()), adapter, cardRow);
    }

    /**
     * Builds 11 cards from the same fixed image list on each call, and only the first three get
     * titles. Each card is constructed as GRID_SQUARE and then given the requested type through
     * setType, so each returned list differs only in that type. For example, two calls give 22
     * distinct Card objects.
     */
    private List<Card> generateCards(Card.Type type) {
        List<Card> list = new ArrayList<>();

        Card card = new Card(Card.Type.GRID_SQUARE);
        card.setType(type);
        card.setTitle("品名");
        card.setImageUrl("https://images.example/uploads/product/main_picture/9382888/tv_thumb_1.jpg");
        list.add(card);

        Card card1 = new Card(Card.Type.GRID_SQUARE);
        card1.setTitle("产地");
        card1.setType(type);
        card1.setImageUrl("https://images.example/uploads/product/main_picture/9382889/tv_thumb_1.jpg");
        list.add(card1);

        Card card2 = new Card(Card.Type.GRID_SQUARE);
        card2.setTitle("沙发");
        card2.setType(type);
        card2.setImageUrl("https://images.example/uploads/product/main_picture/12741584/tv_thumb_1.jpg");
        list.add(card2);

        Card card3 = new Card(Card.Type.GRID_SQUARE);
        card3.setType(type);
        card3.setImageUrl("https://images.example/uploads/product/main_picture/12890416/tv_thumb_1.jpg");
        list.add(card3);

        Card card4 = new Card(Card.Type.GRID_SQUARE);
        card4.setType(type);
        card4.setImageUrl("https://images.example/uploads/product/main_picture/13695255/tv_thumb_1.jpg");
        list.add(card4);

        Card card5 = new Card(Card.Type.GRID_SQUARE);
        card5.setType(type);
        card5.setImageUrl("https://images.example/uploads/product/main_picture/13188081/tv_thumb_1.jpg");
        list.add(card5);

        Card card6 = new Card(Card.Type.GRID_SQUARE);
        card6.setType(type);
        card6.setImageUrl("https://images.example/uploads/product/main_picture/8213084/tv_thumb______20190814103517.jpg");
        list.add(card6);

        Card card7 = new Card(Card.Type.GRID_SQUARE);
        card7.setType(type);
        card7.setImageUrl("https://images.example/uploads/product/main_picture/6333567/tv_thumb_8618_s.jpg");
        list.add(card7);

        Card card8 = new Card(Card.Type.GRID_SQUARE);
        card8.setType(type);
        card8.setImageUrl("https://images.example/uploads/product/main_picture/14134224/tv_thumb_1000.jpg");
        list.add(card8);

        Card card9 = new Card(Card.Type.GRID_SQUARE);
        card9.setType(type);
        card9.setImageUrl("https://images.example/uploads/product/main_picture/12719012/tv_thumb_1.jpg");
        list.add(card9);

        Card card10 = new Card(Card.Type.GRID_SQUARE);
        card10.setType(type);
        card10.setImageUrl("https://images.example/uploads/product/main_picture/12573747/tv_thumb_1.jpg");
        list.add(card10);

        return list;
    }

    //3.1、标题
    private void setupUi() {
        // Enables the side header column that lists the rows. With the back transition on, the
        // back key moves focus from the rows back to the headers.
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);

        setTitle("标题");

        // This is paired with startEntranceTransition in the delayed callback of setupRowAdapter,
        // so it has to run first.
        prepareEntranceTransition();
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupUi must run before setupRowAdapter so the transition is prepared before the delayed
        // start. Both methods need the activity, which is attached by this callback.
        setupUi();
        setupRowAdapter();
    }
}
