/*
 * Exercises the cloud-config update pipeline against a local MockWebServer. It covers the check
 * request and its reply, signed downloads, installing file, database and plugin configs, the
 * failure code each case reports, the database store with its row conversion, the observable's
 * threading, and the controller end to end. The manager helper builds an UpdateManager whose check
 * URL points at the server and whose public key is the fixture's. Its state listener and tracker
 * write into rec and tracked, and the tests assert on those lists. Responses are enqueued in the
 * order the code requests them, and setUp gives each test a fresh server, context and key pair.
 */
package com.heytap.nearx.cloudconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.heytap.common.LogLevel;
import com.heytap.common.Logger;
import com.heytap.nearx.cloudconfig.annotation.Column;
import com.heytap.nearx.cloudconfig.api.Converter;
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigRequest;
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigResponse;
import com.heytap.nearx.cloudconfig.bean.ConfigFeatures;
import com.heytap.nearx.cloudconfig.bean.ConfigInfo;
import com.heytap.nearx.cloudconfig.bean.ConfigTrace;
import com.heytap.nearx.cloudconfig.bean.CoreEntity;
import com.heytap.nearx.cloudconfig.bean.PluginInfo;
import com.heytap.nearx.cloudconfig.bean.QueryParams;
import com.heytap.nearx.cloudconfig.bean.TapManifest;
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem;
import com.heytap.nearx.cloudconfig.database.DatabaseStore;
import com.heytap.nearx.cloudconfig.database.ReflectiveConverter;
import com.heytap.nearx.cloudconfig.device.DeviceConditions;
import com.heytap.nearx.cloudconfig.observable.Observable;
import com.heytap.nearx.cloudconfig.observable.Scheduler;
import com.heytap.nearx.cloudconfig.stat.UpdateSession;
import com.heytap.nearx.cloudconfig.task.ConfigDownloadTask;
import com.heytap.nearx.cloudconfig.task.PluginFileHandlerTask;
import com.heytap.nearx.cloudconfig.task.UpdateRequest;
import com.heytap.nearx.cloudconfig.update.ConfigDir;
import com.heytap.nearx.cloudconfig.update.ConfigTracker;
import com.heytap.nearx.cloudconfig.update.UpdateConfigChecker;
import com.heytap.nearx.cloudconfig.update.UpdateManager;
import com.heytap.nearx.cloudconfig.update.UpdateTask;
import com.heytap.nearx.http.detector.config.DetectorConfig;
import com.heytap.nearx.http.detector.config.DetectorService;
import com.heytap.nearx.net.HttpClient;
import com.heytap.nearx.net.OkHttpNetClient;
import com.heytap.nearx.track.ExceptionCollector;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.annotation.Annotation;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

import kotlin.Unit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigTest {
    /**
     * Started in setUp and shut down in tearDown; URLs built from it are only valid within one
     * test.
     */
    private MockWebServer server;
    private Context ctx;
    private CloudFixtures fx;
    private final CloudFixtures.Recorder rec = new CloudFixtures.Recorder();
    /**
     * A concurrent list, because the tracker may be called from worker threads while the test
     * reads the list.
     */
    private final List<String> tracked = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        ctx = RuntimeEnvironment.getApplication();
        fx = new CloudFixtures();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private UpdateManager manager(ConfigDir dir) {
        return manager(dir, new OkHttpNetClient());
    }

    /**
     * The checker posts to the server's "/check" path as product "prod". Sessions report to rec.
     * reportError adds "error " plus the message, reportEvent adds "category/event config_code",
     * and onError is ignored. Because fx.publicKey() is passed in, only files signed with fx.keys
     * verify.
     */
    private UpdateManager manager(ConfigDir dir, HttpClient client) {
        Logger logger = new Logger(LogLevel.LEVEL_NONE);
        UpdateConfigChecker checker = new UpdateConfigChecker(client, logger, server.url("/check").toString(), "prod",
                new DeviceConditions(ctx, "CN", null));
        ConfigTracker tracker = new ConfigTracker() {
            public UpdateSession getSession(UpdateConfigItem item) {
                return new UpdateSession(item.config_code, item.type, item.version, rec);
            }

            public void onError(String msg, Throwable t) {
            }

            public void reportError(String msg, Throwable t) {
                tracked.add("error " + msg);
            }

            public void reportEvent(Context c, String category, String event, Map<String, String> map) {
                tracked.add(category + "/" + event + " " + map.get("config_code"));
            }
        };
        return new UpdateManager(dir, logger, rec, client, checker, fx.publicKey(), tracker);
    }

    private UpdateConfigItem item(String code, int type, int version, String path) {
        // A null path gives a null download URL, for items that need no download; any other path
        // becomes an absolute URL on this server.
        return new UpdateConfigItem(code, type, version, path == null ? null : server.url(path).toString(), null);
    }

    /**
     * Encodes the check reply with result code 200, the given items and maxVersion, then gzips it,
     * which is the wire form the update code reads.
     */
    private static MockResponse reply(Integer maxVersion, UpdateConfigItem... items) throws Exception {
        byte[] body = CheckUpdateConfigResponse.ADAPTER.encode(
                new CheckUpdateConfigResponse(200, Arrays.asList(items), maxVersion, null, null));
        return body(CloudFixtures.gzip(body));
    }

    private static MockResponse body(byte[] bytes) {
        return new MockResponse().setBody(new Buffer().write(bytes));
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    /**
     * Reads the arguments as key, value pairs in order; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /**
     * The zip holds content under "a.txt", but the manifest lists the MD5 of listedContent.
     * plugin("A", "A") therefore passes the per-file check, while plugin("A", "B") fails it. The
     * manifest goes in as entry "TapManifest" and the whole zip is gzipped.
     */
    private byte[] plugin(String content, String listedContent) throws Exception {
        TapManifest manifest = new TapManifest(Collections.singletonList(new PluginInfo("a.txt",
                ByteString.encodeUtf8(listedContent).md5().hex(), null)), null);
        return CloudFixtures.gzip(CloudFixtures.zip(map2("a.txt", content.getBytes(), "TapManifest", TapManifest.ADAPTER.encode(manifest))));
    }

    private static Map<String, byte[]> map2(String k1, byte[] v1, String k2, byte[] v2) {
        Map<String, byte[]> m = new LinkedHashMap<>();
        m.put(k1, v1);
        m.put(k2, v2);
        return m;
    }

    @Test
    public void checkUpdateDownloadsAndInstallsEachType() throws Exception {
        ConfigDir dir = new ConfigDir(ctx, "prod");
        byte[] db = CloudFixtures.database(new File(ctx.getCacheDir(), "src.db"), new String[]{"a", "1"});
        // The downloads are enqueued in the order the items appear in the reply: file (type 2),
        // database (type 1), then plugin (type 3).
        server.enqueue(reply(7, item("cfg_file", 2, 3, "/f"), item("cfg_db", 1, 2, "/d"), item("cfg_plugin", 3, 5, "/p")));
        server.enqueue(body(fx.signedFile(3, CloudFixtures.gzip("hello".getBytes()), fx.keys)));
        server.enqueue(body(fx.signedFile(2, CloudFixtures.gzip(db), fx.keys)));
        server.enqueue(body(fx.signedFile(5, plugin("A", "A"), fx.keys)));

        // The empty code in the asked list is dropped, which is why the sent request has three
        // items.
        new UpdateTask(manager(dir), Arrays.asList("cfg_file", "cfg_db", "cfg_plugin", ""), ctx).run();

        RecordedRequest request = server.takeRequest();
        assertEquals("prod", request.getHeader("cloud_conf_product_id"));
        // The check body travels as a URL-safe Base64 "body" query parameter holding a gzipped
        // protobuf, so the test undoes both steps to read it.
        byte[] gz = Base64.getUrlDecoder().decode(request.getRequestUrl().queryParameter("body"));
        CheckUpdateConfigRequest sent = CheckUpdateConfigRequest.ADAPTER.decode(
                new GZIPInputStream(new ByteArrayInputStream(gz)).readAllBytes());
        assertEquals("prod", sent.product_id);
        assertEquals(3, sent.item_list.size());
        assertEquals("cfg_db", sent.item_list.get(1).config_code);
        // Version 0 is sent because nothing is installed yet for cfg_db.
        assertEquals(Integer.valueOf(0), sent.item_list.get(1).version);
        assertEquals(ctx.getPackageName(), sent.system_condition.package_name);

        assertEquals(Arrays.asList("success cfg_file 3", "success cfg_db 2", "success cfg_plugin 5"), rec.events);
        assertEquals("hello", read(dir.filePath("cfg_file", 3, 2, "")));
        assertEquals(2, ConfigDir.getVersion(dir, "cfg_db"));
        assertEquals("A", read(new File(dir.filePath("cfg_plugin", 5, 3, ""), "a.txt").getPath()));
        // Version 7 is the reply's maxVersion; it is stored only because all three installs
        // succeeded.
        assertEquals(7, dir.getCurrentVersion());
        // Only the database install produces the 10010/10011 tracker event in this run.
        assertTrue(tracked.contains("10010/10011 cfg_db"));
    }

    @Test
    public void checkUpdateReportsEachFailureCode() throws Exception {
        ConfigDir dir = new ConfigDir(ctx, "codes");
        File same = new File(dir.filePath("same", 4, 2, ""));
        File gone = new File(dir.filePath("gone", 1, 2, ""));
        Files.write(same.toPath(), "s".getBytes());
        Files.write(gone.toPath(), "g".getBytes());
        UpdateManager manager = manager(dir);
        // Each item hits one failure code. "same" at version 4 already exists on disk and fails
        // with -5, and "gone" at -1 deletes the file and reports success with -1. "bad" at -2
        // fails with -2, "off" at 0 fails with -3, the plugin at -1 fails with -8, and the 404
        // download fails with -1.
        server.enqueue(reply(9, item("same", 2, 4, null), item("gone", 2, -1, null), item("bad", 2, -2, null),
                item("off", 2, 0, null), item("plug", 3, -1, null), item("broken", 2, 2, "/missing")));
        server.enqueue(new MockResponse().setResponseCode(404));
        new UpdateTask(manager, Arrays.asList("same", "gone", "bad", "off", "plug", "broken"), ctx).run();
        assertEquals(Arrays.asList("failed same -5", "success gone -1", "failed bad -2", "failed off -3",
                "failed plug -8", "failed broken -1"), rec.events);
        assertFalse(gone.exists());
        assertTrue(same.exists());
        // one download failed: the product version is not stored, only the check time
        assertEquals(0, dir.getCurrentVersion());
        assertFalse(dir.getSession().getLastCheckTime().isEmpty());

        rec.events.clear();
        // A 500 on the check fails every asked code with -101; in the next round, a code the reply
        // leaves out ("z") fails with -11.
        server.enqueue(new MockResponse().setResponseCode(500));
        new UpdateTask(manager, Collections.singletonList("x"), ctx).run();
        server.enqueue(reply(9, item("y", 2, 0, null)));
        new UpdateTask(manager, Arrays.asList("y", "z"), ctx).run();
        assertEquals(Arrays.asList("failed x -101", "failed z -11"), rec.events);
    }

    @Test
    public void aCheckThatThrowsLeavesItsCodesToTheNextCheck() throws Exception {
        OkHttpNetClient net = new OkHttpNetClient();
        AtomicBoolean offline = new AtomicBoolean(true);
        // The client throws on its first call only, because getAndSet flips the flag. The first
        // run never reaches the server and reports "error offline" through the tracker.
        UpdateManager manager = manager(new ConfigDir(ctx, "offline"), r -> {
            if (offline.getAndSet(false)) throw new IllegalStateException("offline");
            return net.execute(r);
        });
        new UpdateTask(manager, Collections.singletonList("y"), ctx).run();
        assertEquals(Collections.singletonList("error offline"), tracked);
        server.enqueue(reply(9));
        new UpdateTask(manager, Collections.singletonList("y"), ctx).run();
        // One request in total shows that only the second run reached the server.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void downloadedConfigIsInstalledOnlyWithAGoodSignature() throws Exception {
        ConfigDir dir = new ConfigDir(ctx, "sig");
        // The payload is not gzipped here, and the header version 6 matches the item's version.
        server.enqueue(body(fx.signedFile(6, "payload".getBytes(), fx.keys)));
        UpdateSession good = new UpdateSession("c", 2, 6, null);
        UpdateRequest ok = new ConfigDownloadTask(dir, new OkHttpNetClient(), good, item("c", 2, 6, "/c"), fx.publicKey()).runLogic();
        assertTrue(ok.isSuccess());
        assertEquals("payload", read(ok.getPath()));

        // A new CloudFixtures carries a fresh key pair, so this signature does not verify against
        // fx.publicKey(): nothing is installed, the path is null and the session code is -101.
        server.enqueue(body(fx.signedFile(6, "payload".getBytes(), new CloudFixtures().keys)));
        UpdateSession bad = new UpdateSession("c", 2, 6, null);
        UpdateRequest refused = new ConfigDownloadTask(dir, new OkHttpNetClient(), bad, item("c", 2, 6, "/c"), fx.publicKey()).runLogic();
        assertFalse(refused.isSuccess());
        assertNull(refused.getPath());
        assertEquals(-101, bad.getErrorCode());
    }

    @Test
    public void pluginPackageIsCheckedFileByFile() throws Exception {
        ConfigDir dir = new ConfigDir(ctx, "plugins");
        // The package is written straight to disk in its downloaded form, so the test drives
        // PluginFileHandlerTask without any network.
        File download = new File(dir.filePath("plug", 1, 2, "temp_config"));
        Files.write(download.toPath(), plugin("A", "A"));
        UpdateSession session = new UpdateSession("plug", 3, 1, rec);
        TapManifest manifest = new PluginFileHandlerTask(dir, new UpdateRequest(true, download.getPath(),
                new ConfigInfo("plug", 3, 1)), session).getManifest();
        assertEquals("a.txt", manifest.pluginList.get(0).pluginName);
        assertTrue(session.isSuccess());
        assertEquals(Collections.singletonList("success plug 1"), rec.events);

        File tampered = new File(dir.filePath("plug2", 1, 2, "temp_config"));
        // The manifest lists the MD5 of "B" while a.txt holds "A": the manifest comes back with an
        // empty plugin list and the session code is -6.
        Files.write(tampered.toPath(), plugin("A", "B"));
        UpdateSession failed = new UpdateSession("plug2", 3, 1, rec);
        TapManifest empty = new PluginFileHandlerTask(dir, new UpdateRequest(true, tampered.getPath(),
                new ConfigInfo("plug2", 3, 1)), failed).getManifest();
        assertTrue(empty.pluginList.isEmpty());
        assertEquals(-6, failed.getErrorCode());
    }

    @Test
    public void failedPluginIsNotInstalledSoARepairedOneIs() throws Exception {
        UpdateManager manager = manager(new ConfigDir(ctx, "repair"));
        // The first round lists "B" and fails its check; the second lists "A". The second round
        // succeeding with the same version 2 shows the failed package left no installed version
        // behind.
        for (String listed : new String[]{"B", "A"}) {
            server.enqueue(reply(2, item("p", 3, 2, "/p")));
            server.enqueue(body(fx.signedFile(2, plugin("A", listed), fx.keys)));
            new UpdateTask(manager, Collections.singletonList("p"), ctx).run();
        }
        assertEquals(Arrays.asList("failed p -6", "success p 2"), rec.events);
    }

    public static class Row {
        @Column(index = 1)
        public String name;
        @Column(index = 2)
        public Integer count;
        @Column(index = 3)
        public long total;
        @Column(index = 4)
        public Boolean flag;
        @Column(index = 20)
        public String last;
    }

    @Test
    public void databaseConfigIsQueriedSwitchedAndMapped() throws Exception {
        File first = ctx.getDatabasePath("store_1");
        // Arrays.copyOf pads the row to 20 values with nulls; index 19 is set so that data20 holds
        // "z".
        String[] wide = Arrays.copyOf(new String[]{"7", "5", "9", "true"}, 20);
        wide[19] = "z";
        CloudFixtures.database(first, wide, new String[]{"b", "x5"}, new String[]{"c", "5x"});
        CountDownLatch closed = new CountDownLatch(1);
        List<Integer> heard = new CopyOnWriteArrayList<>();
        DatabaseStore store = new DatabaseStore(ctx, new ConfigTrace(first.getPath(), 1, ConfigFeatures.ENABLED,
                (id, version, file) -> {
                    heard.add(version);
                    closed.countDown();
                }));
        // Exact match on data1 = "7" returns the single first row. The map("2", "x") filter on its
        // own returns both rows whose data2 contains "x" ("x5" and "5x"), and no filters return
        // all three rows.
        List<CoreEntity> exact = store.query(new QueryParams(map("1", "7"), map("2", "x")));
        assertEquals(1, exact.size());
        assertEquals(2, store.query(new QueryParams(null, map("2", "x"))).size());
        assertEquals(3, store.query(new QueryParams(null, null)).size());

        CloudConfigController ctrl = new CloudConfigController.Builder().productId("conv").build(ctx);
        Converter<CoreEntity, Row> rows = ReflectiveConverter.getFactory().create(Row.class, new Annotation[0], ctrl);
        Row row = rows.convert(exact.get(0));
        assertEquals("7", row.name);
        assertEquals(Integer.valueOf(5), row.count);
        assertEquals(9L, row.total);
        assertEquals(Boolean.TRUE, row.flag);
        assertEquals("z", row.last);
        // With a plain Integer target the converter reads data1, so "7" becomes 7.
        Converter<CoreEntity, Integer> ints = ReflectiveConverter.getFactory().create(Integer.class, new Annotation[0], ctrl);
        assertEquals(Integer.valueOf(7), ints.convert(exact.get(0)));

        File second = ctx.getDatabasePath("store_2");
        CloudFixtures.database(second, new String[]{"n"});
        // A newer version with a new path switches the store to that file, so queries now see the
        // single row "n".
        store.onConfigUpdated("db", 2, second.getPath());
        assertEquals("n", store.query(new QueryParams(null, null)).get(0).getData1());

        second.delete();
        // Version -1 empties the store and fires the listener with -1; the latch waits because
        // that call may come from another thread.
        store.onConfigUpdated("db", -1, second.getPath());
        assertTrue(closed.await(5, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList(-1), heard);
        assertTrue(store.query(new QueryParams(null, null)).isEmpty());
    }

    @Test
    public void observableDeliversOnTheIoPool() throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        CountDownLatch latch = new CountDownLatch(2);
        // The creator emits "first" at subscription, and onNext later pushes "second"; both pass
        // through map and reach the subscriber, hence a latch of 2.
        Observable<String> source = Observable.Creator.create(s -> s.invoke("first"), null);
        source.map(v -> v + "!").subscribeOn(Scheduler.Companion.getDefault()).subscribe(v -> {
            got.add(v + "@" + Thread.currentThread().getName());
            latch.countDown();
            return Unit.INSTANCE;
        }, null);
        assertTrue(source.onNext("second"));
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        String test = Thread.currentThread().getName();
        for (String g : got) {
            // pool-N-thread-M is the default thread-factory name of java.util.concurrent
            // executors, so a match shows delivery on the IO pool and not on the test thread.
            assertTrue(g, g.matches("(first|second)!@pool-\\d+-thread-\\d+"));
            assertNotEquals(test, g.substring(g.indexOf('@') + 1));
        }
    }

    @Test
    public void controllerServesUpdatedConfigAndReportsToTrackers() throws Exception {
        List<String> stats = new CopyOnWriteArrayList<>();
        CloudConfigController ctrl = new CloudConfigController.Builder().productId("prod").logLevel(LogLevel.LEVEL_VERBOSE)
                .updateUrl(server.url("/check").toString()).publicKey(fx.publicKey())
                .setStatisticHandler((c, category, event, m) -> stats.add(category + "/" + event), 100).build(ctx);
        DetectorService service = ctrl.create(DetectorService.class);
        // Null until a config has been installed for the service.
        assertNull(service.getEntity());
        AtomicReference<DetectorConfig> pushed = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        service.observeEntity().subscribeWithNext(c -> {
            pushed.set(c);
            latch.countDown();
            return Unit.INSTANCE;
        });
        // For this service, data1 becomes sampleRatio (100000) and data3 becomes maxRecordsNum
        // (7).
        byte[] db = CloudFixtures.database(new File(ctx.getCacheDir(), "detector.db"), new String[]{"100000", "5000", "7"});
        server.enqueue(reply(3, item("DetectorService", 1, 1, "/db")));
        server.enqueue(body(fx.signedFile(1, CloudFixtures.gzip(db), fx.keys)));
        ctrl.checkUpdate();
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        assertEquals(100000, pushed.get().getSampleRatio());
        assertEquals(7, service.getEntity().getMaxRecordsNum());
        // the round ends after the install: the product version is stored last
        for (int i = 0; i < 100 && ctrl.productVersion().getSecond() != 3; i++) Thread.sleep(50);
        assertEquals(Integer.valueOf(3), ctrl.productVersion().getSecond());
        assertEquals(Collections.singletonList("10010/10011"), stats);
        assertTrue(ShadowLog.getLogsForTag("TrackEvent").get(0).msg.contains("10010/10011 to TrackContext(20246)"));

        server.enqueue(new MockResponse().setResponseCode(500));
        ctrl.checkUpdate();
        // A failed check is expected to log once under the retry-policy tag; the loop waits up to
        // 5 s for that log.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("DefaultRetryPolicyTAG").isEmpty(); i++) Thread.sleep(50);
        assertEquals(1, ShadowLog.getLogsForTag("DefaultRetryPolicyTAG").size());

        RuntimeException own = new RuntimeException("own");
        own.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.heytap.nearx.cloudconfig.X", "m", "X.java", 1)});
        RuntimeException other = new RuntimeException("other");
        other.setStackTrace(new StackTraceElement[]{new StackTraceElement("a.B", "m", "B.java", 1)});
        // The collector accepts the exception whose top frame is in the cloudconfig package and
        // rejects the one from another package.
        ExceptionCollector collector = ExceptionCollector.get(ctx, 20246L);
        assertTrue(collector.collect(Thread.currentThread(), own));
        assertFalse(collector.collect(Thread.currentThread(), other));
    }
}
