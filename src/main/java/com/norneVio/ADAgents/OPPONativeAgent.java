/*
 * Loads native ads through the SDK's NativeAd and shows them as banner, interstitial ("plaque")
 * and message views, plus a native splash. One shared instance must get the Activity through
 * setActivity before any load or open, because views, resource ids and NativeAd objects all come
 * from it. loadAD stores each ad's text, bitmaps and SDK handles in mNativeBeanMap under the
 * ADParam id. openBanner, openIntersitial and openMsg read that entry, inflate a layout looked up
 * by name and hand it to ADManager, and closeAD destroys the NativeAd and drops the entry. Splash
 * data goes separately through mSplashAdMap and the single mOPPONativeSplash, and outcomes are
 * reported through ADManager.onADTJ, with 0, 1 or 2 as the second argument for load, open or click
 * and 1 or 0 as the third for success or failure.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.heytap.msp.mobad.api.ad.NativeAd;
import com.heytap.msp.mobad.api.listener.INativeAdListener;
import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.NativeBean;
import com.norneVio.OPPONativeAD.OPPONativeSplash;
import com.norneVio.utils.NormalLoadPictrue;
import com.libVigame.VigameLog;

import java.util.List;

/**
 * One instance serves every ad request; the only per-ad state is held in the two maps keyed by
 * ADParam id.
 */
public class OPPONativeAgent {
    private static OPPONativeAgent mOPPONativeAgent;
    private Activity mActivity;
    private final static String AGENTNAME = "OPPONative";
    private final static String TAG = "OPPONativeAgent";
    private ADParam bannerADParam;
    /**
     * Set to true when an openBanner attempt fails and to false after a banner is shown.
     */
    private boolean isOpenBanner;
    /**
     * Interstitial width in pixels: 90% of the shorter screen side, set by setActivity. It stays 0
     * until then, so openIntersitial would build a zero-size view.
     */
    private int width = 0;
    /**
     * The one splash currently owned. While it is non-null, loadSplash does not load; it stores
     * its param in mOPPONativeSplashADParam, and cleanNativeSplash loads that param later.
     */
    private OPPONativeSplash mOPPONativeSplash;
    private ADParam mOPPONativeSplashADParam;
    /**
     * Creates the shared instance on the first call and returns the same one afterwards; there is
     * no synchronization.
     */
    public static OPPONativeAgent getInstance() {
        if (mOPPONativeAgent == null) {
            mOPPONativeAgent = new OPPONativeAgent();
        }
        return mOPPONativeAgent;
    }

    /**
     * Must run before any load or open. The width uses the shorter side, so a 1080x2340 portrait
     * screen gives 1080*9/10 = 972, and the same screen in landscape (2340x1080) also gives 972.
     */
    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;

        WindowManager wm = mActivity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;

        if (width < height) {
            width = width * 9 / 10;
        } else {
            width = height * 9 / 10;
        }

        VigameLog.i(TAG, "init finished");

    }

    /**
     * Loaded native ads keyed by ADParam id: loadAD puts entries, the open methods read them, and
     * closeAD removes them. A second load for the same id replaces the stored bean.
     */
    SparseArray<NativeBean> mNativeBeanMap = new SparseArray<NativeBean>();
    /**
     * Splash ad data from loadSplash, keyed by ADParam id. openSplash removes an entry once it
     * shows it, so each loaded item is shown at most once.
     */
    SparseArray<INativeAdData> mSplashAdMap = new SparseArray<INativeAdData>();

    /**
     * When the param's isSplash value is "Splash", nothing is preloaded, because openSplash then
     * has OPPONativeSplash fetch its own ad. Otherwise, if a splash already exists, the param is
     * kept for cleanNativeSplash and no request is made now.
     */
    public void loadSplash(final ADParam mOPPONativeSplashADParam) {
        if (TextUtils.equals(mOPPONativeSplashADParam.getValue("isSplash"), "Splash")) {
        } else {
            if (mOPPONativeSplash != null) {
                this.mOPPONativeSplashADParam = mOPPONativeSplashADParam;
                return;
            }
            INativeAdListener nativeAdListener = new INativeAdListener() {
                @Override
                public void onAdSuccess(List<INativeAdData> data) {
                    // Results are recorded only when isSplash is empty. A param whose isSplash
                    // holds any value other than "Splash" still starts the request, but its
                    // outcome is neither stored nor reported.
                    if (TextUtils.isEmpty(mOPPONativeSplashADParam.getValue("isSplash"))) {
                        ADManager.getInstance().onADTJ(mOPPONativeSplashADParam, 0, 1);
                        if (data != null && data.size() > 0 && data.get(0) != null) {
                            VigameLog.i(TAG, "loadSplash:onAdSuccess");
                            mOPPONativeSplashADParam.setStatusLoadSuccess();
                            // Only the first item is kept; openSplash later finds it by the same
                            // id.
                            mSplashAdMap.put(mOPPONativeSplashADParam.getId(), data.get(0));
                        } else {
                            VigameLog.i(TAG, "loadSplash failed, data is null");
                            mOPPONativeSplashADParam.setStatusLoadFail();
                        }
                    }
                }

                @Override
                public void onAdFailed(NativeAdError nativeAdError) {
                    VigameLog.i(TAG, "loadSplash:onAdFailed");
                    if (TextUtils.isEmpty(mOPPONativeSplashADParam.getValue("isSplash"))) {
                        mOPPONativeSplashADParam.setStatusLoadFail();
                        ADManager.getInstance().onADTJ(mOPPONativeSplashADParam, 0, 0);
                    }
                }

                @Override
                public void onAdError(NativeAdError nativeAdError, INativeAdData adData) {
                    VigameLog.i(TAG, "loadSplash:onAdError");
                    if (TextUtils.isEmpty(mOPPONativeSplashADParam.getValue("isSplash"))) {
                        mOPPONativeSplashADParam.setStatusLoadFail();
                        ADManager.getInstance().onADTJ(mOPPONativeSplashADParam, 0, 0);
                    }
                }
            };
            // The listener captures this param, so each result updates the request that started it
            // even when loads overlap.
            NativeAd mNativeAd = new NativeAd(mActivity, mOPPONativeSplashADParam.getCode(), nativeAdListener);
            mNativeAd.loadAd();
        }
    }

    /**
     * "Splash" params get a splash that loads by code, appid and appkey itself. Any other param
     * needs data that loadSplash has already stored for its id, or the open fails at once.
     */
    public void openSplash(ADParam mADParam) {
        if (TextUtils.equals(mADParam.getValue("isSplash"), "Splash")) {
            mOPPONativeSplash = new OPPONativeSplash();
            mOPPONativeSplash.openSplash(mADParam.getCode(), mADParam.getValue("appid"), mADParam.getValue("appkey"));
        } else {
            if (mSplashAdMap != null && mSplashAdMap.get(mADParam.getId()) != null) {
                mOPPONativeSplash = new OPPONativeSplash();
                mOPPONativeSplash.openSplash(mADParam, mSplashAdMap.get(mADParam.getId()));
                // Removed after being handed over, so a second open for the id fails until
                // loadSplash runs again.
                mSplashAdMap.remove(mADParam.getId());
            } else {
                mADParam.openFail();
            }
        }
    }

    /**
     * False when no splash has been created; otherwise the current splash instance answers.
     */
    public boolean isSplashOpen() {
        return mOPPONativeSplash != null ? mOPPONativeSplash.isApOpened() : false;
    }

    /**
     * Each call builds a fresh bean pair that the listener fills asynchronously. "natBanner"
     * reports success as soon as the ad data is valid, while the icon and big image download in
     * the background. Other types report success only once the big image has loaded, which
     * openIntersitial needs.
     */
    public void loadAD(final ADParam mADParam) {
        VigameLog.i(TAG, "loadAD " + mADParam.getType() + " -- adId:" + mADParam.getCode());
        final OppoNativeBean oppoNativeBean = new OppoNativeBean();
        final NativeBean nativeBean = new NativeBean();

        INativeAdListener nativeAdListener = new INativeAdListener() {
            @Override
            public void onAdSuccess(List<INativeAdData> data) {
                // Only the first returned item is used. An empty or null list marks the load
                // failed but, unlike the other failure paths, sends no onADTJ report.
                if (data != null && data.size() > 0 && data.get(0) != null) {
                    final INativeAdData iNativeAdData = data.get(0);
                    if (iNativeAdData != null && iNativeAdData.isAdValid()) {
                        oppoNativeBean.mINativeAdData = iNativeAdData;
                        nativeBean.setTittle((iNativeAdData.getTitle() != null) ? iNativeAdData.getTitle() : "");
                        nativeBean.setDesc((iNativeAdData.getDesc() != null) ? iNativeAdData.getDesc() : "");
                        // The icon is optional: a failed download is only logged and leaves the
                        // load status unchanged.
                        if (iNativeAdData.getIconFiles() != null && iNativeAdData.getIconFiles().size() > 0 &&
                                iNativeAdData.getIconFiles().get(0) != null && iNativeAdData.getIconFiles().get(0).getUrl() != null) {
                            NormalLoadPictrue normalLoadPictrue = new NormalLoadPictrue();
                            normalLoadPictrue.getPicture(iNativeAdData.getIconFiles().get(0).getUrl(), new NormalLoadPictrue.PicLoadListener() {
                                @Override
                                public void onLoaded(Bitmap bitmap) {
                                    VigameLog.e(TAG, "loadAD " + mADParam.getType() + " NativeAd icon onLoaded");
                                    nativeBean.setIcon(bitmap);
                                }

                                @Override
                                public void onFail() {
                                    VigameLog.e(TAG, "loadAD " + mADParam.getType() + " NativeAd icon onfail");
                                }
                            });
                        }
                        // For types other than "natBanner", this image callback is the only place
                        // the status is set, so an ad without image files leaves the param's
                        // status as it was.
                        if (iNativeAdData.getImgFiles() != null && iNativeAdData.getImgFiles().size() > 0) {
                            INativeAdFile mNativeAdFile = iNativeAdData.getImgFiles().get(0);
                            NormalLoadPictrue normalLoadPictrue = new NormalLoadPictrue();
                            normalLoadPictrue.getPicture(mNativeAdFile.getUrl(), new NormalLoadPictrue.PicLoadListener() {
                                @Override
                                public void onLoaded(Bitmap bitmap) {
                                    VigameLog.i(TAG, "loadAD " + mADParam.getType() + " NativeAd load success,bitmap.getHeight()=" + bitmap.getHeight() + ",bitmap.getWidth()=" + bitmap.getWidth());
                                    nativeBean.setImg(bitmap);
                                    if (!TextUtils.equals(mADParam.getType(), "natBanner")) {
                                        // The bean is stored before the status changes, so code
                                        // reacting to the success can already find it.
                                        mNativeBeanMap.put(mADParam.getId(), nativeBean);
                                        mADParam.setStatusLoadSuccess();
                                        ADManager.getInstance().onADTJ(mADParam, 0, 1);
                                    }
                                }

                                @Override
                                public void onFail() {
                                    VigameLog.e(TAG, "loadAD " + mADParam.getType() + " NativeAd Picture load failed");
                                    // "natBanner" was already reported loaded, without the picture.
                                    if (!TextUtils.equals(mADParam.getType(), "natBanner")) {
                                        mADParam.setStatusLoadFail();
                                        ADManager.getInstance().onADTJ(mADParam, 0, 0);
                                    }
                                }
                            });
                        }
                    } else {
                        VigameLog.e(TAG, "loadAD " + mADParam.getType() + " native Msg Ad is not valid.");
                        mADParam.setStatusLoadFail();
                        ADManager.getInstance().onADTJ(mADParam, 0, 0);
                        return;
                    }
                    // Reached right after the downloads start, so a "natBanner" bean may be stored
                    // without icon or image; openBanner checks for that.
                    if (TextUtils.equals(mADParam.getType(), "natBanner")) {
                        mNativeBeanMap.put(mADParam.getId(), nativeBean);
                        mADParam.setStatusLoadSuccess();
                        ADManager.getInstance().onADTJ(mADParam, 0, 1);
                    }
                } else {
                    mADParam.setStatusLoadFail();
                    VigameLog.e(TAG, "NativeAd-onAdSuccess 返回的广告数据是空的");
                }
            }

            @Override
            public void onAdFailed(NativeAdError err) {
                mADParam.setStatusLoadFail();
                ADManager.getInstance().onADTJ(mADParam, 0, 0);
                VigameLog.e(TAG, "NativeAd-onAdFailed,errorCOde=" + err.getCode() + ", msg=" + err.getMsg());
            }

            @Override
            public void onAdError(NativeAdError nativeAdError, INativeAdData adData) {
                mADParam.setStatusLoadFail();
                ADManager.getInstance().onADTJ(mADParam, 0, 0);
                VigameLog.e(TAG, "NativeAd-onAdFailed,errorCOde=" + nativeAdError.getCode() + ", msg=" + nativeAdError.getMsg());
            }
        };

        // The SDK handle is kept in the bean so that closeAD can destroy it. setData links the
        // same object the listener fills, so fields written later are still seen through
        // nativeBean.
        NativeAd mNativeAd = new NativeAd(mActivity, mADParam.getCode(), nativeAdListener);
        oppoNativeBean.mNativeAd = mNativeAd;
        mNativeAd.loadAd();
        nativeBean.setData(oppoNativeBean);
    }

    /**
     * Shows the stored ad only if its big image has arrived; a missing icon just hides that view.
     * The layout is width by width*4/5, for example 972 by 777 when width is 972, and goes to
     * ADManager.addPlaque.
     */
    public void openIntersitial(final ADParam mADParam) {
        VigameLog.i(TAG, "openIntersitial " + mADParam.getType() + " -- adId:" + mADParam.getCode());
        NativeBean nativeBean = (mNativeBeanMap != null) ? mNativeBeanMap.get(mADParam.getId()) : null;
        if (nativeBean == null || nativeBean.getImg() == null) {
            VigameLog.i(TAG, "openIntersitial openFail");
            mADParam.openFail();
            ADManager.getInstance().onADTJ(mADParam, 1, 0);
            return;
        }
        final OppoNativeBean data = (OppoNativeBean) nativeBean.getData();
        LayoutInflater inflater = mActivity.getLayoutInflater();
        int id = mActivity.getResources().getIdentifier("native_all_plaque", "layout", mActivity.getPackageName());
        RelativeLayout view = (RelativeLayout) inflater.inflate(id, null);
        ImageView mImg_icon = view.findViewById(mActivity.getResources().getIdentifier("img_icon", "id", mActivity.getPackageName()));
        TextView mTv_title = view.findViewById(mActivity.getResources().getIdentifier("tv_tittle", "id", mActivity.getPackageName()));
        TextView mTv_desc = view.findViewById(mActivity.getResources().getIdentifier("tv_desc", "id", mActivity.getPackageName()));
        ImageView mIvBigPic = view.findViewById(mActivity.getResources().getIdentifier("img_big", "id", mActivity.getPackageName()));
        ImageView mImagClose = view.findViewById(mActivity.getResources().getIdentifier("close", "id", mActivity.getPackageName()));
        mTv_title.setText((nativeBean.getTittle() != null) ? nativeBean.getTittle() : "");
        mTv_desc.setText((nativeBean.getDesc() != null) ? nativeBean.getDesc() : "");
        if (nativeBean.getIcon() != null) {
            mImg_icon.setImageBitmap(nativeBean.getIcon());
        } else {
            mImg_icon.setVisibility(View.GONE);
        }
        mIvBigPic.setImageBitmap(nativeBean.getImg());
        // A click is passed to the SDK ad data first, then to the param, then reported.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VigameLog.i(TAG, "native banner onClick");
                data.mINativeAdData.onAdClick(v);
                mADParam.onClicked();
                ADManager.getInstance().onADTJ(mADParam, 2, 1);
            }
        });
        mImagClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeIntersitial(mADParam);
                VigameLog.e(TAG, "native click to close");
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, width * 4 / 5);

        ADManager.getInstance().addPlaque(view, mADParam, layoutParams);
        // The SDK is told about the view only after addPlaque has placed it, and success is
        // reported after that.
        data.mINativeAdData.onAdShow(view);
        mADParam.openSuccess();
        ADManager.getInstance().onADTJ(mADParam, 1, 1);
    }

    /**
     * Closes the "banner50" container, which is where openBanner adds its view.
     */
    public void closeBanner(ADParam mADParam) {
        VigameLog.i(TAG, "closeBanner "+mADParam.getType());
        closeAD("banner50", mADParam);
    }

    public void closeIntersitial(ADParam mADParam) {
        VigameLog.i(TAG, "closeIntersitial "+mADParam.getType());
        closeAD("plaque", mADParam);
    }

    public void closeMsg(ADParam mADParam) {
        VigameLog.i(TAG, "closeMsg "+mADParam.getType());
        closeAD("msg", mADParam);
    }

    /**
     * Destroys the NativeAd and forgets the bean, so the same id must go through loadAD again
     * before it can be opened. The container is closed and the status set to closed even when no
     * bean is stored for the id.
     */
    private void closeAD(String container, ADParam mADParam) {
        VigameLog.i(TAG, "closeAD "+mADParam.getType());
        mADParam.setStatusClosed();
        ADManager.getInstance().closeAd(container);
        NativeBean removeBean = mNativeBeanMap.get(mADParam.getId());
        if (removeBean != null) {
            OppoNativeBean removeData = (OppoNativeBean) removeBean.getData();
            NativeAd mNativeAd = removeData.mNativeAd;
            if (mNativeAd != null) {
                mNativeAd.destroyAd();
            }
            mNativeBeanMap.remove(mADParam.getId());
        }
    }

    /**
     * The texts come straight from the SDK data. The image slot uses the icon and falls back to
     * the big image. The open fails when neither bitmap has arrived, which can happen for
     * "natBanner" because its load is reported before the downloads finish.
     */
    public void openBanner(final ADParam mADParam) {
        bannerADParam = mADParam;
        VigameLog.i(TAG, "openBanner");
        // A missing entry means the id was never loaded, or closeAD has already removed it.
        NativeBean nativeBean = (mNativeBeanMap != null) ? mNativeBeanMap.get(mADParam.getId()) : null;
        if (nativeBean != null) {
            VigameLog.i(TAG, "openBanner");
            final OppoNativeBean data = (OppoNativeBean) nativeBean.getData();
            RelativeLayout bannerContainer = (RelativeLayout) (LayoutInflater.from(mActivity).inflate(mActivity.getResources().getIdentifier("native_all_banner", "layout", mActivity.getPackageName()), null, false));
            ImageView mImg_icon = bannerContainer.findViewById(mActivity.getResources().getIdentifier("img_icon", "id", mActivity.getPackageName()));
            ImageView mIv_close = bannerContainer.findViewById(mActivity.getResources().getIdentifier("img_close", "id", mActivity.getPackageName()));
            TextView mTv_title = bannerContainer.findViewById(mActivity.getResources().getIdentifier("tv_tittle", "id", mActivity.getPackageName()));
            TextView mTv_desc = bannerContainer.findViewById(mActivity.getResources().getIdentifier("tv_desc", "id", mActivity.getPackageName()));
            mTv_title.setText((data.mINativeAdData.getTitle() != null) ? data.mINativeAdData.getTitle() : "");
            mTv_desc.setText((data.mINativeAdData.getDesc() != null) ? data.mINativeAdData.getDesc() : "");
            if (nativeBean.getIcon() != null) {
                mImg_icon.setImageBitmap(nativeBean.getIcon());
            } else {
                if (nativeBean.getImg() != null) {
                    mImg_icon.setImageBitmap(nativeBean.getImg());
                } else {
                    // This failure path sends the report before openFail; the null-bean path below
                    // calls them in the other order.
                    isOpenBanner = true;
                    VigameLog.i(TAG, "openBanner openFail：not bitmap");
                    ADManager.getInstance().onADTJ(mADParam, 1, 0);
                    mADParam.openFail();
                    return;
                }
            }
            mIv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VigameLog.i(TAG, "Click to close banner");
                    closeBanner(mADParam);
                }
            });
            bannerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VigameLog.i(TAG, "native banner onClick");
                    data.mINativeAdData.onAdClick(v);
                    mADParam.onClicked();
                    ADManager.getInstance().onADTJ(mADParam, 2, 1);
                }
            });
            isOpenBanner = false;
            VigameLog.i(TAG, "openBanner addview");
            // The view goes into the "banner50" container, the same name closeBanner closes, and
            // the SDK is told about the view only after it is added.
            ADManager.getInstance().addView("banner50", bannerContainer);
            data.mINativeAdData.onAdShow(bannerContainer);
            mADParam.openSuccess();
            ADManager.getInstance().onADTJ(mADParam, 1, 1);
        } else {
            isOpenBanner = true;
            VigameLog.i(TAG, "openBanner openFail：nativeBean = null");
            mADParam.openFail();
            ADManager.getInstance().onADTJ(mADParam, 1, 0);
        }
    }

    /**
     * Size and position come from the param's width, height, x and y strings, and an empty value
     * becomes -1, which equals MATCH_PARENT for width and height. For example, width "600", height
     * "", x "20" and y "" give a view 600 pixels wide and as tall as its parent, with left margin
     * 20 and top margin -1. A non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public void openMsg(final ADParam mADParam) {
        VigameLog.i(TAG, "load msg");

        NativeBean nativeBean = (mNativeBeanMap != null) ? mNativeBeanMap.get(mADParam.getId()) : null;
        if (nativeBean != null) {
            final OppoNativeBean data = (OppoNativeBean) nativeBean.getData();
            RelativeLayout bannerContainer = (RelativeLayout) (LayoutInflater.from(mActivity).inflate(mActivity.getResources().getIdentifier("oppo_native_msg", "layout", mActivity.getPackageName()), null));
            ImageView mIv_close = bannerContainer.findViewById(mActivity.getResources().getIdentifier("close", "id", mActivity.getPackageName()));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            int with = mADParam.getValue("width").length() > 0 ? Integer.parseInt(mADParam.getValue("width")) : -1;
            int height = mADParam.getValue("height").length() > 0 ? Integer.parseInt(mADParam.getValue("height")) : -1;
            int x = mADParam.getValue("x").length() > 0 ? Integer.parseInt(mADParam.getValue("x")) : -1;
            int y = mADParam.getValue("y").length() > 0 ? Integer.parseInt(mADParam.getValue("y")) : -1;
            layoutParams.width = with;
            layoutParams.height = height;
            layoutParams.setMargins(x, y, -1, -1);

            VigameLog.i(TAG, "x=" + x + "  y=" + y + " with=" + layoutParams.width + " height=" + layoutParams.height);

            // Click and close handling go to separate listener classes, each given this agent and
            // the param.
            bannerContainer.setOnClickListener(new NativeMsgClickListener(this, data, mADParam));
            mIv_close.setOnClickListener(new NativeMsgCloseListener(this, mADParam));
            VigameLog.i(TAG, "bannerContainer addview");
            ADManager.getInstance().addView("msg", bannerContainer, layoutParams);
            data.mINativeAdData.onAdShow(bannerContainer);
            mADParam.openSuccess();
            ADManager.getInstance().onADTJ(mADParam, 1, 1);
        } else {
            mADParam.openFail();
            ADManager.getInstance().onADTJ(mADParam, 1, 0);
        }
    }

    /**
     * The splash is cleared before the reload, so that loadSplash does not see an existing splash
     * and store the param again instead of loading. The stored param is cleared afterwards, so it
     * is reloaded only once.
     */
    public void cleanNativeSplash() {
        if (mOPPONativeSplash != null) {
            mOPPONativeSplash = null;
        }
        if (mOPPONativeSplashADParam != null) {
            loadSplash(mOPPONativeSplashADParam);
            mOPPONativeSplashADParam = null;
        }
    }

    /**
     * Returns false when no splash was created. Otherwise it reads the static isApOpened flag on
     * OPPONativeSplash rather than asking the instance, as isSplashOpen does.
     */
    public boolean onBackPressed() {
        boolean isApOpened = false;
        if (mOPPONativeSplash != null) {
            isApOpened = OPPONativeSplash.isApOpened;
        }
        return isApOpened;
    }

    /**
     * Scales by screen density and rounds to the nearest pixel: 3 dip at density 2.5 gives 7.5 +
     * 0.5 = 8.
     */
    private int dip2px(float dip) {
        final float scale = this.mActivity.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    /**
     * Inverse of dip2px, rounded the same way: 8 px at density 2.5 gives 3.2 + 0.5 = 3.7, which is
     * truncated to 3.
     */
    private int px2dip(float px) {
        final float scale = this.mActivity.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }
}
