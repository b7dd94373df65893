// Stand-in for the ad network SDK's splash parameters.
package com.heytap.msp.mobad.api.params;

public class SplashAdParams {
    public final String title;
    public final String desc;

    private SplashAdParams(Builder b) {
        title = b.title;
        desc = b.desc;
    }

    public static class Builder {
        private String title = "";
        private String desc = "";

        /** The stand-in fills without waiting on a network, so the timeout is not kept. */
        public Builder setFetchTimeout(long ms) { return this; }

        public Builder setTitle(String title) { this.title = title; return this; }

        public Builder setDesc(String desc) { this.desc = desc; return this; }

        public SplashAdParams build() { return new SplashAdParams(this); }
    }
}
