/*
 * Stand-in for Umeng push's register callback, which no package registry serves.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String code, String description);
}
