/*
 * Small Android helpers that build a resource URI, convert dp to pixels and read a stream into a
 * string.
 */
package com.solrilio.tvalbum.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

public class Utils {

    public static Uri getResourceUri(Context context, int resId) {
        Resources resources = context.getResources();
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + resources.getResourcePackageName(resId)
                + '/' + resources.getResourceTypeName(resId)
                + '/' + resources.getResourceEntryName(resId));
    }

    public static int convertDpToPixel(Context ctx, int dp){
        Resources r = ctx.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Scales by the screen density and rounds the result, so 15 dp at density 1.5 is 22.5,
        // which rounds to 23.
        float px = dp * metrics.density;
        return Math.round(px);
    }

    public static String inputStreamToString(InputStream inputStream) {
        String str = null;
        try {
            // The buffer is sized by available() and filled with a single read call; the bytes are
            // decoded with the platform default charset, and an IOException yields null.
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer, 0, length);
            str = new String(buffer);
        } catch (IOException exception){
            str = null;
        }
        return str;
    }

}
