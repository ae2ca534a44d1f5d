package com.solrilio.tvalbum.api.download;

/**
 * Passed to ProgressResponseBody on every download response.
 */
public interface OnProgressCallback {
        void onProgress(int dp, int max, String displayProgress);
    }
