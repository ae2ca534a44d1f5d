/*
 * Callbacks for receiving a new JsonToken and for a reply that signals logout.
 */
package com.solrilio.tvalbum.api.v1;

import com.solrilio.tvalbum.data.model.JsonToken;

public interface OnTokenExpiredListener {

    void onTokenObtain(JsonToken jsonToken);

    <T> void onLogout(ResponseWrap<T> token);
}
