package com.pellarix.ysbei.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    /** The installed versionName (e.g. "1.0"), or "" if the package cannot be read. */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
