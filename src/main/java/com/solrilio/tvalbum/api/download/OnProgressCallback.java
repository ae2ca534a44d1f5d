/*
 * Receives download progress as a current value, a maximum and a message.
 */
package com.solrilio.tvalbum.api.download;

public interface OnProgressCallback {
        void onProgress(int progress, int max, String message);
    }
