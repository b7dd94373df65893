// Stand-in for the ad network SDK's advance native ad data.
package com.heytap.msp.mobad.api.params;

import android.content.Context;
import android.view.View;

import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;

import java.util.List;

public interface INativeAdvanceData {
    boolean isAdValid();
    String getTitle();
    String getDesc();
    String getClickBnText();
    List<INativeAdFile> getIconFiles();
    List<INativeAdFile> getImgFiles();
    INativeAdFile getLogoFile();
    /** 13 is video. */
    int getCreativeType();
    void release();
    void bindToView(Context context, NativeAdvanceContainer container, List<View> clickViews);
    void setInteractListener(INativeAdvanceInteractListener listener);
    void bindMediaView(Context context, MediaView mediaView, INativeAdvanceMediaListener listener);
}
