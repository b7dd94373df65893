package com.ixtavio.cmn.module.ui.view;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A soft blur: the picture is shrunk to an eighth and scaled back up with filtering.
 */
public final class BlurUtils {
    private BlurUtils() {
    }

    /** A new blurred bitmap; null when the source is missing or cannot be copied. */
    public static Bitmap blur(Context context, Bitmap source) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        try {
            int w = source.getWidth();
            int h = source.getHeight();
            // An eighth of each side, at least 1 px: 800×600 becomes 100×75, and 5×5 becomes 1×1.
            Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, w / 8), Math.max(1, h / 8), true);
            Bitmap result = Bitmap.createScaledBitmap(small, w, h, true);
            // createScaledBitmap can return its input when the sizes match, so the small copy is
            // recycled only when it is neither the result nor the source.
            if (small != result && small != source) {
                small.recycle();
            }
            return result;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
