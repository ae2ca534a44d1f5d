/*
 * Network helpers: they format a Wi-Fi IPv4 address, test whether a host answers by running the
 * system ping command, and ask ConnectivityManager whether the active network is connected.
 * isOnline hands a non-null context to isAvailable, and getActiveNetwork picks the first non-null
 * entry from a list of networks.
 */
package com.solrilio.tvalbum.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public class Networks {

    public static final String PING_URL = "www.baidu.com";

    public static String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * Returns null for a null context or when WifiManager gives no connection info; otherwise it
     * returns the Wi-Fi interface address in dotted form.
     */
    public static String getIP(Context context){
        if (context == null) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if(wifiInfo != null) {
            return intToIp(wifiInfo.getIpAddress());
        }
        return null;
    }

    /**
     * Runs ping with three echo requests and blocks the calling thread until the process exits;
     * exit status 0 means true, and any exception thrown while starting or waiting gives false.
     */
    public static boolean ping(String ipAddress) {
        Logs.logd("ping: ", "START");
        Runtime runtime = Runtime.getRuntime();
        try {
            Process process = runtime.exec("ping -c 3 " + ipAddress);
            int status = process.waitFor();
            Logs.logd("ping: ", "END");
            return (status == 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logs.logd("ping: ", "END");
        return false;
    }

    public static boolean isAvailable(Context context){
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which counts as offline.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null){
            return networkInfo.isConnected();
        }
        return false;
    }

    /**
     * Returns the first non-null entry, or null for a null, empty or all-null array.
     */
    public static Network getActiveNetwork(Network[] networks) {
        if (networks != null) {
            for (Network network : networks) {
                if (network != null)
                    return network;
            }
        }
        return null;
    }

    public static boolean isOnline(Context context) {

        if(context != null) {
            return isAvailable(context);
        }

        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network activeNetwork = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    ? connectivityManager.getActiveNetwork()
                    : getActiveNetwork(connectivityManager.getAllNetworks());

            if (activeNetwork != null) {
                NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(activeNetwork);
                return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                        ? nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                        : false;
            } else {
                return isAvailable(context);
            }
        } else {
            return isAvailable(context);
        }
    }

}
