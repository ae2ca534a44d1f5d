/*
 * Keeps at most one item checked: on each selection it unchecks the view that was checked last and
 * checks the newly selected one. The previous view is held in mCheckable between calls, and
 * subclasses can override getCheckableView to choose which view gets checked.
 */
package com.solrilio.tvalbum.home;

import android.view.View;
import android.widget.Checkable;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

public abstract class CheckableViewHolderSelectedListener extends OnChildViewHolderSelectedListener {
  public Checkable mCheckable;

  @Override
  public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
    if (mCheckable != null) {
      mCheckable.setChecked(false);
    }
    mCheckable = getCheckableView(child);
    if (mCheckable != null) {
      mCheckable.setChecked(true);
    }
  }

  /**
   * Gets checkable view.
   *
   * @param child the child {@link RecyclerView.ViewHolder}
   * @return the checkable view
   */
  public Checkable getCheckableView(RecyclerView.ViewHolder child) {
    Checkable checkable = null;
    // A null holder, or an item view that is not Checkable, yields null, so after such a selection
    // nothing is checked.
    View view = child != null ? child.itemView : null;
    if (view instanceof Checkable) {
      checkable = (Checkable) view;
    }
    return checkable;
  }
}
