package com.solrilio.tvalbum.app.image.engine;

import com.solrilio.tvalbum.app.image.Initialize;
import com.solrilio.tvalbum.app.image.capability.Cacheable;
import com.solrilio.tvalbum.app.image.capability.DisplayAble;
import com.solrilio.tvalbum.app.image.capability.Preloadable;

/**
 * 图片加载能力引擎
 */
public interface ImageEngine extends Initialize, DisplayAble, Cacheable, Preloadable {
}
