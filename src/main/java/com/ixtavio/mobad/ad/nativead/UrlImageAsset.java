package com.ixtavio.mobad.ad.nativead;

/**
 * An image asset given by its URL and md5 (empty when unknown).
 */
public class UrlImageAsset implements ImageAsset {
    private final String url;
    private final String md5;

    /**
     * Values are stored as passed, without checks; the getters return them unchanged.
     */
    public UrlImageAsset(String url, String md5) {
        this.url = url;
        this.md5 = md5;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getMd5() {
        return md5;
    }
}
