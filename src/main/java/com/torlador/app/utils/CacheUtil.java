package com.torlador.app.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of the app's caches (internal cache dir and, when mounted, the external one).
 * clearAllCache calls getSize() afterwards so a subclass can refresh what it shows.
 */
public class CacheUtil {
    public CacheUtil() {
    }

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = folderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += folderSize(context.getExternalCacheDir());
        }
        return formatSize(size);
    }

    public void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
        getSize();
    }

    /** Called after clearAllCache; empty here. */
    public void getSize() {
    }

    private static boolean deleteDir(File dir) {
        if (dir == null) {
            return true;
        }
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    deleteDir(new File(dir, child));
                }
            }
            // The cache directory itself is kept; only its contents go.
            return true;
        }
        return dir.delete();
    }

    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += folderSize(child);
            }
        }
        return size;
    }

    /** 0 bytes gives "0K"; otherwise up to two decimals with the unit KB, MB, GB or TB. */
    static String formatSize(double size) {
        double kilo = size / 1024;
        if (kilo < 1) {
            return "0K";
        }
        double mega = kilo / 1024;
        if (mega < 1) {
            return new BigDecimal(Double.toString(kilo)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double giga = mega / 1024;
        if (giga < 1) {
            return new BigDecimal(Double.toString(mega)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        double tera = giga / 1024;
        if (tera < 1) {
            return new BigDecimal(Double.toString(giga)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        return new BigDecimal(tera).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
}
