package com.solrilio.tvalbum.loopplay;

/**
 * 轮播中展示的图片
 */
public interface UrlImage {
    /**
     * @return 大图地址
     */
    String getImageUrl();
}
