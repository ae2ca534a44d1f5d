/*
 * Maps each Card.Type to its own CardPresenter, created once in the constructor with dp sizes
 * turned into pixels through the context's display density. getPresenter then looks the presenter
 * up by the card's type.
 */
package com.solrilio.tvalbum.pages.cards;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import java.util.EnumMap;
import java.util.Map;

/**
 * 根据 Card.Type 选择卡片样式，每种类型一个 Presenter，尺寸不同。
 */
public class CardPresenterSelector extends PresenterSelector {
    public Context mContext;
    public Map<Card.Type, Presenter> mPresenters = new EnumMap<>(Card.Type.class);

    public CardPresenterSelector(Context context) {
        mContext = context;
        // 宽高单位为dp
        addPresenter(Card.Type.DEFAULT, 240, 135);
        addPresenter(Card.Type.GRID_SQUARE, 180, 180);
        addPresenter(Card.Type.MOVIE_BASE, 150, 220);
        addPresenter(Card.Type.MOVIE_COMPLETE, 180, 260);
        addPresenter(Card.Type.SQUARE_BIG, 260, 260);
        addPresenter(Card.Type.GAME, 280, 158);
        addPresenter(Card.Type.ICON, 100, 100);
    }

    private void addPresenter(Card.Type type, int widthDp, int heightDp) {
        // Example: at density 2.0, DEFAULT's 240×135 dp becomes 480×270 px; the int cast drops
        // fractions, so 135 × 1.5 = 202.5 gives 202.
        float density = mContext.getResources().getDisplayMetrics().density;
        mPresenters.put(type, new CardPresenter((int) (widthDp * density), (int) (heightDp * density)));
    }

    @Override
    public Presenter getPresenter(Object item) {
        // All seven types are added above, so any Card with a non-null type finds a presenter.
        return mPresenters.get(((Card) item).getType());
    }
}
