package com.norvevia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {
    /**
     * Decodes with the largest power-of-two subsampling that keeps both sides at least the
     * requested size. Returns null when the file can't be decoded.
     */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap to the file, replacing it. Returns false when it can't be written. The
     * bitmap is left to the caller.
     */
    public static boolean save(File file, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            return bitmap.compress(format, quality, os);
        } catch (IOException e) {
            return false;
        } finally {
            IOUtils.close(os);
        }
    }
}
