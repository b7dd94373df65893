package com.ixtavio.mobad.ad.nativead;

/**
 * An image of a native ad: where it is and its checksum.
 */
public interface ImageAsset {
    String getUrl();

    /**
     * The image file's checksum; UrlImageAsset gives an empty string when it is unknown.
     */
    String getMd5();
}
