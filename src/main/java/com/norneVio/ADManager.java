package com.norneVio;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.libVigame.VigameLoader;
import com.libVigame.VigameLog;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Runs the ad plug-in inside the game activity: keeps the ad source adapters and the ad positions,
 * routes the engine's load, open and close calls to the adapter of each position, holds the view
 * containers ("banner50", "msg", "splash", "plaque") on top of the game, and passes every ADParam's
 * status, open result and click to the AdParamCallback.
 */
public class ADManager {
    private static final String TAG = "ADManager";
    /**
     * Names for onADTJ's kind, indexed 0 to 2.
     */
    private static final String[] STAT_KIND = {"load", "open", "click"};
    private static ADManager instance;

    public interface AdParamCallback {
        void onStatusChanged(ADParam adParam, int status);

        void onRequestAddGameCoin(ADParam adParam, int type, int num, String reason);

        void onOpenResult(ADParam adParam, int result);

        void onClicked(ADParam adParam);
    }

    /**
     * Insertion order matters: the first adapter added is the default for positions without a
     * source.
     */
    private final LinkedHashMap<String, BaseAdapter> adapters = new LinkedHashMap<>();
    /**
     * Keyed by position name; adding a position with an existing name replaces it.
     */
    private final LinkedHashMap<String, ADParam> positions = new LinkedHashMap<>();
    private final HashMap<String, FrameLayout> containers = new HashMap<>();
    private Activity activity;
    private AdParamCallback callback;

    public static synchronized ADManager getInstance() {
        if (instance == null) instance = new ADManager();
        return instance;
    }

    public void setAdParamCallback(AdParamCallback callback) { this.callback = callback; }

    /**
     * Keyed by name. Re-adding a taken name replaces the adapter but keeps its original place in
     * the order.
     */
    public void addAdapter(BaseAdapter adapter) { adapters.put(adapter.getName(), adapter); }

    /** Binds the plug-in to the game activity: each adapter is initialised and given the activity. */
    public void onCreate(Activity gameActivity) {
        activity = gameActivity;
        // Frames belong to the previous activity, so they are dropped and rebuilt on first use.
        containers.clear();
        for (BaseAdapter a : adapters.values()) {
            // Only adapters whose init returned true get the activity. A failed one stays
            // registered.
            if (a.init(gameActivity)) a.setActivity(gameActivity);
        }
    }

    /** Starts the SDK of the adapter named by the source param. */
    public void loadAdSource(ADSourceParam source) {
        BaseAdapter a = adapters.get(source.getName());
        if (a != null) a.loadAdSource(source);
    }

    /**
     * Adds ad positions, one entry each: space separated "key=value" pairs, for example
     * "positionName=banner type=banner code=1001 source=oppo" (source defaults to the first adapter).
     */
    public void addPositions(String... entries) {
        for (String entry : entries) {
            HashMap<String, String> map = new HashMap<>();
            for (String pair : entry.trim().split("\\s+")) {
                int eq = pair.indexOf('=');
                // eq > 0 skips tokens without '=' or starting with it. Text after the first '=' is
                // kept whole, so "a=b=c" maps a to "b=c".
                if (eq > 0) map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
            ADParam p = new ADParam(map);
            positions.put(p.getPositionName(), p);
        }
    }

    public ADParam getPosition(String positionName) { return positions.get(positionName); }

    public boolean loadAD(String positionName) {
        ADParam p = positions.get(positionName);
        BaseAdapter a = adapterOf(p);
        // False for an unknown position or an adapter that is not ready.
        if (a == null) return false;
        a.loadAD(p);
        return true;
    }

    public boolean openAD(String positionName) {
        ADParam p = positions.get(positionName);
        BaseAdapter a = adapterOf(p);
        if (a == null) return false;
        p.openResultSent = false;
        a.openAD(p);
        return true;
    }

    public void closeAD(String positionName) {
        ADParam p = positions.get(positionName);
        BaseAdapter a = adapterOf(p);
        if (a != null) a.closeAD(p);
    }

    private BaseAdapter adapterOf(ADParam p) {
        if (p == null) {
            VigameLog.e(TAG, "no such ad position");
            return null;
        }
        String source = p.getValue("source");
        // An empty source picks the first adapter. A named source that is not registered gives
        // null.
        BaseAdapter a = source.isEmpty() && !adapters.isEmpty() ? adapters.values().iterator().next() : adapters.get(source);
        // An adapter that has not finished init counts as missing, and the position is marked
        // load-failed.
        if (a == null || !a.isInitFinished()) {
            VigameLog.e(TAG, "no ready adapter for " + p.getPositionName());
            p.setStatusLoadFail();
            return null;
        }
        return a;
    }

    /** True when an adapter consumed the back press. */
    public boolean onBackPressed() {
        boolean consumed = false;
        // |= rather than ||, so every adapter sees the back press even after one consumed it.
        for (BaseAdapter a : adapters.values()) consumed |= a.onBackPressed();
        return consumed;
    }

    public void onDestroy(Activity gameActivity) {
        for (BaseAdapter a : adapters.values()) a.onDestroy(gameActivity);
        containers.clear();
        // Cleared only for the destroyed activity, so a newer one bound meanwhile is kept.
        if (activity == gameActivity) activity = null;
    }

    // ---- views on top of the game ----

    public void addView(String container, View v) {
        // -2 is WRAP_CONTENT and -1 is MATCH_PARENT. Banner goes bottom centre, splash fills both
        // ways, others are centred.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
        lp.gravity = "banner50".equals(container) ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
                : "splash".equals(container) ? Gravity.FILL : Gravity.CENTER;
        if ("splash".equals(container)) lp.width = lp.height = -1;
        addView(container, v, lp);
    }

    public void addView(String container, View v, FrameLayout.LayoutParams lp) {
        FrameLayout c = container(container);
        if (c == null) return;
        // A container holds one ad view at a time, so the previous one is removed.
        c.removeAllViews();
        // Detached first, because addView throws for a view that already has a parent.
        if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
        c.addView(v, lp);
        c.setVisibility(View.VISIBLE);
        // Puts this frame above the other frames and the game content.
        c.bringToFront();
    }

    /** Shows an interstitial view centred over a dimmed screen that takes the game's touches. */
    public void addPlaque(View v, ADParam param, FrameLayout.LayoutParams lp) {
        VigameLog.i(TAG, "addPlaque " + (param != null ? param.getPositionName() : ""));
        // Overrides whatever gravity the caller set.
        lp.gravity = Gravity.CENTER;
        addView("plaque", v, lp);
    }

    public void closeAd(String container) {
        // Uses only an existing frame, so closing a container never opened creates none.
        FrameLayout c = containers.get(container);
        if (c != null) {
            c.removeAllViews();
            c.setVisibility(View.GONE);
        }
        // Focus is reset even when there was nothing to close.
        resetGameFocus();
    }

    /** The container's frame over the game activity, made on first use. */
    private FrameLayout container(String name) {
        // Prefers the activity bound in onCreate, then VigameLoader's. With neither, nothing is
        // shown.
        Activity a = activity != null ? activity : VigameLoader.mActivity;
        if (a == null) return null;
        FrameLayout c = containers.get(name);
        // A frame made for another activity is replaced, so views never go into a stale window.
        if (c == null || c.getContext() != a) {
            c = new FrameLayout(a);
            boolean banner = "banner50".equals(name);
            // The banner frame spans the width and wraps its height at the bottom. Every other
            // frame fills the screen.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, banner ? -2 : -1);
            lp.gravity = banner ? Gravity.BOTTOM : Gravity.FILL;
            if ("plaque".equals(name)) {
                // Alpha 150 of 255 is about 59% black. Clickable, so taps on the dimmed area do
                // not reach the game.
                c.setBackgroundColor(Color.argb(150, 0, 0, 0));
                c.setClickable(true);
            }
            ((ViewGroup) a.findViewById(android.R.id.content)).addView(c, lp);
            containers.put(name, c);
        }
        return c;
    }

    /** Gives input focus back to the game after an ad view came or went. */
    public void resetGameFocus() {
        Activity a = activity != null ? activity : VigameLoader.mActivity;
        if (a != null) a.getWindow().getDecorView().requestFocus();
    }

    // ---- results ----

    /** Ad statistics: kind 0 load, 1 open, 2 click; result 1 success, 0 failure. A splash may pass null. */
    public void onADTJ(ADParam param, int kind, int result) {
        // A kind out of range logs as its number, for example 5 logs "5".
        String kindName = kind >= 0 && kind < STAT_KIND.length ? STAT_KIND[kind] : String.valueOf(kind);
        // Any result other than 1 logs as fail.
        VigameLog.i(TAG, "ADTJ " + (param != null ? param.getPositionName() + "/" + param.getType() : "splash")
                + " " + kindName + (result == 1 ? " success" : " fail"));
    }

    void onStatusChanged(ADParam p, int status) {
        // Without a callback, status changes are dropped.
        if (callback != null) callback.onStatusChanged(p, status);
    }

    void onOpenResult(ADParam p, int result) {
        VigameLog.i(TAG, "open result " + p.getPositionName() + " " + result);
        if (callback != null) callback.onOpenResult(p, result);
    }

    void onClicked(ADParam p) {
        if (callback != null) callback.onClicked(p);
    }
}
