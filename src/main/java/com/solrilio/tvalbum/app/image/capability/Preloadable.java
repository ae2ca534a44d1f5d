package com.solrilio.tvalbum.app.image.capability;

import com.solrilio.tvalbum.app.image.EndCallback;

/**
 * 预加载能力
 */
public interface Preloadable {
    /**
     * 预加载能力实现
     * @param url 预加载图片的地址
     * @param isLowPriority 优先级调整，true为低优先级，false为中优先级
     * @param cancelPre 是否取消上一次图片的加载
     * @param callback 预加载完成的回调
     */
    void preload(String url, boolean isLowPriority, boolean cancelPre, EndCallback callback);
}
