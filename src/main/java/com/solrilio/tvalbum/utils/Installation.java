package com.solrilio.tvalbum.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * The id this installation sends as device_id. It is made once and kept in the files folder, so
 * it stays the same on every later start until the app's data is cleared.
 */
public class Installation {
    public static final String FILE_NAME = "INSTALLATION";

    /**
     * Null when the file can't be written or read; callers already treat an empty id as "no
     * device id".
     */
    public static synchronized String id(Context context) {
        File installation = new File(context.getFilesDir(), FILE_NAME);
        try {
            if (!installation.exists()) {
                writeInstallationFile(installation);
            }
            return readInstallationFile(installation);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        try {
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes, "UTF-8");
        } finally {
            f.close();
        }
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        try {
            out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
