/*
 * Recursively empties the app's internal cache directory. It deletes nested files and subfolders
 * while keeping the cache directory itself.
 */
package com.lorrimex.android.kone.util;

import android.content.Context;

import java.io.File;

public class DataCleanManager {

    /**
     * 清除本应用内部缓存 /data/data/包名/cache
     */
    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    private static void deleteFilesByDirectory(File directory) {
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles();
        // listFiles returns null on an I/O error, in which case nothing is deleted.
        if (files == null) {
            return;
        }
        for (File item : files) {
            if (item.isDirectory()) {
                // Children are removed first because File.delete fails on a directory that is not
                // empty.
                deleteFilesByDirectory(item);
            }
            item.delete();
        }
    }
}
