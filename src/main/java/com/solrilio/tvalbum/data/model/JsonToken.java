/*
 * Login response mapped by Gson, carrying an ok flag, company and employee ids and two token keys;
 * it serves as a Token.
 */
package com.solrilio.tvalbum.data.model;

import com.google.gson.annotations.SerializedName;

public class JsonToken extends JsonPrint implements Token{
    @SerializedName("ok")
    public boolean mOk;
    @SerializedName("company_id")
    public int mCompanyId;
    @SerializedName("employee_id")
    public int mEmployeeId;
    @SerializedName("jwt_token")
    public String mJwtToken;
    @SerializedName("token")
    public String mToken;

    public int getCompanyId() {
        return mCompanyId;
    }

    public int getEmployeeId() {
        return mEmployeeId;
    }

    public String getJwtToken() {
        return mJwtToken;
    }

    public boolean isOk() {
        return mOk;
    }

    @Override
    public String getToken() {
        // The "token" key wins; only when it is null does "jwt_token" supply the value, which may
        // itself be null.
        if(mToken == null) return getJwtToken();
        return mToken;
    }
}
