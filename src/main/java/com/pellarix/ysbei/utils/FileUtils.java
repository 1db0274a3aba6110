package com.pellarix.ysbei.utils;

import android.os.Environment;

import java.io.File;

/**
 * Folders for the pictures the app saves.
 */
public class FileUtils {

    /** The root of the shared storage, e.g. /storage/emulated/0. */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** True when dirPath is a folder, made here if it was missing; false when a file has that name. */
    public static boolean createOrExistsDir(String dirPath) {
        File dir = new File(dirPath);
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }
}
