/*
 * Page of products mapped by Gson: the Product list under "products", a separate "total" count, a
 * name and a string id. Setters replace the list or the count, and toString prints JSON.
 */
package com.solrilio.tvalbum.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Products  extends JsonPrint{
    @SerializedName("products")
    public ArrayList<Product> mProducts;
    @SerializedName("total")
    public int mTotal;
    @SerializedName("name")
    public String mName;
    @SerializedName("id")
    public String mId;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public ArrayList<Product> getProducts() {
        return mProducts;
    }
    public int getTotal() {
        return mTotal;
    }

    public void setProducts(ArrayList<Product> products) {
        mProducts = products;
    }

    public void setTotal(int total) {
        mTotal = total;
    }
}
