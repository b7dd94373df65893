/*
 * Fills the tracking macros of each URL on the calling thread, then sends the filled URLs one
 * after another as GET requests in a single pool task. report does the filtering and filling, and
 * fill does the macro replacement.
 */
package com.ixtavio.mobad.service.track;

import android.content.Context;

import com.ixtavio.cmn.an.net.NetRequest;
import com.ixtavio.cmn.an.net.NetResponse;
import com.ixtavio.cmn.an.net.NetTool;
import com.ixtavio.cmn.an.tp.ThreadPoolTool;
import com.ixtavio.cmn.biz.monitor.MonitorEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls third-party tracking URLs (GET) on a pool thread, after filling their macros from the
 * event: __PLATFORM__, __ACTION__, __DOWN_X__, __DOWN_Y__, __UP_X__, __UP_Y__, __VIDEO_POS__,
 * __EXTRA__, __TS__.
 */
public final class TrackReporter {
    /**
     * Only static methods, so the class is never instantiated.
     */
    private TrackReporter() {
    }

    public static void report(final Context context, List<String> urls, final MonitorEvent event) {
        // Filling happens before handing off, so __TS__ is the time report was called, not the
        // time of each request.
        final List<String> targets = new ArrayList<>();
        for (String url : urls) {
            // Null and empty URLs are skipped.
            if (url != null && url.length() > 0) {
                targets.add(fill(url, event));
            }
        }
        ThreadPoolTool.execute(new Runnable() {
            @Override
            public void run() {
                // The requests run in list order; their results are ignored, and each non-null
                // response is closed.
                for (String url : targets) {
                    NetResponse response = NetTool.getInstance().execute(context, new NetRequest.Builder().setUrl(url).build());
                    if (response != null) {
                        response.close();
                    }
                }
            }
        });
    }

    static String fill(String url, MonitorEvent e) {
        // Without a touch area every coordinate becomes -1, so "x=__DOWN_X__" becomes "x=-1". An
        // area must have at least four entries: down x, down y, up x, up y.
        int[] area = e.area != null ? e.area : new int[]{-1, -1, -1, -1};
        // A missing action or extra becomes an empty string; the action is written as its enum
        // constant name.
        return url.replace("__PLATFORM__", String.valueOf(e.sdkPlatform))
                .replace("__ACTION__", e.actionType != null ? e.actionType.name() : "")
                .replace("__DOWN_X__", String.valueOf(area[0])).replace("__DOWN_Y__", String.valueOf(area[1]))
                .replace("__UP_X__", String.valueOf(area[2])).replace("__UP_Y__", String.valueOf(area[3]))
                .replace("__VIDEO_POS__", String.valueOf(e.videoPosition))
                .replace("__EXTRA__", e.extra != null ? e.extra : "")
                .replace("__TS__", String.valueOf(System.currentTimeMillis()));
    }
}
