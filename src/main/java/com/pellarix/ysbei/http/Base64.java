package com.pellarix.ysbei.http;

/**
 * Base64 for request fields and extras, with android.util.Base64's flags (0 = DEFAULT, 2 = NO_WRAP).
 */
public class Base64 {
    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }

    public static byte[] decode(byte[] input, int flags) {
        return android.util.Base64.decode(input, flags);
    }
}
