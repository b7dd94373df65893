/*
 * Exposes a set of methods to JavaScript running in a WebView, backed by a JsCallback supplied by
 * the host and by static device and package helpers. A page must first call init with a string
 * equal to the callback's sign. That sets the shared initialized flag, which gates every other
 * method except getApiVer. Before that, getters return "", false or 0 and actions do nothing.
 * Getters return plain strings or JSON text. Launch, install and close requests are forwarded to
 * the callback or helpers. Every call logs its result, and exceptions are caught and logged so
 * JavaScript only ever sees the default value.
 */
package com.ixtavio.cmn.biz.webview.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.ixtavio.cmn.an.dvcinfo.BuildInfoTool;
import com.ixtavio.cmn.an.dvcinfo.LocaleTool;
import com.ixtavio.cmn.an.dvcinfo.OsInfoTool;
import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.an.str.StringTool;
import com.ixtavio.cmn.an.syssvc.operator.OperatorTool;
import com.ixtavio.cmn.an.syssvc.pkg.PkgMgrTool;
import com.ixtavio.cmn.an.syssvc.screen.ScreenTool;
import com.ixtavio.cmn.biz.ext.BrandTool;
import com.ixtavio.cmn.biz.ext.RegionTool;
import com.ixtavio.cmn.biz.webview.callback.JsCallback;
import com.ixtavio.cmn.biz.webview.jsbridge.util.JsBridgeTool;
import com.ixtavio.cmn.third.id.IdTool;

import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONObject;

/**
 * Js和本地的交互类
 */
public final class JsEngine {

    private final static String TAG = "JSEngine";

    /**
     * Bridge methods are invoked on a WebView background thread, not the UI thread, so showToast
     * and closeWebview post their work through this handler bound to the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set to true only by a successful init and never reset in this class, so once a page passes
     * the sign check every later call on this instance is allowed.
     */
    private boolean initialized = false;

    Context appContext;
    /**
     * May be null; every use is guarded, and with a null callback init can never succeed, so the
     * whole bridge stays closed.
     */
    JsCallback callback;

    public JsEngine(Context context, JsCallback callback) {
        // Keeping the application context rather than the caller's context means the engine does
        // not hold on to an Activity.
        this.appContext = context.getApplicationContext();
        this.callback = callback;
    }

    @JavascriptInterface
    public final boolean init(final String src) {
        boolean result = initialized;
        if (!initialized) {
            try {
                if (callback != null) {
                    final String jSign = callback.getJsSign();
                    LogTool.d(TAG, "src=" + (src != null ? src : "null") + "jsSign=" + jSign);
                    // The empty check comes first, so an empty sign from the callback can never be
                    // matched. A null sign also fails, because equals(null) is false.
                    if (StringTool.isNullOrEmpty(src) || !src.equals(jSign)) {
                        result = false;
                    } else {
                        result = true;
                        initialized = true;
                    }
                }
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "init src=" + (src != null ? src : "null") + ",result=" + result);
        return result;
    }

    @JavascriptInterface
    public final String getDevId() {
        String result = "";
        if (initialized) {
            try {
                JSONObject innerObject = new JSONObject();

                final String imei = callback != null ? callback.getImei() : "";
                innerObject.put("imei", imei);

                final String anId = callback != null ? callback.getAndroidId() : "";
                innerObject.put("anId", anId);

                final String mac = callback != null ? callback.getMac() : "";
                innerObject.put("mac", mac);

                result = innerObject.toString();
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "getDevId=" + result);
        return result;
    }

    @JavascriptInterface
    public final String getDevOS() {
        String result = "";
        if (initialized) {
            try {
                JSONObject innerObject = new JSONObject();

                final String osVer = OsInfoTool.getOsVersion();
                innerObject.put("osVer", osVer);

                final String romVer = OsInfoTool.getRomVersion();
                innerObject.put("romVer", romVer);

                final String anVer = BuildInfoTool.getAndroidVersion();
                innerObject.put("anVer", anVer);

                result = innerObject.toString();
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "getDevOS=" + result);
        return result;
    }

    @JavascriptInterface
    public final String getBuildInfo() {
        String result = "";
        if (initialized) {
            try {
                JSONObject innerObject = new JSONObject();

                final String model = BuildInfoTool.getModel();
                innerObject.put("model", model);

                final String brand = BuildInfoTool.getBrand();
                innerObject.put("brand", brand);

                result = innerObject.toString();
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "getBrand=" + result);
        return result;
    }

    @JavascriptInterface
    public final String getAndroidInfo() {
        String result = "";
        if (initialized) {
            try {
                JSONObject jsonObject = new JSONObject();
                final String pkgName = appContext.getPackageName();
                jsonObject.put("pkgName", pkgName);

                final String verName = PkgMgrTool.getVersionName(appContext, pkgName);
                jsonObject.put("verName", verName);

                final int verCode = PkgMgrTool.getVersionCode(appContext, pkgName);
                // verCode, ori, hg and wd are stored as JSON numbers and density as a float, not
                // as strings, so the page receives numeric values for them.
                jsonObject.put("verCode", verCode);

                final String imei = callback != null ? callback.getImei() : "";
                jsonObject.put("imei", imei);

                final String anId = callback != null ? callback.getAndroidId() : "";
                jsonObject.put("anId", anId);

                final String mac = callback != null ? callback.getMac() : "";
                jsonObject.put("mac", mac);

                final String osVer = OsInfoTool.getOsVersion();
                jsonObject.put("osVer", osVer);

                final String romVer = OsInfoTool.getRomVersion();
                jsonObject.put("romVer", romVer);

                final String anVer = BuildInfoTool.getAndroidVersion();
                jsonObject.put("anVer", anVer);

                final String net = JsBridgeTool.getNetType(appContext);
                jsonObject.put("net", net);

                final String opt = OperatorTool.getOperator(appContext);
                jsonObject.put("opt", opt);

                final int ori = ScreenTool.getOrientation(appContext);
                jsonObject.put("ori", ori);

                final int hg = ScreenTool.getScreenHeight(appContext);
                jsonObject.put("hg", hg);

                final int wd = ScreenTool.getScreenWidth(appContext);
                jsonObject.put("wd", wd);

                final float density = ScreenTool.getDensity(appContext);
                jsonObject.put("density", density);

                final String model = BuildInfoTool.getModel();
                jsonObject.put("model", model);

                final String brand = BuildInfoTool.getBrand();
                jsonObject.put("brand", brand);

                final String lang = LocaleTool.getLanguage();
                jsonObject.put("lang", lang);

                final String country = LocaleTool.getCountry();
                jsonObject.put("country", country);

                final String ouId = IdTool.getOUID(appContext);
                jsonObject.put("ouId", ouId);

                final String duId = IdTool.getDUID(appContext);
                jsonObject.put("duId", duId);

                result = jsonObject.toString();
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "getAndroidInfo = " + result);
        return result;
    }

    @JavascriptInterface
    public final String getAllInstalledPkgName() {
        String result = "";
        if (initialized) {
            try {
                final List<String> pkgList = PkgMgrTool.getAllInstalledPkgNames(appContext);
                if (pkgList != null && pkgList.size() > 0) {
                    final String[] strArr = new String[pkgList.size()];
                    pkgList.toArray(strArr);
                    result = Arrays.toString(strArr);
                }
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "getAllInstalledPkgName=" + (result != null ? result : "null"));
        return result;
    }

    @JavascriptInterface
    public final boolean hasPkgInstalled(final String pkgName) {
        boolean result = false;
        if (initialized) {
            try {
                result = PkgMgrTool.hasPkgInstalled(appContext, pkgName);
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "hasPkgInstalled pkgName=" + (pkgName == null ? "null" : pkgName) + ",result=" + result);
        return result;
    }

    @JavascriptInterface
    public final String hasPkgListInstalled(final String argPkgList) {
        String result = "";
        if (initialized) {
            try {
                if (!StringTool.isNullOrEmpty(argPkgList) && argPkgList.length() >= 2) {

                    LogTool.d(TAG, "pkgList=" + argPkgList);
                    // Drops the first and last characters whatever they are; brackets are assumed
                    // but not checked, so "xcom.ay" is read as "com.a".
                    final String pkgList = argPkgList.substring(1, argPkgList.length() - 1);

                    if (pkgList.length() > 0) {

                        final JSONObject jsonObject = new JSONObject();

                        // Tokens are not trimmed, so "[com.a, com.b]" looks up " com.b" with its
                        // leading space. StringTokenizer also skips empty fields, so "[a,,b]"
                        // checks only a and b.
                        final StringTokenizer st = new StringTokenizer(pkgList, ",");
                        while (st.hasMoreTokens()) {
                            final String pkgName = st.nextToken();
                            if (!StringTool.isNullOrEmpty(pkgName)) {
                                final boolean flag = PkgMgrTool.hasPkgInstalled(appContext, pkgName);
                                // A repeated name maps to a single key, and the later put replaces
                                // the earlier one with the same result.
                                jsonObject.put(pkgName, flag);
                            }
                        }
                        result = jsonObject.toString();
                    }
                }
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "hasPkgListInstalled = " + (result != null ? result : "null"));
        return result;
    }

    @JavascriptInterface
    public final String getPkgInfo(final String pkgName) {
        String result = "";
        if (initialized) {
            try {
                JSONObject jsonObject = new JSONObject();
                final String pkgNameFinal = StringTool.isNullOrEmpty(pkgName) ? appContext.getPackageName() : pkgName;
                jsonObject.put("pkgName", pkgNameFinal);

                final String verName = PkgMgrTool.getVersionName(appContext, pkgNameFinal);
                jsonObject.put("verName", verName);

                final int verCode = PkgMgrTool.getVersionCode(appContext, pkgNameFinal);
                jsonObject.put("verCode", verCode);

                result = jsonObject.toString();
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "getPkgInfo pkgName=" + (pkgName == null ? "null" : pkgName) + result);
        return result;
    }

    @JavascriptInterface
    public final String getImei() {
        String result = "";
        if (initialized) {
            try {
                result = callback != null ? callback.getImei() : "";
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "getImei=" + result);
        return result;
    }

    @JavascriptInterface
    public final String getBrand() {
        String result = "";
        if (initialized) {
            try {
                result = BrandTool.getBrand(appContext);
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "getBrand=" + (result != null ? result : "null"));
        return result;
    }

    @JavascriptInterface
    public final String getRegion() {
        String result = "";
        if (initialized) {
            try {
                result = RegionTool.getRegion(appContext);
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "getRegion=" + (result != null ? result : "null"));
        return result;
    }

    @JavascriptInterface
    public final String getNetType() {
        String result = "";
        if (initialized) {
            try {
                result = JsBridgeTool.getNetType(appContext);
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "getNetType=" + result);
        return result;
    }

    @JavascriptInterface
    public final String getOperator() {
        String result = "";
        if (initialized) {
            try {
                result = OperatorTool.getOperator(appContext);
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "getOperator=" + result);
        return result;
    }

    @JavascriptInterface
    public final String getScreen() {
        String result = "";
        if (initialized) {
            try {
                JSONObject innerObject = new JSONObject();

                final int hg = ScreenTool.getScreenHeight(appContext);
                innerObject.put("hg", hg);

                final int wd = ScreenTool.getScreenWidth(appContext);
                innerObject.put("wd", wd);

                final float density = ScreenTool.getDensity(appContext);
                innerObject.put("density", density);

                result = innerObject.toString();
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "getScreen=" + result);
        return result;
    }

    @JavascriptInterface
    public final int getOri() {
        int result = 0;
        if (initialized) {
            try {
                result = ScreenTool.getOrientation(appContext);
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "getOri=" + result);
        return result;
    }

    @JavascriptInterface
    public final String getLocal() {
        String result = "";
        if (initialized) {
            try {
                JSONObject innerObject = new JSONObject();

                final String lang = LocaleTool.getLanguage();
                innerObject.put("lang", lang);

                final String country = LocaleTool.getCountry();
                innerObject.put("country", country);

                result = innerObject.toString();
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "getLocal=" + result);
        return result;
    }

    @JavascriptInterface
    public final String getOuId() {
        String result = "";
        if (initialized) {
            try {
                result = IdTool.getOUID(appContext);
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "getOUID=" + (result != null ? result : "null"));
        return result;
    }

    @JavascriptInterface
    public final String getDuId() {
        String result = "";
        if (initialized) {
            try {
                result = IdTool.getDUID(appContext);
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "getDuId=" + (result != null ? result : "null"));
        return result;
    }

    @JavascriptInterface
    public final String getGps() {
        String result = "";
        if (initialized) {
            try {
                JSONObject jsonObject = new JSONObject();
                final double[] values = callback != null ? callback.getLocation() : null;
                if (values != null && values.length >= 2) {

                    final String lat = callback != null ? callback.transformValue("latitude", "" + values[0]) : "";
                    jsonObject.put("lt", lat);

                    final String lng = callback != null ? callback.transformValue("longitude", "" + values[1]) : "";
                    jsonObject.put("lg", lng);

                    result = jsonObject.toString();
                }
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "getGps=" + result);
        return result;
    }

    @JavascriptInterface
    public final int getApiVer() {
        final int apiVer = JsBridgeTool.getApiVer();
        LogTool.d(TAG, "getApiVer=" + apiVer);
        return apiVer;
    }

    @JavascriptInterface
    public final String getInstantSdkVer() {
        String result = "";
        if (initialized) {
            try {
                result = callback != null ? callback.getInstantSdkVer() : "";
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "getInstantSdkVer=" + (result != null ? result : "null"));
        return result;
    }

    @JavascriptInterface
    public final String getInstantVer() {
        String result = "";
        if (initialized) {
            try {
                result = callback != null ? callback.getInstantVer() : "";
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "getInstantVer=" + (result != null ? result : "null"));
        return result;
    }

    @JavascriptInterface
    public final void showToast(final String text, final boolean flag) {
        if (initialized) {
            mainHandler.post(new Runnable() {
                public void run() {
                    // Toast.makeText needs a thread with a Looper, which the main handler
                    // provides. Any exception here is thrown on the main thread, not back to
                    // JavaScript.
                    Toast.makeText(appContext, text, flag ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @JavascriptInterface
    public final void launchMarketDLPage(final String pkgName, final String title, final String infoMap, final String bundle, final boolean isAutoInstaller) {
        if (initialized) {
            try {
                if (callback != null) {
                    callback.launchMarketDLPage(pkgName, title, infoMap, bundle, isAutoInstaller);
                }
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "launchMarketDLPage pkgName=" + (pkgName == null ? "null" : pkgName) + ",exchange=" + isAutoInstaller);
    }

    @JavascriptInterface
    public final void launchMarketDLPageForTrack(final String pkgName, final String title, final String infoMap,
                                                 final String bundle, final String biz, final String trackToken, final boolean autoInstall) {
        if (initialized) {
            try {
                if (callback != null) {
                    callback.launchMarketDLPageForTrack(pkgName, title, infoMap, bundle, biz, trackToken, autoInstall);
                }
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "launchMarketDLPage pkgName=" + (pkgName != null ? pkgName : "null") + ",exchange=" + autoInstall);
    }

    @JavascriptInterface
    public final void launchInstant(final String instantUrl, final String title, final String infoMap,
                                    final String bundle, final String waterfall) {
        if (initialized) {
            try {
                if (callback != null) {
                    callback.launchInstant(instantUrl, title, infoMap, bundle, waterfall);
                }
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "launchInstant instantUrl=" + (instantUrl == null ? "null" : instantUrl));
    }

    @JavascriptInterface
    public final boolean launchAppHomePage(final String pkgName) {
        boolean result = false;
        if (initialized) {
            try {
                if (callback != null) {
                    result = callback.launchAppHomePage(pkgName);
                }
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "launchAppHomePage pkgName=" + (pkgName == null ? "null" : pkgName) + ",result=" + result);
        return result;
    }

    @JavascriptInterface
    public final boolean launchAppPage(final String appPageUrl) {
        boolean result = false;
        if (initialized) {
            try {
                if (callback != null) {
                    result = callback.launchAppPage(appPageUrl);
                }
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "launchAppPage url=" + (appPageUrl == null ? "null" : appPageUrl) + ",result=" + result);
        return result;
    }

    @JavascriptInterface
    public final boolean launchBrowserViewPage(final String browserUrl) {
        boolean result = false;
        if (initialized) {
            try {
                if (callback != null) {
                    result = callback.launchBrowserViewPage(browserUrl);
                }
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "launchBrowserViewPage url=" + (browserUrl == null ? "null" : browserUrl) + ",result=" + result);
        return result;
    }

    @JavascriptInterface
    public final boolean installApk(final String apkPath) {
        boolean result = false;
        if (initialized) {
            try {
                result = JsBridgeTool.installApk(appContext, apkPath);
            } catch (Exception e) {
                LogTool.w(TAG, "", e);
            }
        }
        LogTool.d(TAG, "installApk url=" + (apkPath == null ? "null" : apkPath) + ",result=" + result);
        return result;
    }

    @JavascriptInterface
    public final void closeWebview() {
        if (initialized) {
            mainHandler.post(new Runnable() {
                public void run() {
                    try {
                        if (callback != null) {
                            callback.closeWebview();
                        }
                    } catch (Exception e) {
                        LogTool.w(TAG, "", e);
                    }
                }
            });
        }
    }
}
