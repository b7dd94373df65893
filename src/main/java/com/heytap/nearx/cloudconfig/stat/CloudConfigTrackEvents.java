/*
 * Defines a tracking event built through a static factory and committed to the tracking context
 * registered under HttpStatHelper's APP_CODE.
 */
package com.heytap.nearx.cloudconfig.stat;

import com.heytap.nearx.taphttp.statitics.HttpStatHelper;
import com.heytap.nearx.track.TrackContext;
import com.heytap.nearx.track.event.TrackEvent;

public final class CloudConfigTrackEvents {

    public static final class ReportEvent extends TrackEvent<ReportEvent> {

        private ReportEvent(String eventID, String eventName) {
            super(eventID, eventName);
        }

        public static ReportEvent create(String eventID, String eventName) {
            return new ReportEvent(eventID, eventName);
        }

        /**
         * The context is looked up on each call, not when the event is created.
         */
        public final void report() {
            commit(TrackContext.get(HttpStatHelper.APP_CODE));
        }
    }
}
