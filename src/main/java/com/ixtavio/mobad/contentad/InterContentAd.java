/*
 * Loads content ads for one placement through the shared content ad manager and hands the results
 * to a listener on the main thread. The constructor stores the request parameters, gives the
 * action executor to the shared interaction handler, and builds a strategy controller. load()
 * proceeds only when checkStrategy(1) returns 1. On success, a step run through the controller
 * increments loadCount and keeps the returned requestId for the next request; the list is
 * delivered only when that run returns 0.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.mobad.ad.nativead.AdItem;
import com.ixtavio.mobad.ad.nativead.AdLoader;
import com.ixtavio.mobad.cmn.action.AdActionExecutor;
import com.ixtavio.mobad.statead.StrategyController;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 内容广告加载器
 */
public final class InterContentAd implements AdLoader {

    private Context appContext;

    private String placementId;

    private String appKey;

    private String slotKey;

    private String appId;

    private String extraParams;

    private int sceneType;

    private String sceneCode;

    /**
     * Starts at 1 and goes up by one after each successful load; it is sent with the next request.
     */
    int loadCount = 1;

    /**
     * Null until the first successful load, then the id from the latest response.
     */
    String requestId = null;

    AdLoader.AdLoadListener adLoadListener;

    //广告策略控制器（加载各种条件是否满足）
    StrategyController strategyController;

    //主线程handler
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public InterContentAd(Context context, String appId, String posId, String appKey, String slotKey, String extraParams, int sceneType, String sceneCode, AdActionExecutor opener, AdLoader.AdLoadListener listener) {
        appContext = context.getApplicationContext();
        this.placementId = posId;
        this.appKey = appKey;
        this.slotKey = slotKey;
        this.appId = appId;
        this.extraParams = extraParams;
        this.sceneType = sceneType;
        this.sceneCode = sceneCode;

        this.adLoadListener = listener;
        //设置opener
        AdInteractionHandler.getInstance().setOpener(opener);
        //创建策略控制器
        strategyController = new StrategyController.Builder().setLimits(0, 1, 5).setDefaults().build();
    }

    @Override
    public void load() {
        //检查策略
        if (1 != strategyController.checkStrategy(1)) {
            return;
        }
        LogTool.info("InterContentAd", "load Ad");

        ContentAdManager.getInstance().loadAds(appContext.getApplicationContext(), appId, placementId, appKey, slotKey, loadCount, requestId,extraParams, sceneType, sceneCode, new ContentAdManager.LoadCallback() {
            @Override
            public void onError(final String msg) {
                LogTool.debug("InterContentAd", "on Ad Failed");
                if (adLoadListener != null) {
                    // Failures reach the listener on the main thread with code -1; the null check
                    // is done before posting.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adLoadListener.onFailed(-1, msg);
                        }
                    });
                }
            }

            @Override
            public void onLoaded(final List<AdItem> list, final String requestId) {

                LogTool.debug("InterContentAd", "on Ad success");
                // A nonzero result from the strategy run drops the loaded list without notifying
                // the listener.
                if (strategyController.runWithStrategy(0, new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        loadCount++;
                        InterContentAd.this.requestId = requestId;
                        return true;
                    }
                }) != 0) {
                    return;
                }

                if (adLoadListener == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adLoadListener.onLoaded(list);
                    }
                });

            }
        });
    }
}
