/*
 * Tests three adapters: InterstitialAd2, NativeTemplateAd, and NativeAd2 with NativeAdvanceData.
 * Each test drives the adapter, gets the network SDK object it built through getLast, and calls
 * that object's listener directly. The test class implements every adapter callback interface.
 * Each callback appends a short tag, with a code where one is given, to events, so an assertion on
 * the list checks both the order of events and which ones were dropped. The interstitial test also
 * points ReportManager at a MockWebServer and checks the report bodies it receives.
 */
package com.ixtavio.mobad.gdt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtavio.mobad.ad.interstitial.AdEventListener;
import com.ixtavio.mobad.ad.nativead.AdItem;
import com.ixtavio.mobad.ad.nativead.AdLoader;
import com.ixtavio.mobad.ad.nativead.AdRequestParams;
import com.ixtavio.mobad.ad.nativead.ExpressAdCallback;
import com.ixtavio.mobad.ad.nativead.ExpressView;
import com.ixtavio.mobad.ad.nativead.NativeAdData;
import com.ixtavio.mobad.ad.nativead.NativeAdListener;
import com.ixtavio.mobad.ad.nativead.RenderError;
import com.ixtavio.mobad.ad.nativead.SizeParams;
import com.ixtavio.mobad.ad.nativead.VideoAdListener;
import com.ixtavio.mobad.service.report.ReportManager;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The network's part is played through the stand-ins' listeners; events are recorded in order. */
@RunWith(RobolectricTestRunner.class)
public class GdtAdaptersTest implements AdEventListener, ExpressAdCallback, AdLoader.AdLoadListener, NativeAdListener,
        VideoAdListener {
    /**
     * setup runs the Robolectric lifecycle through to a resumed, visible activity that the
     * adapters use as their context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * JUnit creates a new instance for each test method, so this list starts empty in every test.
     */
    private final List<String> events = new ArrayList<>();
    private List<ExpressView> views;
    private List<AdItem> ads;

    @Test
    public void interstitialLoadShowClickCloseAndReports() throws Exception {
        // Seven empty 200 replies, one for each report body taken below; a missing reply would
        // stall that request.
        MockWebServer server = new MockWebServer();
        for (int i = 0; i < 7; i++) {
            server.enqueue(new MockResponse());
        }
        server.start();
        // Set before the ad is built so its reports reach this server; the finally block clears it
        // for later tests.
        ReportManager.getInstance().setReportUrl(server.url("/report").toString());
        try {
            InterstitialAd2 ad = new InterstitialAd2(activity, "tag", "slot1", "p1", 1, this);
            ad.load("preload");
            UnifiedInterstitialAD sdk = UnifiedInterstitialAD.getLast();
            UnifiedInterstitialADListener network = sdk.getListener();
            // One load call on the adapter asks the SDK for exactly one load.
            assertEquals(1, sdk.getLoadCount());
            // The receive callback moves the adapter's state to 2 and fires "ready".
            network.onADReceive();
            assertEquals(2, ad.getState());
            ad.show();
            assertTrue(sdk.isShown());
            network.onADExposure();
            network.onADClicked();
            // Both clicks reach the listener; the reports mark the first with "first":true and the
            // second with false.
            network.onADClicked();
            network.onADClosed();
            ad.destroy();
            // After destroy, the click and the no-ad error below add no events, and the state
            // reads 5.
            assertTrue(sdk.isDestroyed());
            network.onADClicked();
            network.onNoAD(new AdError(5004, "late"));
            assertEquals(5, ad.getState());
            assertEquals(Arrays.asList("ready", "show", "click", "click", "close"), events);

            List<String> bodies = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
                // Removes the numeric cost field, so the rest of each body can be compared as a
                // fixed string.
                bodies.add(request.getBody().readUtf8().replaceAll("\"cost\":\\d+", ""));
            }
            assertTrue(bodies.contains("{\"event\":\"click\",\"slotId\":\"slot1\",\"channel\":\"gdt\",\"actionType\":\"1\",\"targetType\":\"\",\"first\":true}"));
            assertTrue(bodies.contains("{\"event\":\"click\",\"slotId\":\"slot1\",\"channel\":\"gdt\",\"actionType\":\"1\",\"targetType\":\"\",\"first\":false}"));
            assertTrue(bodies.contains("{\"event\":\"exposure\",\"slotId\":\"slot1\",\"channel\":\"gdt\",\"first\":true}"));
            assertTrue(bodies.contains("{\"event\":\"close\",\"slotId\":\"slot1\",\"channel\":\"gdt\"}"));
            // Checked by substring on the whole list because this body holds fields beyond the
            // ones named.
            assertTrue(bodies.toString().contains("\"event\":\"load_success\",\"slotId\":\"slot1\",\"channel\":\"gdt\",\"loadType\":\"preload\""));
        } finally {
            ReportManager.getInstance().setReportUrl(null);
            server.shutdown();
        }
    }

    @Test
    public void interstitialNoAdMapsCode() {
        InterstitialAd2 ad = new InterstitialAd2(activity, "tag", "slot1", "p1", 1, this);
        ad.load("preload");
        // Network code 5004 reaches the listener as failure code 10003.
        UnifiedInterstitialAD.getLast().getListener().onNoAD(new AdError(5004, "no fill"));
        assertEquals(Collections.singletonList("failed:10003"), events);
    }

    @Test
    public void templateAdKeepsSizeMapsViewsAndIgnoresEventsOnceClosed() {
        // A height of 0 becomes ADSize.AUTO_HEIGHT, and the width 300 is passed through unchanged.
        NativeTemplateAd ad = new NativeTemplateAd(activity, new SizeParams(300, 0), "tag", "slot2", "p2", this);
        ad.load("t");
        NativeExpressAD sdk = NativeExpressAD.getLast();
        assertEquals(300, sdk.getAdSize().getWidth());
        assertEquals(ADSize.AUTO_HEIGHT, sdk.getAdSize().getHeight());
        assertEquals(1, sdk.getRequestedCount());
        NativeExpressADView sdkView = new NativeExpressADView(activity);
        NativeExpressAD.NativeExpressADListener network = sdk.getListener();
        // The null entry is dropped: two SDK views go in and one ExpressView comes out, wrapping
        // the same SDK view.
        network.onADLoaded(Arrays.asList(sdkView, null));
        assertEquals(1, views.size());
        ExpressView view = views.get(0);
        assertSame(sdkView, view.getView());
        view.render();
        assertTrue(sdkView.isRendered());
        // A render failure is reported as -1, and a later render success on the same view is still
        // delivered.
        network.onRenderFail(sdkView);
        network.onRenderSuccess(sdkView);
        network.onADExposure(sdkView);
        network.onADClicked(sdkView);
        network.onADClosed(sdkView);
        // Status 5 after close; the click and exposure that follow add nothing to events.
        assertEquals(5, ad.getStatus());
        network.onADClicked(sdkView);
        network.onADExposure(sdkView);
        assertEquals(Arrays.asList("loaded", "renderFail:-1", "rendered", "show", "click", "close"), events);
        // lastView is set by the render-success, show, click and close callbacks, and each of them
        // received this one wrapper.
        for (String e : Arrays.asList("rendered", "show", "click", "close")) {
            assertEquals(e, view, lastView);
        }
        // An empty list of loaded views is reported as failure code -1.
        network.onADLoaded(Collections.<NativeExpressADView>emptyList());
        assertEquals("failed:-1", events.get(events.size() - 1));
    }

    @Test
    public void selfRenderAdDataBindingAndEvents() {
        // AdRequestParams carries this class as the load listener, so onLoaded stores the mapped
        // items in ads.
        NativeAd2 loader = new NativeAd2(activity, "slot3", "p3", null, new AdRequestParams(this));
        loader.load("tag");
        NativeUnifiedAD sdk = NativeUnifiedAD.getLast();
        assertEquals(1, sdk.getRequestedCount());
        // With an icon, three image URLs, the int 3 and true, the mapped item has type 8, three
        // images and the first CTA text.
        NativeUnifiedADData data = new NativeUnifiedADData("title", "desc", "http://i/icon.png", "http://i/one.png",
                Arrays.asList("http://i/a.png", "http://i/b.png", "http://i/c.png"), 3, true);
        sdk.getListener().onADLoaded(Collections.singletonList(data));
        NativeAdData ad = (NativeAdData) ads.get(0);
        assertEquals("title", ad.getTitle());
        assertEquals("desc", ad.getDesc());
        assertEquals("http://i/icon.png", ad.getIcons().get(0).getUrl());
        assertEquals(3, ad.getImages().size());
        assertEquals(8, ad.getAdType());
        assertEquals("点击下载", ad.getCtaText());
        // A logo object is always given, here with an empty URL.
        assertEquals("", ad.getLogo().getUrl());
        // With a null image list, the single image URL becomes the only image. The int 1 and false
        // give type 3 and the second CTA text, and the empty icon URL gives null icons.
        NativeAdData single = new NativeAdvanceData(activity, new NativeUnifiedADData("t", "d", "", "http://i/one.png", null, 1, false), "s", null);
        assertEquals(Collections.singletonList("http://i/one.png"), Arrays.asList(single.getImages().get(0).getUrl()));
        assertEquals(3, single.getAdType());
        assertEquals("点击查看", single.getCtaText());
        assertNull(single.getIcons());
        assertFalse(ad.isVideoAd() || single.isVideoAd());
        // With the int 2 and no images, the item reports itself as a video ad.
        assertTrue(new NativeAdvanceData(activity, new NativeUnifiedADData("t", "d", "", "", null, 2, false), "s", null).isVideoAd());

        ad.setEventListener(this);
        List<View> clickViews = Collections.<View>singletonList(new View(activity));
        ad.bindView(activity, new NativeAdContainer(activity), clickViews);
        // The click-view list reaches the SDK data as the same instance.
        assertSame(clickViews, data.getClickViews());
        // A null container is not reported at once: error 10210 arrives only after the main looper
        // runs its posted task.
        ad.bindVideoView(activity, null, this);
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("videoError:10210", events.get(0));
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(new View(activity));
        // The frame's old child is replaced by a single wrapper view that holds the SDK's media
        // view.
        ad.bindVideoView(activity, frame, this);
        assertEquals(1, frame.getChildCount());
        assertSame(data.getBoundMediaView().getParent(), frame.getChildAt(0));
        // Making the wrapper visible resumes the video once.
        frame.getChildAt(0).dispatchWindowVisibilityChanged(View.VISIBLE);
        assertEquals(1, data.getResumeCount());
        data.getMediaListener().onVideoStart();
        data.getMediaListener().onVideoCompleted();
        // SDK video error 5002 maps to 10006, and ad error 3001 below maps to 10001.
        data.getMediaListener().onVideoError(new AdError(5002, "decode"));
        data.getEventListener().onADExposed();
        // Two exposures from the SDK produce a single "exposed" event.
        data.getEventListener().onADExposed();
        data.getEventListener().onADClicked();
        data.getEventListener().onADError(new AdError(3001, "net"));
        assertEquals(Arrays.asList("videoError:10210", "videoStart", "videoComplete", "videoError:10006", "exposed", "clicked",
                "error:10001"), events);
        ad.destroy();
        // destroy on the adapter reaches the SDK data.
        assertTrue(data.isDestroyed());
    }

    private ExpressView lastView;

    @Override public void onAdReady() { events.add("ready"); }
    @Override public void onAdFailed(int code, String msg) { events.add("failed:" + code); }
    @Override public void onAdShow() { events.add("show"); }
    @Override public void onAdClick() { events.add("click"); }
    @Override public void onAdClose() { events.add("close"); }
    @Override public void onAdLoaded(List<ExpressView> list) { views = list; events.add("loaded"); }
    @Override public void onRenderSuccess(ExpressView view) { lastView = view; events.add("rendered"); }
    @Override public void onRenderFailed(RenderError error, ExpressView view) { events.add("renderFail:" + error.getCode()); }
    @Override public void onAdShow(ExpressView view) { lastView = view; events.add("show"); }
    @Override public void onAdClick(ExpressView view) { lastView = view; events.add("click"); }
    @Override public void onAdClose(ExpressView view) { lastView = view; events.add("close"); }
    @Override public void onFailed(int code, String msg) { events.add("failed:" + code); }
    /**
     * Only stores the list and logs no tag, which is why events is still empty before the video
     * binding.
     */
    @Override public void onLoaded(List<AdItem> list) { ads = list; }
    @Override public void onAdExposed() { events.add("exposed"); }
    @Override public void onAdClicked() { events.add("clicked"); }
    @Override public void onAdError(int code, String msg) { events.add("error:" + code); }
    @Override public void onVideoStart() { events.add("videoStart"); }
    @Override public void onVideoComplete() { events.add("videoComplete"); }
    @Override public void onVideoError(int code, String msg) { events.add("videoError:" + code); }
}
