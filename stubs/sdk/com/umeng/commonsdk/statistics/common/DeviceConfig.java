/*
 * Stand-in for the Umeng common SDK's DeviceConfig, which no package registry serves. getMac asks
 * WifiManager, and gives the placeholder address when it can't.
 */
package com.umeng.commonsdk.statistics.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public class DeviceConfig {
    // What Android itself reports when an app may not read the hardware address.
    public static final String UNKNOWN_MAC = "02:00:00:00:00:00";

    public static String getMac(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return UNKNOWN_MAC;
        }
        try {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null && !TextUtils.isEmpty(info.getMacAddress())) {
                return info.getMacAddress();
            }
        } catch (SecurityException e) {
            // Without ACCESS_WIFI_STATE the address can't be read; the placeholder stands for it.
        }
        return UNKNOWN_MAC;
    }
}
