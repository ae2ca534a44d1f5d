/*
 * Generic envelope for V1 API replies, filled by Gson from the status, msg and data keys.
 */
package com.solrilio.tvalbum.api.v1;

import com.solrilio.tvalbum.data.model.JsonPrint;
import com.google.gson.annotations.SerializedName;

public class ResponseWrap<T> extends JsonPrint {
    @SerializedName("status")
    public int mStatus;

    @SerializedName("msg")
    public String mMsg;

    //在body内properties的字段名是data
    @SerializedName("data")
    public T mData;

    public T getData() {
        return mData;
    }

    public String getMsg() {
        return mMsg;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Success means exactly status 200; any other code, including other 2xx values, counts as
     * failure.
     */
    public boolean isSuccessFul() {
        return mStatus == 200;
    }
}
