package com.solrilio.tvalbum.pages.cards;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

/**
 * Presenter selector for the browse page's rows. Only rows drawn as row views reach it: the
 * BrowseSupportFragment draws SectionRow, DividerRow and PageRow in its headers alone, so every
 * row given here is a list row, drawn with shadows.
 */
public class ShadowRowPresenterSelector extends PresenterSelector {
    public ListRowPresenter mShadowRowPresenter = new ListRowPresenter();

    @Override
    public Presenter getPresenter(Object item) {
        return mShadowRowPresenter;
    }

    @Override
    public Presenter[] getPresenters() {
        // BrowseSupportFragment reads the length of this array and, in leanback 1.0.0, copies
        // into it, so a new array is returned each time.
        return new Presenter[]{mShadowRowPresenter};
    }
}
