// Stand-in for the ad network SDK's MobAdManager: SDK start and exit, plus the stand-in's inventory.
package com.heytap.msp.mobad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Ads are filled from inventory.properties next to this class (position id -> title|desc|icon|image|video,
 * pictures named beside it or given as urls); the system property "mobad.inventory" may name another file (url). Unknown or empty ids, and requests before
 * init, fail. Callbacks are posted to the main looper. Full-screen ads are views put over the activity:
 * the ad body has tag "mobad_ad" (click) and its close button tag "mobad_close".
 */
public class MobAdManager {
    public static final int ERR_NO_FILL = 10003;
    /** How long a video plays and a splash stays, in ms. */
    public static final long VIDEO_MS = 5000, SPLASH_MS = 3000;
    private static final MobAdManager INSTANCE = new MobAdManager();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Properties inventory = new Properties();
    private String appId;

    public static MobAdManager getInstance() { return INSTANCE; }

    public void init(Context context, String appId) {
        this.appId = appId;
        inventory.clear();
        String file = System.getProperty("mobad.inventory");
        try (InputStream in = file != null ? new URL(file).openStream()
                : MobAdManager.class.getResourceAsStream("inventory.properties")) {
            inventory.load(new java.io.InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            android.util.Log.e("MobAdManager", "no inventory: " + e);
        }
    }

    public boolean isInited() { return appId != null && appId.length() > 0; }

    public void exit(Context context) { appId = null; }

    /** The ad for a position: {title, desc, icon url, image url, "1" if video}, or null for no fill. */
    public String[] fill(String posId) {
        String v = isInited() && posId != null ? inventory.getProperty(posId) : null;
        if (v == null) return null;
        String[] f = v.split("\\|", -1);
        for (int i = 2; i <= 3; i++) f[i] = f[i].isEmpty() ? null : f[i].contains("://") ? f[i] : url(f[i]);
        return f;
    }

    public static String url(String resource) {
        URL u = MobAdManager.class.getResource(resource);
        return u != null ? u.toString() : null;
    }

    public static String failMsg(String posId) { return "no ad fill for " + posId; }

    public static void post(Runnable r) { MAIN.post(r); }

    public static void postDelayed(Runnable r, long ms) { MAIN.postDelayed(r, ms); }

    /** A plain ad view: a close button, then title and description on a coloured card. */
    public static LinearLayout card(Context ctx, String[] ad, int color, View.OnClickListener onClick, View.OnClickListener onClose) {
        LinearLayout card = new LinearLayout(ctx);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(color);
        card.setTag("mobad_ad");
        card.setOnClickListener(onClick);
        TextView close = new TextView(ctx);
        close.setText("X");
        close.setTag("mobad_close");
        close.setGravity(Gravity.END);
        close.setOnClickListener(onClose);
        card.addView(close);
        for (int i = 0; i < 2; i++) {
            TextView t = new TextView(ctx);
            t.setText(ad[i]);
            t.setTextColor(Color.WHITE);
            card.addView(t);
        }
        return card;
    }

    /** Puts a view over the whole activity. */
    public static FrameLayout cover(Activity activity, View content) {
        FrameLayout frame = new FrameLayout(activity);
        frame.setBackgroundColor(Color.argb(200, 0, 0, 0));
        frame.setClickable(true);
        frame.addView(content, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
        ((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content)).addView(frame, -1, -1);
        return frame;
    }

    /** Runs r each time the view is put on screen. */
    public static void onAttach(View view, final Runnable r) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) { r.run(); }

            @Override
            public void onViewDetachedFromWindow(View v) {}
        });
    }

    public static void uncover(View frame) {
        if (frame != null && frame.getParent() instanceof ViewGroup) ((ViewGroup) frame.getParent()).removeView(frame);
    }
}
