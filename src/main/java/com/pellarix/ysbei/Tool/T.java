package com.pellarix.ysbei.Tool;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts: the plain ones in the middle of the screen, and the ok/fail notices.
 */
public class T {
    public static void showInCenterShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showInCenterLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    public static void showCustomeShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showCustomeOk(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    /** The time in milliseconds: up to 2 s is a short toast, more a long one. */
    public static void showCustomeOk(Context context, String msg, int time) {
        show(context, msg, time > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static void showCustomeFail(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    public static void showCustomeFail(Context context, String msg, int time) {
        show(context, msg, time > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    private static void show(Context context, String msg, int duration) {
        Toast toast = Toast.makeText(context, msg, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
