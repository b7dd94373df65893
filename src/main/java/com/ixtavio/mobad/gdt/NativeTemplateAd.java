/*
 * Loads template ads through the SDK's NativeExpressAD. The constructor turns SizeParams into an
 * ADSize. load builds the SDK ad and an ExpressAdListener on the first call, then requests one ad
 * on each call. The listener fills viewAdMap, reads loadStartTime and shares the clicked and
 * exposed flags with this object, calling its handle methods with the matching TemplateView.
 * TemplateView wraps each SDK view as an ExpressView.
 */
package com.ixtavio.mobad.gdt;

import android.content.Context;
import android.view.View;

import com.ixtavio.mobad.ad.nativead.ExpressAdCallback;
import com.ixtavio.mobad.ad.nativead.ExpressView;
import com.ixtavio.mobad.ad.nativead.SizeParams;
import com.ixtavio.mobad.statead.BaseTemplateAd;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.HashMap;
import java.util.Map;

/**
 * @Desc GDT 模版广告
 */
public final class NativeTemplateAd extends BaseTemplateAd {

    private NativeExpressAD expressAd;

    private Context context;
    private String placementId;
    String slotId;
    private ADSize adSize;
    private String adTag;

    long loadStartTime;

    ExpressAdCallback adListener;
    volatile boolean clicked = false;
    volatile boolean exposed = false;
    /**
     * Keys are SDK views and values are the wrappers handed to callers. Entries are added on load
     * and removed on close; destroy clears the map.
     */
    Map<NativeExpressADView, ExpressView> viewAdMap = new HashMap<>();
    private final int templateType = 1;

    public NativeTemplateAd(Context context, SizeParams sizeParams, String adTag,
                            String slotId, String placementId, ExpressAdCallback adListener) {
        super(adListener);
        this.context = context;
        this.slotId = slotId;
        this.placementId = placementId;
        this.adTag = adTag;
        this.adListener = adListener;
        // A null sizeParams gives ADSize(0, 0). A zero width becomes FULL_WIDTH and a zero height
        // becomes AUTO_HEIGHT, so width 0 and height 250 give (FULL_WIDTH, 250).
        int width = 0;
        int height = 0;
        if (null != sizeParams) {
            width = 0 == sizeParams.width ? ADSize.FULL_WIDTH : sizeParams.width;
            height = 0 == sizeParams.height ? ADSize.AUTO_HEIGHT : sizeParams.height;
        }
        adSize = new ADSize(width, height);
    }

    @Override
    public void destroy() {
        super.destroy();

        if (null != viewAdMap) {
            viewAdMap.clear();
        }
        // Dropping the SDK ad makes the next load build a new ad and a new listener.
        expressAd = null;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean load(final String loadType) {
        if (null == expressAd) {
            expressAd = new NativeExpressAD(context, adSize, placementId, new ExpressAdListener(this, loadType));
            expressAd.setBrowserType(BrowserType.Inner);
            expressAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
        }
        // The listener measures load duration from this timestamp.
        loadStartTime = System.currentTimeMillis();
        expressAd.loadAD(1);
        return true;
    }

    /**
     * Wraps one SDK template view. view is never reassigned, and adData holds whatever object the
     * caller attaches.
     */
    static final class TemplateView implements ExpressView {

        private NativeExpressADView view;
        private Object adData;

        public TemplateView(NativeExpressADView view) {
            this.view = view;
        }

        @Override
        public View getView() {
            if (null != view) {
                return view;
            }
            return null;
        }

        @Override
        public void setAdData(Object data) {
            adData = data;
        }

        @Override
        public void render() {
            if (null != view) {
                view.render();
            }
        }

        @Override
        public void destroy() {
            if (null != view) {
                view.destroy();
            }
        }

        @Override
        public Object getAdData() {
            return adData;
        }
    }

}
