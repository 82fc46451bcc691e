/*
 * Static file helpers: create directories, save a bitmap as JPEG, take the name from a path, and
 * delete or test files. They return quietly or return false on null or missing input instead of
 * throwing.
 */
package com.lorrimex.android.kone.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /**
     * 创建目录（含上级目录）
     */
    public static void MakeDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // The mkdirs result is ignored, so failure to create the directory goes unreported
            // here.
            dir.mkdirs();
        }
    }

    /**
     * 把图片以JPEG保存到文件，成功返回true
     */
    public static boolean storeImage(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // JPEG quality 90. The result reflects compress success, and the stream is flushed
            // before returning.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 路径中最后一个"/"之后的文件名
     */
    public static String getFileNameFromPath(String path) {
        if (path == null) {
            return null;
        }
        // With no slash, lastIndexOf gives -1 and the whole path is returned; a path ending in "/"
        // gives an empty string.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * 删除目录下的全部文件（目录本身保留）；参数是文件时删除该文件
     */
    public static void deleteSpecifyFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Only plain files are removed; subdirectories and their contents stay.
                    if (f.isFile()) {
                        f.delete();
                    }
                }
            }
        } else {
            file.delete();
        }
    }

    public static boolean deleteFile(File file) {
        // Short-circuits, so delete runs only on an existing non-null file.
        return file != null && file.exists() && file.delete();
    }

    public static boolean isFileExist(File file) {
        return file != null && file.exists();
    }
}
