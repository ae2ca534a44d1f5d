/*
 * Full product detail mapped from JSON by Gson and carried as a Parcelable. Picture lists come
 * either from an "images" array or from "detail_pictures", a string holding a JSON array, and both
 * getters put the main picture first. getQrcode returns the server's code; when there is none, it
 * builds a page link whose id parameter is the signed-in user's company and employee ids in
 * Base64, so it needs the application's current user. The parcel carries only the ids, the picture
 * lists, the QR code and the video.
 */
package com.solrilio.tvalbum.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.preferences.User;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ProductDetails extends JsonPrint implements Parcelable {
    @SerializedName("grandparent_id")
    public int mGrandparentId;
    @SerializedName("parent_id")
    public int mParentId;
    @SerializedName("id")
    public int mId;

    /**
     * Holds the JSON text of a string array, not a parsed list; getDetailsImages parses it.
     */
    @SerializedName("detail_pictures")
    public String mDetailsImages;

    @SerializedName("main_picture")
    public String mMainPicture;
    @SerializedName("name")
    public String mName;

    @SerializedName("places")
    public List<String> mPlaces;
    @SerializedName("ymtid")
    public int mYmtId;
    @SerializedName("variants")
    public List<Sku> mSkuList;
    @SerializedName("company_id")
    public String mCompanyId;

    @SerializedName("qrcode")
    public String mQrcode;

    public boolean mSelf;
    @SerializedName("images")
    public List<String> mImages;
    @SerializedName("video")
    public String mVideo;

    public ProductDetails() {
    }

    public String getCompanyId() {
        return mCompanyId;
    }

    /**
     * Parses a fresh list on each call and puts the main picture in front, e.g.
     * '["a.jpg","b.jpg"]' with main picture "m.jpg" gives [m.jpg, a.jpg, b.jpg]. Null or empty
     * text, a JSON null, or malformed JSON (after its stack trace is printed) all return null.
     */
    public List<String> getDetailsImages() {
        if (!TextUtils.isEmpty(mDetailsImages)) {
            List<String> list = null;
            try {
                list = new Gson().fromJson(mDetailsImages, new TypeToken<List<String>>() {
                }.getType());
                if (list != null && !TextUtils.isEmpty(mMainPicture)) {
                    list.add(0, mMainPicture);
                }

                return list;
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public int getGrandparentId() {
        return mGrandparentId;
    }

    public int getId() {
        return mId;
    }


    public List<String> getImages() {
        // The "images" list wins when present, otherwise detail_pictures is used. In both cases
        // the main picture goes first, into a new list so that each call gives the same images.
        if (mImages == null) return getDetailsImages();
        List<String> images = new ArrayList<>(mImages);
        if (!TextUtils.isEmpty(mMainPicture)) {
            images.add(0, mMainPicture);
        }
        return images;
    }

    public String getName() {
        return mName;
    }

    public int getParentId() {
        return mParentId;
    }

    /**
     * Joins the places with "·" and appends mYmtId only when it is positive, e.g. [A, B] with 7
     * gives "A·B7"; null places give null.
     */
    public String getPlace() {
        if (mPlaces == null) return null;
        String interpunct = "·";
        if (mYmtId > 0) {
            return TextUtils.join(interpunct, mPlaces) + mYmtId;
        }
        return TextUtils.join(interpunct, mPlaces);
    }

    public String getQrcode() {
        // Runs only when the server sent no code. The path is "m2" when isSelf is true and "m"
        // otherwise; id is the Base64 of urlValue, and pid is this product's id.
        if(mQrcode == null) {
            return "https://album.example/" + (isSelf() ? "m2": "m")+ "/#/pages/product_info/product_info?id=" + base64(urlValue()) + "&pid=" + getId();
        }
        return mQrcode;
    }
    /**
     * Needs user() to return a user. Returns "companyId-employeeId-0", e.g. "12-34-0".
     */
    private String urlValue(){
        User user = YmtApplication.sSelf.user();
        return TextUtils.join("-",new Integer[]{user.getCompanyId(),user.getEmployeeId(),0});
    }
    private String base64(String string){
        // NO_WRAP: the default flags end the code with a newline, which breaks the link.
        return new String(Base64.encode(string.getBytes(),Base64.NO_WRAP));
    }

    public List<Sku> getSkuList() {
        return mSkuList;
    }

    public String getVideo() {
        return mVideo;
    }

    public void setGrandparentId(int grandparentId) {
        mGrandparentId = grandparentId;
    }

    public boolean isSelf() {
        return mSelf;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setImages(List<String> images) {
        mImages = images;
    }

    public void setParentId(int parentId) {
        mParentId = parentId;
    }

    public void setPlaces(List<String> places) {
        mPlaces = places;
    }

    public void setQrcode(String qrcode) {
        mQrcode = qrcode;
    }

    public void setSelf(boolean self) {
        mSelf = self;
    }

    public void setYmtId(int ymtid) {
        mYmtId = ymtid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor below. Name, main picture, places, mYmtId,
        // SKUs, company id and mSelf are not written, so a rebuilt copy has them null, 0 or false.
        dest.writeInt(mGrandparentId);
        dest.writeInt(mParentId);
        dest.writeInt(mId);
        dest.writeStringList(mImages);
        dest.writeString(mDetailsImages);
        dest.writeString(mQrcode);
        dest.writeString(mVideo);
    }

    public ProductDetails(Parcel in) {
        mGrandparentId = in.readInt();
        mParentId = in.readInt();
        mId = in.readInt();
        // A null list written above comes back as null, which keeps getImages falling back to
        // detail_pictures.
        mImages = in.createStringArrayList();
        mDetailsImages = in.readString();
        mQrcode = in.readString();
        mVideo = in.readString();
    }

    public static final Creator<ProductDetails> CREATOR = new Creator<ProductDetails>() {
        @Override
        public ProductDetails createFromParcel(Parcel in) {
            return new ProductDetails(in);
        }

        @Override
        public ProductDetails[] newArray(int size) {
            return new ProductDetails[size];
        }
    };
}
