/*
 * Gathers the single readings of a network diagnosis: system services, signal, carrier, DNS, local
 * addresses, proxy, ping and a TTL-stepped route. Text probes go through probe, which turns any
 * exception into "error: " plus the exception, so one failing reading does not stop the others.
 * ping and trace run the system ping binary through run.
 */
package com.heytap.nearx.http.detector.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.concurrent.TimeUnit

/** The single probes of a network diagnosis; each answers text, or an error text when it fails. */
object NetworkProbes {
    @JvmStatic
    fun getConnectivityManager(context: Context): ConnectivityManager? =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    @Suppress("DEPRECATION")
    @JvmStatic
    fun getActiveNetworkInfo(cm: ConnectivityManager): NetworkInfo? = cm.activeNetworkInfo

    @JvmStatic
    fun getTelephonyManager(context: Context): TelephonyManager? =
        context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

    @JvmStatic
    fun getWifiManager(context: Context): WifiManager? =
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager

    @Suppress("DEPRECATION")
    @JvmStatic
    fun isRoaming(info: NetworkInfo?): Boolean = info?.isRoaming ?: false

    @JvmStatic
    fun getMobileRssi(tm: TelephonyManager?): String = probe { tm?.signalStrength?.level?.toString() ?: "" }

    @JvmStatic
    fun getCarrier(info: NetworkInfo?, tm: TelephonyManager?): String = probe { tm?.networkOperatorName ?: "" }

    @JvmStatic
    fun getLocalDns(cm: ConnectivityManager): String =
        probe { cm.getLinkProperties(cm.activeNetwork)?.dnsServers?.joinToString(",") { it.hostAddress ?: "" } ?: "" }

    @JvmStatic
    fun getLocalIp(): String = probe {
        // Null from getNetworkInterfaces becomes empty. Only non-loopback IPv4 addresses are kept,
        // joined by commas, so a device without one answers an empty string.
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty().flatMap { it.inetAddresses.toList() }
            .filter { !it.isLoopbackAddress && it is Inet4Address }.joinToString(",") { it.hostAddress ?: "" }
    }

    /** Output of one system ping of [domain]. */
    @JvmStatic
    fun ping(domain: String): Any = probe { run("ping", "-c", "1", "-W", "2", domain) }

    @JvmStatic
    fun getProxy(): String = System.getProperty("http.proxyHost")?.let { "$it:${System.getProperty("http.proxyPort")}" } ?: ""

    /** Route to [domain]: the replying address at each TTL, up to 10 hops. */
    @JvmStatic
    fun trace(domain: String): String = probe {
        val hops = ArrayList<String>()
        for (ttl in 1..10) {
            val out = run("ping", "-c", "1", "-W", "1", "-t", ttl.toString(), domain)
            // Each ping is sent with TTL ttl. A router dropping it answers with a "From" line
            // whose address becomes the hop, and no reply gives "*". Reaching the target prints
            // "bytes from", which ends the loop, so a route of two routers and the target yields
            // three entries such as "r1 > r2 > host".
            val from = Regex("[Ff]rom ([^ :]+)").find(out)?.groupValues?.get(1)
                ?: Regex("bytes from ([^ :]+)").find(out)?.groupValues?.get(1)
            hops.add(from ?: "*")
            if (out.contains("bytes from")) break
        }
        hops.joinToString(" > ")
    }

    /**
     * Not connected gives "NONE"; a mobile network adds its subtype name, e.g. "MOBILE_LTE" for
     * subtype "LTE".
     */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun getNetworkType(info: NetworkInfo?, tm: TelephonyManager?): Any =
        if (info == null || !info.isConnected) "NONE" else if (info.type == ConnectivityManager.TYPE_WIFI) "WIFI"
        else "MOBILE" + (info.subtypeName?.let { "_$it" } ?: "")

    @Suppress("DEPRECATION")
    @JvmStatic
    fun getWifiRssi(wm: WifiManager?): Int = try { wm?.connectionInfo?.rssi ?: -127 } catch (e: Exception) { -127 }

    @Suppress("DEPRECATION")
    @JvmStatic
    fun getRssiLevel(rssi: Int): Any = WifiManager.calculateSignalLevel(rssi, 5)

    private fun run(vararg cmd: String): String {
        val p = ProcessBuilder(*cmd).redirectErrorStream(true).start()
        // Waits at most 5 seconds, then stops the process; stderr is merged into the output read
        // below.
        if (!p.waitFor(5, TimeUnit.SECONDS)) p.destroy()
        return p.inputStream.bufferedReader().readText().trim()
    }

    private inline fun probe(block: () -> String): String = try {
        block()
    } catch (e: Exception) {
        "error: $e"
    }
}
