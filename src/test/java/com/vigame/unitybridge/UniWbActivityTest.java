/*
 * Robolectric tests drive UniWbActivity's bridge calls and check what each leaves behind: strings
 * queued in UnityPlayer.messages, toasts, the latest dialog and whether the activity finishes. The
 * OppoUtils instance, the GameCenterSDK and SocialManager sign-in and the MmChnlManager "auth"
 * value are static and outlive a test, so setUp resets them and the queue before each test. Tests
 * compare whole message lists, so the order of callbacks is part of each check.
 */
package com.vigame.unitybridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;

import com.lanreLio.PayAgents.OppoUtils;
import com.lanreLio.PayManager;
import com.lanreLio.PayParams;
import com.libSocial.SocialManager;
import com.libVigame.MmChnlManager;
import com.libVigame.VigameReport;
import com.libVigame.VigameShellTest;
import com.nearme.game.sdk.GameCenterSDK;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The engine's entry points of the game activity and what comes back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class UniWbActivityTest {

    /** Fresh state of the singletons and stand-ins for each test. */
    public static void reset() throws Exception {
        // The private static field instance is nulled through reflection so no OppoUtils kept by
        // an earlier test is seen; if the field is renamed, getDeclaredField throws and every test
        // fails in setUp.
        Field utils = OppoUtils.class.getDeclaredField("instance");
        utils.setAccessible(true);
        utils.set(null, null);
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        GameCenterSDK.signOut();
        // With null ids no social user is signed in, so loginAndUserInfoReachTheEngine sees every
        // call report false until it signs in itself.
        SocialManager.signIn(null, null);
        MmChnlManager.setValue("auth", null);
    }

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @After
    public void tearDown() {
        // cdKeyEndsInAToastAndFailsWithoutTheServer points this property at its mock server's
        // port; clearing it keeps that address out of later tests.
        System.clearProperty(VigameReport.SERVER_PROPERTY);
    }

    /**
     * The copy is taken under the queue's lock, so assertEquals compares a list that cannot change
     * while it is read.
     */
    private static List<String> engine() {
        synchronized (UnityPlayer.messages) {
            return Arrays.asList(UnityPlayer.messages.toArray(new String[0]));
        }
    }

    private static PayParams params(int id, int price) {
        PayParams params = new PayParams();
        params.setPayId(id);
        params.setPayPrice(price);
        return params;
    }

    @Test
    public void payResultsReachTheEngine() {
        GameCenterSDK.signIn("u1", "30");
        ActivityController<UniWbActivity> controller = Robolectric.buildActivity(UniWbActivity.class).create();
        // Paying while the activity is only created, not yet started or resumed, gives result -2.
        PayParams early = params(1, 600);
        PayManager.getInstance().pay(early);
        assertEquals(-2, early.getPayResult());

        controller.start().resume();
        // Runs everything queued on the main looper, so work posted during start and resume is
        // done before paying again.
        shadowOf(Looper.getMainLooper()).idle();
        UniWbActivity game = controller.get();
        // An unknown id gives -3; neither direct PayManager call sends anything to the engine.
        PayParams unknown = params(9, 600);
        PayManager.getInstance().pay(unknown);
        assertEquals(-3, unknown.getPayResult());
        assertTrue(engine().isEmpty());

        // Each result reaches the engine as result|id in call order: pay 1 without setNextPayPaid
        // comes back as (2|1), and pay 2 after it as (1|2).
        game.pay(1, 600);
        GameCenterSDK.setNextPayPaid();
        game.pay(2, 3000);
        assertEquals(Arrays.asList("VigameBridge.PayResultCallUnity(2|1)", "VigameBridge.PayResultCallUnity(1|2)"), engine());
        // Only the paid 3000 is counted for u1; the unpaid 600 adds nothing.
        assertEquals(3000, OppoUtils.getInstance(game).getThisMonthAmount("u1"));
    }

    @Test
    public void loginAndUserInfoReachTheEngine() {
        UniWbActivity game = Robolectric.buildActivity(UniWbActivity.class).setup().get();
        // Not signed in: each call sends exactly one message with false, and both user-info calls
        // report only retCode=0.
        game.login();
        game.getUserInfo();
        game.loginAndGetUserInfo();
        // After sign-in the same three calls report true, adding openid and nickname to the map;
        // the expected text fixes the order in which that map prints its entries.
        SocialManager.signIn("o1", "n1");
        game.login();
        game.getUserInfo();
        game.loginAndGetUserInfo();
        assertEquals(Arrays.asList(
                "VigameBridge.loginResultCallUnity(false)",
                "VigameBridge.getUserInfoResultCallUnity(false|{retCode=0})",
                "VigameBridge.getUserInfoResultCallUnity(false|{retCode=0})",
                "VigameBridge.loginResultCallUnity(true)",
                "VigameBridge.getUserInfoResultCallUnity(true|{nickname=n1, retCode=1, openid=o1})",
                "VigameBridge.getUserInfoResultCallUnity(true|{nickname=n1, retCode=1, openid=o1})"), engine());
    }

    @Test
    public void cdKeyEndsInAToastAndFailsWithoutTheServer() throws Exception {
        MockWebServer server = new MockWebServer();
        // MockWebServer answers in queue order, so the first redeem gets the success body and the
        // second gets the 500.
        server.enqueue(new MockResponse().setBody("{\"message\":\"兑换成功\"}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start();
        System.setProperty(VigameReport.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        UniWbActivity game = Robolectric.buildActivity(UniWbActivity.class).setup().get();
        game.useCDKey("K-1");
        // The redeem finishes after useCDKey returns, so the test polls until the toast shows the
        // server's message field.
        VigameShellTest.waitFor(() -> ShadowToast.shownToastCount() >= 1);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals("key=K-1", server.takeRequest().getBody().readUtf8());
        game.useCDKey("K-2");
        VigameShellTest.waitFor(() -> ShadowToast.shownToastCount() >= 2);
        assertEquals("兑换失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        server.shutdown();
    }

    @Test
    public void exitGoesThroughThePaySdkAndKeysWaitForKeyEnable() {
        UniWbActivity game = Robolectric.buildActivity(UniWbActivity.class).setup().get();
        game.exitGame();
        assertEquals("确定退出游戏吗？", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // Before keyEnable, a full back press (down, then up) does not finish the activity.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(game.isFinishing());
        game.keyEnable();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(game.isFinishing());
    }
}
