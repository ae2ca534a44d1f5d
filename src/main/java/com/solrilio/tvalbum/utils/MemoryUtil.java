package com.solrilio.tvalbum.utils;

import android.content.Context;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Memory figures read from /proc/meminfo, which needs no Context and gives the same numbers to
 * every caller.
 */
public class MemoryUtil {
    public static final String MEM_INFO = "/proc/meminfo";

    /**
     * Bytes the system can still hand out. Kernels older than 3.14 have no MemAvailable line, so
     * MemFree stands in there.
     */
    public static long getAvailableMemory() {
        long available = readMemInfo("MemAvailable:");
        if (available <= 0) {
            available = readMemInfo("MemFree:");
        }
        return available;
    }

    /**
     * Already formatted for display, e.g. "2.0 GB", since callers add it to text as it is.
     */
    public static String getTotalMemory(Context context) {
        return Formatter.formatFileSize(context, readMemInfo("MemTotal:"));
    }

    /**
     * The share of memory in use as text, e.g. "37%".
     */
    public static String getUsedPercentValue() {
        long total = readMemInfo("MemTotal:");
        if (total <= 0) {
            return "0%";
        }
        long used = total - getAvailableMemory();
        return (used * 100 / total) + "%";
    }

    /**
     * Lines look like "MemTotal:  3915708 kB"; the value is returned in bytes, 0 when the line is
     * missing or the file can't be read.
     */
    private static long readMemInfo(String key) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(MEM_INFO));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(key)) {
                    String[] parts = line.substring(key.length()).trim().split("\\s+");
                    return Long.parseLong(parts[0]) * 1024;
                }
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }
}
