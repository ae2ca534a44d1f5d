package com.solrilio.tvalbum.pages.fragment;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

/**
 * Custom presenter implementation which sets the title, subtitle and body text of the details page.
 */
public class PageDetailsPresenter extends AbstractDetailsDescriptionPresenter {
    @Override
    public void onBindDescription(ViewHolder viewHolder, Object item) {
        // The item is ignored, so every details page shows the same fixed title, subtitle and
        // body.
        viewHolder.getTitle().setText("标题");
        viewHolder.getSubtitle().setText("品牌专业");
        viewHolder.getBody().setText("\u7b80\u4ecb\u4ecb\u7ecd\u4ecb\u7ecd\u4ecb\u7ecd\u4ecb\u7ecd\u4ecb\u7ecd\u4ecb\u7ecd\u4ecb\u7ecd\u4ecb\u7ecd\u4ecb\u7ecd");
    }
}
