/*
 * Keeps the signed-in user's state in the private "user" SharedPreferences file and serves it as
 * the Token source. Each setter writes one key with apply(), and each getter reads it back, giving
 * null for a missing string and -1 for a missing int. quit() removes only the login token, so
 * company, employee, push and JWT values stay.
 */
package com.solrilio.tvalbum.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrilio.tvalbum.data.model.Token;

public class User implements Token {
    /**
     * The key strings are what is stored on disk, so changing one leaves values already written
     * under the old text unread.
     */
    public static final String NAME = "user";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_COMPANY_ID = "company_Id";
    public static final String KEY_COMPANY_NAME = "company_name";
    public static final String KEY_JUPUSH_TOKEN = "umeng_push_token";
    public static final String KEY_EMPLOYEE_ID = "employee_id";
    public static final String KEY_JWT_TOKEN = "jwt_token";

    public SharedPreferences mPreferences;

    public User(Context context) {
        mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void save(String token) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        mPreferences.edit().putString(KEY_TOKEN, token).apply();
    }

    public void saveCompanyId(int companyId) {
        mPreferences.edit().putInt(KEY_COMPANY_ID, companyId).apply();
    }

    public void saveUPushToken(String pushToken) {
        mPreferences.edit().putString(KEY_JUPUSH_TOKEN , pushToken).apply();
    }

    public void saveJwtToken(String jwtToken){
        mPreferences.edit().putString(KEY_JWT_TOKEN, jwtToken).apply();
    }


    public void quit() {
        mPreferences.edit()
                .remove(KEY_TOKEN)
                .apply();
    }

    @Override
    public String getToken() {
        // Null until save() runs, and null again after quit().
        return mPreferences.getString(KEY_TOKEN, null);
    }

    public int getCompanyId(){
        // -1 means no company id was saved.
        return mPreferences.getInt(KEY_COMPANY_ID, -1);
    }

    public String getUPushToken(){
        return  mPreferences.getString(KEY_JUPUSH_TOKEN , null);
    }

    public String getJwtToken(){ return mPreferences.getString(KEY_JWT_TOKEN, null); }

    public String getCompanyName() {
        return mPreferences.getString(KEY_COMPANY_NAME, null);
    }

    //设置公司名称
    public void setCompanyName(String companyName) {
        mPreferences.edit().putString(KEY_COMPANY_NAME, companyName).apply();
    }

    public void setEmployeeId(int employeeId){

        mPreferences.edit().putInt(KEY_EMPLOYEE_ID, employeeId).apply();

    }

    public int getEmployeeId() {
        return mPreferences.getInt(KEY_EMPLOYEE_ID, -1);
    }
}
