/*
 * Robolectric tests for loading the content feed over HTTP against a FeedServer mock. Each test
 * queues protobuf replies and starts a load through the ContentAdManager singleton or an
 * InterContentAd. It then decodes the recorded request with Request.ADAPTER and reads the
 * statistics report the load sent. The tests cover how ads are mixed into content, how reply codes
 * map to results and report codes, gzip for large requests, and paging and rate limiting in the
 * interstitial loader. Each test gets its own server, started in setUp and shut down in tearDown.
 */
package com.ixtavio.mobad.contentad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ixtavio.mobad.ad.nativead.AdItem;
import com.ixtavio.mobad.ad.nativead.AdLoader;
import com.ixtavio.mobad.contentad.proto.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ContentFeedTest {
    private FeedServer srv;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        srv = new FeedServer();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        srv.server.shutdown();
    }

    /** Waits for a load's callback, which comes on the manager's worker thread. */
    private Object load(int pages) throws InterruptedException {
        return load(pages, "ch1");
    }

    /**
     * Polls every 10 ms for up to about 5 seconds; the result is the error message String, the
     * item List, or null if no callback came in time. The fixed arguments are the values the tests
     * later find in the decoded request, such as pos_9 as posId.
     */
    private Object load(int pages, String channel) throws InterruptedException {
        final AtomicReference<Object> result = new AtomicReference<>();
        ContentAdManager.getInstance().loadContent(ctx, "app1", "pos_9", "slot1", channel, pages, "plat", "com.host", 3, "3.0",
                new ContentAdManager.LoadCallback() {
                    @Override
                    public void onError(String msg) {
                        result.set(msg);
                    }

                    @Override
                    public void onLoaded(List<AdItem> adItems, String requestId) {
                        result.set(adItems);
                    }
                });
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void loadPage_mixesAdsAtStrategyIndexes_dropsInstalledAppAds_andReportsRequest() throws Exception {
        // Registering this package as installed causes the ad that names it to be dropped from the
        // mixed list.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed.game";
        shadowOf(ctx.getPackageManager()).installPackage(installed);
        // Code 0 with three contents and two ads, plus the indexes 1 and 2 for the ads. With a1
        // dropped, a2 takes index 1 and the contents fill 0, 2 and 3, giving 4 items.
        srv.reply(FeedServer.feed(0, Arrays.asList(FeedServer.content("c0"), FeedServer.content("c1"), FeedServer.content("c2")),
                Arrays.asList(FeedServer.ad("a1", "2").pkg("com.installed.game").build(), FeedServer.ad("a2", "1").build()), 1, 2));

        List<?> items = (List<?>) load(1);

        assertEquals(4, items.size());
        assertEquals("tc0", ((ContentAdItem) items.get(0)).getTitle());
        assertEquals("ada2", ((ContentNativeAd) items.get(1)).getTitle());
        assertEquals("tc1", ((ContentAdItem) items.get(2)).getTitle());
        // Recorded requests are queued, so polling takes this load's request, which arrives
        // uncompressed as it is small.
        RecordedRequest http = srv.feedRequests.poll(5, TimeUnit.SECONDS);
        assertEquals("application/x-protobuf", http.getHeader("Content-Type"));
        Request request = Request.ADAPTER.decode(http.getBody().readByteArray());
        assertEquals(100, request.header.sdkVc);
        assertEquals(1, request.data.conData.pages);
        assertEquals("ch1", request.data.conData.channelID);
        assertEquals("pos_9", request.data.adData.posId);
        // The request report must carry the same request id and wheelBrush as the request, and the
        // reply code 0 as reqResult.
        JSONObject stat = srv.stat("adcontent-req-c");
        assertEquals(request.header.requestId, stat.getString("reqId"));
        assertEquals(0, stat.getInt("reqResult"));
        assertEquals(request.data.wheelBrush, stat.getLong("wheelBrush"));
    }

    @Test
    public void replyCodes_oneGivesContentOnly_othersAndBadBodiesGiveError() throws Exception {
        // Code 1 returns only content: the ad in the reply is left out, and the report's reqResult
        // is 1.
        srv.reply(FeedServer.feed(1, Collections.singletonList(FeedServer.content("c0")),
                Collections.singletonList(FeedServer.ad("a2", "1").build()), 0));
        List<?> items = (List<?>) load(2);
        assertEquals(1, items.size());
        assertTrue(items.get(0) instanceof ContentAdItem);
        assertEquals(1, srv.stat("adcontent-req-c").getInt("reqResult"));

        // Any other code, here 5, fails with the generic message and is reported as reqResult.
        srv.reply(FeedServer.feed(5, Collections.singletonList(FeedServer.content("c0")), null));
        assertEquals("unknown error.", load(2));
        assertEquals(5, srv.stat("adcontent-req-c").getInt("reqResult"));

        // code 0 without content is an error too
        srv.reply(FeedServer.feed(0, Collections.<com.ixtavio.mobad.contentad.proto.AdContentResponseDataContent>emptyList(), null));
        assertEquals("unknown error.", load(2));
        assertEquals(0, srv.stat("adcontent-req-c").getInt("reqResult"));

        // an undecodable reply is not reported
        srv.feedReplies.add(new MockResponse().setBody("not a protobuf reply at all"));
        assertEquals("unknown error.", load(2));

        // An HTTP error status is reported as reqResult -2.
        srv.feedReplies.add(new MockResponse().setResponseCode(503));
        assertEquals("unknown error.", load(2));
        assertEquals(-2, srv.stat("adcontent-req-c").getInt("reqResult"));
    }

    @Test
    public void largeRequest_isSentGzipped() throws Exception {
        // An 1100-character channel name makes the encoded request big enough to be sent with
        // Content-Encoding gzip; decompressing the body must give back the same name.
        char[] longName = new char[1100];
        java.util.Arrays.fill(longName, 'c');
        srv.reply(FeedServer.feed(1, Collections.singletonList(FeedServer.content("c0")), null));
        assertEquals(1, ((List<?>) load(1, new String(longName))).size());
        RecordedRequest http = srv.feedRequests.poll(5, TimeUnit.SECONDS);
        assertEquals("gzip", http.getHeader("Content-Encoding"));
        byte[] body = com.ixtavio.cmn.codec.gzip.GzipTool.uncompress(http.getBody().readByteArray());
        assertEquals(new String(longName), Request.ADAPTER.decode(body).data.conData.channelID);
    }

    @Test
    public void interContentAd_loadsOnMainLooper_failsWithMinusOne_andKeepsToTheStrategyLimit() throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        // Records the delivering looper along with the result, so the test can check that
        // callbacks arrive on the main looper.
        final AtomicReference<Looper> looper = new AtomicReference<>();
        // The loader runs its work on the shared FeedServer executor and reports through an
        // AdLoader listener, not ContentAdManager's callback.
        InterContentAd loader = new InterContentAd(ctx, "app1", "pos_9", "key", "slot1", "{}", 1, "scene",
                FeedServer.Executor.INSTANCE, new AdLoader.AdLoadListener() {
            @Override
            public void onFailed(int code, String msg) {
                looper.set(Looper.myLooper());
                result.set(code);
            }

            @Override
            public void onLoaded(List<AdItem> ads) {
                looper.set(Looper.myLooper());
                result.set(ads);
            }
        });
        srv.reply(FeedServer.feed(0, Collections.singletonList(FeedServer.content("c0")), null));
        loader.load();
        // Results are posted to the main looper and run only while it is idled, so awaitMain is
        // used here instead of plain polling.
        assertEquals(1, ((List<?>) awaitMain(result)).size());
        assertSame(Looper.getMainLooper(), looper.get());
        Request first = Request.ADAPTER.decode(srv.feedRequests.poll(5, TimeUnit.SECONDS).getBody().readByteArray());
        // The loader exposes the request id it sent in the first request.
        assertEquals(first.header.requestId, loader.requestId);

        // Code 9 makes this load fail, and the listener is expected to get -1.
        srv.reply(FeedServer.feed(9, Collections.singletonList(FeedServer.content("c0")), null));
        // Cleared so that awaitMain waits for this load's callback instead of returning the
        // earlier list.
        result.set(null);
        loader.load();
        assertEquals(-1, awaitMain(result));
        Request second = Request.ADAPTER.decode(srv.feedRequests.poll(5, TimeUnit.SECONDS).getBody().readByteArray());
        // the next page, for the platform the server named
        assertEquals(2, second.data.conData.pages);
        assertEquals("plat-0", second.data.conData.contentPlatform);

        // Four more loads make six in all; only loads three to five are expected to reach the
        // server.
        for (int i = 0; i < 4; i++) {
            loader.load();
        }
        for (int i = 0; i < 3; i++) {
            assertNotNull(srv.feedRequests.poll(5, TimeUnit.SECONDS));
        }
        // five loads a minute: the sixth never reaches the server
        assertNull(srv.feedRequests.poll(1, TimeUnit.SECONDS));
    }

    /**
     * Like load, but idles the main looper on each round, because the listener is called from
     * there; gives null after about 5 seconds without a result.
     */
    private static Object awaitMain(AtomicReference<Object> result) throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }
}
