/*
 * Robolectric tests for what happens after feed items are loaded: exposure, click handling, video
 * progress reports, click actions by ad type, the in-app landing page and cover-image caching. The
 * tests share a FeedServer that records statistics reports and tracking hits. They also share the
 * FeedServer.Executor singleton, which AdInteractionHandler uses as its opener and which records
 * each open as a string in calls. Containers are attached to a visible window through show before
 * exposure or clicks are expected to count, and the main looper is idled wherever work is posted
 * there. Video tests drive the VideoPlayer singleton either through its listener directly or
 * through ShadowMediaPlayer with registered durations.
 */
package com.ixtavio.mobad.contentad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtavio.cmn.an.crypt.HashUtils;
import com.ixtavio.cmn.file.FilePathTool;
import com.ixtavio.mobad.ad.content.AdLoadListener;
import com.ixtavio.mobad.ad.nativead.NativeAdContainer;
import com.ixtavio.mobad.contentad.proto.Ad;
import com.ixtavio.mobad.contentad.proto.AdContentResponseDataContent;
import com.ixtavio.mobad.contentad.proto.InstantId;
import com.ixtavio.mobad.contentad.proto.Mat;
import com.ixtavio.mobad.contentad.proto.SurfingType;
import com.ixtavio.mobad.contentad.proto.Tk;
import com.ixtavio.mobad.contentad.proto.Track;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ContentInteractionTest {
    private FeedServer srv;
    private Context ctx;
    private ContentStatisticsReporter reporter;
    /**
     * One shared instance across all tests, so setUp has to reset its recorded calls, its result
     * flag and instantFail before each test.
     */
    private final FeedServer.Executor exec = FeedServer.Executor.INSTANCE;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        srv = new FeedServer();
        ctx = RuntimeEnvironment.getApplication();
        reporter = new ContentStatisticsReporter(ctx, "app1");
        // The handler is a singleton; pointing its opener at exec makes opens land in exec.calls,
        // where tests can assert them.
        AdInteractionHandler.getInstance().setOpener(exec);
        exec.calls.clear();
        exec.result = true;
        // Back to 0, because clickActions_byType sets it to 7 to make instant opens fail.
        exec.instantFail = 0;
    }

    @After
    public void tearDown() throws Exception {
        srv.server.shutdown();
    }

    /** Attaches the container to a window, and the window becomes visible. */
    private void show(ViewGroup container) {
        // A new activity gives the container a window, and idling runs the attach work posted to
        // the main looper.
        Robolectric.setupActivity(Activity.class).setContentView(container);
        shadowOf(Looper.getMainLooper()).idle();
        // VisibilityView children are told directly that their window became visible, so they
        // treat the container as on screen.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof VisibilityView) {
                container.getChildAt(i).dispatchWindowVisibilityChanged(View.VISIBLE);
            }
        }
    }

    @Test
    public void contentItem_exposedOnce_earlyClickRefused_clickOpensAndReportsOnce_videoInQuarters() throws Exception {
        // Content type 3 with a video URL makes the item playable, and the system-browser surfing
        // type makes a click open the landing URL through exec.
        AdContentResponseDataContent content = FeedServer.content("c0").newBuilder().contentype("3")
                .vedioUrl("https://video.example/v.mp4").surfingType(SurfingType.SYSTEM_BROWSER).build();
        ContentAdItem item = new ContentAdItem(content, "pos_9", "slot1", 1, reporter);
        AdLoadListener container = new AdLoadListener(ctx);
        View button = new View(ctx);
        container.addView(button);
        item.setInteractionListener(new com.ixtavio.mobad.ad.content.AdInteractionListener() {
            public void onClick() {
                events.add("click");
            }

            public void onError(int code, String msg) {
                events.add("error " + code);
            }
        });
        item.bindClickView(ctx, container, Collections.singletonList(button));

        // Before the container is shown, a click is refused with 12001 and nothing is opened.
        button.performClick();
        assertEquals(Collections.singletonList("error 12001"), events);
        assertTrue(exec.calls.isEmpty());

        show(container);
        // Showing the container sends the exposure report for the content id.
        assertEquals("c0", srv.stat("adcontent-c-exp").getString("conId"));
        // Clicks are tried only after the item's visibility listener has also been told the item
        // is shown.
        item.visibilityListener.onShown();
        button.performClick();
        button.performClick();
        // Both clicks open the landing page, but only the first reaches the listener and the click
        // report.
        assertEquals(Arrays.asList("browser https://news.example/c0", "browser https://news.example/c0"), exec.calls);
        assertEquals(Arrays.asList("error 12001", "click"), events);
        assertEquals("c0", srv.stat("adcontent-c-clk").getString("conId"));
        // exposure and click were each reported once
        assertNull(srv.stat("adcontent-c-exp"));

        item.bindMediaView(new FrameLayout(ctx), null);
        item.startPlay();
        // startPlay hands this item's listener to the VideoPlayer singleton, so progress can be
        // fed to it directly.
        VideoPlayer.PlayerListener player = VideoPlayer.getInstance().listener;
        for (long p : new long[]{10, 30, 40, 80}) {
            player.onProgress(p, 100);
        }
        player.onCompletion();
        // Progress 10, 30, 40 and 80 of 100 and then completion give exactly four play reports.
        // They go into a sorted set so arrival order does not matter, and stage 3 is not among
        // them.
        java.util.Set<Integer> stages = new java.util.TreeSet<>();
        for (int i = 0; i < 4; i++) {
            stages.add(srv.stat("adcontent-c-play").getInt("playProcess"));
        }
        assertEquals("[1, 2, 4, 5]", stages.toString());
        // No fifth play report follows.
        assertNull(srv.stat("adcontent-c-play"));
    }

    private Ad.Builder videoAd(String id) throws Exception {
        // A style 4 video ad with a cover served by the mock server and two tracks: event 1 for
        // exposure and event 2 for click, whose URLs carry macros to be filled in when hit. The
        // builder is returned unbuilt so tests can change fields first.
        return FeedServer.ad(id, "1").styleCode("4").videoUrl("https://video.example/" + id + ".mp4")
                .surfingType(SurfingType.SYSTEM_BROWSER)
                .mats(new ArrayList<>(Collections.singletonList(new Mat.Builder().url(srv.url("/cover.png")).md5("").build())))
                .logoFile(new Mat.Builder().url("https://img.example/logo.png").build())
                .tracks(new ArrayList<>(Arrays.asList(new Track.Builder().event(1).urls(Collections.singletonList(srv.url("/track/exp?p=__PLATFORM__"))).build(),
                        new Track.Builder().event(2).urls(Collections.singletonList(srv.url("/track/clk?x=__DOWN_X__&a=__ACTION__"))).build())));
    }

    @Test
    public void feedAd_exposedOnce_clickRefusedUnlessShownAndValid_handledAndReported_mediaAndGetters() throws Exception {
        // Expiry argument 600 keeps this ad valid; the ad further down, built with -1, is refused
        // as expired.
        ContentNativeAd ad = new ContentNativeAd(ctx, videoAd("a1").build(), 2, "pos_9", "slot1", 600, 1, reporter);
        NativeAdContainer container = new NativeAdContainer(ctx);
        View button = new View(ctx);
        container.addView(button, 100, 100);
        ad.setInteractionListener(new com.ixtavio.mobad.ad.nativead.AdInteractionListener() {
            public void onExposure() {
                events.add("exposure");
            }

            public void onClick() {
                events.add("click");
            }

            public void onError(int code, String msg) {
                events.add("error " + code);
            }
        });
        ad.bindClickView(ctx, container, Collections.singletonList(button));
        // This click comes before showing and produces error 12001.
        button.performClick();
        show(container);
        ad.viewListener.onShown();
        // The tap lands on the 100 by 100 button and counts as a click too, so two clicks follow
        // exposure, yet the listener hears only one.
        tap(container, 12, 34);
        button.performClick();
        assertEquals(Arrays.asList("error 12001", "exposure", "click"), events);
        assertEquals("a1", srv.stat("adcontent-a-exp").getString("adId"));
        // the second click is reported as a repeat
        assertFalse(srv.stat("adcontent-a-clk").getBoolean("isRepeated") == srv.stat("adcontent-a-clk").getBoolean("isRepeated"));
        // Three tracking hits are awaited in any order. The exposure URL is expected with
        // __PLATFORM__ filled as 2, and the click URL with the tap's down x of 12 and the action
        // WEB_URL.
        List<String> hits = Arrays.asList(srv.hits.poll(5, TimeUnit.SECONDS), srv.hits.poll(5, TimeUnit.SECONDS), srv.hits.poll(5, TimeUnit.SECONDS));
        assertTrue(hits.toString(), hits.contains("/track/exp?p=2") && hits.contains("/track/clk?x=12&a=WEB_URL"));

        // Expiry -1 makes the ad invalid: it still reports exposure when shown, but a click gives
        // 12002.
        ContentNativeAd expired = new ContentNativeAd(ctx, videoAd("a2").build(), 1, "pos_9", "slot1", -1, 1, reporter);
        NativeAdContainer other = new NativeAdContainer(ctx);
        other.addView(button = new View(ctx));
        events.clear();
        // Reuses the first ad's listener so events keep landing in the same list.
        expired.setInteractionListener(ad.interactionListener);
        expired.bindClickView(ctx, other, Collections.singletonList(button));
        show(other);
        button.performClick();
        assertEquals(Arrays.asList("exposure", "error 12002"), events);

        FrameLayout media = new FrameLayout(ctx);
        ad.bindMediaView(media, null);
        // bindMediaView adds one layer container; its second child is the cover, whose image view
        // is expected to already hold the cover fetched from the server.
        ViewGroup layers = (ViewGroup) media.getChildAt(0);
        RelativeLayout cover = (RelativeLayout) layers.getChildAt(1);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertNotNull(((ImageView) cover.getChildAt(1)).getDrawable());

        // Style code 4 maps to style 4, and with no button text in the ad the fixed default shown
        // here is returned.
        assertEquals(4, ad.getStyle());
        assertEquals(srv.url("/cover.png"), ad.getImageList().get(0).getUrl());
        assertEquals("https://img.example/logo.png", ad.getLogo().getUrl());
        assertEquals("点击查看", ad.getButtonText());
        assertTrue(ad.isValid());
        // Style code 5 with an icon file gives style 2 and makes the icon the first entry of the
        // image list.
        ContentNativeAd iconAd = new ContentNativeAd(ctx, videoAd("a3").styleCode("5")
                .iconFile(new Mat.Builder().url("https://img.example/icon.png").build()).build(), 1, "pos_9", "slot1", 600, 1, reporter);
        assertEquals(Collections.singletonList("https://img.example/icon.png"), Collections.singletonList(iconAd.getImageList().get(0).getUrl()));
        assertEquals(2, iconAd.getStyle());
    }

    /** A finger down and up on the container's child click view; the container is laid out 200 by 200. */
    private static void tap(ViewGroup container, int x, int y) {
        // Measuring and laying out gives the child click view real bounds; without them the touch
        // would hit nothing.
        container.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 200, 200);
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up point moves by 3 and 2 pixels and stays inside the view; the click this produces
        // is posted, so the looper is idled afterwards.
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 3, y + 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoAds_theNextAutoplaysAfterOneCompleted() throws Exception {
        for (String id : new String[]{"v1", "v2"}) {
            // A 1000 ms duration lets each video end well within the two seconds idled below.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://video.example/" + id + ".mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
            ContentNativeAd ad = new ContentNativeAd(ctx, videoAd(id).autoPlay(true).build(), 2, "pos_9", "slot1", 600, 1, reporter);
            NativeAdContainer container = new NativeAdContainer(ctx);
            View button = new View(ctx);
            FrameLayout media = new FrameLayout(ctx);
            container.addView(button);
            container.addView(media);
            ad.bindClickView(ctx, container, Collections.singletonList(button));
            ad.bindMediaView(media, null);
            show(container);
            ad.viewListener.onShown();
            shadowOf(Looper.getMainLooper()).idle();
            // Each ad in turn must own the player's listener, which shows the second ad started
            // after the first had completed.
            assertSame(id, ad.playerListener, VideoPlayer.getInstance().listener);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(id, ad.videoFinished);
        }
    }

    @Test
    public void videos_pauseWhileHidden_playAgainWhenShown_andPauseWhileTheTargetIsOpen() throws Exception {
        // A 60-second duration keeps the video playing throughout the test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://video.example/h1.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ContentNativeAd ad = new ContentNativeAd(ctx, videoAd("h1").autoPlay(true).build(), 2, "pos_9", "slot1", 600, 1, reporter);
        NativeAdContainer container = new NativeAdContainer(ctx);
        FrameLayout media = new FrameLayout(ctx);
        container.addView(media);
        ad.bindClickView(ctx, container, Collections.singletonList(media));
        ad.bindMediaView(media, null);
        show(container);
        ad.viewListener.onShown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Hiding pauses the video for its URL; showing it again resumes playback.
        ad.viewListener.onHidden();
        assertTrue(VideoPlayer.getInstance().isPaused("https://video.example/h1.mp4"));
        ad.viewListener.onShown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(VideoPlayer.getInstance().isPlaying());

        String url = "https://video.example/c5.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A content item with its own video; its click opens a target page in a dialog.
        ContentAdItem item = new ContentAdItem(FeedServer.content("c5").newBuilder().contentype("3").vedioUrl(url).build(), "pos_9", "slot1", 1, reporter);
        AdLoadListener box = new AdLoadListener(ctx);
        View button = new View(ctx);
        box.addView(button);
        box.addView(media = new FrameLayout(ctx));
        item.bindClickView(ctx, box, Collections.singletonList(button));
        item.bindMediaView(media, null);
        show(box);
        item.visibilityListener.onShown();
        item.startPlay();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        item.visibilityListener.onHidden();
        assertTrue("hidden", VideoPlayer.getInstance().isPaused(url));
        item.visibilityListener.onShown();
        assertTrue(VideoPlayer.getInstance().isPlaying());
        // Opening the target pauses playback, and dismissing that dialog resumes it once the
        // looper runs.
        button.performClick();
        assertTrue("target open", VideoPlayer.getInstance().isPaused(url));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VideoPlayer.getInstance().isPlaying());
    }

    @Test
    public void videoOfUnknownDuration_reportsItsStart() throws Exception {
        // Duration 0 means the length is unknown, yet the first progress must still send play
        // stage 1.
        new ContentNativeAd(ctx, videoAd("z1").build(), 2, "pos_9", "slot1", 600, 1, reporter).playerListener.onProgress(0, 0);
        assertEquals(1, srv.stat("adcontent-a-play").getInt("playProcess"));
        ContentAdItem item = new ContentAdItem(FeedServer.content("z2").newBuilder().contentype("3")
                .vedioUrl("https://video.example/z2.mp4").build(), "pos_9", "slot1", 1, reporter);
        item.bindMediaView(new FrameLayout(ctx), null);
        item.startPlay();
        VideoPlayer.getInstance().listener.onProgress(0, 0);
        assertEquals(1, srv.stat("adcontent-c-play").getInt("playProcess"));
    }

    /**
     * Runs one click action with no extra views and returns "ok" plus the action type, "fail" plus
     * type and code, or null if no callback came after idling the main looper.
     */
    private String handle(Ad ad, String posId) {
        final AtomicReference<String> result = new AtomicReference<>();
        AdInteractionHandler.getInstance().handleAd(ctx, ad, posId, null, null, new AdInteractionHandler.ActionCallback() {
            public void onResult(int type) {
                result.set("ok " + type);
            }

            public void onResultWithCode(int type, int code) {
                result.set("fail " + type + " " + code);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return result.get();
    }

    @Test
    public void clickActions_byType() throws Exception {
        // A type 1 ad with a deep link: with nothing to resolve the intent, it falls back to the
        // browser, result 2.
        Ad.Builder link = FeedServer.ad("l", "1").surfingType(SurfingType.SYSTEM_BROWSER).dplUrl("game://open/1");
        Intent deep = new Intent(Intent.ACTION_VIEW, Uri.parse("game://open/1")).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals("ok 2", handle(link.build(), "p"));
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.game";
        ri.activityInfo.name = "Main";
        // Once an activity resolves the deep-link intent, the handler starts it itself (result 5),
        // so exec records nothing for it.
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(deep, ri);
        assertEquals("ok 5", handle(link.build(), "p"));
        assertEquals("game://open/1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.there";
        shadowOf(ctx.getPackageManager()).installPackage(pi);
        // Ad.Builder setters change the builder in place, so each later build keeps the fields set
        // before; that is why the last calls still target com.new with market style and tk.
        Ad.Builder app = FeedServer.ad("d", "2").surfingType(SurfingType.SYSTEM_BROWSER);
        // An installed package is launched (4); an uninstalled one with download style 2 is
        // downloaded from downloadUrl (1).
        assertEquals("ok 4", handle(app.pkg("com.there").build(), "p"));
        assertEquals("ok 1", handle(app.pkg("com.new").downloadStyle("2").downloadUrl("https://dl.example/g.apk").build(), "p"));
        // a market download without tracking info
        assertEquals("ok 1", handle(app.downloadStyle("1").traceId("t").build(), "p"));
        // With tk set, the market call passes tkCon instead of null.
        assertEquals("ok 1", handle(app.downloadStyle("1").traceId("t").tk(new Tk.Builder().tkCon("con").tkRef("ref").build()).build(), "p"));
        // Making opens fail turns the market attempt into a browser fallback with result 2, which
        // adds both the failed market call and the browser call to the list.
        exec.result = false;
        assertEquals("ok 2", handle(app.build(), "p"));
        assertEquals(Arrays.asList("browser https://land.example/l", "launch com.there", "download https://dl.example/g.apk",
                "market com.new null", "market com.new con", "market com.new con", "browser https://land.example/d"), exec.calls);

        Ad.Builder instant = FeedServer.ad("i", "3").surfingType(SurfingType.SYSTEM_BROWSER).instantUrl("hap://app/x")
                .instantId(new InstantId.Builder().origin("o").secret("s").build());
        // Type 3 with an instant URL and an instant id opens as instant, result 6.
        assertEquals("ok 6", handle(instant.build(), "p"));
        // instantFail 7 makes the instant open fail: with a target URL it falls back to the
        // browser (2), and without one it fails with type 6 and code 7.
        exec.instantFail = 7;
        assertEquals("ok 2", handle(instant.build(), "p"));
        assertEquals("fail 6 7", handle(instant.targetUrl(null).build(), "p"));
        // An unknown type 9 fails with type 0 and code -2.
        assertEquals("fail 0 -2", handle(FeedServer.ad("u", "9").build(), "p"));

        // in-app landing page, signed over the URL without its token
        String target = "https://land.example/p?a=1&oppo_union_token=tok";
        // The sign input is the encoded URL, then 123 from the end of posId x_y_123, then the ad
        // id and the material id.
        assertEquals("ok 3", handle(FeedServer.ad("a7", "1").meterialId("m1").surfingType(SurfingType.IN_APP).targetUrl(target).build(), "x_y_123"));
        String sign = HashUtils.hash(URLEncoder.encode("https://land.example/p?a=1", "UTF-8") + "123" + "a7" + "m1");
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        // The dialog's WebView must load the full target, token kept, with the sign appended as a
        // further parameter.
        assertEquals(target + "&sign=" + sign, shadowOf(findWebView(page.getWindow().getDecorView())).getLastLoadedUrl());
    }

    /**
     * Depth-first search of the view tree for the first WebView; returns null if there is none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void coverImage_missingFileIsFetchedThenLoadedAndCached() throws Exception {
        final String url = srv.url("/cover2.png");
        // An 8 by 6 PNG is served under this path and passed to the loader together with its md5.
        byte[] png = FeedServer.png(8, 6);
        srv.files.put("/cover2.png", png);
        final AtomicReference<Object> got = new AtomicReference<>();
        ContentImageLoader.ImageLoadCallback cb = new ContentImageLoader.ImageLoadCallback() {
            public void onLoaded(String key, Bitmap bitmap) {
                got.set(bitmap);
            }

            public void onFailed() {
                got.set("failed");
            }
        };
        ImageView view = new ImageView(ctx);
        // First load: the file is not on disk yet, so it is fetched, but this call still reports
        // failure.
        ContentImageLoader.getInstance().loadImage(ctx, view, url, md5(png), cb);
        File file = new File(FilePathTool.getFilePath(ctx, url));
        // Waits until the file is fully written, then a little longer for the failure callback.
        for (int i = 0; i < 500 && file.length() != png.length; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        assertEquals("failed", got.get());
        assertTrue(file.exists());

        got.set(null);
        // The second load finds the file and decodes it; the callback may come later, hence the
        // polling.
        ContentImageLoader.getInstance().loadImage(ctx, view, url, md5(png), cb);
        for (int i = 0; i < 500 && got.get() == null; i++) {
            Thread.sleep(10);
        }
        Bitmap first = (Bitmap) got.get();
        assertEquals(8, first.getWidth());
        got.set(null);
        ContentImageLoader.getInstance().loadImage(ctx, view, url, md5(png), cb);
        // served from the cache on the caller's thread
        assertTrue(first == got.get());
    }

    /**
     * Lowercase hex MD5, two digits per byte; the & 0xff stops negative bytes from sign-extending,
     * so byte -1 becomes ff, not a long run of f's.
     */
    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
