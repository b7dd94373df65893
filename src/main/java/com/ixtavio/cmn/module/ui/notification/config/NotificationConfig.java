/*
 * Holds the channel and icon values for a notification. The caller fills the Builder's public
 * fields directly and passes the Builder to the constructor, which copies them.
 */
package com.ixtavio.cmn.module.ui.notification.config;

/**
 * The channel and small icon of a notification widget.
 */
public final class NotificationConfig {
    public final String channelId;
    public final int importance;
    public final String channelName;
    public final boolean showBadge;
    public final int smallIcon;

    public NotificationConfig(Builder builder) {
        this.channelId = builder.channelId;
        this.importance = builder.importance;
        this.channelName = builder.channelName;
        this.showBadge = builder.showBadge;
        this.smallIcon = builder.smallIcon;
    }

    public static final class Builder {
        public String channelId;
        /**
         * Fields that are never set stay 0, false or null.
         */
        public int importance;
        public String channelName;
        public boolean showBadge;
        public int smallIcon;
    }
}
