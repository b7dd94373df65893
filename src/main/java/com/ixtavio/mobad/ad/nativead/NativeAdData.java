/*
 * Declares one loaded native ad as a single type that both content feed ads and mediation adapters
 * implement. Only getTitle and getLogo must be implemented. Every other member has a default that
 * does nothing or returns a neutral value, so a caller can use any name whatever implementer it
 * holds. Where adapters differ only in naming, several methods stand side by side with no link
 * between them, and a caller gets real data only from the name the implementer overrides.
 */
package com.ixtavio.mobad.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * One loaded native ad. Its implementers (the content feed ad and the mediation adapters) each
 * override their own set of these names; a name an implementer lacks has a neutral default.
 */
public interface NativeAdData extends AdItem {
    /**
     * Abstract, so every implementer must supply it.
     */
    String getTitle();

    ImageAsset getLogo();

    // Content feed ad
    default void bindClickView(Context context, NativeAdContainer container, List<View> clickViews) {
    }

    /**
     * This overload takes the content feed MediaListener, while the mediation overload below takes
     * a Context and a VideoAdListener.
     */
    default void bindMediaView(FrameLayout container, MediaListener listener) {
    }

    default void setInteractionListener(AdInteractionListener listener) {
    }

    default String getSubTitle() {
        // Text getters default to null, except getAdvertiser and getExtra, which default to an
        // empty string, so callers must handle null here.
        return null;
    }

    default List<ImageAsset> getImageList() {
        return null;
    }

    default int getStyle() {
        return 0;
    }

    /**
     * Defaults to true, so an implementer that does not override it is always treated as valid;
     * isAdValid below behaves the same way.
     */
    default boolean isValid() {
        return true;
    }

    default String getButtonText() {
        return null;
    }

    default void stopVideo() {
    }

    // Mediation adapters
    default void bindView(Context context, FrameLayout container, List<View> clickViews) {
    }

    default void bindToView(Context context, FrameLayout container, List<View> clickViews) {
    }

    default void bindVideoView(Context context, FrameLayout container, VideoAdListener listener) {
    }

    default void bindMediaView(Context context, FrameLayout container, VideoAdListener listener) {
    }

    default void setEventListener(NativeAdListener listener) {
    }

    /**
     * This overload takes the mediation NativeAdListener; the content feed overload takes the
     * nativead AdInteractionListener.
     */
    default void setInteractionListener(NativeAdListener listener) {
    }

    default String getDesc() {
        return null;
    }

    default String getDescription() {
        return null;
    }

    default List<ImageAsset> getIcons() {
        return null;
    }

    default List<ImageAsset> getIconList() {
        return null;
    }

    default List<ImageAsset> getImages() {
        return null;
    }

    /**
     * A type of 0 from this method or from getCreativeType means the implementer gives no type.
     */
    default int getAdType() {
        return 0;
    }

    default int getCreativeType() {
        return 0;
    }

    default boolean isVideoAd() {
        return false;
    }

    default String getAdvertiser() {
        return "";
    }

    default String getCtaText() {
        return null;
    }

    default boolean isAdValid() {
        return true;
    }

    default String getExtra() {
        return "";
    }

    default void destroy() {
    }
}
