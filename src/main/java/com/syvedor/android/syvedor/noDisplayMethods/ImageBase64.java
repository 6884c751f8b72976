/*
 * Turns Base64 text into a Bitmap. The text is first decoded to bytes with the default flags, and
 * the bytes are then decoded as an image.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

/** Декодирует изображение, сохранённое текстом Base64. */
public class ImageBase64 {
    private static final String TAG = "ImageBase64";

    /** Возвращает null для пустого или неверного текста. */
    public static Bitmap decodeBase64(String input, Context context) {
        try {
            byte[] bytes = Base64.decode(input, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "decodeBase64: " + e);
            return null;
        }
    }
}
