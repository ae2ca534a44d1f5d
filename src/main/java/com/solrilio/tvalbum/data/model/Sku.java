/*
 * Product variant mapped by Gson, with a name, a value and a price string.
 */
package com.solrilio.tvalbum.data.model;

import android.text.TextUtils;

import com.solrilio.tvalbum.utils.Logs;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Sku extends JsonPrint {
    @SerializedName("name")
    public String mName;
    @SerializedName("value")
    public String mValue;
    @SerializedName("price")
    public String mPrice;
    public Sku(String name,String value){
        mName = name;
        mValue = value;
    }
    public String getName() {
        return mName;
    }
    public String getPrice() {
        // Rounds to a whole number with HALF_UP, e.g. "12.5" gives "13" and "12.49" gives "12".
        // Null or empty comes back unchanged, and non-numeric text makes BigDecimal throw
        // NumberFormatException.
        if (TextUtils.isEmpty(mPrice)) return mPrice;
        String plainString = new BigDecimal(mPrice).setScale(0, RoundingMode.HALF_UP).toPlainString();
        Logs.logd("getPrice: ",plainString);
        return plainString;
    }
    /**
     * An empty value falls back to the rounded price.
     */
    public String getValue() {
        if (TextUtils.isEmpty(mValue))
            return getPrice();
        return mValue;
    }
}
