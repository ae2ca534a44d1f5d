/*
 * Fetches a company's tag list at one of three depths, chosen by which of up to three tag names
 * are filled. The constructors fill mName, then mTag, then mTag2. call() maps the filled pattern
 * to the level one, two or three endpoint. perform registers and enqueues that call with this
 * object as the Retrofit callback, and rePerform repeats it with the stored callback.
 */
package com.solrilio.tvalbum.api.v1;

import android.text.TextUtils;

import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.BaseRepository;
import com.solrilio.tvalbum.data.model.JsonToken;
import com.solrilio.tvalbum.data.model.Tag;

import java.util.List;

import retrofit2.Call;

public class TagsRemoteDataSource extends V1RemoteDataSource<List<Tag>> implements BaseRepository.Perform<List<Tag>> {
    public final int mCompanyId;
    public final V1ApiService mApiService;
    public String mTag;
    public String mName;
    public String mTag2;
    public EndCallback<List<Tag>> mEndCallback;

    public TagsRemoteDataSource(int companyId, String name) {
        mCompanyId = companyId;
        // mTag and mTag2 stay null, so a non-empty name leads to a level-one query.
        mName = name;
        mApiService = V1ApiCenter.SingletonHolder.instance;
    }

    public TagsRemoteDataSource(int companyId, String tag1, String tag2) {
        mCompanyId = companyId;
        mName = tag1;
        mTag = tag2;
        mApiService = V1ApiCenter.SingletonHolder.instance;
    }

    public TagsRemoteDataSource(int companyId, String tag1, String tag2, String tag3) {
        mCompanyId = companyId;
        mName = tag1;
        mTag = tag2;
        mTag2 = tag3;
        mApiService = V1ApiCenter.SingletonHolder.instance;
    }

    @Override
    public void perform(EndCallback<List<Tag>> endCallback) {
        mEndCallback = endCallback;
        Call<ResponseWrap<List<Tag>>> call = call(mCompanyId);
        // When no level matches, for example when mName is null or mTag2 is set without mTag, no
        // request is sent and the stored callback is never called.
        if (call != null) {
            addCall(call);
            setEndCallback(endCallback);
            call.enqueue(this);
        }
    }

    private Call<ResponseWrap<List<Tag>>> call(int companyId) {
        Call<ResponseWrap<List<Tag>>> call = null;
        // The three tests exclude each other, so their order does not change which endpoint is
        // chosen.
        if (isLevel3()) {
            call = mApiService.listL3Tags(mName, mTag, mTag2, companyId);
        } else if (isLevel2()) {
            call = mApiService.listL2Tags(mName, mTag, companyId);
        } else if (isLevel1()) {
            call = mApiService.listL1Tags(mName, companyId);
        }
        return call;
    }

    private boolean isLevel3() {
        // For example, names ("a","b","c") give level three, ("a","b",null) give level two, and
        // ("a",null,null) give level one; TextUtils.isEmpty treats null as empty.
        return !TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mTag) && !TextUtils.isEmpty(mTag2);
    }

    private boolean isLevel2() {
        return !TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mTag) && TextUtils.isEmpty(mTag2);
    }

    private boolean isLevel1() {
        return !TextUtils.isEmpty(mName) && TextUtils.isEmpty(mTag) && TextUtils.isEmpty(mTag2);
    }

    @Override
    public void rePerform(JsonToken jsonToken) {
        // The token is ignored; the same level query is rebuilt from the stored names.
        if (mEndCallback != null) {
            perform(mEndCallback);
        }
    }
}
