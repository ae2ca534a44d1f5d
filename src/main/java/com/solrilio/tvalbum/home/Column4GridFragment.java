/*
 * Image grid fragment laid out in four columns, with dp-based padding and row spacing set when the
 * grid is initialised.
 */
package com.solrilio.tvalbum.home;

import android.os.Bundle;
import android.util.TypedValue;

import androidx.leanback.widget.VerticalGridView;

import com.solrilio.tvalbum.data.model.Product;
import com.solrilio.tvalbum.level.ImageGridFragment;

import java.util.List;

public class Column4GridFragment extends ImageGridFragment {

  public static Column4GridFragment newInstance(List<Product> dataSource) {
    Bundle args = new Bundle();
    Column4GridFragment fragment = new Column4GridFragment();
    // The product list is handed over through setDataSource, while the argument bundle stays
    // empty.
    fragment.setDataSource(dataSource);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public int numberOfColumns() {
    return 4;
  }

  @Override
  public void initGrid(VerticalGridView gridView) {
    int spacingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
    int spacingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
    // Sets 20 dp left and 15 dp top padding, converted to pixels, with zero right and bottom
    // padding; at density 2.0 this is 40 and 30 px.
    gridView.setPadding(spacingLeft, spacingTop, 0, 0);
    //竖向间距
    int verticalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
    gridView.setItemSpacing(verticalSpacing);
  }
}
