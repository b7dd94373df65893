/*
 * Gathers network diagnostics for a domain, one string per requested item name, reading Android
 * connectivity, telephony and Wi-Fi services through NetworkProbes. detect probes on the calling
 * thread and returns a map. detectAsync probes on the supplied executor, fills a DetectionReport
 * that also records elapsed time, and hands it to a listener. A running flag allows at most one
 * asynchronous detection per detector at a time, and canStart is checked on the worker thread just
 * before the work begins.
 */
package com.heytap.nearx.http.detector;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.heytap.nearx.http.detector.exception.DetectorException;
import com.heytap.nearx.http.detector.util.NetworkProbes;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class NetworkDetector {
    public static final Companion companion = new Companion((byte) 0);
    /**
     * The item names detectItem recognises; callers can pass this list, or part of it, as
     * targetList.
     */
    private static final List<String> detectItems = CollectionsKt.listOf("NET_TYPE", "NET_CARRIER", "WLAN_RSSI", "MOBILE_RSSI", "MOBILE_ROAMING", "NET_PROXY", "NET_LOCAL_IP", "NET_LOCAL_DNS", "NET_PING", "NET_TRACE");
    private final Context context;
    private final ExecutorService threadPool;
    /**
     * Queried on the worker thread before each asynchronous run; when it returns false the run
     * ends without calling the listener.
     */
    private final Function0<Boolean> canStart;
    /**
     * True while an asynchronous detection is queued or running; volatile so the unlocked first
     * check in detectAsync sees the reset made by the worker thread.
     */
    private volatile boolean running;

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte b) {
            this();
        }
    }

    public NetworkDetector(Context context, ExecutorService threadPool, Function0<Boolean> canStart) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(threadPool, "threadPool");
        Intrinsics.checkParameterIsNotNull(canStart, "canStart");
        this.context = context;
        this.threadPool = threadPool;
        this.canStart = canStart;
    }

    private static String detectItem(String item, String domain, ConnectivityManager connectivityManager, NetworkInfo networkInfo, TelephonyManager telephonyManager, WifiManager wifiManager) {
        // An unknown item name yields an empty string rather than an error, so the result still
        // gets an entry for it.
        switch (item) {
            case "MOBILE_ROAMING":
                return String.valueOf(NetworkProbes.isRoaming(networkInfo));
            case "MOBILE_RSSI":
                return NetworkProbes.getMobileRssi(telephonyManager);
            case "NET_CARRIER":
                return NetworkProbes.getCarrier(networkInfo, telephonyManager);
            case "NET_LOCAL_DNS":
                return NetworkProbes.getLocalDns(connectivityManager);
            case "NET_LOCAL_IP":
                return NetworkProbes.getLocalIp();
            case "NET_PING":
                // Only NET_PING and NET_TRACE use the domain; the other items describe the
                // device's own network state.
                return NetworkProbes.ping(domain).toString();
            case "NET_PROXY":
                return NetworkProbes.getProxy();
            case "NET_TRACE":
                return NetworkProbes.trace(domain);
            case "NET_TYPE":
                return String.valueOf(NetworkProbes.getNetworkType(networkInfo, telephonyManager));
            case "WLAN_RSSI":
                int rssi = NetworkProbes.getWifiRssi(wifiManager);
                // Raw value and level joined by '#', e.g. an rssi of -60 whose level is 3 becomes
                // "-60#3".
                return rssi + "#" + NetworkProbes.getRssiLevel(rssi);
            default:
                return "";
        }
    }

    public static final List<String> getDetectItems() {
        return detectItems;
    }

    public static final Function0<Boolean> getCanStart(NetworkDetector detector) {
        return detector.canStart;
    }

    /**
     * Unlike detect, this writes into a report and adds TIME_TOTAL, the milliseconds the probes
     * took by uptimeMillis; e.g. a start of 1000 and an end of 1450 give "450".
     */
    public static final void runDetection(Context context, String domain, List<String> targetList, DetectionReport report) {
        ConnectivityManager connectivityManager = NetworkProbes.getConnectivityManager(context);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = NetworkProbes.getActiveNetworkInfo(connectivityManager);
            TelephonyManager telephonyManager = NetworkProbes.getTelephonyManager(context);
            WifiManager wifiManager = NetworkProbes.getWifiManager(context);
            long uptimeMillis = SystemClock.uptimeMillis();
            for (String target : targetList) {
                report.addParam(target, detectItem(target, domain, connectivityManager, networkInfo, telephonyManager, wifiManager));
            }
            report.addParam("TIME_TOTAL", SystemClock.uptimeMillis() - uptimeMillis + "");
            return;
        }
        // Without a ConnectivityManager no probe runs, and the report gets a NET_EXCEPTION entry
        // instead of results.
        report.recordException(new DetectorException(""));
    }

    public static final Context getContext(NetworkDetector detector) {
        return detector.context;
    }

    /**
     * Called from the worker's finally block, so the flag clears even if a probe or the listener
     * throws.
     */
    public static final void resetRunning(NetworkDetector detector) {
        detector.running = false;
    }

    public final Map<String, String> detect(String domain, List<String> targetList) {
        Intrinsics.checkParameterIsNotNull(domain, "domain");
        Intrinsics.checkParameterIsNotNull(targetList, "targetList");
        ConnectivityManager connectivityManager = NetworkProbes.getConnectivityManager(this.context);
        // No ConnectivityManager means an empty map, with no entry for any requested item.
        if (connectivityManager == null) {
            return MapsKt.emptyMap();
        }
        NetworkInfo networkInfo = NetworkProbes.getActiveNetworkInfo(connectivityManager);
        TelephonyManager telephonyManager = NetworkProbes.getTelephonyManager(this.context);
        WifiManager wifiManager = NetworkProbes.getWifiManager(this.context);
        Map<String, String> result = new LinkedHashMap<>();
        for (String target : targetList) {
            result.put(target, detectItem(target, domain, connectivityManager, networkInfo, telephonyManager, wifiManager));
        }
        return result;
    }

    public final boolean detectAsync(final String domain, final List<String> targetList, final DetectListener listener) {
        Intrinsics.checkParameterIsNotNull(domain, "domain");
        Intrinsics.checkParameterIsNotNull(targetList, "targetList");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // Unlocked fast path; the synchronized block repeats the check so two callers cannot both
        // set the flag.
        if (running) {
            return false;
        }
        synchronized (this) {
            if (running) {
                return false;
            }
            running = true;
        }
        try {
            this.threadPool.execute(new Runnable() {
                @Override
                public final void run() {
                    try {
                        if (NetworkDetector.getCanStart(NetworkDetector.this).invoke()) {
                            DetectionReport report = new DetectionReport(domain, listener);
                            runDetection(NetworkDetector.getContext(NetworkDetector.this), domain, targetList, report);
                            report.report();
                        }
                    } finally {
                        NetworkDetector.resetRunning(NetworkDetector.this);
                    }
                }
            });
            // True means the task was queued, not that results will arrive, since canStart may
            // still skip it.
            return true;
        } catch (RejectedExecutionException e) {
            // The executor refused the task, so its finally block will never run to clear the
            // flag; clear it here.
            running = false;
            return false;
        }
    }
}
