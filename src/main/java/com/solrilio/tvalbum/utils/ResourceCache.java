/*
 * Caches findViewById results by id so that repeated lookups skip the search of the view tree.
 */
package com.solrilio.tvalbum.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * findViewById的缓存，避免频繁调用。
 */
public class ResourceCache {
    public final SparseArray<View> mCachedViews = new SparseArray<View>();

    /**
     * A found view is stored and returned on later calls whatever root view is passed; a miss is
     * not kept, so it is searched again next time. The cast is unchecked, so asking for the wrong
     * type fails in the caller.
     */
    public <ViewType extends View> ViewType getViewById(View view, int id) {
        View viewById = mCachedViews.get(id, null);
        if (viewById == null) {
            viewById = view.findViewById(id);
            mCachedViews.put(id, viewById);
        }
        return (ViewType) viewById;
    }
}
