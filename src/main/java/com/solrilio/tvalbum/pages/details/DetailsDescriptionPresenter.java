package com.solrilio.tvalbum.pages.details;

import android.content.Context;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

/**
 * Shows the DetailedCard's title and description in the details overview row.
 */
public class DetailsDescriptionPresenter extends AbstractDetailsDescriptionPresenter {

    /**
     * The base presenter inflates its views from the parent's context, so the context is not
     * kept.
     */
    public DetailsDescriptionPresenter(Context context) {
        super();
    }

    @Override
    protected void onBindDescription(ViewHolder viewHolder, Object item) {
        DetailedCard card = (DetailedCard) item;
        viewHolder.getTitle().setText(card.getTitle());
        viewHolder.getBody().setText(card.getDescription());
    }
}
