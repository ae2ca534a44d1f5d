/*
 * Tells whether the system UiModeManager reports the current UI mode type as television.
 */
package com.solrilio.tvalbum.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtils {

    public static boolean isTvDevice(Context context) {

        // With no context to ask, the answer falls back to true, so callers treat the device as a
        // TV.
        if(context == null) {
            return true;
        }

        UiModeManager uiModeManager = (UiModeManager)context.getSystemService(Context.UI_MODE_SERVICE);
        if(uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        } else {
            return false;
        }

    }

}
