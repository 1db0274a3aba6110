/*
 * Wraps android.util.Log so debug and info output is written only while Constant.DEBUG is true.
 * Both json overloads log through d under the shared tag.
 */
package com.pellarix.ysbei.Tool;

import android.util.Log;

import com.pellarix.ysbei.globle.Constant;

/**
 * Debug log, silent when Constant.DEBUG is off.
 */
public class Logger {
    private static final String TAG = "ysbei";

    public static void d(String msg) {
        if (Constant.DEBUG) Log.d(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (Constant.DEBUG) Log.i(tag, msg);
    }

    public static void json(String json) {
        d(json);
    }

    public static void json(byte[] json) {
        // A null array is skipped. The bytes are decoded with the platform default charset.
        if (json != null) d(new String(json));
    }
}
