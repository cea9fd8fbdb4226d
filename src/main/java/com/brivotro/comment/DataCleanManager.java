/*
 * Deletes the contents of the app's cache, external cache and files folders, keeping any ACache
 * folder. It also computes a folder's total size and formats it with B, KB, MB, GB or TB units.
 */
package com.brivotro.comment;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存清理与缓存大小
 */
public class DataCleanManager {
    /** APP.aCache的目录名，存着登录用户，清理时保留 */
    private static final String KEEP_DIR = "ACache";

    /**
     * 清除内部缓存、外部缓存和files目录下的文件（设置页显示的缓存大小就是files目录的大小）
     */
    public static void cleanApplicationData(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
        // The external cache is touched only when external storage is mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteFilesByDirectory(context.getExternalCacheDir());
        }
        deleteFilesByDirectory(context.getFilesDir());
    }

    /**
     * Deletes everything inside dir (the dir itself stays), except a folder named ACache.
     */
    private static void deleteFilesByDirectory(File dir) {
        // A missing folder or a plain file is left alone.
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        // listFiles returns null on an I/O error, so nothing is deleted then.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                if (KEEP_DIR.equals(f.getName())) {
                    continue;
                }
                // Emptied first, because File.delete does not remove a folder that still has
                // files.
                deleteFilesByDirectory(f);
            }
            f.delete();
        }
    }

    /**
     * 文件夹的总大小，例如 "0.0Byte"、"12.5KB"、"1.2MB"
     */
    public static String getCacheSize(File file) throws Exception {
        return getFormatSize(getFolderSize(file));
    }

    private static long getFolderSize(File file) throws Exception {
        long size = 0;
        File[] files = file.listFiles();
        if (files == null) {
            // A plain file has no listing, so its own length is its size; this also ends the
            // recursion.
            return file.length();
        }
        for (File f : files) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            // Under 1024 bytes the double prints as is, so 512 bytes gives "512.0Byte".
            return size + "Byte";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return scale(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return scale(megaByte) + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return scale(gigaByte) + "GB";
        }
        return scale(teraBytes) + "TB";
    }

    private static String scale(double value) {
        // Goes through Double.toString so the rounding works on the printed value; 1,300,000 bytes
        // is 1269.5 KB, then 1.24 MB, which shows as "1.2MB".
        return new BigDecimal(Double.toString(value)).setScale(1, RoundingMode.HALF_UP).toPlainString();
    }
}
