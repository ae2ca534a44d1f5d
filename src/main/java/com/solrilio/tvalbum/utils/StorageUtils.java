/*
 * Turns a byte count into short text for display.
 */
package com.solrilio.tvalbum.utils;

import java.util.Locale;

public class StorageUtils {

    /**
     * Steps of 1024, two decimals above bytes: 512 gives "512B", 1536 gives "1.50KB".
     */
    public static String formatByteSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        // The unit stops at GB, so 5 × 1024⁴ bytes gives "5120.00GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.CHINA, "%.2f%s", value, units[unit]);
    }
}
