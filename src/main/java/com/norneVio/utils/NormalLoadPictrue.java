/*
 * Runs the download and the decode on a ThreadPoolTool thread, then posts the outcome to the
 * listener on the main looper. Each getPicture call stands alone; an instance keeps no state.
 */
package com.norneVio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.ixtavio.cmn.an.tp.ThreadPoolTool;
import com.libVigame.VigameLog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/** Downloads and decodes a picture off the main thread and answers on the main thread. */
public class NormalLoadPictrue {
    /**
     * Static, so every loader posts through the same main-thread handler.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface PicLoadListener {
        void onLoaded(Bitmap bitmap);

        void onFail();
    }

    public NormalLoadPictrue() {
    }

    public NormalLoadPictrue(Context context) {
    }

    /** A null, empty or unreadable url, or data that is no picture, gives onFail. */
    public void getPicture(final String url, final PicLoadListener listener) {
        // The whole fetch and decode run here, so the caller's thread never waits on the network.
        ThreadPoolTool.execute(() -> {
            Bitmap bitmap = null;
            if (url != null && !url.isEmpty()) {
                try {
                    URLConnection c = new URL(url).openConnection();
                    // Ten seconds each for connect and read; a timeout throws, is caught below and
                    // ends in onFail.
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(10000);
                    // try-with-resources closes the stream even when decoding throws.
                    try (InputStream in = c.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                } catch (Exception e) {
                    VigameLog.e("NormalLoadPictrue", "load " + url + " failed: " + e);
                }
            }
            // The lambda below can only capture an effectively final value, and bitmap is
            // reassigned above.
            final Bitmap result = bitmap;
            // The listener always runs on the main thread, so it may touch views.
            MAIN.post(() -> {
                if (result != null) listener.onLoaded(result);
                else listener.onFail();
            });
        });
    }
}
