/*
 * Runs DownloadTaskImpl end to end against a MockWebServer whose dispatcher serves a byte array,
 * with optional 206 range slices, a redirect and throttling. A Recorder is both the status
 * listener and the task listener, and each test blocks on its latch until the task reaches status
 * 105, which the tests treat as success, or 106, treated as failure. The tests check the saved
 * bytes and the exact Range headers sent. They also check the .tmp, .pos and .lk files next to the
 * target after success, pause, cancel and a checksum failure. The throttle field is shared with
 * the dispatcher, and tests change it between phases to slow parts down or let them finish.
 */
package com.ixtavio.cmn.func.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.ixtavio.cmn.an.net.NetRequest;
import com.ixtavio.cmn.func.download.model.DownloadException;
import com.ixtavio.cmn.func.download.model.DownloadInfo;
import com.ixtavio.cmn.func.download.model.DownloadProgress;
import com.ixtavio.cmn.func.download.model.DownloadStatusListener;
import com.ixtavio.cmn.func.download.runnable.MultiDownloadRunnable;
import com.ixtavio.cmn.func.download.store.StateStoreHelper;
import com.ixtavio.cmn.func.download.task.DownloadTaskImpl;
import com.ixtavio.cmn.func.download.task.TaskListener;
import com.ixtavio.cmn.func.download.util.FileLockImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** Downloads through DownloadTaskImpl against a MockWebServer that serves byte ranges. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    /** Records the status and result callbacks; done when the task completes or fails. */
    static final class Recorder implements DownloadStatusListener, TaskListener {
        /**
         * statuses and sizes are appended together in one synchronized call, so index i in both
         * lists describes the same callback.
         */
        final List<Integer> statuses = new ArrayList<>();
        final List<Long> sizes = new ArrayList<>();
        /**
         * Counts down at the first 105 or 106; callbacks after that are still recorded but no
         * longer gate the wait.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * volatile because callbacks arrive on task threads while the test thread reads these
         * fields.
         */
        volatile DownloadInfo info;
        /**
         * A Boolean rather than a boolean: null means onTaskResult has not yet been called, which
         * assertFails polls on.
         */
        volatile Boolean networkFailure;
        volatile boolean completed;

        @Override
        public synchronized void onStatusChanged(DownloadRequest request, DownloadInfo info) {
            this.info = info;
            statuses.add(info.getStatus());
            sizes.add(info.getDownloadedSize());
            if (info.getStatus() == 105 || info.getStatus() == 106) {
                done.countDown();
            }
        }

        @Override
        public void onTaskCompleted(DownloadRequest request) {
            completed = true;
        }

        @Override
        public void onTaskResult(DownloadRequest request, boolean networkFailure) {
            this.networkFailure = networkFailure;
        }

        /**
         * Waits up to 30 seconds and returns the status of the last callback recorded by then,
         * which is normally the one that released the latch.
         */
        int await() throws InterruptedException {
            assertTrue("no end status", done.await(30, TimeUnit.SECONDS));
            return info.getStatus();
        }
    }

    private MockWebServer server;
    private Application app;
    private File dir;
    /**
     * Bytes per 100 ms that the dispatcher lets through, read on the server thread; 0 means
     * unthrottled.
     */
    private volatile int throttle;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        network(ConnectivityManager.TYPE_WIFI);
        server = new MockWebServer();
        server.start();
        dir = new File(Environment.getExternalStorageDirectory(), "dl");
        // mkdirs must create the directory, so each test starts with no leftover state files.
        assertTrue(dir.mkdirs());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * A negative type clears the active network; any other value installs a connected network of
     * that type.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static byte[] data(int n) {
        byte[] b = new byte[n];
        // The generator is seeded with the length, so the same size always yields the same bytes
        // and the same MD5.
        new Random(n).nextBytes(b);
        return b;
    }

    private static String md5(byte[] b) throws Exception {
        // Formats the digest as 32 lowercase hex digits, zero-padded; the signum of 1 keeps a
        // digest with its top bit set positive.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
    }

    /** Serves data at /file (206 slices for a Range header when ranges is set); /start redirects there. */
    private void serve(final byte[] data, final boolean ranges) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // /start always answers 302 to /file, so a task started there must follow one
                // redirect before any data arrives.
                if (r.getPath().equals("/start")) {
                    return new MockResponse().setResponseCode(302).setHeader("Location", server.url("/file"));
                }
                MockResponse m = new MockResponse();
                String range = r.getHeader("Range");
                if (ranges) {
                    m.setHeader("Accept-Ranges", "bytes");
                }
                if (ranges && range != null) {
                    // Parses "bytes=s-e" and clamps the end to the last byte, e.g. with 10 bytes
                    // of data, "bytes=4-20" serves bytes 4 to 9.
                    String[] se = range.substring("bytes=".length()).split("-");
                    int s = Integer.parseInt(se[0]);
                    int e = Math.min(Integer.parseInt(se[1]), data.length - 1);
                    m.setResponseCode(206).setBody(new Buffer().write(data, s, e - s + 1));
                } else {
                    // Without range support the whole body is sent with the default status, even
                    // when a Range header was sent.
                    m.setBody(new Buffer().write(data));
                }
                if (throttle > 0) {
                    m.throttleBody(throttle, 100, TimeUnit.MILLISECONDS);
                }
                return m;
            }
        });
    }

    /**
     * Mobile data is allowed and progress is notified; a null checksum means there is nothing to
     * verify.
     */
    private DownloadRequest request(String path, String name, String checksum) {
        DownloadRequest req = new DownloadRequest();
        req.netRequest = new NetRequest.Builder().setUrl(server.url(path).toString()).build();
        req.savePath = new File(dir, name).getPath();
        req.allowMobileNetwork = true;
        req.notifyProgress = true;
        req.checksum = checksum;
        return req;
    }

    private Recorder start(DownloadRequest req) {
        Recorder rec = new Recorder();
        new DownloadTaskImpl(app, req, rec, rec).start();
        return rec;
    }

    private static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    @Test
    public void singleStreamWhenRangesAreNotAccepted() throws Exception {
        byte[] body = data(600 * 1024);
        serve(body, false);
        // At 64 KiB per 100 ms, the 600 KiB body takes about a second, long enough to produce
        // part-way progress callbacks.
        throttle = 64 * 1024;
        DownloadRequest req = request("/file", "single.bin", md5(body));
        Recorder rec = start(req);
        assertEquals(105, rec.await());
        assertArrayEquals(body, read(req.savePath));
        assertTrue(rec.completed);
        assertEquals(100, rec.info.getProgress());
        // With no Accept-Ranges, the first response's body is saved directly, so only one request
        // is ever made.
        assertEquals(1, server.getRequestCount());
        assertFalse(new File(req.savePath + ".tmp").exists());
        // running first, then progress part-way, then complete
        assertEquals(Integer.valueOf(102), rec.statuses.get(0));
        boolean partWay = false;
        for (int i = 0; i < rec.statuses.size(); i++) {
            // Looks for at least one 102 callback whose size is strictly between 0 and the full
            // length.
            partWay |= rec.statuses.get(i) == 102 && rec.sizes.get(i) > 0 && rec.sizes.get(i) < body.length;
        }
        assertTrue(rec.statuses + " " + rec.sizes, partWay);
    }

    @Test
    public void threeRangedPartsAfterRedirectAreJoinedAndChecked() throws Exception {
        // parts of 1228801 bytes: a part whose length is 1 more than a multiple of 4096
        byte[] body = data(3 * 1228801);
        serve(body, true);
        // Starting at /start forces the redirect, and the task records the final URL in
        // req.redirectUrl.
        DownloadRequest req = request("/start", "multi.bin", md5(body));
        Recorder rec = start(req);
        assertEquals(105, rec.await());
        assertArrayEquals(body, read(req.savePath));
        assertEquals(server.url("/file").toString(), req.redirectUrl);
        // Five requests: the /start redirect, one request to /file without a range, then three
        // ranged parts.
        assertEquals(5, server.getRequestCount());
        // Discards the /start request; the one after it is the unranged request to /file.
        server.takeRequest();
        assertEquals("/file", server.takeRequest().getPath());
        Set<String> ranges = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            RecordedRequest r = server.takeRequest();
            assertEquals("/file", r.getPath());
            ranges.add(r.getHeader("Range"));
        }
        Set<String> want = new HashSet<>();
        // Each part is 1228801 bytes, so the first two ranges end one byte before the next range
        // starts; the dispatcher clamps the last range's end to the data length.
        want.add("bytes=0-1228800");
        want.add("bytes=1228801-2457601");
        want.add("bytes=2457602-3686403");
        assertEquals(want, ranges);
        // A successful download leaves none of the .tmp, .pos or .lk files behind.
        assertFalse(new File(req.savePath + ".tmp").exists());
        assertFalse(new File(req.savePath + ".pos").exists());
        assertFalse(new File(req.savePath + ".lk").exists());

        // the valid target is kept: only the probe goes out
        Recorder again = start(request("/file", "multi.bin", md5(body)));
        assertEquals(105, again.await());
        // Exactly one more request goes out, confirming that no part was fetched again.
        assertEquals(6, server.getRequestCount());
    }

    private void awaitRequests(int n) throws InterruptedException {
        // Polls every 50 ms, up to 200 times (about 10 seconds), until at least n requests have
        // arrived.
        for (int i = 0; i < 200 && server.getRequestCount() < n; i++) {
            Thread.sleep(50);
        }
        assertTrue(server.getRequestCount() >= n);
    }

    @Test
    public void pauseResumesFromPosAndCancelDeletesState() throws Exception {
        byte[] body = data(3 * 1024 * 1024);
        serve(body, true);
        // 32 KiB per 100 ms keeps all three parts of the 3 MiB body running long enough to pause
        // them midway.
        throttle = 32 * 1024;
        DownloadRequest req = request("/file", "resume.bin", md5(body));
        Recorder rec = new Recorder();
        DownloadTaskImpl task = new DownloadTaskImpl(app, req, rec, rec);
        task.start();
        // Four requests: the unranged one and three parts.
        awaitRequests(4);
        // Gives each part time to write some bytes, which the per-part check below requires.
        Thread.sleep(700);
        task.pause();
        File tmp = new File(req.savePath + ".tmp");
        File pos = new File(req.savePath + ".pos");
        // Reads the saved per-part progress from the .tmp and .pos pair left by pause.
        List<DownloadProgress> saved = StateStoreHelper.getThreadInfos(tmp, pos);
        assertNotNull(saved);
        assertEquals(3, saved.size());
        Set<String> want = new HashSet<>();
        for (DownloadProgress p : saved) {
            assertTrue(p.toString(), p.getDownloadedLength() > 0);
            // Builds the Range header each part should send on resume: from start plus downloaded
            // length to the saved end.
            want.add("bytes=" + (p.getStartPos() + p.getDownloadedLength()) + "-" + p.getEndPos());
        }
        // While paused, the data lives only in the state files; the target is not created yet.
        assertFalse(new File(req.savePath).exists());

        // Unthrottled so that the resumed parts finish quickly.
        throttle = 0;
        int before = server.getRequestCount();
        // A new task with the same save path picks up the saved .tmp and .pos.
        Recorder resumed = start(request("/file", "resume.bin", md5(body)));
        assertEquals(105, resumed.await());
        assertArrayEquals(body, read(req.savePath));
        // Skips every earlier request plus the resumed task's unranged request; the next three are
        // the resumed parts.
        for (int i = 0; i < before + 1; i++) {
            server.takeRequest();
        }
        Set<String> ranges = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            ranges.add(server.takeRequest().getHeader("Range"));
        }
        assertEquals(want, ranges);

        throttle = 32 * 1024;
        DownloadRequest other = request("/file", "cancel.bin", null);
        // This task is given no TaskListener.
        DownloadTaskImpl cancelled = new DownloadTaskImpl(app, other, new Recorder(), null);
        int sent = server.getRequestCount();
        cancelled.start();
        // Waits for the unranged request and all three parts of the new task.
        awaitRequests(sent + 4);
        Thread.sleep(300);
        cancelled.cancel();
        assertFalse(new File(other.savePath + ".pos").exists());
        assertFalse(new File(other.savePath + ".tmp").exists());

        Files.write(pos.toPath(), new byte[] {1});
        Files.write(tmp.toPath(), new byte[] {1});
        // deleteDownloadFiles removes only the .pos and .tmp files and keeps the finished target.
        StateStoreHelper.deleteDownloadFiles(app, req);
        assertFalse(pos.exists());
        assertFalse(tmp.exists());
        assertTrue(new File(req.savePath).exists());
    }

    private void assertFails(Recorder rec, int code, Boolean networkFailure) throws Exception {
        assertEquals(106, rec.await());
        assertEquals(code, rec.info.getException().getCode());
        // the result call follows the status call on the task's thread
        for (int i = 0; i < 100 && networkFailure != null && rec.networkFailure == null; i++) {
            Thread.sleep(20);
        }
        assertEquals(networkFailure, rec.networkFailure);
        assertFalse(rec.completed);
    }

    /**
     * Every request gets this same response, replacing the previous dispatcher.
     */
    private void respond(final MockResponse response) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                return response;
            }
        });
    }

    @Test
    public void failuresReportTheirCodes() throws Exception {
        network(-1);
        // With no active network, the task fails with 20001 and a network-failure result.
        assertFails(start(request("/file", "a.bin", null)), 20001, true);
        network(ConnectivityManager.TYPE_MOBILE);
        DownloadRequest mobile = request("/file", "a.bin", null);
        mobile.allowMobileNetwork = false;
        // On mobile data with mobile disallowed, it fails with 20002; neither of these two checks
        // sends any request.
        assertFails(start(mobile), 20002, true);
        assertEquals(0, server.getRequestCount());
        network(ConnectivityManager.TYPE_WIFI);

        // A 500 response fails with 20006 and is reported as a network failure.
        respond(new MockResponse().setResponseCode(500).setBody("down"));
        assertFails(start(request("/file", "a.bin", null)), 20006, true);

        int before = server.getRequestCount();
        respond(new MockResponse().setResponseCode(302).setHeader("Location", server.url("/again")));
        assertFails(start(request("/file", "a.bin", null)), 20007, false);
        // A redirect loop is refused after three hops: four requests, then 20007 with no
        // network-failure flag.
        assertEquals("three redirects followed, the fourth refused", before + 4, server.getRequestCount());

        respond(new MockResponse().setResponseCode(302).setHeader("Location", ""));
        // An empty Location header fails with exception code 106, which is the same number as the
        // failure status.
        assertFails(start(request("/file", "a.bin", null)), 106, true);

        // A declared length of 10^15 bytes with a three-byte body fails with 30002, not flagged as
        // a network failure.
        respond(new MockResponse().setBody("abc").setHeader("Content-Length", "1000000000000000"));
        assertFails(start(request("/file", "a.bin", null)), 30002, false);

        respond(new MockResponse().setBody(""));
        // An empty body fails with 20005.
        assertFails(start(request("/file", "a.bin", null)), 20005, true);

        byte[] body = data(1024 * 1024 + 10);
        serve(body, true);
        // The checksum is that of a single zero byte, so a full, correct download of this body
        // must fail verification.
        DownloadRequest bad = request("/file", "bad.bin", md5(new byte[1]));
        assertFails(start(bad), 40001, false);
        // After a checksum failure, the target and both state files are removed.
        assertFalse(new File(bad.savePath).exists());
        assertFalse(new File(bad.savePath + ".tmp").exists());
        assertFalse(new File(bad.savePath + ".pos").exists());

        // The test takes this lock before the task starts and releases it in finally, so later
        // steps never find the file held.
        FileLockImpl held = new FileLockImpl(new File(dir, "locked.bin.lk").getPath());
        assertTrue(held.lock());
        try {
            // a lock that throws fails the task, with a result call as for a lock held elsewhere
            assertFails(start(request("/file", "locked.bin", null)), 40002, false);
        } finally {
            held.release();
        }
    }

    @Test
    public void damagedStateFilesAreNotTakenAsValid() throws Exception {
        // a .pos cut off in its second of three records is not resumed from
        File pos = new File(dir, "cut.bin.pos");
        File tmp = new File(dir, "cut.bin.tmp");
        Files.write(tmp.toPath(), new byte[30]);
        // The file is 36 bytes: an int count of 3 followed by four longs, so it ends inside the
        // records the count promises.
        Files.write(pos.toPath(), ByteBuffer.allocate(36).putInt(3).putLong(0).putLong(5).putLong(9).putLong(10).array());
        // A damaged file gives null rather than a partial list.
        assertNull(StateStoreHelper.getThreadInfos(tmp, pos));

        // a part whose .tmp cannot be created fails with that cause
        serve(data(10), true);
        // A regular file named "plain" sits where "plain/x.bin" needs a directory, so the part's
        // .tmp cannot be created.
        Files.write(new File(dir, "plain").toPath(), new byte[1]);
        DownloadRequest req = request("/file", "plain/x.bin", null);
        // The total size is set by hand because no task has run to learn it from the server.
        req.info.setTotalSize(10);
        try {
            // The runnable runs directly on the test thread, so its DownloadException reaches the
            // catch below.
            new MultiDownloadRunnable(null, app, req, new DownloadProgress(0, 0, 9), null).execute();
            fail("no failure");
        } catch (DownloadException e) {
            assertEquals(20004, e.getCode());
            assertTrue("cause " + e.getCause(), e.getCause() instanceof IOException);
        }
    }
}
