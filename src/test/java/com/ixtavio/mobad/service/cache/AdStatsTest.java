/*
 * Tests AdCacheManager's request, success, key, slot, exposure and click counts, and the reports
 * they trigger. setUp points ReportManager at a MockWebServer that answers every post with an
 * empty 200. It then initializes the manager and waits for the serial executor and the general
 * pool to settle. Tests move main-looper time forward in minute steps with passMinutes, wait for
 * serial work with drainSerial, and read report bodies in arrival order with next.
 */
package com.ixtavio.mobad.service.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.ixtavio.cmn.an.tp.ThreadPoolTool;
import com.ixtavio.mobad.provider.record.CacheEntity;
import com.ixtavio.mobad.provider.record.RecordStore;
import com.ixtavio.mobad.service.report.ReportManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AdStatsTest {
    private final MockWebServer server = new MockWebServer();
    private Context context;
    private AdCacheManager manager;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            // Answers every request, so the number of reports never has to match a reply queue.
            @Override public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse();
            }
        });
        server.start();
        ReportManager.getInstance().setReportUrl(server.url("/report").toString());
        context = RuntimeEnvironment.getApplication();
        manager = AdCacheManager.getInstance();
        ThreadPoolExecutor general = (ThreadPoolExecutor) field(ThreadPoolTool.class, "GENERAL");
        // Needs one more task to finish after init: with 4 completed now, the loop below waits
        // until 5 are done and none is active.
        long restored = general.getCompletedTaskCount() + 1;
        manager.init(context);
        drainSerial();
        // the reporter restores the saved counts on the general pool; counting starts after that
        while (general.getCompletedTaskCount() < restored || general.getActiveCount() > 0) Thread.sleep(5);
    }

    private static Object field(Class<?> type, String name) throws Exception {
        // Reads a static field only, since the field is read from a null instance.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    @After
    public void tearDown() throws Exception {
        ReportManager.getInstance().setReportUrl(null);
        server.shutdown();
    }

    private static void passMinutes(int minutes) {
        // Advances the main looper clock, running every task that comes due within those minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    private static void drainSerial() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // Returns once a task queued on the serial executor has run, or after five seconds; the
        // await result is ignored.
        ThreadPoolTool.executeSerial(latch::countDown);
        latch.await(5, TimeUnit.SECONDS);
    }

    private JSONObject next() throws Exception {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        // Null when no report arrives within five seconds.
        return request == null ? null : new JSONObject(request.getBody().readUtf8());
    }

    @Test
    public void countsReachThresholdsAndSlotAndKeyAreReportedOnce() throws Exception {
        passMinutes(6);
        for (int i = 0; i < 10; i++) manager.recordRequest("codeA");
        for (int i = 0; i < 6; i++) manager.recordSuccess("codeA");
        // Ten requests with six successes send nothing; the seventh success below triggers a
        // report with success 7.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
        manager.recordSuccess("codeA");
        passMinutes(4);
        AdCacheManager.reportSlot(new AdSlot.Builder().setCodeId("slotA").build());
        // Reporting the same slot twice, and the same key twice below, sends one report each.
        AdCacheManager.reportSlot(new AdSlot.Builder().setCodeId("slotA").build());
        passMinutes(4);
        AdCacheManager.reportKey("keyA");
        AdCacheManager.reportKey("keyA");
        passMinutes(4);
        for (int i = 0; i < 10; i++) manager.recordKeyRequest("keyB");
        List<String> got = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            JSONObject json = next();
            // Builds labels such as "key_count:keyB:10"; optInt falls back to 0, so the key and
            // slot labels end in ":0".
            got.add(json.getString("event") + ":" + json.optString("codeId", json.optString("key")) + ":" + json.optInt("success", json.optInt("count")));
        }
        // Sorted because the order in which the four reports arrive is not asserted.
        Collections.sort(got);
        assertEquals(Arrays.asList("code_id_counts:codeA:7", "key:keyA:0", "key_count:keyB:10", "slot:slotA:0"), got);
        // No fifth report: the duplicate slot and key reports were not sent.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void exposureWindowsAreStoredOnceAndReportedAtFifty() throws Exception {
        RecordStore store = new RecordStore(context);
        // Five 4-minute windows of ten primary records, half of them true, reach 25 successes out
        // of 50. In the first window the store holds 5 of 10 exposures plus 10 secondary records
        // as clicks. At 50 exposures, one report goes out and both stored totals return to 0.
        for (int window = 1; window <= 5; window++) {
            passMinutes(4);
            for (int i = 0; i < 10; i++) manager.recordPrimary(i % 2 == 0);
            drainSerial();
            if (window == 1) {
                for (int i = 0; i < 10; i++) manager.recordSecondary(true);
                drainSerial();
                CacheEntity exposure = store.readExposure();
                assertEquals(5, exposure.successCount);
                assertEquals(10, exposure.totalCount);
                assertEquals(10, store.readClick().totalCount);
            }
        }
        JSONObject report = next();
        assertEquals("exposure_click", report.getString("event"));
        assertEquals(25, report.getInt("exposureSuccess"));
        assertEquals(50, report.getInt("exposureTotal"));
        assertEquals(10, report.getInt("clickTotal"));
        assertEquals(0, store.readExposure().totalCount);
        assertEquals(0, store.readClick().totalCount);
    }

    @Test
    public void clicksReportedWithTheExposuresStartCountingAgain() throws Exception {
        // Window 1 stores 10 clicks, and windows 2 to 6 add 50 exposures, so the report carries
        // clickTotal 10. The 20 clicks from windows 7 and 8 stay stored, and no further report is
        // sent.
        for (int window = 1; window <= 8; window++) {
            passMinutes(4);
            for (int i = 0; i < 10; i++) {
                if (window == 1 || window > 6) manager.recordSecondary(true);
                else manager.recordPrimary(true);
            }
            drainSerial();
        }
        assertEquals(10, next().getInt("clickTotal"));
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
        assertEquals(20, new RecordStore(context).readClick().totalCount);
    }
}
