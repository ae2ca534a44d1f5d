/*
 * Shows a zone screen with a vertical list of category items on the left and a NoticeFragment in
 * the content container on the right. initView builds the list, fills it with fixed labels and,
 * whenever an item gains selection, passes its position to the fragment's change method. The
 * fragment is put in place by a fragment transaction at the end of initView. A QR helper renders a
 * string to a bitmap off the main thread and shows it in a given image view.
 */
package com.solrilio.tvalbum.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.app.BaseActivity;
import com.solrilio.tvalbum.utils.ZxingUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 活动专区
 */
public class ActivityZoneActivity extends BaseActivity {

  /**
   * 启动
   *
   * @param context {@link Context}
   */
  public static void start(Context context) {
    Intent intent = new Intent(context, ActivityZoneActivity.class);
    context.startActivity(intent);
  }

  @Override
  public void initView() {
    // The layout is set first, so the list and content container looked up below exist.
    setContentView(R.layout.activity_zone);
    super.initView();
    VerticalGridView left = findViewById(R.id.vgv_left_list);
    // The presenter inflates one item view per row but binds nothing, so the labels added to the
    // adapter are never written into the item views.
    Presenter presenter = new Presenter() {

      @Override
      public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.list_item_activity, parent, false);
        return new Presenter.ViewHolder(itemView);
      }

      @Override
      public void onBindViewHolder(ViewHolder viewHolder, Object item) {
      }

      @Override
      public void onUnbindViewHolder(ViewHolder viewHolder) {
      }
    };
    ArrayObjectAdapter categoryAdapter = new ArrayObjectAdapter(presenter);
    // With no PresenterSelector given, each row uses the adapter's own presenter.
    ItemBridgeAdapter bridgeAdapter = new ItemBridgeAdapter(categoryAdapter, null);
    left.setAdapter(bridgeAdapter);
    // Converts 5 dp to pixels for the current screen, e.g. 10 px at density 2.0; the int cast
    // drops any fraction.
    int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
    left.setItemSpacing(spacing);
    // Eight fixed labels: the same four entries twice, so positions 0 and 4 show the same label.
    categoryAdapter.add("全部");
    categoryAdapter.add("品牌A");
    categoryAdapter.add("品牌B ");
    categoryAdapter.add("品牌C");
    categoryAdapter.add("全部");
    categoryAdapter.add("品牌A");
    categoryAdapter.add("品牌B ");
    categoryAdapter.add("品牌C");
    left.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {

      @Override
      public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
        // The field is read when a selection happens, so it refers to the fragment assigned at the
        // end of this method.
        fragment.change(position);
      }
    });

    // replace removes any fragment already in the container before adding this one, and commit
    // applies the change asynchronously.
    fragment = NoticeFragment.newInstance();
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.content_container, fragment)
        .commit();
  }

  /**
   * Shared between initView, which assigns it, and the selection listener, which forwards
   * positions to it.
   */
  public NoticeFragment fragment;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void initData() {
    super.initData();
  }

  /**
   * 显示二维码
   *
   * @param view  {@link ImageView}
   * @param value 输出内容
   */
  private void showQRCode(final ImageView view, final String value) {
    // The bitmap is built on the computation scheduler at 550 by 550, with the argument 2 passed
    // through to ZxingUtils, and delivered on the main thread where views may be changed.
    Observable.create(new ObservableOnSubscribe<Bitmap>() {

      @Override
      public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
        Bitmap bitmap = ZxingUtils.createQRCode(value, 550, 550, 2);
        emitter.onNext(bitmap);
      }
    }).subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Bitmap>() {

          @Override
          public void accept(Bitmap bitmap) throws Exception {
            // The view is checked for null on delivery; when present it gets the bitmap and is
            // made visible.
            if (view != null) {
              view.setImageBitmap(bitmap);
              view.setVisibility(View.VISIBLE);
            }
          }
        });
  }
}
