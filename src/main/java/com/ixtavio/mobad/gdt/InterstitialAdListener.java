/*
 * Turns interstitial SDK callbacks into ReportManager events and calls on the owning
 * InterstitialAd2. loadType is not final because InterstitialAd2.load reassigns it on every load
 * while the same listener instance is reused. A received ad reports load success and submits a
 * task that clears the owner's clicked flag. A failed load reports the raw SDK code and notifies
 * the owner with the mapped code.
 */
package com.ixtavio.mobad.gdt;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.mobad.service.report.ReportManager;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.concurrent.Callable;

final class InterstitialAdListener implements UnifiedInterstitialADListener {
    String loadType;
    final InterstitialAd2 outer;

    InterstitialAdListener(final InterstitialAd2 outer, final String loadType) {
        this.outer = outer;
        this.loadType = loadType;
    }

    @Override
    public void onADClicked() {
        LogTool.debug("GDTInterstitialAd", "GDTInterstitialAd onADClicked");
        // The last argument is true only for the first click since the last successful load. Every
        // click still reaches handleClick.
        ReportManager.getInstance().reportClick(this.outer.slotId, "gdt", "1", "", !this.outer.clicked);
        this.outer.clicked = true;
        this.outer.handleClick();
    }

    @Override
    public void onADClosed() {
        LogTool.debug("GDTInterstitialAd", "GDTInterstitialAd onADClosed");
        ReportManager.getInstance().reportClose(this.outer.slotId, "gdt");
        this.outer.handleClose();
    }

    @Override
    public void onADExposure() {
        LogTool.debug("GDTInterstitialAd", "GDTInterstitialAd onADExposure");
        // Unlike clicks, every exposure is reported with the first-time flag set to true, with no
        // deduplication.
        ReportManager.getInstance().reportExposure(this.outer.slotId, "gdt", true);
        this.outer.handleExposure();
    }

    @Override
    public void onADLeftApplication() {
        LogTool.debug("GDTInterstitialAd", "GDTInterstitialAd onADLeftApplication");
    }

    @Override
    public void onADOpened() {
        LogTool.debug("GDTInterstitialAd", "GDTInterstitialAd onADOpened");
    }

    @Override
    public void onADReceive() {
        LogTool.debug("GDTInterstitialAd", "GDTInterstitialAd onADReceive");
        ReportManager.getInstance().reportLoadSuccess(this.outer.slotId, "gdt", this.loadType, System.currentTimeMillis() - this.outer.loadStartTime);
        // Clearing clicked here makes the next click on the freshly loaded ad count as the first.
        this.outer.submitTask(new ResetClickTask(this));
    }

    @Override
    public void onNoAD(final AdError adError) {
        LogTool.debug("GDTInterstitialAd", "GDTInterstitialAd onNoAD msg=" + adError.getErrorMsg());
        ReportManager.getInstance().reportLoadFail(this.outer.slotId, "gdt", this.loadType, adError.getErrorCode(), System.currentTimeMillis() - this.outer.loadStartTime);
        // The mapped code goes to notifyError, while the raw code appears in both the report and
        // the message, e.g. "gdt,code:<raw>, msg:<sdk text>".
        this.outer.notifyError(ErrorCodeMapper.map(adError.getErrorCode()), "gdt,code:" + adError.getErrorCode() + ", msg:" + adError.getErrorMsg());
    }

    @Override
    public void onVideoCached() {
        LogTool.debug("GDTInterstitialAd", "GDTInterstitialAd onVideoCached");
    }

    // 加载成功后重置点击标记
    static final class ResetClickTask implements Callable {
        final InterstitialAdListener owner;

        ResetClickTask(final InterstitialAdListener owner) {
            this.owner = owner;
        }

        @Override
        public Object call() throws Exception {
            owner.outer.clicked = false;
            return true;
        }
    }
}
