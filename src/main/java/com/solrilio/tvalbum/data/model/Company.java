/*
 * Company record mapped from JSON by Gson and passed between Android components as a Parcelable.
 * Its JSON keys hold an id, a name, a separate company id, a deadline given as whole seconds, and
 * a token. getCompanyId chooses between the two ids, and isDeadline compares the deadline with the
 * current clock. The parcel methods copy the same five fields in one fixed order, and a nested
 * Parcelable bean carries a file path with its id.
 */
package com.solrilio.tvalbum.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solrilio.tvalbum.utils.Logs;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Company extends JsonPrint implements Parcelable {

    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String mName;
    @SerializedName("company_id")
    public int mCompanyId;

    @SerializedName("deadline")
    public String mDeadline;
    @SerializedName("jwt_token")
    public String mToken;

    public Company( String name,int companyId) {
        mName = name;
        mCompanyId = companyId;
    }

    /**
     * The company_id key wins; when it is 0 (missing from the JSON or set to 0), the plain id is
     * used instead, e.g. company_id 0 with id 8 gives 8.
     */
    public int getCompanyId() {
        if (mCompanyId != 0) return mCompanyId;
        return getId();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return mName;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * True only when mDeadline parses as whole seconds and that instant lies strictly before now,
     * e.g. "1700000000" becomes 1700000000000 ms for Date. Null or empty text gives false, and so
     * does text that is not a plain long, after its stack trace is printed.
     */
    public boolean isDeadline() {
        boolean b = false;
        if (TextUtils.isEmpty(mDeadline)) return b;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            Date dateDeadline = new Date(Long.parseLong(mDeadline) * 1000);
            Date date = new Date();
            Logs.logd("isDeadline: ", "" + date.getTime());
            b = dateDeadline.before(date);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return b;
    }

    public void setToken(String token) {
        mToken = token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor below, which reads name, company id,
        // id, token and deadline in this same sequence; changing one without the other shifts
        // every later field.
        dest.writeString(mName);
        dest.writeInt(mCompanyId);
        dest.writeInt(id);
        dest.writeString(mToken);
        dest.writeString(mDeadline);
    }

    public Company(Parcel in) {
        mName = in.readString();
        mCompanyId = in.readInt();
        id = in.readInt();
        mToken = in.readString();
        mDeadline = in.readString();
    }

    public static final Creator<Company> CREATOR = new Creator<Company>() {
        @Override
        public Company createFromParcel(Parcel in) {
            return new Company(in);
        }

        @Override
        public Company[] newArray(int size) {
            return new Company[size];
        }
    };

    /**
     * Parcelable pair of a file path and its id; writeToParcel and the Parcel constructor both
     * handle the file first, then the id.
     */
    public static class PicturesBean implements Parcelable {
        @SerializedName("file")
        public String mFile;
        @SerializedName("id")
        public int mId;

        public PicturesBean(Parcel in) {
            mFile = in.readString();
            mId = in.readInt();
        }

        public String getFile() {
            return mFile;
        }

        public int getId() {
            return mId;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mFile);
            dest.writeInt(mId);
        }
        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PicturesBean> CREATOR = new Creator<PicturesBean>() {
            @Override
            public PicturesBean createFromParcel(Parcel in) {
                return new PicturesBean(in);
            }

            @Override
            public PicturesBean[] newArray(int size) {
                return new PicturesBean[size];
            }
        };

    }
}
