package com.ixtavio.cmn.an.io.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files scaled down to about the size they are shown at.
 */
public final class BitmapTool {

    private BitmapTool() {
    }

    /** Decodes the file at path with a power-of-two sample size that keeps it at least width x height (when given). */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example: 4000x3000 for 1000x700 gets sample 4 (1000x750), because 8 would give 500x375,
        // below the target. A zero or negative target, or an unreadable file, keeps sample 1.
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // A missing or undecodable file gives null.
        return BitmapFactory.decodeFile(path, options);
    }
}
