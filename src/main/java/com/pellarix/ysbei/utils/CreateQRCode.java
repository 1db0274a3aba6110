/*
 * Turns text into a QR code bitmap with ZXing: QRCodeWriter gives a matrix of dark and light
 * modules, and the loop copies its width by height cells into an ARGB pixel array, dark cells in
 * color and the rest in background.
 */
package com.pellarix.ysbei.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class CreateQRCode {

    /** A width x height QR code of content (UTF-8, one-module margin) in color on background. */
    public static Bitmap createQRCodeBitmap(String content, int width, int height, int color, int background)
            throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        // The array is row-major, so pixel (x, y) sits at y * width + x. For width 200, pixel (3,
        // 2) is index 403, and createBitmap reads the array in that same order.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? color : background;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
