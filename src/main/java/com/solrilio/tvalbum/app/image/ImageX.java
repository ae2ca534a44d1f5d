/*
 * Holds one process-wide FrescoEngine created when the class loads; with() always returns that
 * shared instance.
 */
package com.solrilio.tvalbum.app.image;

import com.solrilio.tvalbum.app.image.engine.FrescoEngine;
import com.solrilio.tvalbum.app.image.engine.ImageEngine;

/**
 * 引擎入口，默认引擎{@link FrescoEngine}
 */
public class ImageX {
    public static final ImageEngine instance= new FrescoEngine();

    public static ImageEngine with() {
        return instance;
    }
}
