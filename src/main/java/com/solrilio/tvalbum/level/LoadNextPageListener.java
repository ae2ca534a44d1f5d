/*
 * Callback receiving the number of the next product page to load.
 */
package com.solrilio.tvalbum.level;

public interface LoadNextPageListener {
    void onPageNext(int nextPage);
}
