/*
 * Fetches a company's employees, each as a string map, through the shared V1 API service. perform
 * stores the callback, registers the call with the base class and enqueues it with this object as
 * the Retrofit callback. rePerform repeats that request with the stored callback, ignores its
 * token argument, and does nothing before the first perform.
 */
package com.solrilio.tvalbum.api.v1;

import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.BaseRepository;
import com.solrilio.tvalbum.data.model.JsonToken;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class EmployeeDataSource extends V1RemoteDataSource<List<Map<String, String>>> implements BaseRepository.Perform<List<Map<String, String>>> {
    public final V1ApiService mApiService;
    public final int mCompanyId;
    public EndCallback<List<Map<String, String>>> mEndCallback;

    public EmployeeDataSource(int companyId) {
        mCompanyId = companyId;
        mApiService = V1ApiCenter.SingletonHolder.instance;
    }

    @Override
    public void perform(EndCallback<List<Map<String, String>>> endCallback) {
        mEndCallback = endCallback;
        Call<ResponseWrap<List<Map<String, String>>>> listCall = mApiService.listEmployee(mCompanyId);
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
