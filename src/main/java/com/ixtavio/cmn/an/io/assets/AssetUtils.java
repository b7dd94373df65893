package com.ixtavio.cmn.an.io.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Images shipped in the app's assets.
 */
public final class AssetUtils {
    private AssetUtils() {
    }

    /** Null when the asset is missing or not an image. */
    public static Bitmap loadBitmap(Context context, String name) {
        // The stream is closed before returning, and the decoded bitmap does not need it.
        try (InputStream in = context.getAssets().open(name)) {
            // decodeStream gives null for data it cannot decode, so a non-image also ends as null.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Never null: a missing asset gives a transparent drawable. */
    public static Drawable loadDrawable(Context context, String name) {
        Bitmap bitmap = loadBitmap(context, name);
        // Passing the resources sets the bitmap's density from the display.
        return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : new ColorDrawable(Color.TRANSPARENT);
    }
}
