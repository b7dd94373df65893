/*
 * One MockWebServer plays the feed host, the statistics upload host and the tracking host, because
 * the constructor points both of NetTool's host addresses at its base URL. dispatch sorts each
 * request by path. Feed pulls under /pull/ac are recorded and answered from a queue that reply
 * fills, and an empty queue gives a 500. Paths in files get their bytes, /upload bodies are parsed
 * into stats, and any other path is logged in hits. stat waits for one dataType and keeps the
 * others. The static builders make protocol objects and PNGs, and Executor logs click actions.
 */
package com.ixtavio.mobad.contentad;

import com.ixtavio.cmn.an.net.NetTool;
import com.ixtavio.cmn.codec.gzip.GzipTool;
import com.ixtavio.mobad.cmn.action.AdActionExecutor;
import com.ixtavio.mobad.contentad.proto.Ad;
import com.ixtavio.mobad.contentad.proto.AdContentResponseData;
import com.ixtavio.mobad.contentad.proto.AdContentResponseDataAd;
import com.ixtavio.mobad.contentad.proto.AdContentResponseDataContent;
import com.ixtavio.mobad.contentad.proto.AdPosData;
import com.ixtavio.mobad.contentad.proto.Response;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The feed, statistics and tracking servers on this machine, and a recording click executor. */
final class FeedServer extends Dispatcher {
    /**
     * dispatch runs on the server's threads, so the queues below hand data across to the test
     * thread.
     */
    final MockWebServer server = new MockWebServer();
    /**
     * Handed out in FIFO order, one per feed pull.
     */
    final LinkedBlockingQueue<MockResponse> feedReplies = new LinkedBlockingQueue<>();
    /**
     * Each feed pull in arrival order, so a test can check what the client sent.
     */
    final LinkedBlockingQueue<RecordedRequest> feedRequests = new LinkedBlockingQueue<>();
    final LinkedBlockingQueue<JSONObject> stats = new LinkedBlockingQueue<>();
    /**
     * Paths of requests that are not feed pulls, registered files or uploads, such as tracking
     * hits.
     */
    final LinkedBlockingQueue<String> hits = new LinkedBlockingQueue<>();
    /** Files served by path, such as cover pictures. */
    final java.util.Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();

    FeedServer() throws IOException {
        // The dispatcher is set before start, so the default queue dispatcher never answers a
        // request.
        server.setDispatcher(this);
        server.start();
        // Drops the trailing slash, so a base URL ending in ":8080/" ends in ":8080" and holds
        // only scheme, host and port.
        String base = server.url("/").toString().replaceAll("/$", "");
        // Both hosts map to the same base, so this one dispatch method handles feed, statistics
        // and tracking traffic.
        NetTool.setAddress("https://ac.ads.contentad.example", base);
        NetTool.setAddress("https://stat.ads.contentad.example", base);
    }

    String url(String path) {
        return server.url(path).toString();
    }

    @Override
    public MockResponse dispatch(RecordedRequest r) {
        try {
            // Checked first and matched by prefix, so a query after /pull/ac still counts as a
            // feed pull, and a file registered under such a path is never served.
            if (r.getPath().startsWith("/pull/ac")) {
                feedRequests.add(r);
                // poll does not wait, so a reply queued after the request arrives is missed and
                // the client gets the 500.
                MockResponse reply = feedReplies.poll();
                return reply != null ? reply : new MockResponse().setResponseCode(500);
            }
            // The key must equal the full request path, including any query string.
            if (files.containsKey(r.getPath())) {
                return new MockResponse().setBody(new Buffer().write(files.get(r.getPath())));
            }
            if (r.getPath().startsWith("/upload")) {
                // The body must be one JSON object; otherwise the exception ends in the 400 below
                // and nothing is stored.
                stats.add(new JSONObject(r.getBody().readUtf8()));
            } else {
                hits.add(r.getPath());
            }
            return new MockResponse();
        } catch (Exception e) {
            // Any failure while dispatching becomes a 400 reply instead of an exception on the
            // server thread.
            return new MockResponse().setResponseCode(400);
        }
    }

    /** Queues a feed reply, gzipped as the server does when asked for gzip. */
    void reply(Response response) throws IOException {
        // The header tells the client to gunzip a body that holds the encoded response compressed
        // by GzipTool.
        feedReplies.add(new MockResponse().addHeader("Content-Encoding", "gzip")
                .setBody(new Buffer().write(GzipTool.compress(response.encode()))));
    }

    /**
     * Holds events that were read while waiting for another dataType; only stat uses it.
     */
    private final List<JSONObject> early = new ArrayList<>();

    /** The next statistics event of the type; events of other types are kept for later calls. */
    JSONObject stat(String dataType) throws InterruptedException {
        for (JSONObject o : early) {
            if (dataType.equals(o.optString("dataType"))) {
                // Removing during the for-each is followed at once by return, so iteration never
                // continues after the change.
                early.remove(o);
                return o;
            }
        }
        // Each poll waits up to five seconds, and every non-matching event starts a new wait. With
        // click then show arriving, stat("show") parks click and returns show, and a later
        // stat("click") finds click here without waiting. The method returns null once a poll
        // times out.
        for (JSONObject o; (o = stats.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (dataType.equals(o.optString("dataType"))) {
                return o;
            }
            early.add(o);
        }
        return null;
    }

    static AdContentResponseDataContent content(String id) {
        // Title and target URL come from the id, so id "7" gives title "t7".
        return new AdContentResponseDataContent.Builder().contentId(id).title("t" + id).source("src")
                .targetUrl("https://news.example/" + id).build();
    }

    static Ad.Builder ad(String id, String typeCode) {
        // Returns the builder, so tests can set more fields before build; the style code is always
        // "2".
        return new Ad.Builder().id(id).typeCode(typeCode).styleCode("2").title("ad" + id).targetUrl("https://land.example/" + id);
    }

    static Response feed(int code, List<AdContentResponseDataContent> contents, List<Ad> ads, Integer... strategy) {
        // The strategy varargs become the rendering-strategy list, and the code is also put into
        // contentPlatform, so code 0 gives "plat-0".
        AdContentResponseData.Builder data = new AdContentResponseData.Builder().contentData(new ArrayList<>(contents))
                .renderingStrategy(new ArrayList<>(Arrays.asList(strategy))).contentPlatform("plat-" + code);
        // A null ads list leaves out ad data entirely. An empty list still sends ad data, with a
        // 600-second expiry and no ads.
        if (ads != null) {
            data.adData(new AdContentResponseDataAd.Builder().expireSeconds(600)
                    .adPosData(new AdPosData.Builder().ads(new ArrayList<>(ads)).build()).build());
        }
        return new Response.Builder().code(code).desc("d").data(data.build()).build();
    }

    /** A small PNG picture. */
    static byte[] png(int w, int h) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // A new TYPE_INT_RGB image has all pixels zero, so this encodes a black w by h picture.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Records what the click actions asked for; answers with the values set. */
    static final class Executor implements AdActionExecutor {
        /**
         * Shared by all users, so calls, result and instantFail carry over between tests unless
         * reset.
         */
        static final Executor INSTANCE = new Executor();
        /**
         * Each entry is an action word followed by its main argument, such as "launch" and the
         * package.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * The return value of launchApp, download and downloadFromMarket.
         */
        boolean result = true;
        /**
         * Zero makes openInstant report success; any other value is passed to onFail as the code.
         */
        int instantFail;

        @Override
        public void openBrowser(android.content.Context c, String url) {
            calls.add("browser " + url);
        }

        @Override
        public boolean launchApp(android.content.Context c, String pkg) {
            calls.add("launch " + pkg);
            return result;
        }

        @Override
        public boolean download(android.content.Context c, String url) {
            calls.add("download " + url);
            return result;
        }

        @Override
        public boolean downloadFromMarket(android.content.Context c, String pkg, String posId, String channel, String traceId, String tkCon, String tkRef) {
            // Logs only the package and tkCon; the other market arguments are not recorded.
            calls.add("market " + pkg + " " + tkCon);
            return result;
        }

        @Override
        public void openInstant(android.content.Context c, String origin, String secret, String url, ActionListener l, String traceId) {
            calls.add("instant " + url);
            // The listener is called before openInstant returns.
            if (instantFail != 0) {
                l.onFail(instantFail, "no");
            } else {
                l.onSuccess();
            }
        }
    }
}
