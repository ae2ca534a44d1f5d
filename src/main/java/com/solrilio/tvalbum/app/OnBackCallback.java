package com.solrilio.tvalbum.app;

/**
 * Lets a hosted fragment take the back key before its activity does.
 */
public interface OnBackCallback {

    /**
     * @return true when the back press was consumed
     */
    boolean onBackPressed();
}
