/*
 * Holds one favorited product as a Room row in fav_products, as a Gson-mapped JSON object and as a
 * Parcelable. Each field uses the same name for its JSON key and its column, so a JSON object, a
 * stored row and a parcel all carry one set of values. The public fields and setters let instances
 * be filled field by field. The Parcel constructor and CREATOR rebuild an instance from the exact
 * field order that writeToParcel writes.
 */
package com.solrilio.tvalbum.mine;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.solrilio.tvalbum.data.model.JsonPrint;
import com.google.gson.annotations.SerializedName;

/**
 * The table name, column names and id index here must match the SQL and the expected schema in
 * UserDatabase_Impl, because that schema check rejects an existing table whose layout differs.
 */
@Entity(tableName = "fav_products", indices = {@Index(value = {"id"})})
public class FavProductTable extends JsonPrint implements Parcelable {

    @SerializedName("parent_company_id")
    @ColumnInfo(name = "parent_company_id")
    public int mParentCompanyId;

    @SerializedName("visible")
    @ColumnInfo(name = "visible")
    public boolean mVisible;

    @SerializedName("parent_id")
    @ColumnInfo(name = "parent_id")
    public int mParentId;

    // id is the primary key, so the table holds at most one row per id value.
    @PrimaryKey
    @SerializedName("id")
    @ColumnInfo(name = "id")
    public int mId;

    @SerializedName("product_category_id")
    @ColumnInfo(name = "product_category_id")
    public int mProductCategoryId;

    @SerializedName("name")
    @ColumnInfo(name = "name")
    public String mName;

    @SerializedName("model_name")
    @ColumnInfo(name = "model_name")
    public String mModelName;

    @SerializedName("company_id")
    @ColumnInfo(name = "company_id")
    public int mCompanyId;

    @SerializedName("main_picture")
    @ColumnInfo(name = "main_picture")
    public String mMainPicture;

    @SerializedName("thumb_picture")
    @ColumnInfo(name = "thumb_picture")
    public String mThumbPicture;

    // Starts at -1 rather than 0, so an instance that is never given a retail rate reports -1. The
    // column is NOT NULL, so -1 is also what gets stored in that case.
    @SerializedName("retail_rate")
    @ColumnInfo(name = "retail_rate")
    public int mRetailRate = -1;

    public FavProductTable() {

    }

    public void setParentCompanyId(int parentCompanyId) {
        mParentCompanyId = parentCompanyId;
    }

    public int getParentCompanyId() {
        return mParentCompanyId;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setParentId(int parentId) {
        mParentId = parentId;
    }

    public int getParentId() {
        return mParentId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setProductCategoryId(int productCategoryId) {
        mProductCategoryId = productCategoryId;
    }

    public int getProductCategoryId() {
        return mProductCategoryId;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setModelName(String modelName) {
        mModelName = modelName;
    }

    public String getModelName() {
        return mModelName;
    }

    public void setCompanyId(int companyId) {
        mCompanyId = companyId;
    }

    public int getCompanyId() {
        return mCompanyId;
    }

    public void setMainPicture(String mainPicture) {
        mMainPicture = mainPicture;
    }

    public String getMainPicture() {
        return mMainPicture;
    }

    public void setThumbPicture(String thumbPicture) {
        mThumbPicture = thumbPicture;
    }

    public String getThumbPicture() {
        return mThumbPicture;
    }

    public void setRetailRate(int retailRate) {
        mRetailRate = retailRate;
    }

    public int getRetailRate() {
        return mRetailRate;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mParentCompanyId);
        // visible travels as one byte: 1 for true and 0 for false.
        dest.writeByte(this.mVisible ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mParentId);
        dest.writeInt(this.mId);
        dest.writeInt(this.mProductCategoryId);
        // Name and picture strings may be null, and writeString and readString carry null through
        // unchanged.
        dest.writeString(this.mName);
        dest.writeString(this.mModelName);
        dest.writeInt(this.mCompanyId);
        dest.writeString(this.mMainPicture);
        dest.writeString(this.mThumbPicture);
        dest.writeInt(this.mRetailRate);
    }

    // Mirrors writeToParcel, so adding a field means adding a write and a read at the same
    // position in both.
    public FavProductTable(Parcel in) {
        this.mParentCompanyId = in.readInt();
        // Any non-zero byte reads back as true.
        this.mVisible = in.readByte() != 0;
        this.mParentId = in.readInt();
        this.mId = in.readInt();
        this.mProductCategoryId = in.readInt();
        this.mName = in.readString();
        this.mModelName = in.readString();
        this.mCompanyId = in.readInt();
        this.mMainPicture = in.readString();
        this.mThumbPicture = in.readString();
        this.mRetailRate = in.readInt();
    }

    // Android looks up this static field by name to rebuild instances from a parcel. newArray
    // returns an array of nulls of the given size.
    public static final Parcelable.Creator<FavProductTable> CREATOR = new Parcelable.Creator<FavProductTable>() {
        @Override
        public FavProductTable createFromParcel(Parcel source) {
            return new FavProductTable(source);
        }

        @Override
        public FavProductTable[] newArray(int size) {
            return new FavProductTable[size];
        }
    };
}
