package com.pellarix.ysbei.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Pictures picked from the gallery, and pictures as text for an upload.
 */
public class BitmapUtil {

    /**
     * Decodes the picture at uri, sampled down so its longer side comes near 960 pixels. Returns
     * null when the data is no picture; throws when the uri cannot be opened.
     */
    public static Bitmap getBitmapFormUri(Activity ac, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream input = ac.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(input, null, options);
        input.close();
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // e.g. 4000x3000 gives 4, decoded at 1000x750
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 960);
        options.inJustDecodeBounds = false;
        input = ac.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
        input.close();
        return bitmap;
    }

    /** The bitmap as JPEG (quality 90), Base64 without line breaks, as the server takes "image". */
    public static String Bitmap2String(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
