package com.solrilio.tvalbum.app.image;

/**
 * 初始化能力
 */
public interface Initialize {
    /**
     * 初始化
     */
    void init();
}
