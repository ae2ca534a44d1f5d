/*
 * Tag mapped by Gson, with an id, a name, a count and a custom flag; the two-argument constructor
 * sets only the name and the id.
 */
package com.solrilio.tvalbum.data.model;

import com.google.gson.annotations.SerializedName;

public class Tag extends JsonPrint{
    @SerializedName("id")
    public int mId;
    @SerializedName("name")
    public String mName;
    @SerializedName("count")
    public int mCount;

    public boolean custom;


    public Tag(){

    }
    public Tag(String name,int id){
        mName = name;
        mId = id;
    }

    public int getCount() {
        return mCount;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

}
