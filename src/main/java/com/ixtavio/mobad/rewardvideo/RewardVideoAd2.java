/*
 * Loads a reward video ad from a pre-fetched response through the shared AdLoader, and hands the
 * resulting event data to a presenter for display. Load and show outcomes are reported back
 * through the base class's notify methods. A successful doLoadWithData must come before doShow,
 * because show uses the loadedAd and price stored by the load callback. The plain doLoad always
 * returns false, so this class loads only from response data.
 */
package com.ixtavio.mobad.rewardvideo;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.mobad.ad.config.AdConfig;
import com.ixtavio.mobad.cmn.action.AdActionExecutor;
import com.ixtavio.mobad.cmn.service.AdLoader;
import com.ixtavio.mobad.cmn.service.show.ShowHelper;
import com.ixtavio.mobad.cmn.service.util.EnvUtils;
import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.params.PlayConfig;
import com.ixtavio.mobad.model.params.RequestParams;
import com.ixtavio.mobad.model.event.entity.AdEventData;
import com.ixtavio.mobad.statead.BaseStateAd;
import com.ixtavio.mobad.video.player.VideoPlayerFactory;

import java.util.concurrent.Callable;

public class RewardVideoAd2 extends BaseStateAd {
    static final String TAG = "RewardVideoAd2";
    private Context context;
    private String posId;
    private RequestParams request;
    private AdConfig adConfig;
    private RewardVideoPresenter presenter;
    AdEventData loadedAd;
    int price;

    public RewardVideoAd2(Context context, String posId, RequestParams request, AdActionExecutor adActionExecutor, VideoPlayerFactory playerFactory, PlayConfig playConfig, AdConfig adConfig) {
        super(adConfig);
        this.context = context;
        this.posId = posId;
        this.request = request;
        // A null config falls back to the default, and the presenter built next gets this resolved
        // value, while the superclass received the raw argument.
        this.adConfig = adConfig == null ? AdConfig.DEFAULT : adConfig;
        this.presenter = new RewardVideoPresenter(context, this.posId, this.adConfig, adActionExecutor, playConfig, playerFactory);
    }

    @Override
    public final boolean doLoad(String adRequest) {
        return false;
    }

    @Override
    public final boolean doLoadWithData(String response, int templateId) {
        // True is returned once the request is handed to the loader; success or failure is
        // reported only through the callback.
        AdLoader.getInstance().load(context, posId, 5, response, templateId, request, new AdLoader.Callback() {
            @Override
            public void onSuccess(int code, AdEventData data) {
                // The fields are assigned inside the Callable given to notifyLoadSuccess, so they
                // change when the base class runs it, not at this point.
                RewardVideoAd2.this.notifyLoadSuccess(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        LogTool.debug(TAG, " call load succ");
                        loadedAd = data;
                        // On success the callback's code is what gets stored as the price.
                        price = code;
                        return Boolean.valueOf(true);
                    }
                });
            }

            @Override
            public void onFail(int code, String msg, AdData adData) {
                // The price changes on failure only when ad data came back with it; otherwise the
                // previous price is kept.
                if (adData != null) {
                    price = adData.getPrice();
                }
                RewardVideoAd2.this.notifyLoadFailed(code, msg);
            }
        });
        return true;
    }

    @Override
    public final boolean doShow(boolean lazy) {
        // loadedAd is passed as is, so it is null here if no load has succeeded yet.
        return this.presenter.show(loadedAd, new ShowHelper.Callback() {
            @Override
            public void onSuccess() {
                RewardVideoAd2.this.notifyShown();
            }

            @Override
            public void onFail(int code, String msg) {
                RewardVideoAd2.this.notifyShowFailed(code, msg);
            }
        }, lazy);
    }

    @Override
    public final int getPrice() {
        return this.price;
    }

    @Override
    public final int getRewardScene() {
        // Returns 0 unless the environment is supported and the ad is loaded.
        int scene = 0;
        // The scene is only read when supported and the ad is loaded
        if (EnvUtils.isSupported() && STATE_LOADED == getState()) {
            scene = loadedAd.adItemData.getRewardScene();
        }
        LogTool.debug(TAG, "getRewardScene=" + scene);
        return scene;
    }
}
