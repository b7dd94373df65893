package com.heytap.okhttp.extension;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import com.heytap.common.bean.DnsType;
import com.heytap.common.interfaces.HttpDnsHandler;
import com.heytap.httpdns.HttpDnsDao;
import com.heytap.httpdns.HttpDnsManager;
import com.heytap.httpdns.command.GslbCommandHandler;
import com.heytap.httpdns.dnsList.AddressInfo;
import com.heytap.httpdns.env.HttpDnsConfig;
import com.heytap.ipswitcher.IPSwitcher;
import com.heytap.nearx.cloudconfig.CloudConfigController;
import com.heytap.nearx.http.detector.NetworkDetector;
import com.heytap.nearx.http.detector.config.DetectorService;
import com.heytap.nearx.okhttp.extension.HeyConfig;
import com.heytap.nearx.okhttp.extension.api.IPv6Config;
import com.heytap.nearx.tap.AppTraceManager;
import com.heytap.nearx.taphttp.core.HeyCenter;
import com.heytap.retry.RetryLogic;
import com.heytap.trace.TraceSetting;

import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.httpdns.IpInfo;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The centre built by HeyCenterFactory, with HTTP-DNS served by a MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class HeyCenterFactoryTest {
    static final String HOST = "w.test";
    /** Runs each task at once, so the centre's background work is done when a call returns. */
    static final ExecutorService DIRECT = new AbstractExecutorService() {
        public void execute(Runnable r) { r.run(); }
        public void shutdown() { }
        public List<Runnable> shutdownNow() { return Collections.emptyList(); }
        public boolean isShutdown() { return false; }
        public boolean isTerminated() { return false; }
        public boolean awaitTermination(long t, TimeUnit u) { return true; }
    };

    MockWebServer server = new MockWebServer();
    final List<String> paths = Collections.synchronizedList(new ArrayList<>());
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                if (request.getPath().startsWith("/whitelist")) return new MockResponse().setBody("{\"hosts\":[\"" + HOST + "\"]}");
                if (request.getPath().startsWith("/dns")) return new MockResponse().setBody("{\"ttl\":600,\"servers\":[\""
                        + server.url("/") + "\"],\"ips\":[{\"ip\":\"127.0.0.1\",\"port\":" + server.getPort() + "},{\"ip\":\"127.0.0.2\",\"port\":443}]}");
                return new MockResponse().setHeader("X-Back", "b").setHeader("TAP-APP-CONF-VER", "p1:1");
            }
        });
        server.start();
        System.setProperty("httpdns.server", server.url("/").toString());
        Field instance = HttpDnsDao.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        System.clearProperty("httpdns.server");
        System.clearProperty("cloudconfig.updateUrl");
    }

    HeyConfig config() {
        HeyConfig config = new HeyConfig(app);
        config.threadPool = DIRECT;
        config.heyTapId = "dev1";
        return config;
    }

    HttpDnsManager core(HeyCenter center) {
        return (HttpDnsManager) center.getComponent(HttpDnsHandler.class);
    }

    HeyCenter dnsCenter(OkHttpClient.Builder builder) {
        HeyConfig config = config();
        config.httpDnsConfig = new HttpDnsConfig(true, "cn", "app1", "1.0", Collections.singletonList(HOST), false);
        return HeyCenterFactory.createHeyCenter(builder, config);
    }

    RecordedRequest call(OkHttpClient client, String url) throws Exception {
        client.newCall(new Request.Builder().url(url).build()).execute().close();
        RecordedRequest r;
        do { r = server.takeRequest(); } while (!r.getPath().equals(Uri.parse(url).getPath()));
        return r;
    }

    @Test
    public void createHeyCenterJoinsItsHooksToTheClient() throws Exception {
        HeyConfig config = config();
        config.defUserAgent = "ua/1";
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HeyCenter center = HeyCenterFactory.createHeyCenter(builder, config);
        List<String> seen = new ArrayList<>();
        center.addRequestHeaderHandle(url -> Collections.singletonMap("X-Hook", "1"));
        center.addResponseHeaderInterceptors((url, get) -> seen.add(get.invoke("X-Back")));
        RecordedRequest r = call(builder.build(), server.url("/a").toString());
        assertEquals("1", r.getHeader("X-Hook"));
        assertEquals("ua/1", r.getHeader("User-Agent"));
        assertEquals(Collections.singletonList("b"), seen);

        assertNull(HeyCenterFactory.createHeyCenter(builder, null));
        try {
            HeyCenterFactory.createHeyCenter(builder, new HeyConfig(null));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void cloudInitBindsOneControllerToEachEnabledFeature() throws Exception {
        HeyConfig config = config();
        config.cloudProductId = "p1";
        config.iPv6Config = new IPv6Config(true, "v6");
        config.appTraceConfig = new TraceSetting(true, "tr");
        config.enableNetDetect = true;
        System.setProperty("cloudconfig.updateUrl", server.url("/check").toString());
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HeyCenter center = HeyCenterFactory.createHeyCenter(builder, config);
        CloudConfigController controller = IPSwitcher.getInstance().getCloudConfig();
        assertNotNull(controller);
        assertSame(controller, AppTraceManager.INSTANCE.obtainTraceHolder("p1", center.getLogger()).getCloudConfig());
        assertSame(controller, center.getComponent(RetryLogic.class).getCloudConfig());
        assertNotNull(center.getComponent(NetworkDetector.class));
        assertEquals("p1:0", call(builder.build(), server.url("/c").toString()).getHeader("TAP-APP-CONF-VER"));
        assertEquals(DetectorService.class.getName() + "(DetectorService)", controller.create(DetectorService.class).toString());
        RecordedRequest check;  // the answer's TAP-APP-CONF-VER p1:1 starts the update check
        do { check = server.takeRequest(10, TimeUnit.SECONDS); } while (check != null && !check.getPath().startsWith("/check?body="));
        assertNotNull(check);
    }

    @Test
    public void blankProductIdMakesNoController() throws Exception {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HeyCenter center = HeyCenterFactory.createHeyCenter(builder, config());
        assertNull(HeyCenterFactory.createCloudConfig(center, config()));
        assertNull(center.getComponent(RetryLogic.class));
        assertNull(call(builder.build(), server.url("/c").toString()).getHeader("TAP-APP-CONF-VER"));
    }

    @Test
    public void lookupTypeAndRouteHeadersPerHost() throws Exception {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpDnsManager core = core(dnsCenter(builder));
        assertEquals(1, core.getLookupType(HOST));
        assertEquals(0, core.getLookupType("127.0.0.1"));
        assertEquals(0, core.getLookupType("other.test"));

        RecordedRequest r = call(builder.build(), "http://" + HOST + ":" + server.getPort() + "/r");
        assertTrue(paths.toString(), paths.contains("/dns?host=w.test&carrier=&dnUnitSet=&appId=app1&region=cn"));
        assertEquals("0,0", r.getHeader("TAP-GSLB"));
        assertEquals("", r.getHeader("TAP-SET"));
        assertNull(r.getHeader("LOCAL-DNS"));
        String route = new String(Base64.decode(r.getHeader("Route-Data"), Base64.NO_WRAP));
        assertTrue(route, route.startsWith("1\u0001dev1\u0001app1\u0001") && route.endsWith("\u00011.0\u0001cn"));
    }

    void gslb(HttpDnsManager core, String header) {
        core.handleGslbHeader("http://" + HOST + "/x", name -> "TAP-GSLB".equals(name) ? header : null);
    }

    @Test
    public void gslbCommandsChangeStateAndStoreVersions() throws Exception {
        HeyCenter center = dnsCenter(new OkHttpClient.Builder());
        HttpDnsManager core = core(center);
        center.addLookupInterceptors(chain -> Collections.emptyList());  // the local step answers nothing
        SharedPreferences prefs = core.getDnsClient().spConfig();
        String flag = "gslb_force_local_dns_" + HOST, hostVer = "gslb_cmd_ver_host_" + HOST;
        gslb(core, "2,1");
        assertTrue(prefs.getBoolean(flag, false));
        assertTrue(center.lookup(HOST).isEmpty());
        assertEquals("1", core.buildRouteHeaders("http://" + HOST + "/").get("LOCAL-DNS"));
        gslb(core, "3,2");  // not taken while local DNS is forced
        assertEquals(1, prefs.getLong(hostVer, 0));
        gslb(core, "6,3");
        assertFalse(prefs.getBoolean(flag, true));
        assertEquals(2, center.lookup(HOST).size());
        gslb(core, "4,4,setA,b,c");
        assertEquals("setA", core.buildRouteHeaders("http://" + HOST + "/").get("TAP-SET"));
        gslb(core, "1,5");
        assertEquals("", core.buildRouteHeaders("http://" + HOST + "/").get("TAP-SET"));
        int asked = paths.size();
        gslb(core, "3,6;5,7");
        assertEquals(6, prefs.getLong(hostVer, 0));
        assertEquals(7, prefs.getLong("gslb_cmd_ver_global", 0));
        assertEquals(Arrays.asList("/whitelist?appId=app1", "/dns?host=w.test&carrier=&dnUnitSet=&appId=app1&region=cn"), paths.subList(asked, paths.size()));
        assertEquals("6,7", core.buildRouteHeaders("http://" + HOST + "/").get("TAP-GSLB"));

        gslb(core, "2,5");  // older than the stored version
        assertFalse(prefs.getBoolean(flag, false));
        gslb(core, "4,8,setB");  // too few arguments: fails, version kept
        assertEquals(6, prefs.getLong(hostVer, 0));
        core.handleGslbHeader("http://other.test/x", name -> "2,9");  // not white-listed
        assertFalse(prefs.getBoolean("gslb_force_local_dns_other.test", false));

        GslbCommandHandler handler = new GslbCommandHandler(core);
        GslbCommandHandler.getRunningHosts(handler).put(HOST, "2,10");
        handler.processCommandHeader(Uri.parse("http://" + HOST + "/x"), "2,10");
        assertFalse(prefs.getBoolean(flag, false));
    }

    @Test
    public void aHeaderThatFailsLeavesTheHostFreeForTheNext() throws Exception {
        HttpDnsManager core = core(dnsCenter(new OkHttpClient.Builder()));
        try {
            gslb(core, "x,1");
            fail();
        } catch (NumberFormatException expected) {
        }
        gslb(core, "2,2");
        assertTrue(core.getDnsClient().spConfig().getBoolean("gslb_force_local_dns_" + HOST, false));
    }

    @Test
    public void ipResultsAreMarkedAndTheCacheOutlivesAReopen() throws Exception {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpDnsManager core = core(dnsCenter(builder));
        call(builder.build(), "http://" + HOST + ":" + server.getPort() + "/r");
        core.directDnUnitSet(HOST, "setA", System.currentTimeMillis() + 60000, "1");
        core.markIpResult(HOST, 443, "127.0.0.2", false, "refused");
        core.markIpResult(HOST, 80, "127.0.0.1", false, "wrong port");

        Field instance = HttpDnsDao.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        HttpDnsDao dao = HttpDnsDao.Factory.createInstance(app, null, "", "");
        AddressInfo info = dao.queryAddressInfo(HOST, DnsType.TYPE_HTTP, "");
        assertEquals(2, info.getIpList().size());
        for (IpInfo ip : info.getIpList()) {
            assertEquals(ip.toString(), ip.getIp().equals("127.0.0.2") ? 1 : 0, ip.getFailCount());
        }
        assertEquals("setA", dao.queryDnUnitSet(HOST).get(0).getDnUnitSet());
        assertEquals(HOST, dao.queryWhiteDomainList().get(0).getHost());
        assertEquals(server.url("/").toString(), dao.queryServerListByHost(server.url("/").toString()).get(0).getServerUrl());
    }

    @Test
    public void noUsableIpLeftAsksTheServerAgain() throws Exception {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpDnsManager core = core(dnsCenter(builder));
        call(builder.build(), "http://" + HOST + ":" + server.getPort() + "/r");
        core.markIpResult(HOST, 443, "127.0.0.2", false, "refused");
        int asked = paths.size();
        core.markIpResult(HOST, server.getPort(), "127.0.0.1", false, "refused");
        assertTrue(paths.get(asked).startsWith("/dns"));
        assertTrue(core.getDnsCache().addressInfo(HOST).isAddressAvailable());
        assertEquals(Arrays.asList(1, null), Arrays.asList(core.retryTimes(HOST), core.retryTimes("other.test")));
    }
}
