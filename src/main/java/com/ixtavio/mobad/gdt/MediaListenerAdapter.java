/*
 * Adapts the SDK's video media callbacks for one NativeAdvanceData. bindVideoView creates a new
 * adapter on every bind. Only start, completion and error reach the owner's videoListener; every
 * other event is only logged. Each forwarding step checks videoListener for null, because
 * bindVideoView stores whatever listener it is given.
 */
package com.ixtavio.mobad.gdt;

import com.ixtavio.cmn.an.logan.LogTool;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.comm.util.AdError;

final class MediaListenerAdapter implements NativeADMediaListener {
    final NativeAdvanceData owner;

    MediaListenerAdapter(final NativeAdvanceData owner) {
        this.owner = owner;
    }

    @Override
    public void onVideoInit() {
        LogTool.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoInit");
    }

    @Override
    public void onVideoLoading() {
        LogTool.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoLoading");
    }

    @Override
    public void onVideoReady() {
        LogTool.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoReady");
    }

    @Override
    public void onVideoLoaded(int duration) {
        LogTool.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoLoaded");
    }

    @Override
    public void onVideoStart() {
        LogTool.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoStart");
        if (null != this.owner.videoListener) {
            this.owner.videoListener.onVideoStart();
        }
    }

    @Override
    public void onVideoPause() {
        LogTool.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoPause");
    }

    @Override
    public void onVideoResume() {
        LogTool.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoResume");
    }

    @Override
    public void onVideoCompleted() {
        LogTool.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoCompleted");
        if (null != this.owner.videoListener) {
            this.owner.videoListener.onVideoCompleted();
        }
    }

    @Override
    public void onVideoStop() {
        LogTool.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoStop");
    }

    /**
     * Video clicks are only logged. Click reporting for this ad goes through
     * NativeAdvanceData.onADClicked.
     */
    @Override
    public void onVideoClicked() {
        /*
         * 视频点击回调
         */
        LogTool.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoClicked");
    }

    @Override
    public void onVideoError(AdError adError) {
        LogTool.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoError msg=" + adError.getErrorMsg());
        if (null != this.owner.videoListener && null != adError) {
            // The SDK code is mapped once for the callback code and again for the message text, so
            // both carry the same mapped value, e.g. "gdt errorCode:<mapped>,error msg:<sdk
            // text>".
            this.owner.videoListener.onVideoError(ErrorCodeMapper.map(adError.getErrorCode()), "gdt errorCode:" +
                    ErrorCodeMapper.map(adError.getErrorCode()) + ",error msg:" + adError.getErrorMsg());
        }
    }
}
