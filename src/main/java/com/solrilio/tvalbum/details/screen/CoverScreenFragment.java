/*
 * Shows the cover details panel for one product. The panel has a gradient-shaded name, a QR code,
 * video and auto-play buttons, a favourite toggle, a link to the recommend screen and a
 * single-column SKU list. The host calls bind(Product) to fill the product fields and check the
 * favourites table. SKUs arrive through bindSkuList, either directly or from a successful response
 * to the Retrofit Callback methods. clearData resets the panel to its loading state. bind sets
 * mFavProductTable, mProductId and mCompanyId, which the click handlers read later, so the
 * favourite button does nothing until bind has run.
 */
package com.solrilio.tvalbum.details.screen;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.room.Room;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.api.ApiCenter;
import com.solrilio.tvalbum.api.ApiService;
import com.solrilio.tvalbum.api.track.DataTrack;
import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.data.model.Product;
import com.solrilio.tvalbum.data.model.ProductDetails;
import com.solrilio.tvalbum.data.model.Sku;
import com.solrilio.tvalbum.details.recommend.RecommendActivity;
import com.solrilio.tvalbum.filter.FilterDetailsActivity;
import com.solrilio.tvalbum.mine.FavProductTable;
import com.solrilio.tvalbum.mine.UserDatabase;
import com.solrilio.tvalbum.utils.Logs;
import com.solrilio.tvalbum.utils.ZxingUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CoverScreenFragment extends Fragment implements Callback<List<Sku>> {

    public VerticalGridView mVerticalGridView;
    public TextView mTvLoading;

    public ArrayObjectAdapter mArrayObjectAdapter;

    public TextView mTvName;
    public TextView mTvPrice;
    public ImageView mIvQrCode;

    public TextView mIbVideoPlay;
    public TextView mTvFav;

    public OnClickListener mOnAutoPlayListener;
    public OnClickListener mOnVideoPlayListener;

    /**
     * Opened in onCreate and closed in onDestroy; bind reopens it whenever it is null.
     */
    public UserDatabase mUserDatabase;

    public ApiService mApiService;

    /**
     * Row describing the bound product, built by bind; the favourite button passes it to the DAO
     * for insert or delete.
     */
    public FavProductTable mFavProductTable;

    public SkuViewHolder mCurrentHorizontal;

    public int mProductId;
    public int mCompanyId;

    /**
     * Holds the QR-code rendering subscription so that onDestroy can cancel it.
     */
    public Disposable mDisposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApiService = ApiCenter.create();
        // The database file name must match the name bind uses when it reopens the database.
        mUserDatabase = Room.databaseBuilder(getContext(), UserDatabase.class, "user_database").build();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.details_screen_layer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mTvName = view.findViewById(R.id.tv_name);

        // measure(0, 0) passes UNSPECIFIED specs, so the view reports its natural height before
        // layout. The gradient spans exactly that height, from light grey at the top to
        // translucent dark grey at the bottom, and CLAMP repeats the edge colours beyond it.
        mTvName.measure(0, 0);
        final LinearGradient gradient = new LinearGradient(0, 0, 0,
                mTvName.getMeasuredHeight(),
                Color.parseColor("#ffbcbcbc"), Color.parseColor("#aa333333"),
                Shader.TileMode.CLAMP);
        mTvName.getPaint().setShader(gradient);
        mTvName.invalidate();

        mTvPrice = view.findViewById(R.id.tv_price);
        mVerticalGridView = view.findViewById(R.id.vgv);
        // A single column makes the SKU grid behave as a vertical list.
        mVerticalGridView.setNumColumns(1);

        // Each SKU row becomes a SkuViewHolder that shows the Sku's name and value. Items added to
        // this adapter must be Sku, or the cast in onBindViewHolder fails.
        mArrayObjectAdapter = new ArrayObjectAdapter(new Presenter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sku_1, parent, false);

                return new SkuViewHolder(view);
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, Object item) {
                Sku sku = (Sku)item;
                Logs.logd("onBindViewHolder: ", sku.toString());
                ((SkuViewHolder) viewHolder).bind(sku.getName(), sku.getValue());
            }

            @Override
            public void onUnbindViewHolder(ViewHolder viewHolder) {

            }
        });

        // The spacing value is in pixels, not dp.
        mVerticalGridView.setItemSpacing(10);
        mVerticalGridView.setAdapter(new ItemBridgeAdapter(mArrayObjectAdapter));
        mVerticalGridView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logs.logd("onFocusChange: ", "" + hasFocus);
            }
        });

        mIvQrCode = view.findViewById(R.id.iv_qr_code);

        final View autoPlayView = view.findViewById(R.id.ib_image_play);
        // When the host is a FilterDetailsActivity the auto-play button is hidden, but its click
        // listener is still attached below.
        if (getActivity() instanceof FilterDetailsActivity) {
            autoPlayView.setVisibility(View.GONE);
        }

        // The listener field is read at click time, so setOnAutoPlayListener works whether it is
        // called before or after the view exists.
        autoPlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAutoPlayListener != null)
                    mOnAutoPlayListener.onClick(v);
            }
        });
        mIbVideoPlay = view.findViewById(R.id.ib_video_play);

        mIbVideoPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnVideoPlayListener != null)
                    mOnVideoPlayListener.onClick(v);
            }
        });

        mTvFav = view.findViewById(R.id.ib_fav);

        // A non-null tag marks the product as already favourited
        mTvFav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no row to add or remove until bind has built one.
                if (mFavProductTable == null)
                    return;

                if (v.getTag() != null) {
                    // subscribeOn(io) moves the DAO call off the main thread, and observeOn(main)
                    // delivers its result back to it. The label and tag change only when that
                    // result arrives.
                    Observable.create(new ObservableOnSubscribe<Integer>() {
                        @Override
                        public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                            emitter.onNext(mUserDatabase.productDAO().delete(mFavProductTable));
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                            .subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer integer) throws Exception {
                                    if (integer != null) {
                                        mTvFav.setText("收藏");
                                        mTvFav.setTag(null);
                                    }
                                }
                            });

                    // The tracking event is sent as soon as the delete is scheduled, without
                    // waiting for its result. Type 204 is used on removal and 203 on adding.
                    track(mFavProductTable.getId(), 204);
                } else {
                    Observable.create(new ObservableOnSubscribe<Long>() {
                        @Override
                        public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                            emitter.onNext(mUserDatabase.productDAO().insert(mFavProductTable));
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    if (aLong != null) {
                                        mTvFav.setText("已收藏");
                                        mTvFav.setTag(true);
                                    }
                                }
                            });
                    track(mFavProductTable.getId(), 203);
                }
            }
        });

        view.findViewById(R.id.ib_recommend).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the ids set by bind; before bind runs, both are still the int default of 0.
                RecommendActivity.start(v.getContext(), mProductId, mCompanyId);
                track(mProductId, 205);

            }
        });

        mTvLoading = view.findViewById(R.id.tv_loading);
    }

    /**
     * Builds one tracking record with the logged-in user's company id, the event type, the product
     * id and the current minute. The minute uses 24-hour time, so 2:05 pm formats as 14:05.
     */
    private void track(int productId, int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("cid", YmtApplication.sSelf.user().getCompanyId());
        map.put("t", type);
        map.put("eid", productId);
        // The locale affects only calendar rules and formatting symbols; the time zone is still
        // the device default.
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        calendar.setTimeInMillis(System.currentTimeMillis());
        Date time = calendar.getTime();
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
        map.put("time", timeFormat.format(time));
        DataTrack.track(map);
    }

    /**
     * Renders a 550×550 QR bitmap on the computation scheduler, then sets it on the view and makes
     * the view visible on the main thread. The resulting Disposable is stored so that onDestroy
     * can cancel a render still in progress.
     */
    private void showQRCode(final ImageView imageView, final String qrCode) {
        mDisposable = Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                Bitmap bitmap = ZxingUtils.createQRCode(qrCode, 550, 550, 1);
                emitter.onNext(bitmap);
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) throws Exception {
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Detaches the drawable before recycling its bitmap, so the view never draws a recycled
     * bitmap. The cast relies on the drawable being a BitmapDrawable, which setImageBitmap in
     * showQRCode creates.
     */
    private void recycleBitmap(ImageView imageView) {
        if (imageView != null && imageView.getDrawable() != null) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
            imageView.setImageDrawable(null);
            if (bitmapDrawable != null) {
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null)
                    bitmap.recycle();
            }
        }
    }

    /**
     * The product's own name takes priority. The details name is used only when the product name
     * is empty.
     */
    public void bind(Product product) {
        mCompanyId = product.getCompanyId();
        mFavProductTable = new FavProductTable();
        mFavProductTable.setCompanyId(product.getCompanyId());
        mFavProductTable.setId(product.getId());
        mFavProductTable.setThumbPicture(product.getMainPicture());
        mFavProductTable.setMainPicture(product.getMainPictureBig());
        mFavProductTable.setName(product.getName());
        mFavProductTable.setParentId(product.getParentId());
        mFavProductTable.setRetailRate(product.getRetailRate());
        mFavProductTable.setProductCategoryId(product.getCategoryId());
        mProductId = product.getId();
        mTvName.setText(product.getName());
        mTvName.setVisibility(View.VISIBLE);

        ProductDetails productDetails = product.getProductDetails();
        String qrCode = null;
        if (productDetails != null) {
            if (TextUtils.isEmpty(product.getName())) {
                mTvName.setText(productDetails.getName());
            }
            // A negative company id is replaced by the details' string id, e.g. -1 with a details
            // id of "12" becomes 12. parseInt throws on a non-numeric string.
            if (mCompanyId < 0 && !TextUtils.isEmpty(productDetails.getCompanyId())) {
                mCompanyId = Integer.parseInt(productDetails.getCompanyId());
            }

            qrCode = productDetails.getQrcode();
            String videoUrl = productDetails.getVideo();
            if (TextUtils.isEmpty(videoUrl)) {
                mIbVideoPlay.setTag(null);
                mIbVideoPlay.setVisibility(View.GONE);
            } else {
                // The label comes from substrings of the URL. "company" is checked first, so a URL
                // containing both words gets the company label; with neither word, the button
                // keeps its previous text.
                if (videoUrl.contains("company"))
                    mIbVideoPlay.setText("企业介绍");
                else if (videoUrl.contains("product")) {
                    mIbVideoPlay.setText("产品介绍");
                }
                // The tag carries the video URL, and a null tag marks that there is no video.
                mIbVideoPlay.setTag(videoUrl);
                mIbVideoPlay.setVisibility(View.VISIBLE);
            }

        } else {
            mIbVideoPlay.setTag(null);
            mIbVideoPlay.setVisibility(View.GONE);
        }
        ((View)mIbVideoPlay.getParent()).setVisibility(View.VISIBLE);

        // With no details or an empty QR string, the QR view stays in whatever state clearData
        // left it.
        if (! TextUtils.isEmpty(qrCode)) {
            showQRCode(mIvQrCode, qrCode);
        }

        // Resets the button to not-favourited first; the lookup below flips it only if this
        // product's id is in the table.
        if (mTvFav != null) {
            mTvFav.setText("收藏");
            mTvFav.setTag(null);
        }

        if (mUserDatabase == null)
            mUserDatabase = Room.databaseBuilder(YmtApplication.sSelf, UserDatabase.class
                    , "user_database").build();

        // mProductId is read when the list arrives, not when the query starts, so a later bind
        // call changes which id is matched. The loop stops at the first row whose id matches.
        mUserDatabase.productDAO().all()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FavProductTable>>() {
            @Override
            public void accept(List<FavProductTable> favProductTables) throws Exception {
                if (favProductTables != null) {
                    for (FavProductTable favProduct : favProductTables) {
                        if (mProductId == favProduct.getId()) {
                            if (mTvFav != null) {
                                mTvFav.setText("已收藏");
                                mTvFav.setTag(true);
                            }
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * A null or empty list keeps the current rows but still hides the loading text.
     */
    public void bindSkuList(List<Sku> skuList) {
        if (skuList != null && ! skuList.isEmpty()) {
            mArrayObjectAdapter.clear();
            for (Sku sku : skuList) {
                mArrayObjectAdapter.add(sku);
            }
        }

        mTvLoading.setVisibility(View.GONE);
    }

    /**
     * Each view is null-checked, so this can run before onViewCreated. The video button's parent
     * is hidden only when the QR view exists.
     */
    public void clearData() {
        if (mTvLoading != null) {
            mTvLoading.setText("正在加载中...");
            mTvLoading.setVisibility(View.VISIBLE);
        }

        if (mArrayObjectAdapter != null) {
            mArrayObjectAdapter.clear();
        }

        if (mTvName != null) {
            mTvName.setText("");
            mTvName.setVisibility(View.GONE);
        }

        if (mIvQrCode != null) {
            mIvQrCode.setVisibility(View.GONE);
            ((View)mIbVideoPlay.getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(Call<List<Sku>> call, Throwable t) {
    }

    @Override
    public void onResponse(Call<List<Sku>> call, Response<List<Sku>> response) {
        // Only a successful, non-empty body reaches bindSkuList, so an empty list also leaves the
        // loading text showing.
        if (response.isSuccessful()) {
            List<Sku> skuList = response.body();
            if (skuList != null && !skuList.isEmpty()) {
                bindSkuList(skuList);
            }
        }
    }

    public void requestFocus() {
        // Posting to the grid's queue makes the focus request run after work already queued there,
        // such as a layout for newly added rows.
        mVerticalGridView.post(new Runnable() {
            @Override
            public void run() {
                mVerticalGridView.requestFocus();
            }
        });
    }

    public void setOnAutoPlayListener(OnClickListener autoPlayListener) {
        mOnAutoPlayListener = autoPlayListener;
    }

    public void setOnVideoPlayListener(OnClickListener videoPlayListener) {
        mOnVideoPlayListener = videoPlayListener;
    }

    /**
     * Recycles the QR bitmap, cancels any pending QR render and closes the database; bind reopens
     * the database if it is called afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        recycleBitmap(mIvQrCode);
        if (mDisposable != null) {
            if (!mDisposable.isDisposed())
                mDisposable.dispose();
            mDisposable = null;
        }

        if (mUserDatabase != null) {
            mUserDatabase.close();
            mUserDatabase = null;
        }
    }

    public int getCount() {
        // Number of SKU rows; the adapter exists only after onViewCreated has run.
        return mArrayObjectAdapter.size();
    }

    public boolean isFirstSelected() {
        return mVerticalGridView.getSelectedPosition() == 0;
    }

    public boolean isLastSelected() {
        // With zero rows, getCount() - 1 is -1, so this returns true when the grid reports no
        // selection (-1).
        return mVerticalGridView.getSelectedPosition() == getCount() - 1;
    }
}
