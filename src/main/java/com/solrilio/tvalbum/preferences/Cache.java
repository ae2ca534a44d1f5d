/*
 * Cache size bounds in bytes, 2 GiB to 50 GiB, plus a fixed base directory path and name.
 */
package com.solrilio.tvalbum.preferences;

public interface Cache {
    long MAX_SIZE = 50 * 1024 * 1024 * 1024L;
    long MIN_SIZE = 2 * 1024 * 1024 * 1024L;

    String BASE_DIR_PATH = "Android/data/com.solrilio.tvalbum/files/TvAlbum";
    String BASE_DIR_NAME = "i15s36";
}
