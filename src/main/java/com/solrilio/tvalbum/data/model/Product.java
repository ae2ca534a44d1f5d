/*
 * Product list item mapped from JSON by Gson, passed between Android components as a Parcelable,
 * and shown through the UrlImage and UrlThumb interfaces. Picture paths may be absolute or
 * relative: the getters keep values that start with "http" and expand the rest through
 * V1ApiCenter.fullImageUrl with a size variant. The image interface gets the big variant and the
 * thumbnail gets the small one. Equality and hashing use the id alone, and the parcel methods copy
 * most fields in one fixed order.
 */
package com.solrilio.tvalbum.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solrilio.tvalbum.api.v1.V1ApiCenter;
import com.solrilio.tvalbum.app.image.UrlThumb;
import com.solrilio.tvalbum.loopplay.UrlImage;
import com.google.gson.annotations.SerializedName;

public class Product extends JsonPrint implements Parcelable,UrlImage,UrlThumb {
    @SerializedName("company_id")
    public int mCompanyId = -1;
    public int mRetailRate = -1;
    @SerializedName("parent_id")
    public int mParentId;
    @SerializedName("grandparent_id")
    public int mGrandparentId;
    @SerializedName("main_picture")
    public String mMainPicture;
    @SerializedName("main_picture_big")
    public String mMainPictureBig;
    @SerializedName("name")
    public String mName;
    @SerializedName("id")
    public int mId;
    @SerializedName("price")
    public String mPrice;
    public ProductDetails mProductDetails;
    /**
     * Not written to the parcel, so a copy rebuilt from one always has 0 here.
     */
    public int mVerticalPosition;
    public int mCategoryId = -1;

    public int getCategoryId() {
        return mCategoryId;
    }

    public int getCompanyId() {
        return mCompanyId;
    }

    public int getGrandparentId() {
        return mGrandparentId;
    }

    public int getId() {
        return mId;
    }

    /**
     * 这里返回了大图的链接
     */
    @Override
    public String getImageUrl() {
        return getMainPictureBig();
    }
    @Override
    public String getThumbUrl() {
        return getMainPicture();
    }


    /**
     * Null or empty is returned unchanged and a value starting with "http" is kept as is; anything
     * else, such as a relative path, goes through fullImageUrl with the "webptv" variant.
     */
    public String getMainPicture() {
        if (TextUtils.isEmpty(mMainPicture)) return mMainPicture;
        if (mMainPicture.startsWith("http")) return mMainPicture;
        return V1ApiCenter.fullImageUrl(mMainPicture, "webptv");
    }

    public String getMainPictureBig() {
        // With no big picture, the main picture path is expanded with the "webp" variant; a
        // relative big picture is expanded the same way.
        if (TextUtils.isEmpty(mMainPictureBig)) return V1ApiCenter.fullImageUrl(mMainPicture, "webp");
        if (mMainPictureBig.startsWith("http")) return mMainPictureBig;
        else return V1ApiCenter.fullImageUrl(mMainPictureBig, "webp");
    }

    /**
     * Same rules as getMainPicture, but relative paths get the "webptvbig" variant.
     */
    public String getMainPictureMiddle() {
        if (TextUtils.isEmpty(mMainPicture)) return mMainPicture;
        if (mMainPicture.startsWith("http")) return mMainPicture;
        else return V1ApiCenter.fullImageUrl(mMainPicture, "webptvbig");
    }

    public String getName() {
        return mName;
    }


    public int getParentId() {
        return mParentId;
    }

    public String getPrice() {
        return mPrice;
    }

    public ProductDetails getProductDetails() {
        return mProductDetails;
    }

    public int getRetailRate() {
        return mRetailRate;
    }

    public int getVerticalPosition() {
        return mVerticalPosition;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    public void setCompanyId(int companyId) {
        mCompanyId = companyId;
    }

    public void setGrandparentId(int grandparentId) {
        mGrandparentId = grandparentId;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setMainPicture(String mainPicture) {
        mMainPicture = mainPicture;
    }

    public void setMainPictureBig(String mainPictureBig) {
        mMainPictureBig = mainPictureBig;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setParentId(int parentId) {
        mParentId = parentId;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public void setProductDetails(ProductDetails productDetails) {
        mProductDetails = productDetails;
    }

    public void setRetailRate(int retailRate) {
        mRetailRate = retailRate;
    }

    public void setVerticalPosition(int verticalPosition) {
        mVerticalPosition = verticalPosition;
    }

    public Product() {

    }

    /**
     * 只按 id 比较
     */
    @Override
    public boolean equals(Object o) {
        boolean b = false;
        if (this == o) return true;
        // The exact class must match, so a subclass instance never equals a plain Product, even
        // with the same id.
        if (o != null && Product.class == o.getClass()) {
            Product that = (Product) o;
            b = mId == that.mId;
        }
        return b;
    }

    /**
     * From the id alone, as equals compares, so equal products share a hash bucket.
     */
    @Override
    public int hashCode() {
        return mId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor below field by field, and mVerticalPosition
        // is left out.
        dest.writeInt(mParentId);
        dest.writeInt(mGrandparentId);
        dest.writeString(mMainPicture);
        dest.writeString(mMainPictureBig);
        dest.writeString(mName);
        dest.writeInt(mId);
        dest.writeString(mPrice);

        // The nested details are written as a Parcelable, which may be null, and are read back
        // with the ProductDetails class loader.
        dest.writeParcelable(mProductDetails, flags);
        dest.writeInt(mCompanyId);
        dest.writeInt(mRetailRate);
        dest.writeInt(mCategoryId);
    }

    public Product(Parcel in) {
        mParentId = in.readInt();
        mGrandparentId = in.readInt();
        mMainPicture = in.readString();
        mMainPictureBig = in.readString();
        mName = in.readString();
        mId = in.readInt();
        mPrice = in.readString();
        mProductDetails = in.readParcelable(ProductDetails.class.getClassLoader());
        mCompanyId = in.readInt();
        mRetailRate = in.readInt();
        mCategoryId = in.readInt();
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
