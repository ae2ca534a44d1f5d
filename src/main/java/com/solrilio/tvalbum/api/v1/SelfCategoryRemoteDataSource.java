/*
 * Fetches a company's own category tags through the shared V1 API service. perform keeps the
 * callback, registers the call and enqueues it with this object as the Retrofit callback.
 * rePerform repeats the request with the stored callback, ignores the token passed in, and does
 * nothing before the first perform.
 */
package com.solrilio.tvalbum.api.v1;

import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.BaseRepository;
import com.solrilio.tvalbum.data.model.JsonToken;
import com.solrilio.tvalbum.data.model.Tag;

import java.util.List;

import retrofit2.Call;

public class SelfCategoryRemoteDataSource extends V1RemoteDataSource<List<Tag>> implements BaseRepository.Perform<List<Tag>> {
    public final int mCompanyId;
    public final V1ApiService mApiService;
    public EndCallback<List<Tag>> mEndCallback;

    public SelfCategoryRemoteDataSource(int companyId) {
        mCompanyId = companyId;
        mApiService = V1ApiCenter.SingletonHolder.instance;
    }

    @Override
    public void perform(EndCallback<List<Tag>> endCallback) {
        mEndCallback = endCallback;
        Call<ResponseWrap<List<Tag>>> call = mApiService.listSelfCategories(mCompanyId);
        addCall(call);
        setEndCallback(endCallback);
        call.enqueue(this);
    }

    @Override
    public void rePerform(JsonToken jsonToken) {
        if (mEndCallback != null) {
            perform(mEndCallback);
        }
    }
}
