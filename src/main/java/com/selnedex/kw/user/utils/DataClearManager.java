package com.selnedex.kw.user.utils;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size and cleanup of the app's internal and external cache directories.
 */
public class DataClearManager {

    /**
     * e.g. "0K", "12.5K", "1.2M", "2G"
     */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        DecimalFormat df = new DecimalFormat("0.#");
        double kb = size / 1024.0;
        if (kb < 1) {
            return "0K";
        } else if (kb < 1024) {
            return df.format(kb) + "K";
        } else if (kb < 1024 * 1024) {
            return df.format(kb / 1024) + "M";
        }
        return df.format(kb / (1024 * 1024)) + "G";
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                child.delete();
            }
        }
    }
}
