/*
 * Receives the SDK's template ad callbacks for one NativeTemplateAd, reports each event to
 * ReportManager under the "gdt" source and hands it on to the outer ad. On load, each non-null SDK
 * view is wrapped in a TemplateView and stored in the outer viewAdMap. Later render, exposure,
 * click and close callbacks use that map to turn the SDK view back into the wrapper the caller
 * holds. The outer clicked and exposed flags are shared with the outer ad and decide whether a
 * click or exposure report is flagged as the first.
 */
package com.ixtavio.mobad.gdt;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.mobad.ad.nativead.ExpressView;
import com.ixtavio.mobad.ad.nativead.RenderError;
import com.ixtavio.mobad.service.report.ReportManager;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

final class ExpressAdListener implements NativeExpressAD.NativeExpressADListener {
    final NativeTemplateAd outer;
    final String loadType;

    ExpressAdListener(final NativeTemplateAd outer, final String loadType) {
        this.outer = outer;
        this.loadType = loadType;
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        LogTool.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onADLoaded");
        // Success is reported before the list is checked, so an empty result still counts as a
        // successful load in the report. The duration is measured from the loadStartTime that
        // NativeTemplateAd.load sets.
        ReportManager.getInstance().reportLoadSuccess(this.outer.slotId, "gdt", this.loadType, System.currentTimeMillis() - this.outer.loadStartTime);
        if (null != list && list.size() > 0) {
            List<ExpressView> result = new ArrayList<>();
            NativeTemplateAd.TemplateView view;
            for (NativeExpressADView adView : list) {
                // Null entries are skipped. If every entry is null, an empty list is still
                // submitted rather than an error.
                if (null != adView) {
                    view = new NativeTemplateAd.TemplateView(adView);
                    this.outer.viewAdMap.put(adView, view);
                    result.add(view);
                }
            }
            // The wrappers go to the outer ad together with a task that clears the shared clicked
            // flag, so the first click on the newly loaded ad is again reported as the first.
            this.outer.submitTask(new ResetClickTask(this), result);
        } else if (null != this.outer.adListener) {
            this.outer.notifyError(-1, "-1,gdt interaction load empty");
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        LogTool.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onNoAD");
        ReportManager.getInstance().reportLoadFail(this.outer.slotId, "gdt", this.loadType, adError.getErrorCode(), System.currentTimeMillis() - this.outer.loadStartTime);
        // The raw SDK error code is passed on here, while the other listeners first map it through
        // ErrorCodeMapper.
        this.outer.notifyError(adError.getErrorCode(), "gdt,code:" + adError.getErrorCode() + ",msg:" + adError.getErrorMsg());
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        LogTool.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onRenderFail");
        // The closed state makes all of the following callbacks return early.
        if (this.outer.getStatus() == NativeTemplateAd.STATE_CLOSED) {
            return;
        } else if (this.outer.adListener == null) {
            return;
        }
        // view stays null when the SDK passes null or the view has no entry in the map, for
        // example after onADClosed removed it; handleRenderFail then receives null.
        ExpressView view = null;
        if (null != adView) {
            view = this.outer.viewAdMap.get(adView);
        }
        this.outer.handleRenderFail(new RenderError(-1, "gdt,On Render Fail"), view);
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        LogTool.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onRenderSuccess");
        if (this.outer.getStatus() == NativeTemplateAd.STATE_CLOSED) {
            return;
        } else if (this.outer.adListener == null) {
            return;
        }
        ExpressView view = null;
        if (null != adView) {
            view = this.outer.viewAdMap.get(adView);
        }
        this.outer.handleRenderSuccess(view);
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        LogTool.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onADExposure");
        if (this.outer.getStatus() == NativeTemplateAd.STATE_CLOSED) {
            return;
        }
        // Exposure is reported even when no listener is set. The last argument is true only while
        // exposed is still false.
        ReportManager.getInstance().reportExposure(this.outer.slotId, "gdt", !this.outer.exposed);
        this.outer.exposed = true;
        if (this.outer.adListener == null) {
            return;
        }
        ExpressView view = null;
        if (null != adView) {
            view = this.outer.viewAdMap.get(adView);
        }
        this.outer.handleExposure(view);
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        LogTool.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onADClicked");
        if (this.outer.getStatus() == NativeTemplateAd.STATE_CLOSED) {
            return;
        }
        // The click is reported before the listener check. clicked goes back to false only through
        // ResetClickTask after a successful load.
        ReportManager.getInstance().reportClick(this.outer.slotId, "gdt", "1", "", !this.outer.clicked);
        this.outer.clicked = true;
        if (this.outer.adListener == null) {
            return;
        }
        ExpressView view = null;
        if (null != adView) {
            view = this.outer.viewAdMap.get(adView);
        }
        this.outer.handleClick(view);
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        LogTool.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onADClosed");
        if (this.outer.getStatus() == NativeTemplateAd.STATE_CLOSED) {
            return;
        }
        ReportManager.getInstance().reportClose(this.outer.slotId, "gdt");
        if (this.outer.adListener == null) {
            return;
        }
        ExpressView view = null;
        if (null != adView) {
            view = this.outer.viewAdMap.get(adView);
            // The entry is removed once closed, so any later callback for the same SDK view
            // resolves to a null wrapper.
            this.outer.viewAdMap.remove(adView);
        }
        this.outer.handleClose(view);
    }

    /**
     * Leaving the app and overlay events are only logged; they report nothing and reach no
     * listener.
     */
    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
        LogTool.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {
        LogTool.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {
        LogTool.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onADCloseOverlay");
    }

    // 加载成功后重置点击标记
    static final class ResetClickTask implements Callable {
        final ExpressAdListener owner;

        ResetClickTask(final ExpressAdListener owner) {
            this.owner = owner;
        }

        @Override
        public Object call() throws Exception {
            // clicked is volatile in NativeTemplateAd, so this write is visible whichever thread
            // runs the task.
            owner.outer.clicked = false;
            return true;
        }
    }
}
