/*
 * Presents Tag items as text buttons inflated from tab_button, whose root must be a TextView
 * because binding casts it to set the tag's name. A null item leaves the text as it was, and
 * unbinding does nothing.
 */
package com.solrilio.tvalbum.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.data.model.Tag;

public class SubCategoryPresenter extends Presenter {
    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        if (item != null) {
            Tag tag = (Tag) item;
            ((TextView)viewHolder.view).setText(tag.getName());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated without attaching to the parent, as the grid adds the view itself.
        View textview = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tab_button, parent, false);
        return new ViewHolder(textview);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
