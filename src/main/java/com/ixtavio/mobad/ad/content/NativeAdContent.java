/*
 * Declares what a content feed item offers: its text, images, tags, style, publish time and
 * duration, plus binding of click views and a media view and control of playback. It extends
 * AdItem, so items share a loaded list with native ads.
 */
package com.ixtavio.mobad.ad.content;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtavio.mobad.ad.nativead.AdItem;

import java.util.List;

/**
 * One article or video of the content feed.
 */
public interface NativeAdContent extends AdItem {
    String getTitle();

    String getDigest();

    int getStyle();

    List<String> getTags();

    List<String> getImageList();

    long getPublishTime();

    int getDuration();

    /**
     * The container is the group the item watches for visibility, and the clickViews are the views
     * inside it that count as taps on the item.
     */
    void bindClickView(Context context, AdLoadListener container, List<View> clickViews);

    void setInteractionListener(AdInteractionListener listener);

    void bindMediaView(FrameLayout container, MediaListener listener);

    void setMuted(boolean muted);

    void startPlay();

    void resumePlay();

    void pausePlay();
}
