/*
 * Carries out the action for a clicked content ad, chosen by the ad's type code, and reports
 * through ActionCallback which action ran and, on failure, a result code. One shared instance
 * holds an AdActionExecutor, passed in through setOpener and also handed to ClickRouter. handleAd,
 * openBrowser and openTargetUrl use it without a null check, so setOpener must run first. handleAd
 * branches into app launch, deep link, download, instant-app opening or the ad's target URL, and
 * most branches fall back to openTargetUrl when their own step cannot run. openTargetUrl either
 * opens the system browser or builds a signed request for the built-in video web page.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.an.syssvc.pkg.PkgMgrTool;
import com.ixtavio.mobad.cmn.action.AdActionExecutor;
import com.ixtavio.mobad.contentad.proto.Ad;
import com.ixtavio.mobad.contentad.proto.SurfingType;
import com.ixtavio.mobad.service.config.ServiceConfig;

/**
 * 广告交互处理器
 */
class AdInteractionHandler {
    /**
     * 广告交互结果
     */
    public interface ActionCallback {
        /**
         * @param actionType 广告动作类型
         */
        void onResult(int actionType);

        /**
         * @param actionType 广告动作类型
         * @param result       执行结果, 错误码
         */
        void onResultWithCode(int actionType, int result);
    }

    /**
     * Used by the launch, download, browser and instant branches; it stays null until setOpener
     * gets a non-null value.
     */
    private AdActionExecutor opener;

    public final void setOpener(AdActionExecutor opener) {
        // Once a non-null executor is stored, later calls are ignored, so ClickRouter keeps the
        // same executor as this handler; a null argument leaves the slot open for a later call.
        if (this.opener != null) {
            return;
        }
        this.opener = opener;
        ClickRouter.getInstance().setExecutor(this.opener);
    }

    private static AdInteractionHandler instance;

    /**
     * Creates the handler on the first call, checking again inside the lock so that only one
     * instance is built.
     */
    public static AdInteractionHandler getInstance() {
        if (instance == null) {
            synchronized (AdInteractionHandler.class) {
                if (instance == null) {
                    instance = new AdInteractionHandler();
                }
            }
        }
        return instance;
    }

    private AdInteractionHandler() {
    }

    /**
     * 打开浏览器
     */
    public final void openBrowser(Context context, String url) {
        opener.openBrowser(context, url);
        LogTool.debug("interact", "executeBrowser url=" + url);
    }

    /**
     * @param posId    广告位
     * @param ad       广告信息
     * @param listener 见{@link android.content.DialogInterface.OnDismissListener}
     */
    public final void handleAd(Context context, Ad ad, String posId, DialogInterface.OnDismissListener listener, VideoPlayer.PlayerListener playerListener, final ActionCallback callback) {
        LogTool.verbose("interact", "execute handle");
        // Only the launch and download steps write this flag; the other branches report through
        // the callback themselves.
        boolean executed = false;
        if (context != null && ad != null) {
            // Type "1" goes straight to the deep-link path, "2" to the installed-app or download
            // path and "3" to the instant path; any other code reports action 0 with result -2.
            switch (ad.typeCode) {
                case "1":
                    handleLink(context, posId, ad, listener, playerListener, callback);
                    break;
                case "2":
                    // An installed package is opened by its deep link when dplUrl is set,
                    // otherwise launched by package name, and a failed launch reports action 4
                    // with result -2.
                    if (!TextUtils.isEmpty(ad.pkg) && PkgMgrTool.hasPkgInstalled(context, ad.pkg)) {
                        if (TextUtils.isEmpty(ad.dplUrl)) {
                            executed = opener.launchApp(context, ad.pkg);
                            LogTool.debug("interact", "executeHome:" + executed);
                            if (executed) {
                                callback.onResult(4);
                            } else {
                                callback.onResultWithCode(4, -2);
                            }
                        } else {
                            handleLink(context, posId, ad, listener, playerListener, callback);
                        }
                    } else {
                        // For a package that is not installed, download style "2" fetches
                        // downloadUrl directly; any other style asks the market, which needs both
                        // pkg and traceId.
                        if ("2".equals(ad.downloadStyle)) {
                            if (!TextUtils.isEmpty(ad.downloadUrl)) {
                                executed = opener.download(context, ad.downloadUrl);
                            }
                        } else {
                            if (!TextUtils.isEmpty(ad.pkg) && !TextUtils.isEmpty(ad.traceId)) {
                                // Without tracking info the market is asked with no tk values.
                                executed = opener.downloadFromMarket(context, ad.pkg, posId, ad.channel, ad.traceId, ad.tk == null ? null : ad.tk.tkCon, ad.tk == null ? null : ad.tk.tkRef);
                            }
                        }
                        // When no download started, the target URL is the fallback; with no target
                        // URL the callback gets action 1 and result -2. Example: style "2" with an
                        // empty downloadUrl and a set targetUrl ends in openTargetUrl.
                        if (!executed) {
                            if (!TextUtils.isEmpty(ad.targetUrl)) {
                                openTargetUrl(context, posId, ad, listener, playerListener, callback);
                            } else {
                                callback.onResultWithCode(1, -2);
                            }
                        } else {
                            callback.onResult(1);
                        }
                    }
                    break;
                case "3":
                    // The instant path needs instantUrl plus an instantId with both origin and
                    // secret; if any is missing it falls back to the target URL, or reports action
                    // 6 with result -1.
                    if (TextUtils.isEmpty(ad.instantUrl) || ad.instantId == null
                            || TextUtils.isEmpty(ad.instantId.origin) || TextUtils.isEmpty(ad.instantId.secret)) {
                        if (!TextUtils.isEmpty(ad.targetUrl)) {
                            openTargetUrl(context, posId, ad, listener, playerListener, callback);
                        } else {
                            callback.onResultWithCode(6, -1);
                        }
                    } else {
                        LogTool.verbose("interact", "executeInstant:");
                        opener.openInstant(context, ad.instantId.origin, ad.instantId.secret, ad.instantUrl, new AdActionExecutor.ActionListener() {
                            @Override
                            public void onSuccess() {
                                callback.onResult(6);
                            }

                            @Override
                            public void onFail(int code, String message) {
                                // A failed instant launch falls back to the target URL when there
                                // is one, or else passes the executor's own error code back with
                                // action 6.
                                if (TextUtils.isEmpty(ad.targetUrl)) {
                                    callback.onResultWithCode(6, code);
                                } else {
                                    // Posts openTargetUrl to the main looper so the page is opened
                                    // on the main thread, whichever thread delivers onFail.
                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            openTargetUrl(context, posId, ad, listener, playerListener, callback);
                                        }
                                    });
                                }
                            }
                        }, ad.traceId);
                    }
                    break;
                default:
                    callback.onResultWithCode(0, -2);
            }
        } else {
            // A null context or ad reports action 0 with result -1 before any executor call.
            callback.onResultWithCode(0, -1);
        }
    }

    /**
     * @param posId    广告位
     * @param ad       广告信息
     * @param listener 见{@link android.content.DialogInterface.OnDismissListener}
     */
    private void handleLink(final Context context, final String posId, final Ad ad, DialogInterface.OnDismissListener listener, VideoPlayer.PlayerListener playerListener, final ActionCallback callback) {
        // Without a deep link the target URL is the only route; with neither, action 5 is reported
        // with result -1.
        if (TextUtils.isEmpty(ad.dplUrl)) {
            if (TextUtils.isEmpty(ad.targetUrl)) {
                if (callback != null) {
                    callback.onResultWithCode(5, -1);
                }
            } else {
                openTargetUrl(context, posId, ad, listener, playerListener, callback);
            }
            return;
        }

        boolean result = false;
        try {
            // Builds an implicit VIEW intent for the deep link; the browsable category and cleared
            // component keep it implicit, and FLAG_ACTIVITY_NEW_TASK allows starting it from a
            // context that is not an Activity.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.dplUrl));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The activity is started only when something resolves the intent; a parse or start
            // exception is caught and leaves result false, which sends the ad to the target URL
            // fallback.
            if (com.ixtavio.cmn.an.syssvc.pkg.PkgMgrTool.canResolve(context, intent)) {
                context.startActivity(intent);
                result = true;
            }
        } catch (Exception e) {
            LogTool.debug("interact", "", e);
        }
        LogTool.verbose("interact", "executeLink:" + result);

        // Success reports action 5; a failed deep link falls back to the target URL, or else
        // reports action 5 with result -2.
        if (result) {
            if (callback != null) {
                callback.onResult(5);
            }
        } else if (!TextUtils.isEmpty(ad.targetUrl)) {
            openTargetUrl(context, posId, ad, listener, playerListener, callback);
        } else {
            if (callback != null) {
                callback.onResultWithCode(5, -2);
            }
        }
        return;
    }

    /**
     * Reports action 2 after opening the system browser or action 3 after opening the built-in
     * page; an empty target URL reports action 3 with result -1.
     */
    final void openTargetUrl(Context context, String posId, Ad ad, DialogInterface.OnDismissListener listener, VideoPlayer.PlayerListener playerListener, ActionCallback callback) {
        if (TextUtils.isEmpty(ad.targetUrl)) {
            if (callback != null) {
                callback.onResultWithCode(3, -1);
            }
            return;
        }

        if (ad.surfingType == SurfingType.SYSTEM_BROWSER) {//系统浏览器打开
            LogTool.debug("interact", "executeBrowser targetUrl=" + ad.targetUrl);
            opener.openBrowser(context, ad.targetUrl);
            callback.onResult(2);
            return;
        } else {//内置页面打开
            // Only the part after the last underscore of posId goes into the signature. Example:
            // "app_1024" gives "1024", and an id with no underscore is used whole.
            int index = posId.lastIndexOf("_");
            String shortPosId = posId;
            if (index >= 0) {
                shortPosId = posId.substring(index + 1);
                LogTool.verbose("interact", "tempPosId" + shortPosId);
            }
            String result = stripSignParam(ad.targetUrl);
            // The sign is a hash over the sign salt, the UTF-8 encoded target URL with its token
            // parameter stripped, the short position id, and the ad and material ids; a missing id
            // adds nothing. The page itself still receives the full target URL.
            String data = ServiceConfig.getInstance().getSignSalt() + com.ixtavio.cmn.an.crypt.EncodeUtils.encode(result, "UTF-8") + shortPosId + (TextUtils.isEmpty(ad.id) ? "" : ad.id) + (TextUtils.isEmpty(ad.meterialId) ? "" : ad.meterialId);
            // A null autoPlay counts as false.
            openVideoPage(context, ad.videoUrl, ad.targetUrl, com.ixtavio.cmn.an.crypt.HashUtils.hash(data), ad.autoPlay == null ? false : ad.autoPlay.booleanValue(), listener, playerListener, callback);
        }
    }

    /**
     * 获取js鉴权信息截取的长度
     */
    private static int indexOfSignParam(String url) {
        // Returns the position of the last occurrence of the token parameter name in url, or -1
        // when the url is empty or the name is absent.
        int index = -1;
        try {
            if (!TextUtils.isEmpty(url)) {
                index = url.lastIndexOf("oppo_union_token=");
            }
        } catch (Exception e) {
            LogTool.debug("interact", "", e);
        }
        LogTool.verbose("interact", "getJsSignParamIndex=" + index);
        return index;
    }

    /**
     * 得到原始的目标url
     */
    private static String stripSignParam(String url) {
        try {
            int index = indexOfSignParam(url);
            if (-1 != index) {
                // Cuts off the token parameter together with the one character before it, normally
                // its ? or & separator. Example: with the parameter starting at index 20, the
                // first 19 characters remain. When the parameter opens the string, index - 1 is
                // negative, substring throws, and the url is returned unchanged.
                url = url.substring(0, index - 1);
            }
        } catch (Exception e) {
            LogTool.debug("interact", "", e);
        }

        LogTool.verbose("interact", "result=" + url);
        return url;
    }

    private static void openVideoPage(Context context, String videoUrl, String url, String sign, boolean isAutoPlay,DialogInterface.OnDismissListener listener, VideoPlayer.PlayerListener playerListener, ActionCallback callback) {
        // Hands the page to ClickRouter and reports action 3 at once, without waiting for the page
        // to load.
        ClickRouter.getInstance().openVideoWebView(context, videoUrl, url, sign, isAutoPlay, listener, playerListener);
        LogTool.debug("interact", "executeVideoWebView isAutoPlay = " + isAutoPlay+ ",videoUrl=" + videoUrl+ ",url=" + url);

        if (callback != null) {
            callback.onResult(3);
        }
    }
}
