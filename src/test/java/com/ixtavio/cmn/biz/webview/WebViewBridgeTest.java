/*
 * Tests the JavaScript interface that WebViewContainer registers on its WebView under the name
 * "mixad", and calls it directly as page script would. Each test gets a new container built around
 * a recording Host, then takes the JsEngine from the shadow WebView. Queries and actions answer
 * only after init receives the sign that the host returns. Device values come from the host, and
 * GPS values pass through transformValue. Forwarded actions land in Host.calls in the order they
 * were made, and a container with no host accepts no sign at all.
 */
package com.ixtavio.cmn.biz.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.ixtavio.cmn.biz.webview.jsbridge.JsEngine;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The "mixad" page bridge as a page inside WebViewContainer reaches it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewBridgeTest {

    /** The host's listener: supplies the sign and device values and records the actions it gets. */
    static final class Host implements WebViewContainer.WebBridge {
        /**
         * Each forwarded action becomes one string, appended in arrival order, so a single
         * toString comparison checks both which actions reached the host and their order.
         */
        final List<String> calls = new ArrayList<>();

        /**
         * init accepts only this exact value; the last test shows that an empty string or any
         * other string is refused.
         */
        @Override public String getJsSign() { return "sign-1"; }
        @Override public String getImei() { return "imei-1"; }
        @Override public String getAndroidId() { return "an-1"; }
        @Override public String getMac() { return "mac-1"; }
        /**
         * Joining key and value lets the GPS check see which key the bridge used for each
         * coordinate, e.g. 22.5 under latitude comes back as "latitude:22.5".
         */
        @Override public String transformValue(String key, String value) { return key + ":" + value; }
        /**
         * Only the package and the final flag are recorded, which gives "market a.b true" in the
         * expected call list.
         */
        @Override public void launchMarketDLPage(String p, String t, String i, String b, boolean a) { calls.add("market " + p + " " + a); }
        @Override public void launchMarketDLPageForTrack(String p, String t, String i, String b, String biz, String tk, boolean a) { calls.add("track " + p + " " + tk); }
        @Override public void launchInstant(String u, String t, String i, String b, String w) { calls.add("instant " + u); }
        @Override public boolean launchAppHomePage(String p) { calls.add("home " + p); return true; }
        @Override public boolean launchAppPage(String u) { calls.add("app " + u); return true; }
        @Override public boolean launchBrowserViewPage(String u) { calls.add("browser " + u); return true; }
        @Override public void closeWebview() { calls.add("close"); }
        /**
         * The remaining methods return fixed empty, false or no-op answers so that Host satisfies
         * the interface.
         */
        @Override public boolean canOpen(String url) { return false; }
        @Override public String getUserId() { return ""; }
        @Override public String getDeviceId() { return ""; }
        @Override public String getLanguage() { return ""; }
        @Override public String getTitle() { return ""; }
        /**
         * The first element is reported as latitude and the second as longitude, as the asserts on
         * "lt" and "lg" show.
         */
        @Override public double[] getLocation() { return new double[] {22.5, 114.1}; }
        @Override public boolean isEnabled(String feature) { return false; }
        @Override public boolean isSupported(String methodName) { return false; }
        @Override public String getAppVersion() { return ""; }
        @Override public String getNetworkType() { return ""; }
        @Override public void onReady() { }
        @Override public String invoke(String methodName, String params) { return ""; }
        @Override public void report(String u, String c, String e, String ev, String p) { }
        @Override public void reportWithFlag(String u, String c, String e, String ev, boolean f) { }
        @Override public void reportFull(String u, String t, String s, String c, String e, String ev, boolean f) { }
    }

    private Application app;
    private Host host;
    private WebViewContainer container;
    private WebView webView;
    private JsEngine mixad;

    @Before
    public void setUp() {
        // Every test starts from a fresh container and bridge, so init state and recorded calls
        // never carry over between tests.
        app = RuntimeEnvironment.getApplication();
        host = new Host();
        container = new WebViewContainer(app, host);
        webView = (WebView) container.getView();
        // The bridge is fetched by the exact interface name and cast to JsEngine, so renaming the
        // interface or registering another type breaks every test here.
        mixad = (JsEngine) shadowOf(webView).getJavascriptInterface("mixad");
    }

    @Test
    public void containerLoadsPageWithBridgeAndDestroys() {
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        container.loadUrl("http://localhost/page.html", "Page");
        assertEquals("http://localhost/page.html", shadowOf(webView).getLastLoadedUrl());
        // The title passed to loadUrl is read back from the container's own field.
        assertEquals("Page", container.title);
        container.destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void queriesAnswerAfterInitWithHostSign() throws Exception {
        // The network and operator are set before init, so getAndroidInfo, getNetType and
        // getOperator can report them.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("46001");
        String pkg = app.getPackageName();

        // init must succeed before any query; without it each query below would answer empty.
        assertTrue(mixad.init("sign-1"));
        JSONObject devId = new JSONObject(mixad.getDevId());
        assertEquals("imei-1", devId.getString("imei"));
        assertEquals("an-1", devId.getString("anId"));
        assertEquals("mac-1", devId.getString("mac"));
        // Key counts pin the JSON shapes: 3 keys for OS, 2 for build info and 21 for Android info,
        // so adding or dropping a field fails here.
        assertEquals(3, new JSONObject(mixad.getDevOS()).length());
        assertEquals(2, new JSONObject(mixad.getBuildInfo()).length());
        JSONObject info = new JSONObject(mixad.getAndroidInfo());
        assertEquals(21, info.length());
        assertEquals(pkg, info.getString("pkgName"));
        assertEquals("1.0", info.getString("verName"));
        assertEquals("wifi", info.getString("net"));
        assertTrue(mixad.hasPkgInstalled(pkg));
        // The argument is a bracketed, comma-separated list of unquoted package names, and the
        // answer maps each name to true or false.
        JSONObject list = new JSONObject(mixad.hasPkgListInstalled("[" + pkg + ",no.such.pkg]"));
        assertTrue(list.getBoolean(pkg));
        assertFalse(list.getBoolean("no.such.pkg"));
        assertTrue(mixad.getAllInstalledPkgName().contains(pkg));
        // An empty package name yields the info of the host app's own package.
        assertEquals(pkg, new JSONObject(mixad.getPkgInfo("")).getString("pkgName"));
        JSONObject screen = new JSONObject(mixad.getScreen());
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, screen.getInt("wd"));
        assertEquals(app.getResources().getConfiguration().orientation, mixad.getOri());
        assertEquals(java.util.Locale.getDefault().getLanguage(), new JSONObject(mixad.getLocal()).getString("lang"));
        JSONObject gps = new JSONObject(mixad.getGps());
        assertEquals("latitude:22.5", gps.getString("lt"));
        assertEquals("longitude:114.1", gps.getString("lg"));
        assertEquals("wifi", mixad.getNetType());
        assertEquals("46001", mixad.getOperator());
        assertEquals("imei-1", mixad.getImei());
    }

    @Test
    public void actionsReachHostAndInstaller() throws Exception {
        assertTrue(mixad.init("sign-1"));
        // The toast can only be checked after the main looper runs.
        mixad.showToast("hello", false);
        mixad.launchMarketDLPage("a.b", "t", "{}", "", true);
        mixad.launchMarketDLPageForTrack("a.b", "t", "{}", "", "biz", "tok", false);
        mixad.launchInstant("hap://x", "t", "{}", "", "w");
        assertTrue(mixad.launchAppHomePage("a.b"));
        assertTrue(mixad.launchAppPage("app://p"));
        assertTrue(mixad.launchBrowserViewPage("http://localhost/b"));
        mixad.closeWebview();
        // Runs pending main-looper work so anything the bridge posted to the main thread has taken
        // effect before the toast and call list are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals("[market a.b true, track a.b tok, instant hap://x, home a.b, app app://p, "
                + "browser http://localhost/b, close]", host.calls.toString());

        // A four-byte file in the app's files dir is enough for installApk to open an installer
        // session; the test does not check its contents.
        File apk = new File(app.getFilesDir(), "x.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[] {'P', 'K', 3, 4});
        }
        assertTrue(mixad.installApk(apk.getPath()));
        // One successful call leaves exactly one installer session.
        assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
        // A path to a file that does not exist makes installApk return false.
        assertFalse(mixad.installApk(new File(app.getFilesDir(), "none.apk").getPath()));
    }

    @Test
    public void everyCallAnswersEmptyBeforeInitOrWithWrongSign() {
        assertFalse(mixad.init(""));
        assertFalse(mixad.init("other"));
        // Before a successful init, string queries answer "" and boolean calls answer false.
        assertEquals("", mixad.getDevId());
        assertEquals("", mixad.getAndroidInfo());
        assertEquals("", mixad.getGps());
        assertFalse(mixad.hasPkgInstalled(app.getPackageName()));
        assertFalse(mixad.launchAppPage("app://p"));
        mixad.closeWebview();
        shadowOf(Looper.getMainLooper()).idle();
        // closeWebview before init does not reach the host, even after the looper has run.
        assertTrue(host.calls.isEmpty());
        // getApiVer answers without init and returns 115.
        assertEquals(115, mixad.getApiVer());

        // A container whose host gives no sign keeps its page out.
        WebViewContainer bare = new WebViewContainer(app, null);
        // With a null host there is no sign to match, so init refuses both the empty string and
        // the sign that works elsewhere.
        JsEngine bareBridge = (JsEngine) shadowOf((WebView) bare.getView()).getJavascriptInterface("mixad");
        assertFalse(bareBridge.init(""));
        assertFalse(bareBridge.init("sign-1"));
        assertEquals("", bareBridge.getScreen());
    }
}
