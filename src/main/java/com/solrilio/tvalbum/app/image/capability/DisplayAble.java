package com.solrilio.tvalbum.app.image.capability;

import android.widget.ImageView;

/**
 * 显示能力
 */
public interface DisplayAble {
    /**
     * 显示图片
     * @param imageView 展示图片的View
     * @param url 图片地址
     * @param lowResUrl 图片缩略图地址
     * @param isChangeImageScaleType 是否在展示图片之后的回调中修改ImageView的ScaleType
     */
    void display(ImageView imageView, String url, String lowResUrl, boolean isChangeImageScaleType);
}
