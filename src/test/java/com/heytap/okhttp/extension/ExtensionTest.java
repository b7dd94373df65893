/*
 * Tests for the extension's OkHttp hooks and adapters against a MockWebServer. They cover
 * interceptors added to clients, connection-pool eviction when host IPs change, ConnectionRetry's
 * retry, redirect and route decisions, cloud-config adapters, and local DNS results wrapped as
 * IpInfo. Each test gets a fresh HeyCenter; stub components are registered on it by interface and
 * then looked up by the classes under test. The shared seen list records, in order, what those
 * stubs received. The server starts before each test and shuts down after it; some tests shut it
 * down early to force connection failures.
 */
package com.heytap.okhttp.extension;

import static org.junit.Assert.*;

import android.app.Application;

import com.heytap.common.LogLevel;
import com.heytap.common.Logger;
import com.heytap.common.api.ConnectResultListener;
import com.heytap.common.api.ExceptionReporter;
import com.heytap.common.api.SpecialConnectionSwitch;
import com.heytap.common.bean.BoolConfig;
import com.heytap.common.bean.RequestExtra;
import com.heytap.common.bean.RequestTag;
import com.heytap.common.interfaces.HttpDnsHandler;
import com.heytap.httpdns.HostChangeNotifier;
import com.heytap.ipswitcher.config.SwitchConfig;
import com.heytap.nearx.cloudconfig.CloudConfigController;
import com.heytap.nearx.net.Request2;
import com.heytap.nearx.okhttp.extension.api.IPv6Config;
import com.heytap.nearx.okhttp.trace.TraceConfig;
import com.heytap.nearx.tap.RequestHandlerImpl;
import com.heytap.nearx.tap.RouteSelector;
import com.heytap.nearx.tap.SpeedLimitResponseBody;
import com.heytap.nearx.tap.SpeedManager;
import com.heytap.nearx.taphttp.core.HeyCenter;
import com.heytap.nearx.taphttp.statitics.HttpStatConfig;
import com.heytap.trace.TraceSetting;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import okhttp3.Address;
import okhttp3.Authenticator;
import okhttp3.ConnectionSpec;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.httpdns.IpInfo;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The OkHttp hooks and cloud-config adapters of the extension. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionTest {
    /**
     * A new server per test instance, so queued responses never leak between tests.
     */
    MockWebServer server = new MockWebServer();
    Application app;
    HeyCenter center;
    final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        center = new HeyCenter(app, new Logger(LogLevel.LEVEL_INFO));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds a plain GET to the given path on the mock server.
     */
    Request get(String path) {
        return new Request.Builder().url(server.url(path)).build();
    }

    @Test
    public void connectOutcomesAreReportedWhenTheSwitchIsOn() throws Exception {
        // The switch returns true, so the interceptor reports every connect outcome to the
        // listener.
        center.regComponent(SpecialConnectionSwitch.class, () -> true);
        // Each outcome becomes one string of port, tag, success flag and message, so the test can
        // compare exact text.
        center.regComponent(ConnectResultListener.class, (host, port, tag, ok, msg) -> seen.add(port + " " + tag + " " + ok + " " + msg));
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new SpecialConnectionInterceptor(center)).build();
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse().setResponseCode(500));
        int port = server.getPort();
        // Only this request carries a RequestTag, so "t1" shows up here; untagged requests leave
        // an empty tag, which gives the double space seen in later entries.
        client.newCall(get("/").newBuilder().tag(RequestTag.class, new RequestTag("t1")).build()).execute().close();
        client.newCall(get("/")).execute().close();
        client.newCall(get("/")).execute().close();
        // With the server down, the fourth call fails to connect; the exception still reaches the
        // caller and is also reported.
        server.shutdown();
        try {
            client.newCall(get("/")).execute();
            fail();
        } catch (ConnectException expected) {
        }
        assertEquals(port + " t1 false rsp code 503", seen.get(0));
        // Only the 200 response counts as success; 503 and 500 are reported as failures with their
        // codes.
        assertEquals(port + "  true rsp code 200", seen.get(1));
        assertEquals(port + "  false rsp code 500", seen.get(2));
        assertTrue(seen.get(3), seen.get(3).startsWith(port + "  false java.net.ConnectException"));
    }

    @Test
    public void speedLimitWrapsBodiesOnlyWhenEnabled() throws Exception {
        OkHttpClient base = new OkHttpClient();
        // The interceptor is given the base client, and enabling later is keyed on that same base
        // instance.
        OkHttpClient client = base.newBuilder().addInterceptor(new SpeedLimitInterceptor(base)).build();
        // A 20000-character body makes throttling measurable.
        server.enqueue(new MockResponse().setBody(new String(new char[20000]).replace('\0', 'x')));
        server.enqueue(new MockResponse().setBody("y"));
        SpeedManager speed = SpeedManager.Companion.getInstance();
        speed.setEnabled(base, true);
        // At 40000 bytes per second, 20000 bytes takes about 0.5 s, so asserting at least 300 ms
        // leaves slack for timing jitter.
        speed.getSpeedLimiter().setMaxBytesPerSecond(40000);
        long start = System.currentTimeMillis();
        try (Response response = client.newCall(get("/")).execute()) {
            assertTrue(response.body() instanceof SpeedLimitResponseBody);
            assertEquals(20000, response.body().string().length());
        }
        assertTrue(System.currentTimeMillis() - start >= 300);
        assertTrue(speed.getSpeedDetector().bytesPerSecond() > 0);
        // Once disabled for the base client, responses are no longer wrapped in
        // SpeedLimitResponseBody.
        speed.setEnabled(base, false);
        try (Response response = client.newCall(get("/")).execute()) {
            assertFalse(response.body() instanceof SpeedLimitResponseBody);
        }
    }

    @Test
    public void hostChangesEvictPooledConnections() throws Exception {
        OkHttpClient client = new OkHttpClient();
        // The result is discarded; constructing the evictor is enough for the later notification
        // to empty this client's pool.
        new ConnectionPoolEvictor(client);
        server.enqueue(new MockResponse().setBody("x"));
        // Reading the whole body releases the connection back to the pool as idle, which is what
        // the count checks.
        client.newCall(get("/")).execute().body().string();
        assertEquals(1, client.connectionPool().idleConnectionCount());
        HostChangeNotifier.notifyHostIpsChanged(server.getHostName(), Collections.singletonList("127.0.0.1"));
        assertEquals(0, client.connectionPool().idleConnectionCount());
    }

    /**
     * A stub handler whose retry count comes from the argument; refreshHost records each host it
     * is asked to refresh in seen.
     */
    HttpDnsHandler dns(int retries) {
        return new HttpDnsHandler() {
            public int getLookupType(String host) { return 1; }
            public void markIpResult(String h, Integer p, String ip, boolean ok, String msg) { }
            public void clearHostCache(String host) { }
            public void reportAllnetResult(String u, String ip, int t, boolean c, boolean d, String e) { }
            public Integer retryTimes(String host) { return retries; }
            public void refreshHost(String host) { seen.add("refresh " + host); }
        };
    }

    @Test
    public void retryAndRedirectDecisions() throws Exception {
        center.regComponent(HttpDnsHandler.class, dns(2));
        int[] attempts = {0};
        // OkHttp's own retry is off, so every attempt is counted by this interceptor, which loops
        // until shouldRetry returns false.
        OkHttpClient client = new OkHttpClient.Builder().retryOnConnectionFailure(false).addInterceptor(chain -> {
            while (true) {
                try {
                    attempts[0]++;
                    return chain.proceed(chain.request());
                } catch (IOException e) {
                    if (!ConnectionRetry.shouldRetry(center, chain, e)) throw e;
                }
            }
        }).build();
        Request request = get("/");
        server.shutdown();
        try {
            client.newCall(request).execute();
            fail();
        } catch (ConnectException expected) {
        }
        // One first attempt plus the two retries allowed by dns(2) gives 3.
        assertEquals(3, attempts[0]);

        Request noTag = new Request.Builder().url("http://h.test/").build();
        // Per the asserts below, these three BoolConfig values turn off connection-failure retry
        // and primary redirects, while the secondary redirect check still answers true.
        Request noRetry = noTag.newBuilder().tag(RequestExtra.class, new RequestExtra(BoolConfig.FALSE, BoolConfig.NONE, BoolConfig.FALSE)).build();
        OkHttpClient retrying = new OkHttpClient();
        // With no RequestExtra tag, the decision falls back to the client, and a default
        // OkHttpClient retries on connection failure.
        assertTrue(ConnectionRetry.shouldRetryOnConnectionFailure(noTag, retrying));
        assertFalse(ConnectionRetry.shouldRetryOnConnectionFailure(noRetry, retrying));
        assertFalse(ConnectionRetry.shouldFollowRedirects(noRetry, retrying));
        assertTrue(ConnectionRetry.shouldFollowRedirectsSecondary(noRetry, retrying));
    }

    /**
     * Builds a response with the given code, adding TAP-RETRY-IP only when an IP list is passed.
     */
    Response response(Request request, int code, String ips) {
        Response.Builder b = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code).message("m");
        return (ips == null ? b : b.header("TAP-RETRY-IP", ips)).build();
    }

    @Test
    public void retryRequestsAndRoutesFor389And399() throws Exception {
        center.regComponent(HttpDnsHandler.class, dns(0));
        RequestExtra extra = new RequestExtra();
        Request request = new Request.Builder().url("http://h.test:8080/").tag(RequestExtra.class, extra).build();
        // A 389 returns the same request once, and the second call returns null; each call
        // refreshes the host, which gives the two refresh entries.
        assertSame(request, ConnectionRetry.buildRetryRequest(center, null, null, response(request, 389, null)));
        assertNull(ConnectionRetry.buildRetryRequest(center, null, null, response(request, 389, null)));
        assertEquals(Collections.nCopies(2, "refresh h.test"), seen);

        Request retry = ConnectionRetry.buildRetryRequest(center, null, null, response(request, 399, "0.0.0.0,127.0.0.7"));
        assertEquals("127.0.0.7", retry.header("TAP-RETRY-IP"));
        assertEquals("TRUE", retry.header("MAX-RETRY"));
        assertNull(ConnectionRetry.buildRetryRequest(center, null, null, response(request, 200, null)));

        // A cleartext HTTP/1.1 address for h.test:8080, used only to build a Route.
        Address address = new Address("h.test", 8080, Dns.SYSTEM, SocketFactory.getDefault(), null, null, null, Authenticator.NONE,
                null, Collections.singletonList(Protocol.HTTP_1_1), Collections.singletonList(ConnectionSpec.CLEARTEXT), ProxySelector.getDefault());
        Route route = new Route(address, Proxy.NO_PROXY, new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 8080));
        // No retry routes are chosen while the request's extra does not hold response code 399.
        assertNull(ConnectionRetry.Companion.selectRetryRoutes(retry, null, route));
        extra.setResponseCode(399);
        // Once 399 is set, the selection points at the retry IP and keeps port 8080.
        RouteSelector.Selection selection = ConnectionRetry.Companion.selectRetryRoutes(retry, null, route);
        assertEquals(new InetSocketAddress(InetAddress.getByName("127.0.0.7"), 8080), selection.getAll().get(0).socketAddress());
        try {
            // A second selection for the same request is refused with an InterruptedIOException.
            ConnectionRetry.Companion.selectRetryRoutes(retry, null, route);
            fail();
        } catch (IOException expected) {
            assertTrue(expected instanceof InterruptedIOException);
        }
    }

    @Test
    public void cloudConfigAdapters() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        RequestExecutor executor = new RequestExecutor(new RequestHandlerImpl());
        // The executor runs a Request2 as a real HTTP call and returns the body as bytes.
        assertEquals("ok", new String(executor.execute(new Request2.RequestBuilder().url(server.url("/n").toString()).build()).getBody()));

        CloudConfigController controller = new CloudConfigController.Builder().productId("p").updateUrl(server.url("/u").toString()).build(app);
        // Before any update, the version header reads product id and version 0.
        assertEquals("p:0", new ConfigVersionHeaderProvider(controller).provideHeaders("http://h.test/").get("TAP-APP-CONF-VER"));
        controller.create(SwitchConfig.class);
        AppConfigVersionListener listener = new AppConfigVersionListener(controller, center, "p");
        // A header naming another product must not trigger an update request.
        listener.onHeaderReceived("http://h.test/", name -> "q:5");
        // Consumes the request made by the executor check above, so the next takes see only new
        // traffic.
        server.takeRequest();
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
        // The same product with a newer version starts an update request within ten seconds.
        listener.onHeaderReceived("http://h.test/", name -> "p:5");
        assertNotNull(server.takeRequest(10, TimeUnit.SECONDS));

        // The recorder forwards the custom event to the stat callback, which the test expects to
        // receive id 20246 and event name "e".
        new StatisticEventRecorder(new HttpStatConfig(true, 100, (ctx, id, category, event, map) -> seen.add(id + " " + event)))
                .recordCustomEvent(app, "c", "e", Collections.emptyMap());
        center.regComponent(ExceptionReporter.class, (msg, t) -> seen.add("error " + msg));
        new ErrorLogListener(center).onError("m", new IOException());
        // Exactly these two entries, in this order, show that both adapters forwarded once.
        assertEquals(java.util.Arrays.asList("20246 e", "error m"), seen);

        // Config classes map to their feature codes: SwitchConfig to the IPv6 code, TraceConfig to
        // the trace code, and anything else to an empty string.
        ServiceConfigProvider codes = new ServiceConfigProvider(new IPv6Config(true, "v6"), new TraceSetting(true, "tr"));
        assertEquals("v6", codes.configInfo(SwitchConfig.class).getFirst());
        assertEquals("tr", codes.configInfo(TraceConfig.class).getFirst());
        assertEquals("", codes.configInfo(Object.class).getFirst());
    }

    @Test
    public void hostLookupLabelsLocalResults() throws Exception {
        InetAddress address = InetAddress.getByName("127.0.0.9");
        // The local result is labelled with the given label rather than the queried name, with DNS
        // type 0 and the same InetAddress instance.
        List<IpInfo> ips = new HostLookup(new DnsResolver(host -> Collections.singletonList(address)), "label").invoke("x.test");
        assertEquals("label", ips.get(0).getHost());
        assertEquals(0, ips.get(0).getDnsType());
        assertSame(address, ips.get(0).getInetAddress());
    }
}
