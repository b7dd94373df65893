/*
 * Shows a full-screen dialog holding a WebView and, for video ads, a video area above it fed by
 * VideoPlayer. route and openVideoWebView both end in show; openVideoWebView first adds a
 * signature to the URL. The single shared instance keeps one executor, set through setExecutor,
 * for links the page opens outside http and https.
 */
package com.ixtavio.mobad.contentad;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixtavio.mobad.cmn.action.AdActionExecutor;

/**
 * Opens target pages inside the app: a full-screen dialog with a web page, and for video ads the
 * video above it. Links the page opens with other schemes than http(s) go to the executor's
 * browser.
 */
final class ClickRouter {
    private static final ClickRouter INSTANCE = new ClickRouter();
    /**
     * Stays null until setExecutor is called; non-web links clicked before then are neither loaded
     * nor forwarded.
     */
    private AdActionExecutor executor;

    static ClickRouter getInstance() {
        return INSTANCE;
    }

    void setExecutor(AdActionExecutor executor) {
        this.executor = executor;
    }

    void route(Context context, String url, DialogInterface.OnDismissListener listener) {
        show(context, null, url, listener, null);
    }

    /**
     * Shows the landing page with its signature added as the "sign" query parameter; the video
     * plays on top when it is given and auto play is on.
     */
    void openVideoWebView(Context context, String videoUrl, String url, String sign, boolean autoPlay,
                          DialogInterface.OnDismissListener listener, VideoPlayer.PlayerListener playerListener) {
        // appendQueryParameter encodes the value and keeps the existing parameters, so "page?x=1"
        // with sign "s" becomes "page?x=1&sign=s".
        String signed = Uri.parse(url).buildUpon().appendQueryParameter("sign", sign).build().toString();
        // With autoPlay off the video URL is dropped and only the page is shown.
        show(context, autoPlay ? videoUrl : null, signed, listener, playerListener);
    }

    private void show(final Context context, String videoUrl, String url,
                      DialogInterface.OnDismissListener listener, VideoPlayer.PlayerListener playerListener) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        if (!TextUtils.isEmpty(videoUrl)) {
            RatioFrameLayout video = new RatioFrameLayout(context);
            page.addView(video, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // A listener with only default methods stands in for a null one, so VideoPlayer can
            // call it without checks.
            VideoPlayer.getInstance().play(context, videoUrl, video, playerListener != null ? playerListener : new VideoPlayer.PlayerListener() {
            });
        }
        WebView web = new WebView(context);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String scheme = request.getUrl().getScheme();
                // Returning false lets the WebView load http and https pages itself; returning
                // true below keeps it from loading any other scheme.
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    return false;
                }
                if (executor != null) {
                    executor.openBrowser(context, request.getUrl().toString());
                }
                return true;
            }
        });
        // Height 0 with weight 1 gives the WebView all the height left under the video.
        page.addView(web, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        web.loadUrl(url);
        dialog.setContentView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setOnDismissListener(listener);
        dialog.show();
    }
}
