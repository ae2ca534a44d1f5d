/*
 * Callback the settings presenter and fragment use to pass a logout click upward.
 */
package com.solrilio.tvalbum.setting;

public interface OnLogoutListener {
    void onLogout();
}
