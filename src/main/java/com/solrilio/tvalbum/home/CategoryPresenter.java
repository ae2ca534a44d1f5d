/*
 * Leanback presenter that inflates rows from a layout id given at construction and writes each
 * Tag's name into the row view, which must be a TextView.
 */
package com.solrilio.tvalbum.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CategoryPresenter extends androidx.leanback.widget.Presenter {

  public int mLayoutRes;

  public CategoryPresenter(int layoutRes) {
    this.mLayoutRes = layoutRes;
  }

  @Override
  public void onBindViewHolder(androidx.leanback.widget.Presenter.ViewHolder viewHolder, Object item) {
    if (item != null) {
      // Any non-null item must be a Tag, or the cast throws ClassCastException; a null item leaves
      // the row's previous text in place.
      com.solrilio.tvalbum.data.model.Tag tag = (com.solrilio.tvalbum.data.model.Tag) item;
      ((TextView) viewHolder.view).setText(tag.getName());
    }
  }

  @Override
  public void onUnbindViewHolder(androidx.leanback.widget.Presenter.ViewHolder viewHolder) {

  }

  @Override
  public androidx.leanback.widget.Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {

    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(mLayoutRes, parent, false);
    return new androidx.leanback.widget.Presenter.ViewHolder(itemView);
  }
}
