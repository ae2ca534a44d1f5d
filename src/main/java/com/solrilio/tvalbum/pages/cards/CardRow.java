package com.solrilio.tvalbum.pages.cards;

import java.util.List;

/**
 * 通用的行数据，PageBrowserFragment 依据类型创建不同的 Leanback Row。
 */
public class CardRow {
    /**
     * 1: 分组标题行, 2: 分隔线, 其他: 卡片列表. It stays 0 unless set, so a new row is a card row.
     */
    public int mType;
    public String mTitle;
    public List<Card> mCards;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public List<Card> getCards() {
        return mCards;
    }

    public void setCards(List<Card> cards) {
        mCards = cards;
    }
}
