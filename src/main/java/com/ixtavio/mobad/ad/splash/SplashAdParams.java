package com.ixtavio.mobad.ad.splash;

/**
 * Settings of a splash request: how long (ms) the network may take to fetch the ad.
 */
public class SplashAdParams {
    /**
     * Milliseconds; public and mutable, so it can be changed after construction.
     */
    public long fetchTimeout;

    public SplashAdParams(long fetchTimeout) {
        this.fetchTimeout = fetchTimeout;
    }
}
