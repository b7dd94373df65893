// Stand-in for one native ad of the ad network SDK: it holds the material given to its
// constructor and records the views registered for clicks; events are played through
// getInteractionListener().
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TTNativeAd {
    private final String title;
    private final String description;
    private final TTImage icon;
    private final List<TTImage> imageList;
    private final int imageMode;
    private final String buttonText;
    private final int interactionType;
    private final View adView;
    private ViewGroup container;
    private List<View> clickViews;
    private AdInteractionListener interactionListener;

    public TTNativeAd(String title, String description, TTImage icon, List<TTImage> imageList, int imageMode,
                      String buttonText, int interactionType, View adView) {
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.imageList = imageList;
        this.imageMode = imageMode;
        this.buttonText = buttonText;
        this.interactionType = interactionType;
        this.adView = adView;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public TTImage getIcon() {
        return icon;
    }

    public List<TTImage> getImageList() {
        return imageList;
    }

    public int getImageMode() {
        return imageMode;
    }

    public String getButtonText() {
        return buttonText;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public View getAdView() {
        return adView;
    }

    /**
     * creativeViews is dropped and no click handling is attached to any view, unlike the SDK,
     * which makes the registered views report clicks and shows to the listener.
     */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        this.container = container;
        this.clickViews = clickViews;
        this.interactionListener = listener;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public List<View> getClickViews() {
        return clickViews;
    }

    public AdInteractionListener getInteractionListener() {
        return interactionListener;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
