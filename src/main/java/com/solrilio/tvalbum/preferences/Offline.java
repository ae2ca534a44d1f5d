/*
 * Names a preferences store, "offline", and the keys kept in it. These cover the image cache path
 * and size, whether images are cached, whether offline mode is enabled, and eight last-update
 * keys, one per kind of data. MODE_ONLINE and MODE_OFFLINE are two mode labels.
 */
package com.solrilio.tvalbum.preferences;

public class Offline {
    public static final String PREFERENCES_NAME = "offline";

    public static final String KEY_IMAGE_CACHE_PATH = "image_cache_path";
    public static final String KEY_IMAGE_CACHE_SIZE = "image_cache_size";
    public static final String KEY_COMPANY_UPDATE = "company_update_at";
    public static final String KEY_CATEGORY_UPDATE = "category_update_at";
    public static final String KEY_FILTER_UPDATE = "filter_update_at";
    public static final String KEY_PRODUCT_UPDATE = "product_update_at";
    public static final String KEY_PICTURE_UPDATE = "picture_update_at";
    public static final String KEY_TAG_UPDATE = "tag_update_at";
    public static final String KEY_SEARCH_UPDATE = "search_update_at";
    public static final String KEY_VARIANT_UPDATE = "variant_update_at";
    public static final String KEY_IMAGE_CACHED = "is_image_cached";
    /** 是否离线模式 */
    public static final String KEY_ENABLED = "enabled";
    public static final String MODE_ONLINE = "online";
    public static final String MODE_OFFLINE = "offline";
}
