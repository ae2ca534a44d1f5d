/*
 * Gson-mapped container holding two lists of FilterOption read from the "data" and "maps" keys,
 * with plain getters and setters; toString prints it as JSON.
 */
package com.solrilio.tvalbum.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 筛选类
 */
public class Filters extends JsonPrint {
    @SerializedName("data")
    public List<FilterOption> mData;
    @SerializedName("maps")
    public List<FilterOption> mMaps;

    public List<FilterOption> getData() {
        return mData;
    }

    public List<FilterOption> getMaps() {
        return mMaps;
    }

    public void setData(List<FilterOption> data) {
        mData = data;
    }

    public void setMaps(List<FilterOption> maps) {
        mMaps = maps;
    }

}
