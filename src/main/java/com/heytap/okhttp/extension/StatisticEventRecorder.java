/*
 * Forwards custom statistic events from cloud config to the StatisticCallback held by
 * HttpStatConfig. HttpStatHelper.APP_CODE is inserted as the app code ahead of the category and
 * event ids.
 */
package com.heytap.okhttp.extension;

import android.content.Context;

import com.heytap.nearx.cloudconfig.api.StatisticHandler;
import com.heytap.nearx.taphttp.statitics.HttpStatConfig;
import com.heytap.nearx.taphttp.statitics.HttpStatHelper;
import com.heytap.nearx.taphttp.statitics.StatisticCallback;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class StatisticEventRecorder implements StatisticHandler {
    final HttpStatConfig statConfig;

    StatisticEventRecorder(HttpStatConfig httpStatConfig) {
        this.statConfig = httpStatConfig;
    }

    @Override
    public final void recordCustomEvent(Context context, String categoryId, String eventId, Map<String, String> map) {
        // All four arguments must be non-null; a null one throws before anything is forwarded.
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(categoryId, "categoryId");
        Intrinsics.checkParameterIsNotNull(eventId, "eventId");
        Intrinsics.checkParameterIsNotNull(map, "map");
        // The callback is read on each event, so one set later is used from then on. While it is
        // null, events are dropped.
        StatisticCallback statisticCaller = this.statConfig.getStatisticCaller();
        if (statisticCaller != null) {
            statisticCaller.recordCustomEvent(context, HttpStatHelper.APP_CODE, categoryId, eventId, map);
        }
    }
}
