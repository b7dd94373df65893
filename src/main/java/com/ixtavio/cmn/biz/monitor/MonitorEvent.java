/*
 * Carries immutable values for one tracking event, set through the nested Builder. Fields left
 * unset stay 0 or null, except the video position, which defaults to -1.
 */
package com.ixtavio.cmn.biz.monitor;

/**
 * The facts a third-party tracking URL is filled with: platform, action, touch area, video
 * position and an extra value.
 */
public final class MonitorEvent {
    public enum ActionType {
        APP_SHOP, WEB_URL, APP_HOME, DEEP_LINK, QA, OTHER
    }

    public final int sdkPlatform;
    public final ActionType actionType;
    /** Touch down x, y and up x, y. */
    public final int[] area;
    public final int videoPosition;
    public final String extra;

    private MonitorEvent(Builder b) {
        sdkPlatform = b.sdkPlatform;
        actionType = b.actionType;
        area = b.area;
        videoPosition = b.videoPosition;
        extra = b.extra;
    }

    public static final class Builder {
        private int sdkPlatform;
        private ActionType actionType;
        private int[] area;
        /**
         * -1 marks that no video position was given; any other value is stored as set.
         */
        private int videoPosition = -1;
        private String extra;

        public Builder setSdkPlatform(int sdkPlatform) {
            this.sdkPlatform = sdkPlatform;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setArea(int downX, int downY, int upX, int upY) {
            // Each call makes a new four-element array in the order down x, down y, up x, up y.
            this.area = new int[]{downX, downY, upX, upY};
            return this;
        }

        public Builder setVideoPosition(int videoPosition) {
            this.videoPosition = videoPosition;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public MonitorEvent build() {
            return new MonitorEvent(this);
        }
    }
}
