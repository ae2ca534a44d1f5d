/*
 * Fetches the filter options by asking the shared V1 API for tags of the fixed type "filtertags".
 * perform keeps the callback, registers the call and enqueues it with this object as the Retrofit
 * callback. rePerform sends the same request again with that callback and does nothing if perform
 * never ran.
 */
package com.solrilio.tvalbum.api.v1;

import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.BaseRepository;
import com.solrilio.tvalbum.data.model.FilterOption;
import com.solrilio.tvalbum.data.model.JsonToken;

import java.util.List;

import retrofit2.Call;

public class FilterTagDataSource extends V1RemoteDataSource<List<FilterOption>> implements BaseRepository.Perform<List<FilterOption>> {
    public final V1ApiService mApiService;
    public EndCallback<List<FilterOption>> mEndCallback;

    public FilterTagDataSource() {
        mApiService = V1ApiCenter.SingletonHolder.instance;
    }

    @Override
    public void perform(EndCallback<List<FilterOption>> endCallback) {
        mEndCallback = endCallback;
        Call<ResponseWrap<List<FilterOption>>> listCall = mApiService.getTags("filtertags");
        addCall(listCall);
        setEndCallback(endCallback);
        listCall.enqueue(this);
    }

    @Override
    public void rePerform(JsonToken jsonToken) {
        if (mEndCallback != null) {
            perform(mEndCallback);
        }
    }
}
