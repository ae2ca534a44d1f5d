package com.solrilio.tvalbum.pages.details;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * 详情页数据，由 Gson 从 res/raw/detail_example.json 读取。
 */
public class DetailedCard {
    @SerializedName("title")
    public String mTitle;
    @SerializedName("description")
    public String mDescription;
    @SerializedName("trailerUrl")
    public String mTrailerUrl;
    @SerializedName("videoUrl")
    public String mVideoUrl;
    /**
     * A drawable's name, as the data file gives it.
     */
    @SerializedName("localImageResource")
    public String mLocalImageResource;

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getTrailerUrl() {
        return mTrailerUrl;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    /**
     * The drawable is looked up by name in the app's package; 0 when no drawable has that name.
     */
    public int getLocalImageResourceId(Context context) {
        return context.getResources().getIdentifier(mLocalImageResource, "drawable", context.getPackageName());
    }
}
