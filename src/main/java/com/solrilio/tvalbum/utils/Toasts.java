/*
 * Shows toasts behind one global switch, enable, which every show overload checks along with a
 * non-null context; debug shows a long toast only when the application reports debug mode.
 */
package com.solrilio.tvalbum.utils;

import android.content.Context;
import android.widget.Toast;

import com.solrilio.tvalbum.app.YmtApplication;

public class Toasts {

    public static boolean enable = true;

    /**
     * Debug模式显示Toast提示。
     */
    public static void debug(Context context, String msg){
        // Unlike show, this reads the application without a null check, so the context must be
        // non-null and its application must be a YmtApplication.
        if (((YmtApplication)context.getApplicationContext()).isDebug()) {
            show(context, msg, Toast.LENGTH_LONG);
        }
    }

    public static void show(Context context, String msg){
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String msg, int showLength){
        if (enable && context != null) {
            Toast.makeText(context, msg, showLength).show();
        }
    }

    public static void show(Context context, int resId){
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int showLength){
        if (enable && context != null) {
            Toast.makeText(context, resId, showLength).show();
        }
    }

}
