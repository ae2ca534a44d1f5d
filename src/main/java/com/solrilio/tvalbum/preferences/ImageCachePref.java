/*
 * Builds the relative path Android/data/<package>/files/TvAlbum, taking the package name from the
 * given Context rather than from a fixed string.
 */
package com.solrilio.tvalbum.preferences;

import android.content.Context;

public class ImageCachePref {
    public static String getFrescoCacheDir(Context context){
        StringBuilder builder=new StringBuilder();
        builder.append("Android/data/");
        builder.append(context.getPackageName());
        builder.append("/files/TvAlbum");
        return builder.toString();
    }
}
