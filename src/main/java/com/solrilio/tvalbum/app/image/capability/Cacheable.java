package com.solrilio.tvalbum.app.image.capability;

import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.app.image.engine.ImageEngine;

/**
 * 缓存功能
 */
public interface Cacheable {
    /**
     * 设置磁盘缓存
     * @param diskPath 磁盘路径
     * @param maxCacheSize 最大缓存空间 单位 byte
     */
    ImageEngine setCache(String diskPath, long maxCacheSize);

    /**
     * 设置只从缓存中获取图片
     */
    void setOnlyFromCache();

    /**
     * 判断该地址 图片是否已经在缓存中
     * @param url 图片地址
     * @param callback 判断的回调；如不需要结果回调 可设为空，由返回值决定
     * @return true为在缓存中 false不在缓存中
     */
    boolean isCached(String url, EndCallback callback);

}
