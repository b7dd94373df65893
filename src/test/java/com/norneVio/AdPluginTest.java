/*
 * Robolectric tests that drive the ad plug-in through ADManager, the adapter, the agents and the
 * splash activity the way the game does, and check what each job reports. setUp wires one
 * activity, the ADManager singleton and one adapter, and its callback appends every status, open
 * result and click as "position:kindN" to events. Most tests compare events as a whole list, so
 * the order and count of entries matter. The main looper is paused: idle() runs what is due now,
 * idleFor() moves the clock to fire timed steps such as a video's end or a splash timeout, and
 * waitFor covers work finished on background threads.
 */
package com.norneVio;

import static com.libVigame.VigameShellTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.heytap.msp.mobad.api.MobAdManager;
import com.ixtavio.cmn.an.tp.ThreadPoolTool;
import com.heytap.msp.mobad.api.R;
import com.libVigame.VigameLoader;
import com.norneVio.ADAgents.OPPOAdvanceVideoAgent;
import com.norneVio.ADAgents.OPPONativeMAgent;
import com.norneVio.ADAgents.OppoSplashActivity;
import com.norneVio.OPPONativeAD.OPPOStrokeTextView;
import com.norneVio.OPPONativeAD.OppoUtils;
import com.norneVio.adapter.OPPOAdapter;
import com.unity3d.player.UnityPlayer;
import com.vigame.unitybridge.UniWbActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** The ad plug-in's jobs, driven as the game activity drives them, against the ad network stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdPluginTest {
    private Activity activity;
    private ADManager ads;
    private OPPOAdapter adapter;
    /**
     * JUnit makes a fresh instance for each test, so the list starts empty each time; entries read
     * as position:statusN, position:openN or position:click.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() creates, starts and resumes the activity, which is then registered as the
        // loader's activity before the plug-in's onCreate sees it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        VigameLoader.mActivity = activity;
        ads = ADManager.getInstance();
        ads.setAdParamCallback(new ADManager.AdParamCallback() {
            // Rewards are ignored; only status changes, open results and clicks are recorded, each
            // tagged with the position name.
            public void onStatusChanged(ADParam p, int s) { events.add(p.getPositionName() + ":status" + s); }
            public void onRequestAddGameCoin(ADParam p, int t, int n, String r) {}
            public void onOpenResult(ADParam p, int r) { events.add(p.getPositionName() + ":open" + r); }
            public void onClicked(ADParam p) { events.add(p.getPositionName() + ":click"); }
        });
        // The adapter is added before onCreate, then the ad source and the positions from the
        // resource array; adapterLifecycle checks that init has finished after this setup alone.
        adapter = new OPPOAdapter();
        ads.addAdapter(adapter);
        ads.onCreate(activity);
        ads.loadAdSource(new ADSourceParam("oppo", "30158826"));
        ads.addPositions(activity.getResources().getStringArray(R.array.ad_positions));
    }

    // ---- jobs

    @Test
    public void adapterLifecycle() {
        assertTrue(adapter.isInitFinished());
        assertTrue(OppoUtils.getmInstance().isInited());
        // With no ad on screen, back is not consumed; onDestroy must then clear the helper's
        // inited flag.
        assertFalse(ads.onBackPressed());
        ads.onDestroy(activity);
        assertFalse(OppoUtils.getmInstance().isInited());
    }

    @Test
    public void launchSplashActivityHandsOverToTheGame() {
        // The "splash" open type starts a separate activity; Robolectric only records the intent,
        // so the test builds the splash activity from it.
        adapter.openSplash("1004", "30158826", "key", "splash");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OppoSplashActivity.class.getName(), intent.getComponent().getClassName());
        OppoSplashActivity splash = Robolectric.buildActivity(OppoSplashActivity.class, intent).setup().get();
        idle();
        assertNotNull(splash.getWindow().getDecorView().findViewWithTag("mobad_ad"));
        // With no click, 3000 ms on the clock is enough for the splash to finish itself, and a
        // launch splash reports nothing to the callback.
        idleFor(3000);
        assertTrue(splash.isFinishing());
        assertTrue(events.toString(), events.isEmpty());
    }

    @Test
    public void launchNativeSplashTakesBackUntilSkipped() throws Exception {
        // The "native" open type draws an overlay into the game activity at once, and back presses
        // are consumed while it is there.
        adapter.openSplash("1005", "30158826", "key", "native");
        assertNotNull(activity.findViewById(R.id.oppo_splash_layout));
        assertTrue(ads.onBackPressed());
        // The picture arrives from a background download, so the test waits for it instead of
        // idling.
        waitFor(() -> ((ImageView) activity.findViewById(R.id.img_pic)).getDrawable() != null);
        assertEquals("Native Ad", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // Skipping removes the overlay once the main looper runs, after which back is passed on
        // again.
        activity.findViewById(R.id.skip_view).performClick();
        idle();
        assertNull(activity.findViewById(R.id.oppo_splash_layout));
        assertFalse(ads.onBackPressed());
    }

    @Test
    public void banner() {
        ads.loadAD("banner");
        ads.openAD("banner");
        idle();
        View card = content().findViewWithTag("mobad_ad");
        card.performClick();
        // closeAD removes the banner view at once, without an idle, and the list ends with
        // status4.
        ads.closeAD("banner");
        assertNull(content().findViewWithTag("mobad_ad"));
        assertEquals("[banner:status1, banner:status1, banner:open0, banner:click, banner:status4]", events.toString());
    }

    @Test
    public void interstitialKeepsSystemBarsHidden() {
        ads.loadAD("plaque");
        idle();
        ads.openAD("plaque");
        idle();
        View decor = activity.getWindow().getDecorView();
        // Clearing the flags and dispatching the change acts like the bars being shown; the
        // plug-in's listener has to write the same flags back while the interstitial is up.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(1798 | 4096, decor.getSystemUiVisibility());
        content().findViewWithTag("mobad_close").performClick();
        assertEquals("[plaque:status1, plaque:open0, plaque:status4]", events.toString());
    }

    @Test
    public void rewardVideoWatchedGivesOneSuccess() {
        ads.loadAD("video");
        idle();
        ads.openAD("video");
        idle();
        // 5000 ms lets the video play to its end before the close, which is what yields open0
        // rather than open1.
        idleFor(5000);
        ads.loadAD("video"); // the engine loads the next one before the player closes this one
        idle();
        // The close gives status4 after the second load's status1, and the list still holds one
        // open result.
        content().findViewWithTag("mobad_close").performClick();
        assertEquals("[video:status1, video:open0, video:status1, video:status4]", events.toString());
    }

    @Test
    public void splashInGame() {
        ads.loadAD("splash");
        ads.openAD("splash");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<OppoSplashActivity> c = Robolectric.buildActivity(OppoSplashActivity.class, intent).setup();
        idle();
        // After a click, the 3000 ms that ends an untouched splash no longer finishes it; a pause
        // and resume does.
        c.get().getWindow().getDecorView().findViewWithTag("mobad_ad").performClick();
        idleFor(3000);
        assertFalse(c.get().isFinishing());
        c.pause().resume();
        assertTrue(c.get().isFinishing());
        assertEquals("[splash:status1, splash:open0, splash:click, splash:status4]", events.toString());
    }

    @Test
    public void interstitialVideoShowsOncePerLoad() {
        ads.loadAD("plaqueVideo");
        idle();
        ads.openAD("plaqueVideo");
        idle();
        content().findViewWithTag("mobad_close").performClick();
        // Opening again without a new load gives open1, so one loaded ad is shown once.
        ads.openAD("plaqueVideo");
        assertEquals("[plaqueVideo:status1, plaqueVideo:status3, plaqueVideo:open0, plaqueVideo:status4, plaqueVideo:open1]",
                events.toString());
    }

    @Test
    public void nativeMessagePlacedByParam() throws Exception {
        ads.loadAD("msg");
        // The load finishes off the main thread, so the test waits for status1 before opening.
        waitFor(() -> events.contains("msg:status1"));
        ads.openAD("msg");
        View adContent = activity.findViewById(R.id.rl_adContent);
        // Placement sits on the ad content's grandparent, the view placed in the content frame;
        // width and margins follow this position's params.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((View) adContent.getParent().getParent()).getLayoutParams();
        assertEquals(600, lp.width);
        assertEquals(20, lp.leftMargin);
        assertEquals(300 - 75, lp.topMargin);
        activity.findViewById(R.id.tv_action).performClick();
        ads.closeAD("msg");
        assertNull(activity.findViewById(R.id.rl_adContent));
        assertEquals("[msg:status1, msg:open0, msg:click, msg:status4]", events.toString());
    }

    @Test
    public void selfRenderedBannerPlaqueAndMessage() throws Exception {
        ads.loadAD("natBanner");
        ads.loadAD("natPlaque");
        ads.loadAD("yuans");
        // natBanner counts as loaded before its pictures arrive (general pool, then the main looper)
        ThreadPoolExecutor pictures = (ThreadPoolExecutor) generalPool();
        // natBanner has no event to wait on, so the wait also needs the picture pool to have no
        // active task.
        waitFor(() -> events.contains("natPlaque:status1") && events.contains("yuans:status1") && pictures.getActiveCount() == 0);
        idle();
        ads.openAD("natBanner");
        assertNotNull(activity.findViewById(R.id.img_close));
        ads.openAD("yuans");
        View close = activity.findViewById(R.id.close);
        // The message box is the close button's parent; its size and top margin follow the yuans
        // position's params.
        View msg = (View) close.getParent();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) msg.getLayoutParams();
        assertEquals(600, lp.width);
        assertEquals(200, lp.height);
        assertEquals(100, lp.topMargin);
        // Clicking the box and then its close gives yuans:click before yuans:status4.
        msg.performClick();
        close.performClick();
        ads.openAD("natPlaque");
        // The big picture's frame is 90% of the shorter screen side in integer maths; a 320 by 470
        // screen gives 320 * 9 / 10 = 288.
        int side = Math.min(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels) * 9 / 10;
        assertEquals(side, ((View) activity.findViewById(R.id.img_big).getParent()).getLayoutParams().width);
        // containsAll instead of an exact list, since three loads finish on other threads in no
        // fixed order.
        assertTrue(events.toString(), events.containsAll(List.of("natBanner:open0", "yuans:open0", "yuans:click",
                "yuans:status4", "natPlaque:open0")));
    }

    @Test
    public void nativeSplashInGameCountsDownAndCloses() throws Exception {
        ads.loadAD("natSplash");
        idle();
        ads.openAD("natSplash");
        waitFor(() -> events.contains("natSplash:open0"));
        TextView skip = activity.findViewById(R.id.skip_view);
        // The label is read at 1 s and at 3 s; it must match the countdown pattern and differ
        // between the two readings.
        idleFor(1000);
        String first = skip.getText().toString();
        idleFor(2000);
        assertTrue(first + " " + skip.getText(), first.matches("跳过\\ds") && !first.equals(skip.getText().toString()));
        // By 6 s on the clock the countdown has run out and the overlay is gone without a skip.
        idleFor(3000);
        assertNull(activity.findViewById(R.id.oppo_splash_layout));
        assertEquals("[natSplash:status1, natSplash:open0, natSplash:status4]", events.toString());
    }

    @Test
    public void advanceVideoAndTemplateAgents() throws Exception {
        // The agents are used without ADManager, yet their events still reach the same callback
        // under the positions that param() registers.
        OPPOAdvanceVideoAgent video = new OPPOAdvanceVideoAgent();
        video.setActivity(activity);
        ADParam v = param("positionName=advVideo code=1007");
        video.loadIntersitial(v);
        waitFor(() -> events.contains("advVideo:status1"));
        video.openIntersitial(v);
        View videoView = activity.findViewById(R.id.video_container);
        // Expected width is 95% of the screen width truncated to int; 320 px gives 304.
        assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.95),
                ((View) videoView.getParent().getParent()).getLayoutParams().width);
        activity.findViewById(R.id.close_iv).performClick();
        // Unlike plaqueVideo, this agent opens a second time without a new load and reports open0
        // again.
        video.openIntersitial(v);
        activity.findViewById(R.id.close_iv).performClick();

        OPPONativeMAgent templet = new OPPONativeMAgent();
        templet.setActivity(activity);
        ADParam t = param("positionName=templet code=1009");
        templet.loadIntersitial(t);
        idle();
        templet.openIntersitial(t);
        idle();
        content().findViewWithTag("mobad_close").performClick();
        assertEquals("[advVideo:status1, advVideo:open0, advVideo:status4, advVideo:open0, advVideo:status4, templet:status1, templet:open0, templet:status4]",
                events.toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void strokeTextViewDrawsOutlineUnderText() {
        // Native graphics mode makes drawing produce real pixels; pure white counts the text fill
        // and pure black the outline.
        OPPOStrokeTextView view = new OPPOStrokeTextView(activity);
        view.setTextColor(Color.WHITE);
        view.setTextSize(40);
        view.setText("Score 100");
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 100);
        Bitmap bitmap = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int white = 0, black = 0;
        // Only exact white and exact black are counted, so blended edge pixels count as neither
        // and the thresholds stay small.
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 100; y++) {
                int p = bitmap.getPixel(x, y);
                if (p == Color.WHITE) white++;
                if (p == Color.BLACK) black++;
            }
        }
        assertTrue(white + " white, " + black + " black", white > 20 && black > 20);
    }

    // ---- faults

    @Test
    public void noFillReportsLoadFailure() {
        // An unknown code and an empty code must both end in status2 on load.
        ads.addPositions("positionName=nofill type=video code=9999", "positionName=empty type=natBanner code=");
        ads.loadAD("nofill");
        ads.loadAD("empty");
        idle();
        assertEquals("[nofill:status2, empty:status2]", events.toString());
    }

    @Test
    public void pictureDownloadFailureFailsTheLoad() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        // A temporary inventory file maps code 2001 to a picture URL on the local server, which
        // answers 404.
        File inventory = File.createTempFile("inventory", ".properties");
        Files.write(inventory.toPath(), ("2001=Title|Desc||" + server.url("/big.png") + "|0").getBytes("UTF-8"));
        System.setProperty("mobad.inventory", inventory.toURI().toString());
        try {
            // The SDK is initialised again after the property is set, so it picks up this
            // inventory.
            MobAdManager.getInstance().init(activity, "30158826");
            ads.addPositions("positionName=badpic type=natPlaque code=2001");
            ads.loadAD("badpic");
            waitFor(() -> events.contains("badpic:status2"));
            // The recorded path shows the picture was actually requested, so the 404 is what
            // failed the load.
            assertEquals("/big.png", server.takeRequest().getPath());
        } finally {
            // Clearing the property and initialising again restores the normal inventory for later
            // tests, even when an assertion fails.
            System.clearProperty("mobad.inventory");
            MobAdManager.getInstance().init(activity, "30158826");
            server.shutdown();
        }
    }

    @Test
    public void rewardVideoClosedEarlyGivesOneFailure() {
        ads.loadAD("video");
        idle();
        ads.openAD("video");
        // Closing at 2 s, before the play ends, gives open1; the further 5 s checks that no late
        // success follows.
        idleFor(2000);
        content().findViewWithTag("mobad_close").performClick();
        idleFor(5000);
        assertEquals("[video:status1, video:open1, video:status4]", events.toString());
    }

    @Test
    public void rewardVideoLoadedDuringPlayStillOpensAfterTheClose() {
        ads.loadAD("video");
        idle();
        ads.openAD("video");
        idle();
        idleFor(5000);
        ads.loadAD("video");
        idle();
        content().findViewWithTag("mobad_close").performClick();
        // The ad loaded during the first play is kept past the close, so this open succeeds with a
        // second open0.
        ads.openAD("video");
        idle();
        idleFor(5000);
        assertEquals("[video:status1, video:open0, video:status1, video:status4, video:open0]", events.toString());
    }

    @Test
    public void rewardVideoOpenedTwiceKeepsTheShownResult() {
        ads.loadAD("video");
        idle();
        ads.openAD("video");
        idle();
        ads.openAD("video"); // tapped again while it plays
        idleFor(5000);
        // The tap during play adds nothing to the list; after the close, the open gives open1.
        content().findViewWithTag("mobad_close").performClick();
        ads.openAD("video"); // no new load
        idle();
        assertEquals("[video:status1, video:open0, video:status4, video:open1]", events.toString());
    }

    @Test
    public void nativeSplashSkippedBeforeItsPictureShowsNothing() throws Exception {
        ads.loadAD("natSplash");
        idle();
        ads.openAD("natSplash");
        ImageView pic = activity.findViewById(R.id.img_pic);
        // Skip is clicked before the picture task can deliver.
        activity.findViewById(R.id.skip_view).performClick();
        ThreadPoolExecutor pictures = (ThreadPoolExecutor) generalPool();
        // Waits until every task given to the general pool has completed, then idles so any posted
        // picture result runs; the view must still have no drawable.
        waitFor(() -> pictures.getCompletedTaskCount() == pictures.getTaskCount());
        idle();
        assertNull(pic.getDrawable());
        assertEquals("[natSplash:status1, natSplash:open1, natSplash:status4]", events.toString());
    }

    @Test
    public void nativeMessageWithoutWidthIsSizedByTheScreen() throws Exception {
        // With no width param, the content width follows the screen and the description height is
        // 28 * w * 3 / 720, multiplied before dividing; w = 320 gives 26880 / 720 = 37.
        ads.addPositions("positionName=msg2 type=msg openType=msg code=1006");
        ads.loadAD("msg2");
        waitFor(() -> events.contains("msg2:status1"));
        ads.openAD("msg2");
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(w, activity.findViewById(R.id.rl_adContent).getLayoutParams().width);
        assertEquals(28 * w * 3 / 720, activity.findViewById(R.id.tv_desc).getLayoutParams().height);
    }

    @Test
    public void overlappingInterstitialVideoLoadsKeepTheirOwnAds() {
        ads.addPositions("positionName=pv2 type=plaqueVideo code=1008");
        // Both loads run before the idle, so they overlap; opening plaqueVideo must use its own ad
        // and leave pv2 unopened.
        ads.loadAD("plaqueVideo");
        ads.loadAD("pv2");
        idle();
        ads.openAD("plaqueVideo");
        idle();
        assertTrue(events.toString(), events.contains("plaqueVideo:open0") && !events.contains("pv2:open0"));
    }

    @Test
    public void splashActivityStartsTheSdkWhenNotStarted() {
        // The SDK is exited first, so the splash activity has to start it from the appid in its
        // adparam extra.
        MobAdManager.getInstance().exit(activity);
        Intent intent = new Intent(activity, OppoSplashActivity.class)
                .putExtra("adparam", param("positionName=splash2 code=1004 appid=30158826"));
        Robolectric.buildActivity(OppoSplashActivity.class, intent).setup();
        idle();
        assertTrue(events.toString(), events.contains("splash2:open0"));
    }

    @Test
    public void splashActivityLoadFailureHandsOverOnce() {
        Intent intent = new Intent(activity, OppoSplashActivity.class)
                .putExtra("adparam", param("positionName=splash3 code=9999 appid=30158826"));
        Robolectric.buildActivity(OppoSplashActivity.class, intent).setup();
        // 10 s on the clock covers the timed steps; a failed load must hand over with exactly one
        // open1 and one status4.
        idleFor(10000);
        assertEquals("[splash3:open1, splash3:status4]", events.toString());
    }

    @Test
    public void openResultAndClickReachTheEngine() {
        UniWbActivity game = Robolectric.buildActivity(UniWbActivity.class).setup().get();
        idle();
        // The message list is shared with other threads, so it is cleared under its lock before
        // the ads run.
        synchronized (UnityPlayer.messages) { UnityPlayer.messages.clear(); }
        game.loadAd("video");
        idle();
        game.openAd("video");
        idle();
        idleFor(5000);
        game.findViewById(android.R.id.content).findViewWithTag("mobad_close").performClick();
        game.loadAd("banner");
        game.openAd("banner");
        idle();
        game.findViewById(android.R.id.content).findViewWithTag("mobad_ad").performClick();
        // Only open results and clicks arrive as engine messages, in this order; status changes
        // are not forwarded.
        assertEquals("[VigameBridge.AdResultCallUnity(true|video), VigameBridge.AdResultCallUnity(true|banner), "
                + "VigameBridge.AdClickedCallUnity(banner)]", UnityPlayer.messages.toString());
    }

    // ---- helpers

    private ADParam param(String entry) {
        // Registers the entry, then looks up the name in its first token, so the entry must begin
        // with positionName=; "positionName=advVideo code=1007" gives "advVideo".
        ads.addPositions(entry);
        return ads.getPosition(entry.split(" ")[0].substring("positionName=".length()));
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    private static Object generalPool() throws Exception {
        // Reads the static GENERAL field of ThreadPoolTool by reflection; callers cast it to
        // ThreadPoolExecutor to watch its task counts.
        Field field = ThreadPoolTool.class.getDeclaredField("GENERAL");
        field.setAccessible(true);
        return field.get(null);
    }

    private static void idle() {
        // Runs every task already due on the paused main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // Moves the main looper's clock forward by ms, running each delayed task whose time comes
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
