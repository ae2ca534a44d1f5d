/*
 * Shows a favorites screen with a horizontal row of text tabs next to a grid fragment, and lets
 * the user empty the stored favorites. onCreate inflates the layout, wires the add button and
 * builds the tab row through initSubCategory, which starts with a current-favorites tab and a
 * clear tab. Selecting the first tab asks the grid fragment for category -1, and clicking the
 * clear tab opens a confirm dialog. Confirming runs clearFavData, which empties the database on an
 * I/O thread and then clears the grid fragment on the main thread. The grid fragment is looked up
 * by id each time rather than held in a field.
 */
package com.solrilio.tvalbum.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.home.MainGridFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class FavoriteActivity extends FragmentActivity {
    public ImageButton mIbAdd;
    public HorizontalGridView mHorizontalGridView;
    public ArrayObjectAdapter mSubCategoriesAdapter;

    /**
     * Launches this screen with a plain explicit intent that has no extras.
     */
    public static void start(Context context)
    {
        context.startActivity(new Intent(context, FavoriteActivity.class));
    }

    /**
     * Deletes every row in UserDatabase, then clears the grid fragment so the screen matches the
     * empty store.
     */
    private void clearFavData(Context context){
        // subscribeOn puts the create block on an I/O thread, and observeOn moves the consumer
        // back to the main thread, where fragments can be touched.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // A fresh database instance is built and then closed inside the task. The work
                // must stay off the main thread because clearAllTables asserts that it is not on
                // the main thread.
                UserDatabase db = Room.databaseBuilder(context, UserDatabase.class, UserDatabase.DB_NAME).build();
                db.clearAllTables();
                db.close();
                // The emitted 0 carries no meaning; it only triggers the main-thread consumer.
                emitter.onNext(0);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // The fragment may be absent, in which case the lookup returns null and the clear
                // is skipped.
                MainGridFragment mainGridFragment = (MainGridFragment)getSupportFragmentManager().findFragmentById(R.id.grid_fragment);
                if(mainGridFragment != null){
                    mainGridFragment.clear();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        // The listener uses mSubCategoriesAdapter and mHorizontalGridView, which initSubCategory
        // sets below. This works because clicks arrive only after onCreate returns.
        mIbAdd = findViewById(R.id.ib_add);
        mIbAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends a tab and moves the selection to it. With the two starting tabs, the
                // size becomes 3 and position 2 is selected. Added tabs do nothing when clicked,
                // because only the clear label is handled.
                mSubCategoriesAdapter.add("新收藏清单");
                mHorizontalGridView.setSelectedPosition(mSubCategoriesAdapter.size()-1);
            }
        });

        initSubCategory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void initSubCategory(){
        mHorizontalGridView = findViewById(R.id.hgv);
        // Each tab is the root view of tab_button. The presenter casts that view to TextView both
        // to read and to set its label, so the layout's root must be a TextView.
        mSubCategoriesAdapter = new ArrayObjectAdapter(new Presenter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent) {
                View view = getLayoutInflater().inflate(R.layout.tab_button, parent,false);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CharSequence name = ((TextView)v).getText();
                        // Only the tab whose text equals the clear label reacts to a click; the
                        // other tabs act only through selection.
                        if(name.equals("清空")){
                            //弹出对话框选择确定还是取消
                            showAlertDialog();
                        }
                    }
                });
                return new ViewHolder(view);
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, Object item) {
                // A null item leaves the recycled view's previous text in place.
                if(item != null) {
                    ((TextView) viewHolder.view).setText(item.toString());
                }
            }

            @Override
            public void onUnbindViewHolder(ViewHolder viewHolder) {

            }
        });
        mSubCategoriesAdapter.add("当前收藏");
        mSubCategoriesAdapter.add("清空");
        mHorizontalGridView.setAdapter(new ItemBridgeAdapter(mSubCategoriesAdapter,null));
        // Puts a 20-pixel gap between neighbouring tabs.
        mHorizontalGridView.setHorizontalSpacing(20);
        mHorizontalGridView.addOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                // Only position 0 triggers a category change. child may be null, so both it and
                // the fragment lookup are checked before calling changeCategory.
                if(position==0) {
                    MainGridFragment mainGridFragment = (MainGridFragment) getSupportFragmentManager().findFragmentById(R.id.grid_fragment);
                    if (child != null && mainGridFragment != null) {
                        mainGridFragment.changeCategory(-1);
                    }
                }
            }
        });
    }

    /**
     * Asks for confirmation before clearing. Only the positive button starts clearFavData, and the
     * negative button's empty handler simply lets the dialog close.
     */
    private void showAlertDialog(){
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert).setTitle("确定要清空吗")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearFavData(FavoriteActivity.this);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        dialog.show();
    }
}
