/*
 * Receives one result value when an asynchronous image operation ends.
 */
package com.solrilio.tvalbum.app.image;

public interface EndCallback<T> {
    void onEnd(T t);
}
