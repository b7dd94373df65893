/*
 * A runnable walk-through that starts the app the way a player does and prints each engine message
 * as it is produced. A MockWebServer dispatcher answers the agreement and CD-key paths, and every
 * other path with errCode 0; a system property points the report client at it. After the protocol
 * is agreed, the started game activity receives the engine's calls in turn, and say() prints the
 * engine messages queued since the previous call before each step's line.
 */
package com.vigame;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.libSocial.SocialManager;
import com.libVigame.VigameReport;
import com.libVigame.VigameShellTest;
import com.libVigame.VigameStartActivity;
import com.nearme.game.sdk.GameCenterSDK;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.unity3d.player.UnityPlayer;
import com.vigame.unitybridge.UniWbActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The program's start (not part of the test run): launches VigameStartActivity, agrees to the
 * protocol, continues to UniWbActivity and then does the engine's part, printing each message
 * that reaches the engine. The agreement and CD-key endpoints are served by MockWebServer here.
 * Run: mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Index into the engine message list up to which lines are already printed; it only grows, so
     * each message is printed once.
     */
    private int printed;

    @Test
    public void start() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Requests are routed by path prefix, so query strings do not affect the choice.
                if (path.startsWith("/agreement/config"))
                    return new MockResponse().setBody("{\"state\":\"2\",\"content\":\"请阅读并同意《用户协议》和《隐私政策》。\"}");
                if (path.startsWith("/cdkey/use"))
                    return new MockResponse().setBody("{\"message\":\"兑换成功：钻石x100\"}");
                return new MockResponse().setBody("{\"errCode\":0}");
            }
        });
        server.start();
        // Set before the start activity is built, so its agreement request goes to the local
        // server.
        System.setProperty(VigameReport.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        // Both platform sign-ins happen before launch, so the later login and user-info calls find
        // signed-in players.
        GameCenterSDK.signIn("ssoid-1001", "20");
        SocialManager.signIn("openid-1001", "玩家1001");

        say("launch VigameStartActivity (endpoints on " + server.url("/") + ")");
        VigameStartActivity start = Robolectric.buildActivity(VigameStartActivity.class).setup().get();
        // The protocol dialog comes after a network answer, so the example waits for it to show.
        VigameShellTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog protocol = (AlertDialog) ShadowDialog.getLatestDialog();
        say("protocol dialog: " + shadowOf(protocol).getMessage() + " -> agree");
        protocol.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 200 ms on the paused looper lets the agreement step start the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        Intent next = shadowOf(start).getNextStartedActivity();
        say("start activity continues to " + next.getComponent().getClassName());

        // The game activity is built from the recorded intent, since Robolectric does not launch
        // it.
        UniWbActivity game = Robolectric.buildActivity(UniWbActivity.class, next).setup().get();
        idle();
        game.keyEnable();
        game.requestGameFocus();
        say("engine: pay(1, 600)  (the billing stand-in answers unpaid)");
        game.pay(1, 600);
        say("engine: login()");
        game.login();
        say("engine: getUserInfo()");
        game.getUserInfo();
        say("engine: loginAndGetUserInfo()");
        game.loginAndGetUserInfo();
        say("engine: useCDKey(\"VIGAME-2026\")");
        game.useCDKey("VIGAME-2026");
        // The CD-key answer arrives off the main thread, so the example waits for the toast before
        // printing it.
        VigameShellTest.waitFor(() -> ShadowToast.getLatestToast() != null);
        say("toast: " + ShadowToast.getTextOfLatestToast());
        say("engine: loadAd(\"banner\"), openAd(\"banner\")");
        game.loadAd("banner");
        game.openAd("banner");
        idle();
        say("engine: closeAd(\"banner\")");
        game.closeAd("banner");
        say("engine: loadAd(\"plaque\"), openAd(\"plaque\"), the player closes it");
        game.loadAd("plaque");
        idle();
        game.openAd("plaque");
        idle();
        game.findViewById(android.R.id.content).findViewWithTag("mobad_close").performClick();
        say("engine: loadAd(\"video\"), openAd(\"video\"), watched to the end and closed");
        game.loadAd("video");
        idle();
        game.openAd("video");
        idle();
        // 5 s lets the reward video play to its end before the close, so it counts as watched.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        game.findViewById(android.R.id.content).findViewWithTag("mobad_close").performClick();
        say("engine: loadAd(\"msg\"), openAd(\"msg\")  (native message)");
        game.loadAd("msg");
        // The native message loads off the main thread, so the example waits for its load status
        // before opening.
        VigameShellTest.waitFor(() -> ADManager.getInstance().getPosition("msg").getStatus() == ADParam.STATUS_LOAD_SUCCESS);
        game.openAd("msg");
        idle();
        say("engine: exitGame()  (the platform's exit dialog is shown; the example stops here)");
        game.exitGame();
        say("exit dialog: " + shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        server.shutdown();
        System.clearProperty(VigameReport.SERVER_PROPERTY);
    }

    private void say(String line) {
        // Locked because the message list is shared with other threads; messages are printed
        // before the line so they follow the step that produced them.
        synchronized (UnityPlayer.messages) {
            for (; printed < UnityPlayer.messages.size(); printed++) {
                System.out.println("  to engine: " + UnityPlayer.messages.get(printed));
            }
        }
        System.out.println(line);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
