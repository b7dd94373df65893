package com.ixtavio.mobad.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ixtavio.cmn.an.io.image.BitmapTool;
import com.ixtavio.cmn.an.syssvc.screen.ScreenTool;

import java.io.File;

/**
 * Sizes and pictures of the splash renderers.
 */
public final class SplashUtils {
    private SplashUtils() {
    }

    /** The portrait bottom bar is 100dp high. */
    public static int getBottomBarHeight(Context context) {
        // Converted from dp, so the bar keeps the same physical height across screen densities.
        return ScreenTool.dip2px(context, 100);
    }

    /** The picture at path, decoded for about w x h; null when the file is missing or cannot be decoded. */
    public static Bitmap decodeImage(String path, int w, int h) {
        // A null path or a directory gives null without any decoding.
        return path == null || !new File(path).isFile() ? null : BitmapTool.decodeBitmap(path, w, h);
    }

    public static Bitmap decodeIcon(String path, int w, int h) {
        // Icons decode exactly like images.
        return decodeImage(path, w, h);
    }

    /**
     * True when the picture covers the container in both directions: it is then drawn unscaled
     * from the top left and cropped, rather than stretched.
     */
    public static boolean needMatrixScale(int containerH, int containerW, int bmpH, int bmpW) {
        // Equal sizes count as covering. E.g. a container 1920 high and 1080 wide: a 1920x1080
        // picture gives true, a 1900x1080 one false.
        return bmpH >= containerH && bmpW >= containerW;
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
