/*
 * Turns byte counts into short size texts in B, KB or MB with two decimals, and byte and
 * millisecond deltas into per-second speed texts.
 */
package com.selnedex.kw.user.utils.http;

import java.text.DecimalFormat;

/**
 * Size and speed texts for the upload log.
 */
public class QiniuTools {

    public static String formatSize(long bytes) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return df.format(bytes / 1024.0) + "KB";
        }
        return df.format(bytes / (1024.0 * 1024)) + "MB";
    }

    public static String formatSpeed(long deltaBytes, long deltaMillis) {
        // Scales to bytes per second first: 2048 bytes in 500 ms gives 4096, shown as 4.00KB/s.
        return formatSize(deltaBytes * 1000 / deltaMillis) + "/s";
    }
}
