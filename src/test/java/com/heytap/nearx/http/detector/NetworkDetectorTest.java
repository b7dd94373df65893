/*
 * Tests for NetworkDetector and NetworkDetector2 under Robolectric. All runs share one
 * single-thread executor, so submitting an empty task and waiting on it marks the end of every
 * detection queued before it. A listener appends each report to a thread-safe list, which the
 * tests count afterwards. The lambda passed as the third constructor argument blocks or throws in
 * some tests, which sets up the overlap and failure cases.
 */
package com.heytap.nearx.http.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.heytap.nearx.cloudconfig.CloudConfigController;
import com.heytap.nearx.cloudconfig.CloudFixtures;
import com.heytap.nearx.cloudconfig.update.ConfigDir;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkDetectorTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * With one thread, tasks run in submission order, so waiting on a later empty task proves that
     * earlier detections have finished.
     */
    private final ExecutorService pool = Executors.newSingleThreadExecutor();
    /**
     * The listener is called on the pool thread while the test thread reads the list, so a
     * concurrent list is needed.
     */
    private final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    private final DetectListener listener = (domain, result) -> reports.add(result);

    @Test
    public void detectFillsEveryAskedItem() {
        NetworkDetector detector = new NetworkDetector(ctx, pool, () -> true);
        Map<String, String> result = detector.detect("localhost", Arrays.asList("NET_TYPE", "NET_PROXY", "WLAN_RSSI", "MOBILE_ROAMING"));
        // The keys must come back in the order they were asked for, so the result map has to keep
        // insertion order.
        assertEquals(Arrays.asList("NET_TYPE", "NET_PROXY", "WLAN_RSSI", "MOBILE_ROAMING"), Arrays.asList(result.keySet().toArray()));
        assertEquals("false", result.get("MOBILE_ROAMING"));
        // The value must look like digits, a '#' and more digits, optionally negative, for example
        // "-55#3"; passing it as the message shows the actual value on failure.
        assertTrue(result.get("WLAN_RSSI"), result.get("WLAN_RSSI").matches("-?\\d+#\\d+"));
    }

    @Test
    public void detectAsyncReportsOnceAndRefusesASecondRun() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        // Blocking on the gate keeps the first run busy on the pool thread, so the second
        // detectAsync call arrives while that run is still active.
        NetworkDetector detector = new NetworkDetector(ctx, pool, () -> {
            try {
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return true;
        });
        List<String> items = Arrays.asList("NET_TYPE", "NET_LOCAL_IP");
        assertTrue(detector.detectAsync("localhost", items, listener));
        // A call made while a run is still active is refused, so only one report is expected.
        assertFalse(detector.detectAsync("localhost", items, listener));
        gate.countDown();
        // Shutting down and awaiting termination waits until the held run completes, and only then
        // are the reports counted.
        pool.shutdown();
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals(1, reports.size());
        // TIME_TOTAL is in the report even though it was never asked for.
        assertTrue(reports.get(0).keySet().containsAll(Arrays.asList("NET_TYPE", "NET_LOCAL_IP", "TIME_TOTAL")));
    }

    @Test
    public void aRunThatThrowsLetsTheNextOneStart() throws Exception {
        AtomicBoolean first = new AtomicBoolean(true);
        NetworkDetector detector = new NetworkDetector(ctx, pool, () -> {
            // Only the first call throws; the next run must still be accepted, and the failed run
            // adds no report.
            if (first.getAndSet(false)) throw new IllegalStateException("no settings");
            return true;
        });
        List<String> items = Arrays.asList("NET_TYPE");
        assertTrue(detector.detectAsync("localhost", items, listener));
        pool.submit(() -> { }).get(5, TimeUnit.SECONDS);
        assertTrue(detector.detectAsync("localhost", items, listener));
        pool.submit(() -> { }).get(5, TimeUnit.SECONDS);
        // Two runs produced one report: only the run that did not throw reported.
        assertEquals(1, reports.size());
    }

    @Test
    public void sampledDetectionFollowsTheCloudConfigAndDailyCap() throws Exception {
        CloudConfigController ctrl = new CloudConfigController.Builder().productId("det").build(ctx);
        // the detector's database config as installed by an earlier update: ratio 100000, 2 a day
        CloudFixtures.database(new File(new ConfigDir(ctx, "det").filePath("DetectorService", 1, 1, "")),
                new String[]{"100000", "5000", "2"});
        NetworkDetector2 detector = new NetworkDetector2(ctx, "det", ctrl, pool);
        List<String> items = Arrays.asList("NET_TYPE");
        // the settings arrive on the IO pool; until then nothing is sampled
        for (int i = 0; i < 100 && reports.isEmpty(); i++) {
            runToEnd(detector, items);
        }
        // The loop stops at the first report, so exactly one report exists here.
        assertEquals(1, reports.size());
        runToEnd(detector, items);
        runToEnd(detector, items);
        // Two more runs add only one report, so the count stops at the configured cap of two a
        // day.
        assertEquals(2, reports.size());
    }

    /** One detection, waited for on the single pool thread. */
    private void runToEnd(NetworkDetector2 detector, List<String> items) throws Exception {
        assertTrue(detector.detectAsync("localhost", items, listener));
        pool.submit(() -> { }).get(5, TimeUnit.SECONDS);
    }
}
