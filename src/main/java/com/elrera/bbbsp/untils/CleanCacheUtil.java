/*
 * Sums and empties the app's internal and external cache folders by walking them recursively. A
 * null or missing folder counts as zero and is skipped, so a device without external cache still
 * works.
 */
package com.elrera.bbbsp.untils;

import android.content.Context;

import java.io.File;

public class CleanCacheUtil {

    /**
     * Size of the internal and external cache folders, e.g. "0K", "12.50K", "3.20M".
     */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        // Example: 1536 bytes give 1.5 kb, shown as "1.50K"; 3355443 bytes give 3.20 MB.
        double kb = size / 1024.0;
        // Anything under 1024 bytes, empty folders included, is shown as "0K".
        if (kb < 1) {
            return "0K";
        }
        if (kb < 1024) {
            return String.format("%.2fK", kb);
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return String.format("%.2fM", mb);
        }
        return String.format("%.2fG", mb / 1024);
    }

    public static void clearAllCache(Context context) {
        deleteContent(context.getCacheDir());
        deleteContent(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the folder can't be read, and that folder then adds nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Deletes everything inside dir, keeping dir itself.
     */
    private static void deleteContent(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are emptied before they are deleted, because File.delete fails on a
                // directory that still has entries.
                deleteContent(child);
                child.delete();
            }
        }
    }
}
