/*
 * Extends the Leanback item bridge adapter to keep its own reference to whatever adapter is passed
 * to setAdapter, so getAdapter can return it.
 */
package com.solrilio.tvalbum.details;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ObjectAdapter;

public class BridgeAdapter extends ItemBridgeAdapter {
    public ObjectAdapter mAdapter;

    public BridgeAdapter(ObjectAdapter va) {
        super(va, null);
    }

    public ObjectAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ObjectAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter;
    }
}
