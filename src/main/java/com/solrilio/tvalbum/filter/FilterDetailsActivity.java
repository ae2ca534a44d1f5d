/*
 * A detail pager, opened from a filtered product grid, that loads further pages through a tag
 * search. start packs the name, the company id and an optional filter together with the inherited
 * position, count, items and page keys. initData reads these values back, and onPageNext sends the
 * same name, company id and filter, with the requested page number, to searchByTags.
 */
package com.solrilio.tvalbum.filter;

import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.solrilio.tvalbum.data.model.Product;
import com.solrilio.tvalbum.details.DetailsActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FilterDetailsActivity extends DetailsActivity {

    public String mName;
    public static final String KEY_NAME = "KEY_NAME";
    public static final String KEY_COMPANY_ID = "KEY_COMPANY_ID";
    public static final String KEY_FILTER = "KEY_FILTER";

    public int mCompanyId;
    public String mFilter;

    public static void start(Fragment fragment,
                             int position,
                             ArrayList<Product> data,
                             int itemCount,
                             int pageNumber, String name, int companyId, String filter) {
        Intent starter = new Intent(fragment.getContext(), FilterDetailsActivity.class);
        starter.putExtra(KEY_NAME, name);
        starter.putExtra(KEY_COMPANY_ID, companyId);
        // The filter is only put when non-empty; initData turns its absence into "".
        if (!TextUtils.isEmpty(filter)) {
            starter.putExtra(KEY_FILTER, filter);
        }
        starter.putExtra(KEY_POSITION, position);
        starter.putExtra(KEY_COUNT, itemCount);
        starter.putParcelableArrayListExtra(KEY_ITEMS, data);
        starter.putExtra(KEY_PAGE, pageNumber);
        // Started for a result with the inherited REQUEST_CODE.
        fragment.startActivityForResult(starter, REQUEST_CODE);
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        mName = intent.getStringExtra(KEY_NAME);
        // -1 when the extra is missing.
        mCompanyId = intent.getIntExtra(KEY_COMPANY_ID, -1);

        mFilter = intent.getStringExtra(KEY_FILTER);
        if (TextUtils.isEmpty(mFilter)) {
            mFilter = "";
        }
    }

    @Override
    public void onPageNext(int pageNumber) {
        // The request is queued asynchronously; failure goes to decrease(), and a response body
        // goes to addProducts unchanged.
        Call<List<Product>> call = mApiService.searchByTags(mName, mCompanyId, mFilter, pageNumber);
        call.enqueue(new Callback<List<Product>>() {
            @Override
            public void onFailure(
                    Call<List<Product>> call,
                    Throwable t) {
                decrease();
            }

            @Override
            public void onResponse(
                    Call<List<Product>> call,
                    Response<List<Product>> response
            ) {
                List<Product> items = response.body();
                addProducts(items);
            }
        });
    }
}
