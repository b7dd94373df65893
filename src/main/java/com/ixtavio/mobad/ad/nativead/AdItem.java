package com.ixtavio.mobad.ad.nativead;

/**
 * One entry of a loaded ad list: a native ad ({@link NativeAdData}) or a content item.
 */
public interface AdItem {
}
