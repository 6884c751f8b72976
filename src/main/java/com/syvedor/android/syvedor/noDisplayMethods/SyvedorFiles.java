/*
 * Saves one reduced avatar bitmap as Base64-encoded JPEG text in a private app file and reads it
 * back synchronously. setSmallAvatar compresses, encodes and rewrites the file; getSmallAvatar
 * loads the file's text and passes it to ImageBase64.decodeBase64 to rebuild the Bitmap.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * класс для синхронного чтения из файла и записи в файл
 * уменьшенной аватарки
 */

public class SyvedorFiles {
    /**
     * Used both as a File name under getFilesDir() and as the openFileOutput name. Both resolve to
     * the same private file, so reads and writes stay paired.
     */
    private static String smallAvatar = "smallAvatar";

    public static Bitmap getSmallAvatar(Context context) {
        File file = new File(context.getFilesDir(), smallAvatar);
        String bitmapBase64 = fileToString(file);
        return ImageBase64.decodeBase64(bitmapBase64, context);
    }

    public static void setSmallAvatar(Context context, Bitmap bitmap) {
        File file = new File(context.getFilesDir(), smallAvatar);
        // The file is opened in append mode below, so deleting it first keeps only the new image;
        // without this, every save would add another encoded image after the old one.
        file.delete();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,
                100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        String image = Base64.encodeToString(byteArray, Base64.DEFAULT);
        // The stream is closed even when writing fails.
        try (FileOutputStream fos = context.openFileOutput(smallAvatar, Context.MODE_APPEND)) {
            fos.write(image.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String fileToString(File file) {
        // The buffer is sized from the file's length. A missing file has length 0, so the method
        // returns an empty string.
        byte[] bs = new byte[(int) file.length()];
        try {
            FileInputStream inputStream = new FileInputStream(file);
            try {
                inputStream.read(bs);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return new String(bs);
    }
}
