/*
 * Shows the user's saved favourite products in the shared product grid, reading them from a local
 * Room database instead of the network. onCreate records the user's company id and opens the
 * database, and onResume reloads from page one whenever the fragment is not hidden.
 * requestProducts maps each stored row to a Product and passes the list to the grid's own
 * onResponse, wrapped as a Retrofit success Response. onDestroy closes the database, so requests
 * must fall between onCreate and onDestroy.
 */
package com.solrilio.tvalbum.favorite;

import android.os.Bundle;

import androidx.room.Room;

import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.data.model.Product;
import com.solrilio.tvalbum.data.model.Products;
import com.solrilio.tvalbum.home.MainGridFragment;
import com.solrilio.tvalbum.mine.FavProductTable;
import com.solrilio.tvalbum.mine.UserDatabase;
import com.solrilio.tvalbum.preferences.User;
import com.solrilio.tvalbum.utils.Logs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class FavFragment extends MainGridFragment {
    /**
     * Stays 0 when there is no user, and is the fallback company for rows stored without one.
     */
    public int mCompanyId;
    public UserDatabase mUserDatabase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = YmtApplication.sSelf.user();
        if (null != user) {
            mCompanyId = user.getCompanyId();
        }
        mUserDatabase = Room.databaseBuilder(getContext(), UserDatabase.class, UserDatabase.DB_NAME)
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mUserDatabase) {
            mUserDatabase.close();
            mUserDatabase = null;
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        Logs.logd("onHiddenChanged: ", ""+hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logs.logd("FavFragment>" + isAdded(), "onResume: " + isVisible());
        // Hidden fragments skip the reload, so only a shown fragment queries the database on
        // resume.
        if (!isHidden()) {
            resetPage();
            requestProducts(-1, null, 1);
        }
    }


    @Override
    public void requestProducts(int category, ArrayList<String> attr, int pageIndex) {
        Logs.logd("requestProducts: ", "" + pageIndex);
        // The category, attribute and page arguments are not used here; the rows come only from
        // the DAO's all query.
        mUserDatabase.productDAO().all()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FavProductTable>>() {
                    @Override
                    public void accept(List<FavProductTable> favProductTables) throws Exception {
                        if (null != favProductTables) {
                            Logs.logd("离线加载-产品", favProductTables.toString());
                            ArrayList<Product> products = new ArrayList<>();
                            for(FavProductTable fpt : favProductTables) {
                                Product product = new Product();
                                product.setParentId(fpt.getParentId());
                                product.setId(fpt.getId());
                                product.setName(fpt.getName());
                                // The stored thumbnail becomes the product's main picture, and the
                                // stored main picture becomes its big picture.
                                product.setMainPicture(fpt.getThumbPicture());
                                product.setMainPictureBig(fpt.getMainPicture());
                                // 没有公司时使用当前用户的公司
                                if (fpt.getCompanyId() <= 0) {
                                    // A row saved with company id 0 or a negative value, for
                                    // example -1, gets the current user's company.
                                    product.setCompanyId(mCompanyId);
                                } else {
                                    product.setCompanyId(fpt.getCompanyId());
                                }
                                product.setRetailRate(fpt.getRetailRate());
                                product.setCategoryId(fpt.getProductCategoryId());
                                products.add(product);
                            }
                            Products result = new Products();
                            result.setProducts(products);
                            // The whole list is one page; details label the count from it.
                            result.setTotal(products.size());
                            // The Call argument is null because no network call exists; the list
                            // is wrapped as a successful Retrofit Response.
                            onResponse(null, Response.success(result));
                        } else {
                            // A null list is reported as a failure, with both arguments null.
                            onFailure(null, null);
                        }
                    }
                });
    }

    @Override
    public void requestProducts(int category, int pageIndex) {
            requestProducts(category, null, pageIndex);
    }

    /**
     * Does nothing when the grid asks for a further page, since the whole list arrived as one
     * page.
     */
    @Override
    public void onPageNext(int pageIndex) {
    }

}
