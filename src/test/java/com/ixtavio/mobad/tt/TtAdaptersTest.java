/*
 * Exercises the adapters around TTAdNative for reward video, splash, feed and full-screen video
 * ads. Each test creates an adapter and starts a load, then plays the network's side by calling
 * the listener that the adapter registered on network. The test class implements every listener
 * interface and logs each callback as a string, so the asserted lists fix both which events get
 * through and their order. Many adapter callbacks are posted to the main looper, so idle() and
 * idleFor() run them, and asserts placed before an idle see the state before delivery. The
 * network's error codes come out as the adapter's own codes.
 */
package com.ixtavio.mobad.tt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.ixtavio.cmn.an.syssvc.screen.ScreenTool;
import com.ixtavio.mobad.ad.interstitial.InterstitialVideoAdListener;
import com.ixtavio.mobad.ad.nativead.AdItem;
import com.ixtavio.mobad.ad.nativead.AdLoader;
import com.ixtavio.mobad.ad.nativead.AdRequestParams;
import com.ixtavio.mobad.ad.nativead.NativeAdData;
import com.ixtavio.mobad.ad.nativead.NativeAdListener;
import com.ixtavio.mobad.ad.nativead.VideoAdListener;
import com.ixtavio.mobad.ad.reward.IRewardVideoAdListener;
import com.ixtavio.mobad.ad.splash.ISplashAdListener;
import com.ixtavio.mobad.ad.splash.SplashAdParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The network's part is played through the stand-ins' listeners; events are recorded in order. */
@RunWith(RobolectricTestRunner.class)
public class TtAdaptersTest implements IRewardVideoAdListener, ISplashAdListener, InterstitialVideoAdListener,
        AdLoader.AdLoadListener, NativeAdListener, VideoAdListener {
    /**
     * JUnit makes a new instance per test method, so each test gets a freshly set-up activity and
     * an empty network and event log.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Records the last AdSlot and the listener of each kind of load, which the tests read back to
     * answer as the network would.
     */
    private final TTAdNative network = new TTAdNative();
    private final List<String> events = new ArrayList<>();
    /**
     * Filled by onLoaded when the feed loader delivers its items.
     */
    private List<AdItem> ads;

    private static void idle() {
        // Runs the tasks already due on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // Moves Robolectric's clock forward by ms and runs the delayed tasks that fall due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void rewardVideoLoadAcceptShowAndPlayEvents() {
        // With true the slot asks for orientation 1; with false, in the next test, for 2.
        RewardVideoAdLoader ad = new RewardVideoAdLoader(activity, "pos", "code", true, network, this);
        ad.load();
        AdSlot slot = network.getLastSlot();
        assertEquals("code", slot.getCodeId());
        assertEquals(1, slot.getOrientation());
        TTRewardVideoAd video = new TTRewardVideoAd(4);
        network.getRewardVideoAdListener().onRewardVideoAdLoad(video);
        // The loaded video is handed over through the main looper, so the ad becomes valid only
        // after idle.
        assertFalse(ad.isValid());
        idle();
        assertTrue(ad.isValid());
        assertTrue(ad.show(false));
        assertSame(activity, video.getShownIn());
        TTRewardVideoAd.RewardAdInteractionListener play = video.getListener();
        play.onAdShow();
        play.onAdVideoBarClick();
        idle();
        // A failed verification logs nothing, so exactly one "reward" is expected, from the
        // verified call after it.
        play.onRewardVerify(false, 0, "");
        play.onRewardVerify(true, 10, "coin");
        play.onVideoComplete();
        // After the skip, neither the second bar click nor the second completion is logged again:
        // the list holds one click:0 and one complete, then close:0 and dismissed.
        play.onVideoError();
        play.onSkippedVideo();
        play.onAdVideoBarClick();
        play.onVideoComplete();
        idle();
        assertEquals(Arrays.asList("success", "show", "click:0", "reward", "complete", "playError", "close:0", "dismissed"), events);
    }

    @Test
    public void rewardVideoErrorAndTimeout() {
        new RewardVideoAdLoader(activity, "pos", "code", false, network, this).load();
        assertEquals(2, network.getLastSlot().getOrientation());
        // The network's 20001 is reported as 10003, with no idle needed.
        network.getRewardVideoAdListener().onError(20001, "no ad");
        RewardVideoAdLoader late = new RewardVideoAdLoader(activity, "pos", "code", true, network, this);
        late.load();
        // 600001 ms pass before any reply; by then the loader has reported failed:-1, and the
        // video that arrives afterwards leaves it invalid, with no success event and show
        // returning false.
        idleFor(600_001);
        network.getRewardVideoAdListener().onRewardVideoAdLoad(new TTRewardVideoAd(2));
        idle();
        assertFalse(late.isValid());
        assertFalse(late.show(false));
        assertEquals(Arrays.asList("failed:10003", "failed:-1"), events);
    }

    @Test
    public void splashViewWithLogoClickThenDismissOnce() {
        SplashAdLoader ad = new SplashAdLoader(activity, "pos", "code", true, new SplashAdParams(3000), network, this);
        ad.load(5000);
        // The network gets the 3000 ms from SplashAdParams, not the 5000 ms wait passed to load.
        assertEquals(3000, network.getSplashTimeout());
        View splashView = new View(activity);
        TTSplashAd splash = new TTSplashAd(splashView);
        network.getSplashAdListener().onSplashAdLoad(splash);
        RelativeLayout host = (RelativeLayout) ad.getAdView();
        // The host holds the network's splash view first and a logo TextView with a background, 26
        // dp wide, on top of it.
        assertEquals(2, host.getChildCount());
        assertSame(splashView, host.getChildAt(0));
        TextView logo = (TextView) host.getChildAt(1);
        assertNotNull(logo.getBackground());
        assertEquals(ScreenTool.dip2px(activity, 26), logo.getLayoutParams().width);
        idleFor(5001);
        // The 5000 ms wait of load runs out after the ad has arrived, so no failure is logged; the
        // state reads 2.
        assertEquals(2, ad.getState());
        TTSplashAd.AdInteractionListener user = splash.getListener();
        user.onAdShow(splashView, 1);
        user.onAdClicked(splashView, 4);
        idle();
        assertEquals(Arrays.asList("show", "click"), events);
        // Time-over, destroy and skip together must give exactly one "dismissed", and after
        // destroy there is no ad view.
        idleFor(500);
        user.onAdTimeOver();
        ad.destroy();
        user.onAdSkip();
        idle();
        assertEquals(Arrays.asList("show", "click", "dismissed"), events);
        assertNull(ad.getAdView());
    }

    @Test
    public void splashFailsWithoutAdInTime() {
        new SplashAdLoader(activity, "pos", "code", true, new SplashAdParams(3000), network, this).load(1000);
        // Across the loader's own 1000 ms wait and the network's later onTimeout, exactly one
        // failed:-1 is logged.
        idleFor(1001);
        network.getSplashAdListener().onTimeout();
        SplashAdLoader second = new SplashAdLoader(activity, "pos", "code", true, new SplashAdParams(3000), network, this);
        second.load(1000);
        // -2 from the network is reported as 10001, delivered without an idle.
        network.getSplashAdListener().onError(-2, "net");
        assertEquals(Arrays.asList("failed:-1", "failed:10001"), events);
    }

    @Test
    public void feedAdsWrappedBoundAndEvents() {
        TtFeedAdLoader loader = new TtFeedAdLoader(activity, "pos", "code", network, 640, 320, null, new AdRequestParams(this));
        loader.load("key");
        AdSlot slot = network.getLastSlot();
        assertEquals(640, slot.getImgAcceptedWidth());
        assertEquals(320, slot.getImgAcceptedHeight());
        // The image size passed to the loader goes into the slot as accepted width and height, and
        // three ads are requested.
        assertEquals(3, slot.getAdCount());
        View adView = new View(activity);
        TTFeedAd feed = new TTFeedAd("t", "d", new TTImage("http://i/icon.png"), Arrays.asList(new TTImage("http://i/1.png")),
                5, "Open", 4, adView);
        TTFeedAd other = new TTFeedAd("t2", "d2", null, null, 3, "Get", 2, null);
        // The null entry is dropped and the repeated ad kept, so four entries give three items,
        // with the second one built from other.
        network.getFeedAdListener().onFeedAdLoad(Arrays.asList(feed, null, other, other));
        assertEquals(3, ads.size());
        NativeAdData ad = (NativeAdData) ads.get(0);
        assertEquals("t", ad.getTitle());
        assertEquals("d", ad.getDescription());
        assertEquals("http://i/icon.png", ad.getIconList().get(0).getUrl());
        assertEquals("http://i/1.png", ad.getImageList().get(0).getUrl());
        // Image mode 5 of the first ad gives creative type 13; mode 3 of the second gives 6, and
        // its missing icon gives a null icon list.
        assertEquals(13, ad.getCreativeType());
        assertEquals(6, ((NativeAdData) ads.get(1)).getCreativeType());
        assertNull(((NativeAdData) ads.get(1)).getIconList());
        assertEquals("Open", ad.getButtonText());
        assertEquals("https://static.example/union/adlogo/tt.png", ad.getLogo().getUrl());

        FrameLayout media = new FrameLayout(activity);
        // Binding the media view before bindToView logs videoError:10210, the first entry in the
        // expected list.
        ad.bindMediaView(activity, media, this);
        idle();
        FrameLayout container = new FrameLayout(activity);
        List<View> clicks = new ArrayList<>(Collections.singletonList(new View(activity)));
        ad.bindToView(activity, container, clicks);
        assertSame(container, feed.getContainer());
        // Once bound to its container, the media view receives the feed's ad view and is added to
        // the feed's click views.
        ad.bindMediaView(activity, media, this);
        assertSame(adView, media.getChildAt(0));
        assertTrue(feed.getClickViews().contains(media));
        ad.setInteractionListener(this);
        feed.getVideoAdListener().onVideoAdStartPlay(feed);
        feed.getVideoAdListener().onVideoAdComplete(feed);
        // The network's video error -4 is reported as 10006; two onAdShow calls produce one
        // "show", and the creative click comes out as the plain "click".
        feed.getVideoAdListener().onVideoError(-4, 7);
        feed.getInteractionListener().onAdShow(feed);
        feed.getInteractionListener().onAdShow(feed);
        feed.getInteractionListener().onAdCreativeClick(adView, feed);
        idle();
        ad.destroy();
        // destroy empties the media view that held the ad view.
        assertEquals(0, media.getChildCount());
        assertEquals(Arrays.asList("videoError:10210", "videoStart", "complete", "videoError:10006", "show", "click"), events);
    }

    @Test
    public void fullScreenVideoLoadShowClickCloseComplete() {
        // false makes the slot ask for orientation 2.
        TtFullScreenVideoAd ad = new TtFullScreenVideoAd(activity, "pos", "code", false, network, this);
        ad.loadAd("key");
        assertEquals(2, network.getLastSlot().getOrientation());
        TTFullScreenVideoAd video = new TTFullScreenVideoAd(4);
        network.getFullScreenVideoAdListener().onFullScreenVideoAdLoad(video);
        idle();
        // The adapter switches the download bar on once the video is loaded.
        assertTrue(video.isShowDownLoadBar());
        ad.showAd();
        assertSame(activity, video.getShownIn());
        TTFullScreenVideoAd.FullScreenVideoAdInteractionListener play = video.getListener();
        play.onAdShow();
        play.onAdVideoBarClick();
        idle();
        play.onVideoComplete();
        play.onAdClose();
        // The completion after close is not logged again, while a later load error is still
        // reported, 40000 becoming 10004.
        play.onVideoComplete();
        network.getFullScreenVideoAdListener().onError(40000, "timeout");
        assertEquals(Arrays.asList("ready", "show", "click", "complete", "close", "failed:10004"), events);
    }

    @Override public void onAdSuccess() { events.add("success"); }
    @Override public void onAdReady() { events.add("ready"); }
    @Override public void onAdFailed(int code, String msg) { events.add("failed:" + code); }
    @Override public void onAdShow() { events.add("show"); }
    @Override public void onAdClick() { events.add("click"); }
    @Override public void onAdClick(long position) { events.add("click:" + position); }
    @Override public void onAdClose() { events.add("close"); }
    @Override public void onAdClose(long position) { events.add("close:" + position); }
    @Override public void onAdDismissed() { events.add("dismissed"); }
    @Override public void onReward(Object... data) { events.add("reward"); }
    @Override public void onVideoPlayComplete() { events.add("complete"); }
    @Override public void onVideoPlayError(String msg) { events.add("playError"); }
    @Override public void onVideoComplete() { events.add("complete"); }
    @Override public void onVideoStart() { events.add("videoStart"); }
    @Override public void onVideoError(int code, String msg) { events.add("videoError:" + code); }
    @Override public void onFailed(int code, String msg) { events.add("failed:" + code); }
    @Override public void onLoaded(List<AdItem> list) { ads = list; }
    @Override public void onAdExposed() { events.add("exposed"); }
    @Override public void onAdClicked() { events.add("clicked"); }
    @Override public void onAdError(int code, String msg) { events.add("error:" + code); }
}
