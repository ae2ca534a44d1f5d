package com.solrilio.tvalbum.pages.cards;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

/**
 * A ListRow that keeps the CardRow it was built from. The details page builds one with no
 * CardRow, so mCardRow may be null.
 */
public class CardListRow extends ListRow {
    public CardRow mCardRow;

    public CardListRow(HeaderItem header, ObjectAdapter adapter, CardRow cardRow) {
        super(header, adapter);
        mCardRow = cardRow;
    }
}
