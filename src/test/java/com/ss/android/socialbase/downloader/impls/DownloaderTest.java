/*
 * Robolectric tests for the downloader's parts: the id generator, the OkHttp fetcher, the sparse
 * in-memory cache and the AIDL service stub. Each test builds its own objects; only the static
 * OkHttp client and the mock server outlive a test, and tearDown resets both. The cache test
 * traces one download (id 7) through its status codes and a failed one (id 8), then chunk offsets
 * and removal.
 */
package com.ss.android.socialbase.downloader.impls;

import static org.junit.Assert.*;

import android.os.IBinder;

import com.ss.android.socialbase.downloader.depend.DownloadAidlDepend;
import com.ss.android.socialbase.downloader.depend.NotificationEventAidlListener;
import com.ss.android.socialbase.downloader.downloader.DownloadAidlService;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.model.DownloadAidlTask;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.network.HttpStreamConnection;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.GZIPOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    /**
     * The server is started only by the test that needs it, and tearDown shuts it down after every
     * test.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws IOException {
        // The client is static, so it is cleared after each test to keep fetcherWithoutClientFails
        // independent of test order.
        DownloadComponentManager.setOkHttpClient(null);
        server.shutdown();
    }

    @Test
    public void idFromUrlAndPath() {
        DownloadHashGenerator generator = new DownloadHashGenerator();
        int id = generator.generate("http://a/b.apk", "/sdcard/b.apk");
        // The id is the hashCode of the digest of url + "_" + path; the same pair gives the same
        // id, and an empty url or null path gives 0.
        assertEquals(DownloadUtils.computeDigest("http://a/b.apk_/sdcard/b.apk").hashCode(), id);
        assertEquals(id, generator.generate("http://a/b.apk", "/sdcard/b.apk"));
        assertNotEquals(id, generator.generate("http://a/b.apk", "/sdcard/c.apk"));
        assertEquals(0, generator.generate("", "/sdcard/b.apk"));
        assertEquals(0, generator.generate("http://a/b.apk", null));
    }

    @Test
    public void fetcherOpensGzipStream() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
            gz.write("apk bytes".getBytes("UTF-8"));
        }
        // 206 with a gzip body and an ETag, to show that the fetcher passes status and headers
        // through and decodes the body.
        server.enqueue(new MockResponse().setResponseCode(206).addHeader("Content-Encoding", "gzip")
                .addHeader("ETag", "e1").setBody(new Buffer().write(zipped.toByteArray())));
        server.start();
        DownloadComponentManager.setOkHttpClient(new OkHttpClient());
        HttpStreamConnection conn = (HttpStreamConnection) new OkHttpFetcher().openConnection(1, server.url("/f.apk").toString(),
                Arrays.asList(new HttpHeader("Accept-Encoding", "gzip"), new HttpHeader("X-Name", "名a")));
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        // The non-ASCII header value is sent percent-encoded as UTF-8 in lowercase hex, while
        // ASCII characters stay as they are.
        assertEquals("%e5%90%8da", request.getHeader("X-Name"));
        assertEquals(206, conn.getResponseCode());
        assertEquals("e1", conn.getResponseHeaderField("ETag"));
        InputStream in = conn.getInputStream();
        assertEquals("apk bytes", new String(readAll(in), "UTF-8"));
        // Cancel and then end twice must not throw, so ending is repeatable.
        conn.cancel();
        conn.end();
        conn.end();
    }

    @Test
    public void fetcherWithoutClientFails() {
        DownloadComponentManager.setOkHttpClient(null);
        try {
            new OkHttpFetcher().openConnection(1, "http://localhost/x", Collections.<HttpHeader>emptyList());
            fail();
        } catch (IOException expected) {
            // With no static client set, openConnection throws IOException instead of building its
            // own client.
            assertEquals("can't get httpClient", expected.getMessage());
        }
    }

    @Test
    public void cacheKeepsStateAndChunks() {
        SparseDownloadCache cache = new SparseDownloadCache();
        DownloadInfo info = new DownloadInfo(7, "http://a/x.apk", null, "apk");
        // For id 7 the first call returns false and the second returns true.
        assertFalse(cache.updateDownloadInfo(info));
        assertTrue(cache.updateDownloadInfo(info));
        cache.saveDownloadInfo(new DownloadInfo(8, "http://a/x.apk", "y", "apk"));
        assertEquals(2, cache.getDownloadInfoList("http://a/x.apk").size());
        assertTrue(cache.getDownloadInfoList(null).isEmpty());

        // Each update returns the stored info with its new status: prepare 1, start 2, connected
        // 3, progress 4.
        assertEquals(1, cache.updatePrepare(7).getStatus());
        assertEquals(2, cache.updateStart(7).getStatus());
        DownloadInfo connected = cache.updateConnected(7, 100, "tag", "x.apk");
        assertEquals(3, connected.getStatus());
        assertEquals("x.apk", connected.getName());
        // A second connect keeps the first name, "x.apk", rather than "other".
        assertEquals("x.apk", cache.updateConnected(7, 100, "tag", "other").getName());
        assertEquals(4, cache.updateProgress(7, 40).getStatus());
        assertEquals(-2, cache.updatePause(7, 50).getStatus());
        // Progress after a pause keeps status -2 but still records the bytes; the original info
        // object shows 60, so the cache holds that same object.
        assertEquals(-2, cache.updateProgress(7, 60).getStatus());
        assertEquals(60, info.getCurBytes());
        assertEquals(-7, cache.updateWaitingRetry(7).getStatus());
        assertEquals(5, cache.updateBeforeComplete(7).getStatus());
        assertEquals(-1, cache.updateFailed(8, 10).getStatus());
        // A failed download stays at -1 under progress, so the "apk" queries below find one failed
        // and one uncompleted entry.
        assertEquals(-1, cache.updateProgress(8, 20).getStatus());
        assertEquals(1, cache.getFailedDownloadInfos("apk").size());
        assertEquals(1, cache.getUnCompletedDownloadInfos("apk").size());
        DownloadInfo done = cache.updateSuccess(7, 100);
        assertEquals(-3, done.getStatus());
        assertTrue(done.isCompleted());
        assertEquals(1, cache.getSuccessDownloadInfos("apk").size());
        assertNull(cache.getSuccessDownloadInfos(""));
        // Queries and updates for an unknown id, or with an empty mime type, return null.
        assertNull(cache.updateStart(99));

        DownloadChunk sub0 = new DownloadChunk(7, 0, 0, null);
        DownloadChunk sub1 = new DownloadChunk(7, 1, 50, null);
        DownloadChunk host = new DownloadChunk(7, 0, 0, Arrays.asList(sub0, sub1));
        cache.updateChunks(7, Collections.singletonList(host));
        // The host chunk and its two sub chunks are stored as 3 entries.
        assertEquals(3, cache.getDownloadChunks(7).size());
        // Targets sub chunk 1 of host index 0, so sub1 moves to 75 while the host stays at 0;
        // updateChunkBytes then moves only the host.
        cache.updateSubChunkBytes(7, 1, 0, 75);
        assertEquals(75, sub1.getCurrentOffset());
        assertEquals(0, host.getCurrentOffset());
        cache.updateChunkBytes(7, 0, 30);
        assertEquals(30, host.getCurrentOffset());

        assertTrue(cache.removeAll(7));
        assertNull(cache.getDownloadInfo(7));
        assertNull(cache.getDownloadChunks(7));
        // After clear, even list queries return null instead of empty lists.
        cache.clear();
        assertNull(cache.getDownloadInfo(8));
        assertNull(cache.getFailedDownloadInfos("apk"));
    }

    @Test
    public void binderReachesProxy() throws Exception {
        IBinder binder = new DownloadServiceStub().asBinder();
        // Wraps the stub's binder back into the interface, so every call below goes through the
        // AIDL interface.
        DownloadAidlService service = DownloadAidlService.Stub.asInterface(binder);
        int id = service.getDownloadId("http://a/x.apk", "/d/x.apk");
        DownloadAidlDepend depend = new DownloadAidlDepend() {
            public IBinder asBinder() {
                return null;
            }
        };
        service.tryDownload(new DownloadAidlTask(new DownloadInfo(id, "http://a/x.apk", "x.apk", "apk"), depend));
        // A new task reports status 1; pause gives -2 and keeps the 12 bytes set before it, and
        // cancel gives -4.
        assertEquals(1, service.getStatus(id));
        assertTrue(service.isDownloading(id));
        assertEquals("x.apk", service.findDownloadInfo("http://a/x.apk", "/d/x.apk").getName());
        assertSame(depend, service.getDownloadDepend(id));
        NotificationEventAidlListener listener = new NotificationEventAidlListener() {
            public IBinder asBinder() {
                return null;
            }
        };
        service.setNotificationEventListener(id, listener);
        assertSame(listener, service.getNotificationEventListener(id));
        service.setCurBytes(id, 12);
        service.pause(id);
        assertEquals(-2, service.getStatus(id));
        assertEquals(12, service.getCurBytes(id));
        assertTrue(service.canResume(id));
        service.cancelTask(id, false);
        assertEquals(-4, service.getStatus(id));
        service.clearDownloadData(id, true);
        assertNull(service.getDownloadInfo(id));

        // Process status is -1 for a process never reported, then 1 or 0 after updates with true
        // or false.
        assertEquals(-1, service.getProcessStatus(3));
        service.updateProcessState(3, true);
        assertEquals(1, service.getProcessStatus(3));
        service.updateProcessState(3, false);
        assertEquals(0, service.getProcessStatus(3));
    }

    /**
     * Copies the whole stream into a byte array in 256-byte reads until read reports no more
     * bytes.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
