/*
 * Single close method that Perform and RemoteDataSource use to release what they hold.
 */
package com.solrilio.tvalbum.data;

public interface Closeable {

    void close();
}
