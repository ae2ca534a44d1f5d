/*
 * Shows a Tag as a single line of text in a Leanback row. onCreateViewHolder inflates item_title,
 * and onBindViewHolder casts that view to TextView and writes the tag's name into it.
 */
package com.solrilio.tvalbum.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.data.model.Tag;

public class TitlePresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_title, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object o) {
        // A null item changes nothing, so a recycled view keeps its previous text. Any non-null
        // item must be a Tag, or the cast throws ClassCastException.
        if (o != null) {
            Tag tag = (Tag) o;
            ((TextView)viewHolder.view).setText(tag.getName());
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
