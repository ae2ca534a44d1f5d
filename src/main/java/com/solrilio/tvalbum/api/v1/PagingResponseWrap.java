/*
 * Reply envelope that adds the count field read from the JSON key count.
 */
package com.solrilio.tvalbum.api.v1;

import com.google.gson.annotations.SerializedName;

public class PagingResponseWrap<T> extends ResponseWrap<T> {

    @SerializedName("count")
    public int mCount;

    public int getCount() {
        return mCount;
    }
}
