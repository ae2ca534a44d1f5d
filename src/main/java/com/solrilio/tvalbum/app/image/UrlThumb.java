package com.solrilio.tvalbum.app.image;

/**
 * 存在于Adapter中item 实体
 * 获取缩略图地址
 */
public interface UrlThumb {
    /**
     * 获取缩略图地址
     * @return 缩略图地址
     */
    String getThumbUrl();
}
