/*
 * Builds a two-pane live screen: a row of two tab labels across the top, a vertical list on the
 * left, and a container that hosts a LiveDetailsFragment. Selecting a tab empties the left list
 * and refills it with eight integers. Selecting a list row creates the details fragment once and
 * asks it to play. mListAdapter is shared between the tab listener and the left list, and
 * mLiveDetailsFragment is kept so the same fragment is reused on later selections.
 */
package com.solrilio.tvalbum.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.app.BaseActivity;
import com.solrilio.tvalbum.utils.Logs;

//直播专区  首页
public class LiveZoneActivity extends BaseActivity {
	public ViewPager2			 mPager2;
	public ArrayObjectAdapter   mListAdapter;
	/**
	 * Null until the first list selection; after that the same instance stays in
	 * details_container.
	 */
	public LiveDetailsFragment mLiveDetailsFragment;

	public static void start(Context context) {
		Intent intent = new Intent(context, LiveZoneActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_live_zone);
		super.initView();
		HorizontalGridView tabHgv = findViewById(R.id.hgv_tab);
		ArrayObjectAdapter adapter = new ArrayObjectAdapter(new Presenter() {
			@Override
			public ViewHolder onCreateViewHolder(ViewGroup parent) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_item, parent, false);
				// Converts 10 dp to pixels for the current density, for example 20 px at a density
				// of 2.0; it pads only the left and right of each tab.
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, LiveZoneActivity.this.getResources().getDisplayMetrics());
				((TextView) view).setTextSize(20);
				view.setPadding(padding, 0, padding, 0);
				((TextView) view).setTextColor(getResources().getColorStateList(R.color.text_white_black));
				return new ViewHolder(view);
			}

			@Override
			public void onBindViewHolder(ViewHolder viewHolder, Object item) {
				TextView textView = (TextView) viewHolder.view;
				// Tabs are plain strings, so toString gives each label as it was added.
				textView.setText(item.toString());
			}

			@Override
			public void onUnbindViewHolder(ViewHolder viewHolder) {

			}
		});
		// Gap between tabs is 15 dp in pixels, for example 30 px at a density of 2.0.
		tabHgv.setItemSpacing((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, LiveZoneActivity.this.getResources().getDisplayMetrics()));
		adapter.add("直播购物");
		adapter.add("培训直播");
		tabHgv.setAdapter(new ItemBridgeAdapter(adapter, null));
		tabHgv.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
			@Override
			public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
				// mListAdapter is only assigned further down initView, so this check skips the
				// refill if a selection callback runs before it is set.
				if (mListAdapter != null) {
					mListAdapter.clear();
					// Eight entries, the integers 0 through 7, replace whatever the list held,
					// which keeps the same row count as the labels added at start-up.
					for (int i = 0; i < 8; i++) {
						mListAdapter.add(i);
					}
				}
			}
		});

		VerticalGridView vgv = findViewById(R.id.vgv_left_list);
		Presenter presenter = new Presenter() {
			@Override
			public ViewHolder onCreateViewHolder(ViewGroup parent) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_activity, parent, false);
				return new ViewHolder(view);
			}

			// The bound item is not applied, so each row shows the layout as inflated whether it
			// holds a label or an integer.
			@Override
			public void onBindViewHolder(ViewHolder viewHolder, Object item) {

			}

			@Override
			public void onUnbindViewHolder(ViewHolder viewHolder) {

			}

		};
		mListAdapter = new ArrayObjectAdapter(presenter);
		vgv.setAdapter(new ItemBridgeAdapter(mListAdapter, null));
		vgv.setItemSpacing((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, LiveZoneActivity.this.getResources().getDisplayMetrics()));
		// Eight starting entries, two copies of the same four labels, that a tab selection
		// replaces.
		mListAdapter.add("全部");
		mListAdapter.add("团团圆");
		mListAdapter.add("意特尔 ");
		mListAdapter.add("布依潾");
		mListAdapter.add("全部");
		mListAdapter.add("团团圆");
		mListAdapter.add("意特尔 ");
		mListAdapter.add("布依潾");
		vgv.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
			@Override
			public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
				Logs.logd("onChildViewHolderSelected: ", "xx");
				// The fragment is created on the first selection and reused after that. commitNow()
				// gives it its video view before this first update(). A selection arrives during the
				// list's layout pass, and a pane added then is never laid out, so both wait for it.
				parent.post(new Runnable() {
					@Override
					public void run() {
						if (mLiveDetailsFragment == null) {
							mLiveDetailsFragment = LiveDetailsFragment.newInstance();
							getSupportFragmentManager().beginTransaction().replace(R.id.details_container, mLiveDetailsFragment).commitNow();
						}
						// The list row's position and subposition are passed on unchanged.
						mLiveDetailsFragment.update(position, subposition);
					}
				});
			}
		});
	}

	/**
	 * Logs whichever view holds focus each time the window gains or loses focus, and logs nothing
	 * when no view has focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		View currentFocus = getCurrentFocus();
		if (currentFocus != null) {
			Logs.logd("onWindowFocusChanged: ", currentFocus.toString());
		}
	}
}
