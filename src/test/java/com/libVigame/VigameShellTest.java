/*
 * Runs VigameStartActivity's agreement start-up, and the VigameReport and PersonaADReport network
 * tasks, against a local MockWebServer. useServer points the system property
 * VigameReport.SERVER_PROPERTY at the server, and tearDown clears it again so that no later test
 * inherits it. Replies come in on background threads while their effects are posted to the main
 * looper, so waitFor polls a condition and drains the looper between polls. Dialogs and started
 * activities are read back through Robolectric shadows.
 */
package com.libVigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.libExtention.PersonaADReport;
import com.vigame.unitybridge.UniWbActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The start-up with the privacy agreement, and the report tasks against MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class VigameShellTest {
    /**
     * A new server for each test, started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(VigameReport.SERVER_PROPERTY);
        server.shutdown();
    }

    private void useServer() {
        System.setProperty(VigameReport.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s; each round idles the main looper so that posted
        // results can run, and the final assert fails if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void agreementReplyIsStoredShownOnceAndAgreeStartsTheGame() throws Exception {
        useServer();
        String config = "{\"state\":\"2\",\"content\":\"协议内容\"}";
        // The reply is stored as raw text under "config" in the preferences
        // "vigame_agreement_data", and its content becomes the dialog message.
        server.enqueue(new MockResponse().setBody(config));
        VigameStartActivity start = Robolectric.buildActivity(VigameStartActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("POST", server.takeRequest().getMethod());
        assertEquals(config, start.getSharedPreferences("vigame_agreement_data", 0).getString("config", null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("协议内容", shadowOf(dialog).getMessage().toString());
        // the wait for the reply runs out later: it must not show the protocol a second time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VigameStartActivity.AGREEMENT_WAIT_MS));
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Agreeing does not start the game at once; within 100 ms of clock time UniWbActivity is
        // started and the start activity finishes.
        assertNull(shadowOf(start).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(UniWbActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void withoutReplyTheStoredConfigIsUsedAndDeclineContinuesInState4() {
        // commit writes synchronously, so the stored config is in place before the activity reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("vigame_agreement_data", 0).edit()
                .putString("config", "{\"state\":\"4\"}").commit();
        VigameStartActivity start = Robolectric.buildActivity(VigameStartActivity.class).setup().get();
        // The server is not set, so no reply comes; the stored config is shown only once the full
        // AGREEMENT_WAIT_MS has passed, not 500 ms earlier.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VigameStartActivity.AGREEMENT_WAIT_MS - 500));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining in state 4 still continues to the game, and no request ever reaches the
        // server.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(UniWbActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void reportTasksTryThreeTimesAndPostResultAnswersOnlyOn200() throws Exception {
        // Responses are served in queue order: the three 500s go to netPostReport, the 503 and
        // "pong" to ping, then the 404 and "a\nb" to the two netPost calls.
        for (int i = 0; i < 3; i++) server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(new MockResponse().setBody("pong"));
        server.enqueue(new MockResponse().setResponseCode(404).setBody("no"));
        server.enqueue(new MockResponse().setBody("a\nb"));

        VigameReport.netPostReport(server.url("/report").toString(), "{\"e\":1}");
        // netPostReport sends the JSON body with a JSON content type three times, and after the
        // third failure no fourth request arrives within 300 ms.
        for (int i = 0; i < 3; i++) {
            RecordedRequest r = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("application/json", r.getHeader("Content-Type"));
            assertEquals("{\"e\":1}", r.getBody().readUtf8());
        }
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));

        VigameReport.ping(server.url("/ping").toString());
        // ping gets the 503 on its first GET, retries, and stops after the 200 "pong".
        assertEquals("GET", server.takeRequest(5, TimeUnit.SECONDS).getMethod());
        assertEquals("/ping", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));

        BlockingQueue<String> replies = new ArrayBlockingQueue<>(2);
        VigameReport.netPost(server.url("/r").toString(), replies::add);
        assertEquals("POST", server.takeRequest(5, TimeUnit.SECONDS).getMethod());
        VigameReport.netPost(server.url("/r").toString(), replies::add);
        // The 404 passes nothing to the consumer, while the 200 body is handed over with its line
        // break removed, "a\nb" becoming "ab".
        assertEquals("ab", replies.poll(5, TimeUnit.SECONDS));
        assertTrue(replies.isEmpty());
    }

    @Test
    public void personaReportIsKeptUntilTheServerAnswersErrCode0() throws Exception {
        useServer();
        server.enqueue(new MockResponse().setBody("{\"errCode\":1}"));
        server.enqueue(new MockResponse().setBody("{\"errCode\":0}"));
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "persona_ad_report");
        PersonaADReport report = new PersonaADReport(RuntimeEnvironment.getApplication());
        report.report("{\"personal\":false}");
        // errCode 1 leaves the report saved as one non-empty file in persona_ad_report.
        waitFor(() -> dir.list() != null && dir.list().length == 1 && dir.listFiles()[0].length() > 0);
        assertEquals("/persona/report", server.takeRequest().getPath());

        report.resendSaved();
        // resendSaved posts the saved body again, and the errCode 0 reply deletes the file.
        assertEquals("{\"personal\":false}", server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
        waitFor(() -> dir.list().length == 0);
        assertFalse(dir.list().length > 0);
    }
}
